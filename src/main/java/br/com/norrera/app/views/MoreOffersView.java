/*
 * A horizontal strip of offers. It shows either offers similar to a given offer at a place, or
 * offers from a group, loaded page by page through a PaginateCallback. The constructors inflate
 * and wire the list, then hide the view. initMoreOffers or initMoreOffersGroup must follow to set
 * the ids and label and hand over to the callback. Each successful page is appended to the
 * adapter's list, and the view becomes visible once that list is non-empty. Tapping an item opens
 * OfferDetailsActivity with that offer.
 */
package br.com.norrera.app.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.OfferDetailsActivity;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.helpers.PaginateCallback;
import br.com.norrera.app.models.ListPagination;
import br.com.norrera.app.models.Offer;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class MoreOffersView extends FrameLayout implements AdapterView.OnItemClickListener, PaginateCallback.PaginateListener<ListPagination<Offer>> {

    private long offerId;
    private long placeId;
    /**
     * A groupId above zero makes performRequest ask for group offers instead of similar offers.
     */
    private long groupId;

    @InjectView(R.id.offers_more_list)
    HListView listView;
    MoreOffersAdapter adapter;

    @InjectView(R.id.more_offers_label)
    TextView more_offers_label;
    /**
     * Chooses the request from the stored ids when asked for a page. It passes the callback itself
     * as the response handler, which routes results to onPaginateSucess or onPaginateFailure.
     */
    PaginateCallback<ListPagination<Offer>> paginateCallback = new PaginateCallback<ListPagination<Offer>>(this) {
        @Override
        protected void performRequest(int page) {
            if (MoreOffersView.this.groupId > 0L) {
                ApiClient.getDBuyServices().getGroupOffers(MoreOffersView.this.groupId, page, this);
            } else {
                ApiClient.getDBuyServices().getSimilars(MoreOffersView.this.placeId, MoreOffersView.this.offerId, page, this);
            }
        }
    };

    /**
     * The list adapter for the strip. getOffers returns the live list, which onPaginateSucess
     * appends to directly before notifying.
     */
    public static class MoreOffersAdapter extends BaseAdapter {

        List<Offer> offers = new ArrayList<Offer>();

        protected MoreOffersAdapter() {
        }

        public void clear() {
            offers.clear();
            notifyDataSetChanged();
        }

        public List<Offer> getOffers() {
            return offers;
        }

        /**
         * Swaps the list reference without calling notifyDataSetChanged, so callers must notify
         * themselves.
         */
        public void setOffers(List<Offer> offers) {
            this.offers = offers;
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
            // Uses the offer's remoteId, so the id handed to onItemClick is the server id rather
            // than the position.
            return offers.get(position).remoteId;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Offer offer = getItem(position);

            final Context context = parent.getContext();
            final ViewHolder holder;

            // Recycles rows: a new row stores its ViewHolder in the tag, and a reused row reads
            // the holder back.
            if (view == null) {
                view = View.inflate(parent.getContext(), R.layout.item_offer_more, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.productView.setText(offer.product);
            holder.nameView.setText(offer.name);

            // With no image, the category icon is shown centred with no loading, and a load still
            // running for the row's previous offer is cancelled. offer.category must be non-null.
            if (TextUtils.isEmpty(offer.image)) {
                Picasso.with(context).cancelRequest(holder.photoView);
                holder.photoView.setImageResource(offer.category.resourceIcon);
                holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
                holder.photoView.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            } else {
                holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The photo stays invisible, with the spinner shown, until Picasso reports success
                // or error.
                holder.photoView.setVisibility(View.INVISIBLE);
                holder.progress.setVisibility(View.VISIBLE);

                Picasso.with(context)
                        .load(offer.image)
                        .error(offer.category.resourceIcon)
                        .into(holder.photoView, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.photoView.setVisibility(View.VISIBLE);
                                holder.progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // On error Picasso shows the category icon, so it is centred as in
                                // the no-image case.
                                holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
                                holder.photoView.setVisibility(View.VISIBLE);
                                holder.progress.setVisibility(View.GONE);
                            }
                        });
            }

            // Both branches set the colour, so a recycled row never keeps the previous offer's
            // colour.
            if (offer.type != null)
                holder.nameView.setTextColor(context.getResources().getColor(offer.type.resourceColor));
            else
                holder.nameView.setTextColor(holder.nameColors);

            return view;
        }

        public static class ViewHolder {

            @InjectView(R.id.photo)
            ImageView photoView;
            @InjectView(R.id.product)
            TextView productView;
            @InjectView(R.id.name)
            TextView nameView;
            @InjectView(R.id.progressBar)
            View progress;
            // The name's colours as inflated, for offers with no type.
            ColorStateList nameColors;

            /**
             * nameColors is captured right after injection, before any row changes the colour, so
             * it holds the layout's own colours.
             */
            public ViewHolder(View view) {
                ButterKnife.inject(this, view);
                nameColors = nameView.getTextColors();
            }
        }
    }

    public MoreOffersView(Context context) {
        super(context);
        initViews();
    }

    public MoreOffersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MoreOffersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Sets the ids and the "more offers" label before pagination starts, because performRequest
     * reads these ids.
     */
    public void initMoreOffers(long offerId, long placeId) {
        this.offerId = offerId;
        this.placeId = placeId;
        this.more_offers_label.setText(R.string.more_offer_view_more_offer);
        paginateCallback.init();
    }

    /**
     * The group variant stores only groupId; a positive value sends every page request to the
     * group endpoint.
     */
    public void initMoreOffersGroup(long groupId) {
        this.groupId = groupId;
        this.more_offers_label.setText(R.string.more_offer_view_more_group_offer);
        paginateCallback.init();
    }

    /**
     * Empties the adapter before restarting, so new pages do not land after the old offers.
     * Visibility is left as it was.
     */
    public void refresh() {
        adapter.clear();
        paginateCallback.init();
    }

    /**
     * The layout params (full width, wrapped height) are set before inflation and assume a
     * LinearLayout parent.
     */
    public void initViews() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        li.inflate(R.layout.view_more_offers, this, true);

        ButterKnife.inject(this);
        adapter = new MoreOffersAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Hidden from the start, so an empty strip takes no space until a page brings offers.
        setVisibility(GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(), OfferDetailsActivity.class);
        // Passes the tapped Offer under the "offer" extra key.
        intent.putExtra("offer", adapter.getItem(position));
        getContext().startActivity(intent);
    }

    @Override
    public void onPaginateSucess(ListPagination<Offer> paginated) {
        adapter.getOffers().addAll(paginated.items);
        adapter.notifyDataSetChanged();
        paginateCallback.paginate();

        if (!adapter.isEmpty())
            setVisibility(VISIBLE);
    }

    @Override
    public void onPaginateFailure(Exception e) {
        if (DBuyApplication.DEBUG)
            Log.e("Get More Offers", "Failure", e);
    }
}
