/*
 * Lists offers for the user to pick from, using OfferHelper to fill each row. Pages of offers are
 * appended through addAll. The picks are read back in two steps: buildSelectedOffersArrays splits
 * the loaded offers by their selected flag into two lists of remote ids, then the two getters hand
 * those lists out. The getters return null until that split has run, and their lists do not follow
 * later changes to the offers.
 */
package br.com.norrera.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.norrera.app.R;
import br.com.norrera.app.helpers.OfferHelper;
import br.com.norrera.app.models.ListPagination;
import br.com.norrera.app.models.Offer;

import java.util.ArrayList;
import java.util.List;

public class ChooseOffersAdapter extends BaseAdapter {

    private ArrayList<Long> selectedOffers;
    private ArrayList<Long> unselectedOffers;
    private List<Offer> offers = new ArrayList<>();

    /**
     * Appends only the page's items; neither this nor clear calls notifyDataSetChanged.
     */
    public void addAll(ListPagination<Offer> offersPagination) {
        offers.addAll(offersPagination.items);
    }

    public void clear() {
        offers.clear();
    }

    /**
     * Every loaded offer lands in exactly one of the two lists, so their sizes add up to
     * getCount().
     */
    public void buildSelectedOffersArrays() {
        selectedOffers = new ArrayList<>();
        unselectedOffers = new ArrayList<>();
        for (int i = 0; i < offers.size(); ++i) {
            Offer offer = offers.get(i);
            if (offer.selected) {
                selectedOffers.add(offer.remoteId);
            } else {
                unselectedOffers.add(offer.remoteId);
            }
        }
    }

    public ArrayList<Long> getSelectedOffers() {
        return selectedOffers;
    }

    public ArrayList<Long> getUnselectedOffers() {
        return unselectedOffers;
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Offer getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        OfferHelper.ViewHolder holder;
        Context context = viewGroup.getContext();

        // A recycled view is reused only when its tag is an OfferHelper.ViewHolder; any other view
        // is replaced by a freshly inflated row.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof OfferHelper.ViewHolder) {
            holder = (OfferHelper.ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.item_offer_choice, null);
            holder = new OfferHelper.ViewHolder(convertView);
            convertView.setTag(holder);
        }

        OfferHelper.configure(context, holder, getItem(position), true);

        return convertView;
    }
}
