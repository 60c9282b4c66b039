/*
 * Tests the favourites and pickups lists from the drawer, using seeds from seed(). Favourites are
 * toggled through OfferHelper, and both the list and the map are expected to reload. Pickups are
 * made through the API and stored locally by pickUp before the main screen opens. pickupsOfAna
 * builds the shared state for the pickup tests, and results() drives OffersSearchActivity to count
 * matching places. Loads are asynchronous, so counts are read with places() inside waitUntil.
 */
package br.com.norrera.app.browse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.activities.OfferDetailsActivity;
import br.com.norrera.app.activities.OffersSearchActivity;
import br.com.norrera.app.activities.PlaceDetailsActivity;
import br.com.norrera.app.adapters.DrawerItem;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.fragments.PlacesOffersFragment;
import br.com.norrera.app.helpers.EventsHelper;
import br.com.norrera.app.helpers.OfferHelper;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.Pickup;
import br.com.norrera.app.models.Place;

import com.google.android.gms.maps.GoogleMap;

/** The user's own lists: favourite places and picked-up offers. */
public class MyListsTest extends BrowseTestBase {

    @Test
    public void favouritesRefreshWhenAFavouriteChanges() {
        server.load(seed(3));
        login("ana@x.com");
        MainActivity main = openMain();
        drawer(main, DrawerItem.FAVORITES);
        PlacesOffersFragment f = shown(main);
        // listType 2 is the favourites list, and with no favourites yet its empty container shows.
        assertEquals(2, f.listType);
        waitUntil("empty list", () -> f.getView().findViewById(R.id.emptyContainer).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.favorites_empty), ((TextView) f.getView().findViewById(R.id.emptyView)).getText().toString());

        Place place = new Place();
        place.remoteId = 2;
        // A Place with only its remote id set is what toggleFavorite gets here.
        OfferHelper.toggleFavorite(place, new RoboMenuItem(), main);
        waitUntil("the favourite", () -> places(f) == 1);
        assertEquals("Loja 2", ((TextView) f.getView().findViewById(R.id.place_name)).getText().toString());
        // The map reloads too: the user and each favourite's offer, once.
        GoogleMap map = map(f).getMap();
        // Two markers: the user's position and the offer of place 2.
        waitUntil("its offer on the map", () -> map.getMarkers().size() == 2);
        // Places 3 and 1 are added one at a time, and each step waits for n places and n + 1
        // markers. For example, the second favourite gives 2 places and 3 markers.
        for (long id : new long[]{3, 1}) {
            Place other = new Place();
            other.remoteId = id;
            int n = places(f) + 1;
            OfferHelper.toggleFavorite(other, new RoboMenuItem(), main);
            waitUntil("the next favourite", () -> places(f) == n && map.getMarkers().size() == n + 1);
        }
        // After settling, the count stays at 4 (the user plus three offers), so no offer was drawn
        // twice.
        settle();
        assertEquals(4, map.getMarkers().size());
    }

    /** Picks an offer up as the offer screen does: by the API, then stored in the local database. */
    static void pickUp(long offerId) {
        // The offer is fetched before the pickup so both records can be stored locally. The event
        // then tells open lists to reload.
        Offer offer = answer(cb -> ApiClient.getDBuyServices().getOffer(offerId, cb));
        Pickup pickup = answer(cb -> ApiClient.getDBuyServices().pickup(offerId, cb));
        offer.saveOrUpdate();
        pickup.saveOrUpdate();
        EventsHelper.post(new EventsHelper.OfferPickChangedEvent());
    }

    static MainActivity pickupsOfAna() {
        // seed(4) puts offers 101 to 104 on places 1 to 4. The advertiser picks up 104, and the
        // client picks up 101 to 103, so the client's list starts with three places and 104 is
        // left for her to pick up later.
        server.load(seed(4));
        login("dono@x.com");
        pickUp(104);
        login("ana@x.com");
        pickUp(101);
        pickUp(102);
        pickUp(103);
        MainActivity main = openMain();
        drawer(main, DrawerItem.PICKUPS);
        return main;
    }

    @Test
    public void pickupsOfTheUserRefreshAndOpenLocally() {
        MainActivity main = pickupsOfAna();
        PlacesOffersFragment f = shown(main);
        // listType 1 is the pickups list.
        assertEquals(1, f.listType);
        waitUntil("ana's pickups", () -> places(f) == 3);

        View row = f.getView().findViewById(R.id.place_container);
        row.performClick();
        Intent place = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaceDetailsActivity.class.getName(), place.getComponent().getClassName());
        // Rows open with is_local set to true, and the place intent carries the Place itself, with
        // favorite_id equal to its remote id.
        assertTrue(place.getBooleanExtra("is_local", false));
        assertEquals(place.getLongExtra("favorite_id", 0), ((Place) place.getParcelableExtra("place")).remoteId);
        // The offer strip is the first child of the row's place_offers view, and its first child
        // is an offer of that place.
        ViewGroup strip = (ViewGroup) ((ViewGroup) ((View) row.getParent()).findViewById(R.id.place_offers)).getChildAt(0);
        strip.getChildAt(0).performClick();
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(OfferDetailsActivity.class.getName(), offer.getComponent().getClassName());
        assertTrue(offer.getBooleanExtra("is_local", false));

        // The client now picks up 104 too, and the posted event makes her list reach four places.
        pickUp(104);
        waitUntil("the new pickup", () -> places(f) == 4);
    }

    @Test
    public void pickupsFilteredByTermPrefixAndCategory() {
        MainActivity main = pickupsOfAna();
        waitUntil("ana's pickups", () -> places(shown(main)) == 3);
        main.findViewById(R.id.bt_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The search screen is started with list_type 1, the pickups list it came from.
        assertEquals(1, intent.getIntExtra("list_type", -1));
        OffersSearchActivity search = open(OffersSearchActivity.class, intent);

        // Of the client's offers "Bolo 1", "Pão 2" and "Bolo 3", the prefix "Bol" matches two and
        // the inner "olo" none. With no term and category 0, only "Pão 2" (i % 2 == 0) remains.
        assertEquals(2, results(search, "Bol", false));
        assertEquals(0, results(search, "olo", false));
        assertEquals(1, results(search, "", true));
    }

    /** Searches the term, with the first category (0) toggled on or not, and counts the places found. */
    static int results(OffersSearchActivity search, String term, boolean firstCategory) {
        // The term field is clicked before typing. Category 0 is the first cell of the grid and is
        // clicked only when asked, so calls without it leave the categories as they were.
        search.findViewById(R.id.search_term).performClick();
        if (firstCategory)
            ((GridView) search.findViewById(R.id.search_categories)).getChildAt(0).performClick();
        ((EditText) search.findViewById(R.id.search_term)).setText(term);
        search.findViewById(R.id.search_button).performClick();
        settle();
        // The results fragment is waited on until it shows places or its empty container, and then
        // its places are counted.
        PlacesOffersFragment f = (PlacesOffersFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_results);
        waitUntil("results", () -> places(f) > 0 || f.getView().findViewById(R.id.emptyContainer).getVisibility() == View.VISIBLE);
        return places(f);
    }
}
