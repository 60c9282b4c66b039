/*
 * Tests a customer's view of a place: the contact rows that start other apps, the more-offers
 * strip, and toggling a favourite. placeIntent supplies the same extras for every start, so the
 * place is looked up by id 5 and titled from place_name. The favourite test keeps one MainActivity
 * favourites list alive and watches it change while the offer and place screens are opened on top.
 * Because that list follows each change, adding from the offer and removing from the place must
 * act on the same entry.
 */
package br.com.norrera.app.details;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.activities.OfferDetailsActivity;
import br.com.norrera.app.activities.PlaceDetailsActivity;
import br.com.norrera.app.adapters.DrawerItem;
import it.sephiroth.android.library.widget.HListView;

/** A customer's view of a place, and favouriting it from there and from an offer. */
public class PlaceDetailsTest extends DetailsTestBase {

    /** The intent the offers list builds for a tapped place (PlacesOffersFragment.onPlaceSelected). */
    static Intent placeIntent() {
        // The title comes from the place_name extra, and favorite_id is put as a long, so later
        // overrides must also use a long, as 6L does below.
        return new Intent(RuntimeEnvironment.getApplication(), PlaceDetailsActivity.class)
                .putExtra("favorite_id", 5L).putExtra("place_name", "Padaria");
    }

    @Test
    public void sectionsOpenTheirAppsAndMoreOffersShow() {
        PlaceDetailsActivity p = start(PlaceDetailsActivity.class, placeIntent());
        View root = p.getWindow().getDecorView();
        assertEquals("Padaria", p.getTitle().toString());
        // No one is logged in here, so the admin options stay hidden.
        assertFalse(p.findViewById(R.id.view_admin_options).isShown());
        assertEquals("(11)3333-4444", text(root, R.id.offer_place_phone));
        assertEquals("Rua A, 10", text(root, R.id.offer_place_address));

        // Each contact row starts its own intent, taken one at a time with next(p). For the phone,
        // the shown "(11)3333-4444" is dialled as "tel:33334444", dropping the area code and
        // punctuation.
        root.findViewById(R.id.offer_place_phone_container).performClick();
        Intent call = next(p);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:33334444", call.getDataString());
        root.findViewById(R.id.offer_place_site_container).performClick();
        assertEquals("http://padaria.example", next(p).getDataString());
        root.findViewById(R.id.offer_place_facebook_container).performClick();
        assertEquals("http://facebook.com/padaria", next(p).getDataString());
        root.findViewById(R.id.offer_place_email_container).performClick();
        assertArrayEquals(new String[] {"p@x.com"}, next(p).getStringArrayExtra(Intent.EXTRA_EMAIL));
        root.findViewById(R.id.offer_place_address_container).performClick();
        // The maps query is built from the place's latitude and longitude, -23.5 and -46.6, joined
        // by a comma.
        assertEquals("http://maps.google.com/maps?q=-23.5,-46.6", next(p).getDataString());

        // More offers load after the screen is up, so the test waits until the section is visible
        // before counting its two entries.
        waitUntil("more offers", () -> p.findViewById(R.id.more_offers).isShown());
        assertEquals(2, ((HListView) p.findViewById(R.id.offers_more_list)).getAdapter().getCount());

        // A second place, id 6, whose website already starts with https, checks that such an
        // address is opened exactly as stored.
        server.load("{\"places\":[{\"id\":6,\"owner_email\":\"dono@x.com\",\"trade_name\":\"Feira\","
                + "\"website\":\"https://feira.example\",\"latitude\":-23.5,\"longitude\":-46.6}]}");
        PlaceDetailsActivity secure = start(PlaceDetailsActivity.class, placeIntent().putExtra("favorite_id", 6L));
        secure.findViewById(R.id.offer_place_site_container).performClick();
        assertEquals("https://feira.example", next(secure).getDataString());
    }

    @Test
    public void favouriteFromOfferAndUnfavouriteFromPlaceTheListFollows() {
        login("bia");
        // The device position is set before MainActivity is built, so the list fragments start
        // with a location.
        deviceAt(-23.5, -46.6);
        MainActivity main = build(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // The favourites row is found by its DrawerItem and not by a fixed position, because the
        // drawer's rows depend on the kind of user.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItem(i) == DrawerItem.FAVORITES) {
                drawer.performItemClick(null, i, 0);
            }
        }
        // settle lets the fragment switch from the drawer click finish, so content_frame holds the
        // favourites fragment before its view is read.
        settle();
        View favorites = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        ExpandableListView list = (ExpandableListView) favorites.findViewById(R.id.listView);
        waitUntil("empty favourites", () -> favorites.findViewById(R.id.emptyContainer).isShown());

        OfferDetailsActivity a = start(OfferDetailsActivity.class, offerIntent(7));
        shadowOf(a).clickMenuItem(R.id.menu_favorite);
        // Favouriting offer 7 makes the list show two groups, with one child in group 1, and a
        // success toast.
        waitUntil("favourite listed", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals(a.getString(R.string.favorite_sucess_msg), ShadowToast.getTextOfLatestToast());

        PlaceDetailsActivity p = start(PlaceDetailsActivity.class, placeIntent());
        // The place screen's favourite item removes the entry again, and the list going back to
        // empty shows that the offer's favourite and place 5 are the same favourite.
        shadowOf(p).clickMenuItem(R.id.menu_favorite);
        waitUntil("favourite gone", () -> favorites.findViewById(R.id.emptyContainer).isShown());
        p.finish();
        // When the place screen finishes after the toggle, its result is RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
    }
}
