/*
 * Drives the offers-near-me list of PlacesOffersFragment against the test server. Each test loads
 * seed data into server, opens MainActivity and polls with waitUntil until the list reaches an
 * expected place count. The first page holds ten places, so seeds of 12 or 25 places need later
 * pages. scrollToEnd reaches them by selecting the last row and then reporting an idle scroll to
 * the OfferListFragment that list(f) returns. Turning the network off and on between steps checks
 * that a failed page keeps what is already shown, and that retries and refreshes recover.
 */
package br.com.norrera.app.browse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.activities.OfferDetailsActivity;
import br.com.norrera.app.activities.PlaceDetailsActivity;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.fragments.OfferListFragment;
import br.com.norrera.app.fragments.PlacesOffersFragment;
import br.com.norrera.app.models.Group;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.Place;
import br.com.norrera.app.models.QRCodeType;
import it.sephiroth.android.library.widget.HListView;

/** The offers near me (drawer OFFERS): the list, its pages, its errors and its taps. */
public class OffersListTest extends BrowseTestBase {

    @Test
    public void offersNearMeWithGroupsAndPullToRefresh() {
        // Twelve seeded places are more than the first page of ten, which the wait below counts.
        server.load(seed(12));
        login("dono@x.com");
        Group club = new Group();
        club.name = "Clube";
        // The group is created as dono, and answer returns the callback's result, so its server id
        // can be put into the scan link.
        long id = BrowseTestBase.<Group>answer(cb -> ApiClient.getDBuyServices().createGroup(club, cb)).remoteId;
        login("ana@x.com");
        // The scan is made as Ana, and the assertion below expects Clube as the first child of
        // adapter group 1 once her list loads.
        BrowseTestBase.<QRCodeType>answer(cb -> ApiClient.getDBuyServices().scan("norrera.example/groups/" + id, cb));

        MainActivity main = openMain();
        PlacesOffersFragment f = shown(main);
        waitUntil("places", () -> places(f) == 10);
        ExpandableListView list = (ExpandableListView) f.getView().findViewById(R.id.listView);
        assertEquals("Clube", ((Group) list.getExpandableListAdapter().getChild(1, 0)).name);
        View row = list.findViewById(R.id.place_container);
        assertEquals("Loja 1", ((TextView) row.findViewById(R.id.place_name)).getText().toString());
        // The first place row's horizontal strip holds exactly one offer.
        assertEquals(1, ((HListView) ((View) row.getParent()).findViewById(R.id.place_offers)).getAdapter().getCount());

        // The second load adds place 50, with one offer, at the same LAT/LNG, so the refresh has a
        // new place to bring in.
        server.load("{\"places\":[{\"id\":50,\"owner_email\":\"dono@x.com\",\"trade_name\":\"Loja nova\",\"latitude\":" + LAT + ",\"longitude\":" + LNG + "}],"
                + "\"offers\":[{\"id\":150,\"local_id\":50,\"product\":\"Café\",\"category\":1,\"offer_type\":1,\"ends_at\":\"2099-01-01\"}]}");
        ((SwipeRefreshLayout) f.getView().findViewById(R.id.swipe_container)).setRefreshing(true);
        // Setting refreshing first matches the swipe gesture, and onRefresh then reloads from the
        // first page. The count stays at ten while Loja nova becomes the first child of the places
        // group (index 2 here).
        list(f).onRefresh();
        waitUntil("refreshed", () -> places(f) == 10 && "Loja nova".equals(((Place) list.getExpandableListAdapter().getChild(2, 0)).name));
    }

