/*
 * Records, in the local pickups table, which offers a user has picked up, keyed by the user's and
 * the offer's remote ids together with the QR-code token. Static queries page through those
 * pickups either as places carrying their first offers or as a flat offer list, and every count
 * and page query builds its filter through createOffersQuery. Two Thread subclasses run a count
 * and a page query off the main thread and post the combined result to a Retrofit callback on the
 * main thread.
 */
package br.com.norrera.app.models;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.android.MainThreadExecutor;

@Table(name = "pickups")
public class Pickup extends ApiModel implements Serializable {
    private static final long serialVersionUID = 3877472057269533756L;
    /**
     * Page sizes: places per page for getPlaces, and offers per page for getOffers, including the
     * offers attached to each place.
     */
    private static final int LOCALS_PER_PAGE = 20;
    private static final int OFFERS_PER_PAGE = 5;

    @Column(name = "user_remote_id")
    @SerializedName("user_id")
    public long userId;

    @Column(name = "offer_remote_id")
    @SerializedName("offer_id")
    public long offerId;

    @Column(name = "pickup_token")
    @SerializedName("qrcode_token")
    public String token;

    /**
     * Looks up this user's pickup of one offer; executeSingle gives the first matching row, or
     * null when none exists.
     */
    public static Pickup get(long userId, long offerId) {
        return new Select().from(Pickup.class).where("user_remote_id = ? AND offer_remote_id = ?", userId, offerId).executeSingle();
    }

    /**
     * Counts distinct matching places and rounds up to whole pages: 45 places give 45 / 20 = 2
     * with remainder 5, so 3 pages; 40 give exactly 2; none give 0.
     */
    public static int getPlacesPages(User user, String query, List<Integer> categories) {
        From from = new Select("DISTINCT locals.id").from(Place.class).join(Offer.class).on("locals.id = offers.local");

        int size = createOffersQuery(from, user, query, categories, null).execute().size();
        int result = size / LOCALS_PER_PAGE;

        if (size % LOCALS_PER_PAGE > 0) {
            result++;
        }
        return result;
    }

    /**
     * page is 1-based: page 1 reads from offset 0 and page 3 from offset 40.
     */
    public static ArrayList<PlaceOffers> getPlaces(User user, String query, List<Integer> categories, int page) {
        From from = new Select("DISTINCT locals.*").from(Place.class).join(Offer.class).on("locals.id = offers.local");

        List<Place> places = createOffersQuery(from, user, query, categories, null).limit(LOCALS_PER_PAGE).offset((page - 1) * LOCALS_PER_PAGE).execute();
        ArrayList<PlaceOffers> result = new ArrayList<PlaceOffers>(places.size());
        for (Place place : places) {
            PlaceOffers placeOffers = new PlaceOffers();
            // The query yields plain Place rows, so each is copied into a PlaceOffers before its
            // offers are attached.
            place.copy(placeOffers);
            // Attaches only the first page of this place's offers, at most 5, filtered by the same
            // text and categories; the place is matched by its local row id, not its remote id.
            placeOffers.offers = new ArrayList<Offer>(getOffers(user, query, categories, place.getId(), 1));
            result.add(placeOffers);
        }
        return result;
    }

    public static int getOffersPages(User user, String query, List<Integer> categories, Long placeId) {
        From from = new Select("offers.id").from(Offer.class);

        int size = createOffersQuery(from, user, query, categories, placeId).execute().size();
        int result = size / OFFERS_PER_PAGE;

        if (size % OFFERS_PER_PAGE > 0) {
            result++;
        }
        return result;
    }

    /**
     * Also sets each offer's place.favorite from a PlaceFavorite lookup keyed by
     * User.getCurrentUser()'s remote id; offer.place must be loaded for this loop.
     */
    public static List<Offer> getOffers(User user, String query, List<Integer> categories, Long placeId, int page) {
        From from = new Select("offers.*").from(Offer.class);

        List<Offer> offers = createOffersQuery(from, user, query, categories, placeId).limit(OFFERS_PER_PAGE).offset((page - 1) * OFFERS_PER_PAGE).execute();
        for (Offer offer : offers) {
            PlaceFavorite favorite = PlaceFavorite.get(offer.place.remoteId, User.getCurrentUser().remoteId);
            offer.place.favorite = favorite != null;
        }
        return offers;
    }

