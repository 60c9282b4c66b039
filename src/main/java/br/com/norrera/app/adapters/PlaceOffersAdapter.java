/*
 * Feeds one place's offers to a horizontal strip and asks for the next page when the last item is
 * drawn. Paging state lives in an OffersPaging stored on the place, so it is created once and
 * reused by each new adapter for that place. Each new adapter makes itself the paging's listener.
 * The paging reads the fragment's list type and filters at request time, choosing the local
 * pickups thread or the API.
 */
package br.com.norrera.app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.fragments.PlacesOffersFragment;
import br.com.norrera.app.helpers.PaginateCallback;
import br.com.norrera.app.models.ListPagination;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.Pickup;
import br.com.norrera.app.models.PlaceOffers;
import br.com.norrera.app.views.MoreOffersView;

/**
 * The horizontal strip of one place's offers in the search list. It starts with the offers that
 * came with the place and loads the next page, with the list's filters, when its last offer is
 * shown. Pages are appended to place.offers, so they survive the rebuilds of this adapter.
 */
public class PlaceOffersAdapter extends MoreOffersView.MoreOffersAdapter implements PaginateCallback.PaginateListener<ListPagination<Offer>> {

    /**
     * The same object as place.offersPaging, shared by every adapter built for this place.
     */
    private final PaginateCallback<ListPagination<Offer>> paginateCallback;

    public PlaceOffersAdapter(Context context, PlaceOffers place, PlacesOffersFragment parent) {
        setOffers(place.offers);
        // Created only on the first adapter for the place, which keeps its page count across
        // rebuilds.
        if (place.offersPaging == null)
            place.offersPaging = new OffersPaging(place, parent);
        paginateCallback = place.offersPaging;
        // Re-points results at this adapter, replacing the one from any earlier adapter.
        paginateCallback.setPaginateListener(this);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Drawing the last offer is the trigger for loading the next page.
        if (position == getCount() - 1)
            paginateCallback.paginate();
        return super.getView(position, view, parent);
    }

    @Override
    public void onPaginateSucess(ListPagination<Offer> list) {
        // Appends the new page's items to the end of the strip, then redraws.
        getOffers().addAll(list.items);
        notifyDataSetChanged();
    }

    @Override
    public void onPaginateFailure(Exception e) {
        // A failed page is only logged, in debug builds. The strip keeps what it already shows.
        if (DBuyApplication.DEBUG)
            Log.e("Place offers", "Failure", e);
    }

    /**
     * Page 1 is the one the place came with. Picked-up offers are read from the local database by
     * the place's local row id; the others come from the API.
     */
    static class OffersPaging extends PaginateCallback<ListPagination<Offer>> {
        final PlaceOffers place;
        final PlacesOffersFragment parent;

        OffersPaging(PlaceOffers place, PlacesOffersFragment parent) {
            this.place = place;
            this.parent = parent;
            currentPage = 1;
        }

        @Override
        protected void performRequest(int page) {
            // The type and filters are read from the fragment when each page is requested, not
            // when the paging is created.
            if (parent.listType == PlacesOffersFragment.SEARCH_LIST_TYPE_MY_PICKUPS) {
                Pickup.PickupsOffersThread thread = new Pickup.PickupsOffersThread(parent.term, parent.categories, page, this);
                // The local thread uses the place's local id, while the API call below uses
                // remoteId.
                thread.placeId = place.getId();
                thread.start();
            } else {
                // Only the API path passes groupId. This object is the callback for the page.
                ApiClient.getDBuyServices().getOffersPlace(place.remoteId, parent.listType, parent.term,
                        parent.categories, parent.groupId, page, this);
            }
        }
    }
}