    /**
     * Selecting the last row alone does not page. The fragment loads the next page only from
     * onScrollStateChanged, so after settle lets the layout catch up, the idle state is reported
     * by hand.
     */
    void scrollToEnd(OfferListFragment l) {
        ExpandableListView list = (ExpandableListView) l.getView().findViewById(R.id.listView);
        list.setSelection(list.getCount() - 1);
        settle();
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void laterPagesLoadOnScrollUntilTheLastOne() throws Exception {
        server.load(seed(12));
        MainActivity main = openMain();
        PlacesOffersFragment f = shown(main);
        waitUntil("page 1", () -> places(f) == 10);

        // With the network off, the page-2 request fails. Only a toast reports it: the ten places
        // stay, and the full-screen error view stays hidden, unlike a failed first page.
        network(false);
        scrollToEnd(list(f));
        waitUntil("toast", () -> main.getString(R.string.fragment_base_offers_list_error_paginate).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, places(f));
        assertEquals(View.GONE, f.getView().findViewById(R.id.errorView).getVisibility());

        // The same scroll with the network back fetches the remaining two places: 10 + 2 = 12.
        network(true);
        scrollToEnd(list(f));
        waitUntil("page 2", () -> places(f) == 12);

        // After the last page no request goes out, so even with the network off the toast count
        // must not change.
        network(false);
        int toasts = ShadowToast.shownToastCount();
        scrollToEnd(list(f));
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void pullToRefreshWhileAPageLoadsThenScrollBringsTheNextPage() {
        // Twenty-five places span pages of 10, 10 and 5.
        server.load(seed(25));
        MainActivity main = openMain();
        PlacesOffersFragment f = shown(main);
        waitUntil("page 1", () -> places(f) == 10);
        // This scroll starts a page-2 request, and the refresh below restarts from page one while
        // that request may still be running.
        scrollToEnd(list(f));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) f.getView().findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        list(f).onRefresh();
        // The spinner stopping marks the refresh as done. Only then is the next scroll made.
        waitUntil("page 2", () -> !swipe.isRefreshing());
        scrollToEnd(list(f));
        // The wait needs more than ten places, and the assertion then checks the last place
        // appended.
        waitUntil("page 3", () -> places(f) > 10);
        ExpandableListAdapter shown = ((ExpandableListView) f.getView().findViewById(R.id.listView)).getExpandableListAdapter();
        // The places form the adapter's last group, so the last child of that group is the most
        // recently added place.
        int offers = shown.getGroupCount() - 1;
        assertEquals("Loja 25", ((Place) shown.getChild(offers, shown.getChildrenCount(offers) - 1)).name);
    }

    @Test
    public void failedFirstPageShowsErrorWithRetry() throws Exception {
        server.load(seed(3));
        // The network is off before the activity opens, so the very first page fails and the error
        // view shows the network message.
        network(false);
        MainActivity main = openMain();
        PlacesOffersFragment f = shown(main);
        View error = f.getView().findViewById(R.id.errorView);
        waitUntil("error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.fragment_base_offers_list_error_network),
                ((TextView) f.getView().findViewById(R.id.errorMessage)).getText().toString());

        network(true);
        // The retry button reloads the list: three places arrive and the error view hides again.
        f.getView().findViewById(R.id.retryButton).performClick();
        waitUntil("places", () -> places(f) == 3);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void tappingPlaceOrOfferOpensItsDetails() {
        // One place with one offer (101) keeps the row and strip lookups unambiguous.
        server.load(seed(1));
        MainActivity main = openMain();
        PlacesOffersFragment f = shown(main);
        waitUntil("places", () -> places(f) == 1);
        View row = f.getView().findViewById(R.id.place_container);
        // The place tap sends favorite_id and place_name but no is_local extra.
        row.performClick();
        Intent place = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaceDetailsActivity.class.getName(), place.getComponent().getClassName());
        assertEquals(1L, place.getLongExtra("favorite_id", 0));
        assertEquals("Loja 1", place.getStringExtra("place_name"));
        assertFalse(place.hasExtra("is_local"));

        HListView strip = (HListView) ((View) row.getParent()).findViewById(R.id.place_offers);
        ((android.view.ViewGroup) strip.getChildAt(0)).getChildAt(0).performClick();
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(OfferDetailsActivity.class.getName(), offer.getComponent().getClassName());
        Offer sent = offer.getParcelableExtra("offer");
        assertEquals(101L, sent.remoteId);
        assertEquals("Loja 1", sent.place.name);
        assertFalse(offer.getBooleanExtra("is_local", true));
    }
}