    /**
     * Adds the pickup join, the filters and the ordering to a query that already reads the offers
     * table; the user's remote id is always filtered on, and each other filter is added only when
     * given.
     */
    public static From createOffersQuery(From from, User user, String query, List<Integer> categories, Long placeId) {
        String where = "pickups.user_remote_id = " + user.remoteId;

        if (!TextUtils.isEmpty(query)) {
            // Single quotes are doubled so the search text stays inside the SQL literal
            where += " AND offers.product LIKE '" + query.replace("'", "''") + "%'";
        }

        // categories holds indexes into OfferCategory.values(); for example [0, 4] adds " AND (
        // offers.category = 'FoodsAndDrinks' OR offers.category = 'EletronicsAndMobiles')". An
        // index outside the enum throws ArrayIndexOutOfBoundsException.
        if (categories != null && !categories.isEmpty()) {
            where += String.format(" AND ( offers.category = '%s'", OfferCategory.values()[categories.get(0)].name());
            for (int i = 1; i < categories.size(); i++) {
                where += String.format(" OR offers.category = '%s'", OfferCategory.values()[categories.get(i)].name());
            }
            where += ")";
        }

        // placeId is matched against offers.local, the local row id of the place, as getPlaces
        // passes place.getId().
        if (placeId != null) {
            where += " AND offers.local = " + placeId;
        }

        // Joins through the offer's remote id and puts the newest pickups first by
        // pickups.remote_id.
        return from.join(Pickup.class).on("pickups.offer_remote_id = offers.remote_id")
                .where(where)
                .orderBy("pickups.remote_id DESC");
    }

    /**
     * Base for the background queries: getResult runs on this thread, then only its result is
     * posted to the main thread. Call start() to run it; failure is never reported, so an
     * exception from getResult ends the thread without the callback being called.
     */
    private static abstract class PickupsThread<T extends ListPagination> extends Thread {
        String query;
        List<Integer> categories;
        int page;
        Callback<T> callback;

        public PickupsThread(String query, List<Integer> categories, int page, Callback<T> callback) {
            this.page = page;
            this.query = query;
            this.categories = categories;
            this.callback = callback;
        }

        protected abstract T getResult();

        @Override
        public void run() {
            final T result = getResult();
            new MainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The callback gets the result together with a null Response argument.
                    PickupsThread.this.callback.success(result, null);
                }
            });
        }
    }

    public static class PickupsPlacesThread extends PickupsThread<SearchListResult> {

        public PickupsPlacesThread(String query, List<Integer> categories, int page, Callback<SearchListResult> callback) {
            super(query, categories, page, callback);
        }

        @Override
        protected SearchListResult getResult() {
            SearchListResult result = new SearchListResult();
            result.totalPages = Pickup.getPlacesPages(User.getCurrentUser(), query, categories);
            result.items = Pickup.getPlaces(User.getCurrentUser(), query, categories, page);
            return result;
        }
    }

    public static class PickupsOffersThread extends PickupsThread<ListPagination<Offer>> {
        /**
         * Set after construction and before start(); left null, the offers of every place are
         * searched.
         */
        public Long placeId;

        public PickupsOffersThread(String query, List<Integer> categories, int page, Callback<ListPagination<Offer>> callback) {
            super(query, categories, page, callback);
        }

        @Override
        protected ListPagination<Offer> getResult() {
            ListPagination<Offer> result = new ListPagination<Offer>();
            result.totalPages = Pickup.getOffersPages(User.getCurrentUser(), query, categories, placeId);
            result.items = new ArrayList<Offer>(Pickup.getOffers(User.getCurrentUser(), query, categories, placeId, page));
            return result;
        }
    }
}
