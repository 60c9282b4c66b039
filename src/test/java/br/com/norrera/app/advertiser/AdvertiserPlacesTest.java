/*
 * Drives an advertiser's place screens against the test server. Each test loads SEED and signs in
 * through signIn, opens each screen from the intent the previous one started, and waits on views
 * or API answers with waitUntil. A finished child screen hands its result back through returnTo,
 * and server state is read back afterwards with fetch or status. SEED gives the signed-in
 * advertiser two places of her own and one place of another advertiser on which she is a
 * supervisor. Place 3 gets that supervisor by replacing the single closing brace of its place()
 * record. The list, details and scanner tests all rely on this layout.
 */
package br.com.norrera.app.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.activities.PlaceActivity;
import br.com.norrera.app.activities.PlaceDetailsActivity;
import br.com.norrera.app.activities.PlaceMarkerActivity;
import br.com.norrera.app.activities.PlanActivity;
import br.com.norrera.app.activities.QRCodeActivity;
import br.com.norrera.app.activities.WishListActivity;
import br.com.norrera.app.adapters.DrawerItem;
import br.com.norrera.app.adapters.SearchListAdapter;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.models.Group;
import br.com.norrera.app.models.Pickup;
import br.com.norrera.app.models.Place;
import br.com.norrera.app.models.PlaceOffers;
import br.com.norrera.app.models.SearchListResult;
import br.com.norrera.app.models.User;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import retrofit.client.Response;

/** An advertiser's places: the list, the owner's details, the place form, plan, wish list; and the QR scanner. */
public class AdvertiserPlacesTest extends AdvertiserTestBase {
    /**
     * Second advertiser, owner of place 3 in SEED.
     */
    static final String BRUNO = "{\"email\":\"bruno@mercado.com\",\"password\":\"segredo\",\"name\":\"Bruno\",\"advertiser\":true}";
    /**
     * A client with no advertiser flag, used only to pick up an offer in the scanner test.
     */
    static final String CARLOS = "{\"email\":\"carlos@x.com\",\"password\":\"segredo\",\"name\":\"Carlos\"}";
    /** Ana's Padaria (1) and, 20 km away, her Quiosque (2); Bruno's Mercado (3) next to the Padaria, supervised by Ana. */
    static final String SEED = "{\"users\":[" + ANA + "," + BRUNO + "," + CARLOS + "],\"places\":[" + place(1, "ana@loja.com", "Padaria", LAT)
            + "," + place(2, "ana@loja.com", "Quiosque", LAT - 0.2) + ","
            + place(3, "bruno@mercado.com", "Mercado", LAT + 0.002).replace("}", ",\"supervisor_emails\":[\"ana@loja.com\"]}") + "]}";

    @Test
    public void myPlacesListsOwnAndSharedApartAndStartsANewOne() {
        MainActivity main = signIn(SEED);
        drawer(main, DrawerItem.MY_PLACES);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.content_frame).findViewById(R.id.listView);
        // Waits for both groups: group 0 holds the user's own places, group 1 the place she
        // supervises through supervisor_emails.
        waitUntil("my places", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group 0 lists only places owned by the signed-in user, in the order the adapter gives.
        // names() expects each child to be a PlaceOffers.
        assertEquals(Arrays.asList("Padaria", "Quiosque"), names(adapter, 0));
        assertEquals(SearchListAdapter.Groups.SHARED_PLACES, adapter.getGroup(1));
        assertEquals(Arrays.asList("Mercado"), names(adapter, 1));
        // A page with groups and shared places but none of her own still shows the shared ones.
        SearchListResult page = new SearchListResult();
        // One empty Group plus the shared row rebuilds the case of a page with groups but no own
        // rows. The shared item is reused from group 1 of the live adapter.
        page.groups = new ArrayList<>(Arrays.asList(new Group()));
        page.items = new ArrayList<>(Arrays.asList((PlaceOffers) adapter.getChild(1, 0)));
        ((SearchListAdapter) adapter).clear();
        ((SearchListAdapter) adapter).addAll(page);
        assertEquals(SearchListAdapter.Groups.SHARED_PLACES, adapter.getGroup(1));
        assertEquals(Arrays.asList("Mercado"), names(adapter, 1));

        // The first place_container under the content frame is a list row. Its click starts
        // PlaceDetailsActivity with the remote id as a long extra, read with default 0 so a
        // missing extra fails the check.
        main.findViewById(R.id.content_frame).findViewById(R.id.place_container).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaceDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getLongExtra("place_id", 0));
        // The new_object menu item starts an empty PlaceActivity form.
        shadowOf(main).clickMenuItem(R.id.new_object);
        assertEquals(PlaceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOwnersPlaceDetailsOfferAdminOptionsEditAndDelete() {
        signIn(SEED);
        // The offer is made before the delete so the end of the test can show that the place's
        // offers go with it.
        long offer = createOffer(1, "Bolo").remoteId;
        PlaceDetailsActivity details = ownerDetails(1);
        // Admin options are visible because the signed-in user owns place 1.
        assertEquals(View.VISIBLE, details.findViewById(R.id.view_admin_options).getVisibility());
        // The plan link passes the place under "place_id", while the wish list uses its own key
        // constant.
        details.findViewById(R.id.txt_plan).performClick();
        assertEquals(1, shadowOf(details).getNextStartedActivity().getLongExtra("place_id", 0));
        details.findViewById(R.id.txt_wishlist).performClick();
        assertEquals(1, shadowOf(details).getNextStartedActivity().getLongExtra(WishListActivity.KEY_PLACE_REMOTE_ID, 0));

        shadowOf(details).clickMenuItem(R.id.edit);
        // The edit form is pre-filled from the loaded place. place() gave place 1 the address "Rua
        // " plus its trade name.
        PlaceActivity form = next(details, PlaceActivity.class);
        assertEquals("Rua Padaria", ((EditText) form.findViewById(R.id.place_address)).getText().toString());
        ((EditText) form.findViewById(R.id.place_name)).setText("Padaria Nova");
        ((EditText) form.findViewById(R.id.surpervisor_email)).setText("bruno@mercado.com");
        // The supervisor row appears asynchronously, so the test waits for the list to hold one
        // row before saving.
        form.findViewById(R.id.add_surpervisor).performClick();
        waitUntil("supervisor checked", () -> ((ListView) form.findViewById(R.id.place_supervisors)).getAdapter().getCount() == 1);
        shadowOf(form).clickMenuItem(R.id.done);
        waitUntil("saved", form::isFinishing);
        // Saving finishes the form, and its result is handed to the details screen, which must
        // then show the new title and the supervisors container.
        returnTo(details, form);
        assertEquals("Padaria Nova", details.getTitle().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.place_supervisors_container).getVisibility());
        // A fresh details screen is opened with the intent name "Padaria", so the new title shows
        // the name is read from the server.
        assertEquals("Padaria Nova", ownerDetails(1).getTitle().toString());

        shadowOf(details).clickMenuItem(R.id.delete);
        // Delete asks for confirmation, and the positive button sends the request. The screen
        // finishes once it is done.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("deleted", details::isFinishing);
        // Both the place and its offer now answer 404, which status() reads from the failure's
        // response.
        assertEquals(404, status((ApiCallback<Place> cb) -> ApiClient.getDBuyServices().getMyPlace(1, cb)));
        assertEquals(404, status((ApiCallback<br.com.norrera.app.models.Offer> cb) -> ApiClient.getDBuyServices().getMyOffer(offer, cb)));
    }

    @Test
    public void createsAPlaceAtTheSpotPickedOnTheMapWithTheAddressFound() {
        MainActivity main = signIn(SEED);
        drawer(main, DrawerItem.MY_PLACES);
        shadowOf(main).clickMenuItem(R.id.new_object);
        PlaceActivity form = next(main, PlaceActivity.class);
        ((EditText) form.findViewById(R.id.place_name)).setText("Café da Ana");
        // Picking the location opens the map screen, whose only pin starts at the device position
        // set before each test.
        form.findViewById(R.id.place_location).performClick();
        PlaceMarkerActivity marker = next(form, PlaceMarkerActivity.class);
        GoogleMap map = ((SupportMapFragment) marker.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        Marker pin = map.getMarkers().get(0);
        assertEquals(LAT, pin.getPosition().latitude, 1e-9);
        // Setting a marker's position does not notify the drag listener, so the drag end is
        // delivered by hand. The new spot lies 0.0001 degrees north of place 3 (LAT + 0.002), and
        // the form is expected to fill in that place's address.
        pin.setPosition(new LatLng(LAT + 0.0021, LNG));
        map.getOnMarkerDragListener().onMarkerDragEnd(pin);
        shadowOf(marker).clickMenuItem(R.id.menu_done);
        // menu_done finishes the map screen, and returnTo hands the chosen spot back to the form,
        // which fills the address field asynchronously.
        returnTo(form, marker);
        waitUntil("address of the spot", () -> "Rua Mercado".equals(((EditText) form.findViewById(R.id.place_address)).getText().toString()));
        shadowOf(form).clickMenuItem(R.id.done);
        waitUntil("saved", form::isFinishing);

        // The form's result intent carries the saved Place under "place". Its remote id is used to
        // read the record back, so the checks cover what the server stored, not what the form
        // held.
        Place saved = ((Place) shadowOf(form).getResultIntent().getParcelableExtra("place"));
        Place held = fetch((ApiCallback<Place> cb) -> ApiClient.getDBuyServices().getMyPlace(saved.remoteId, cb));
        assertEquals("Café da Ana", held.name);
        assertEquals(LAT + 0.0021, held.latitude, 1e-9);
        assertEquals("Rua Mercado", held.address);
    }

    @Test
    public void showsThePlacesPlanAndThePlansOnOffer() {
        signIn(SEED);
        server.setPlan(2, 2);
        // PlanActivity is built directly with the place id as a long. The content view turns
        // visible once the plans arrive.
        PlanActivity plan = Robolectric.buildActivity(PlanActivity.class, new Intent().putExtra("place_id", 2L)).setup().get();
        waitUntil("plans", () -> plan.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
        assertEquals("Ilimitado", ((TextView) plan.findViewById(R.id.plan_name)).getText().toString());
        assertEquals(plan.getString(R.string.place_plan_text_ilimited), ((TextView) plan.findViewById(R.id.plan_offers)).getText().toString());
        ListView plans = (ListView) plan.findViewById(R.id.plans_list);
        // Two plans are on offer, and the first row's text starts with the basic plan's name.
        assertEquals(2, plans.getAdapter().getCount());
        assertTrue(plans.getAdapter().getItem(0).toString().startsWith("Básico"));
    }

    @Test
    public void aPlacesWishListShowsRowsAnEmptyViewOrAnError() {
        signIn(SEED);
        // Both wishes are created at the device spot, which is exactly where place 1 lies and 0.2
        // degrees from place 2.
        for (String wish : new String[] {"Pão sem glúten", "Sonho"})
            status((ApiCallback<Response> cb) -> ApiClient.getDBuyServices().createWish(wish, LAT, LNG, cb));
        WishListActivity near = wishList(1);
        waitUntil("rows", () -> near.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
        ListView rows = (ListView) near.findViewById(R.id.listWishes);
        List<String> shown = new ArrayList<>();
        // Each row is rendered through the adapter and read as text1 and text2 joined by a space.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            shown.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " " + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        // Just-created wishes show the "instants" time text. Sets are compared because row order
        // is not part of the check.
        String now = " " + near.getString(R.string.activity_wishlist_time_instants);
        assertEquals(new HashSet<>(Arrays.asList("Pão sem glúten" + now, "Sonho" + now)), new HashSet<>(shown));

        // Place 2 gets none of the wishes, so the error view shows the empty message and hides
        // retry.
        WishListActivity far = wishList(2);
        waitUntil("empty", () -> far.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals(far.getString(R.string.activity_wishlist_empty), ((TextView) far.findViewById(R.id.errorMessage)).getText().toString());
        assertEquals(View.GONE, far.findViewById(R.id.retryButton).getVisibility());

        // Place 99 is not in the seed, so the request fails. The error view shows the server's
        // message and offers retry.
        WishListActivity unknown = wishList(99);
        waitUntil("error", () -> unknown.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals("Local não encontrado.", ((TextView) unknown.findViewById(R.id.errorMessage)).getText().toString());
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.retryButton).getVisibility());
    }

    @Test
    public void scansAPickupAPlaceOrAnUnknownCode() {
        MainActivity main = signIn(SEED);
        // The signed-in user is kept so she can be restored after acting as the client.
        User ana = currentUser();
        long offer = createOffer(1, "Bolo").remoteId;
        // The pickup is made by another user: the client logs in and takes the offer, which yields
        // the token the scanner reads.
        User.setCurrentUser(fetch((ApiCallback<User> cb) -> ApiClient.getDBuyServices().loginEmail("carlos@x.com", "segredo", cb)));
        Pickup pickup = fetch((ApiCallback<Pickup> cb) -> ApiClient.getDBuyServices().pickup(offer, cb));
        User.setCurrentUser(ana);

        drawer(main, DrawerItem.QRCODE);
        QRCodeActivity scanner = next(main, QRCodeActivity.class);
        // A pickup token and a place link each answer with a dialog message.
        assertEquals(scanner.getString(R.string.activity_qrcode_valid_offer), scan(scanner, pickup.token));
        assertEquals(scanner.getString(R.string.activity_qrcode_active_venue), scan(scanner, "https://app.example/locals/3"));
        // An unknown link shows only a toast, so scan returns null here. The toast text is the
        // error format filled with the server's message.
        scan(scanner, "https://app.example/nada/7");
        assertEquals(scanner.getString(R.string.qrcode_scan_error, "QR Code inválido."), ShadowToast.getTextOfLatestToast());
    }

    /** Delivers a code to the scanner; the message of the dialog it shows, which is then closed. */
    static String scan(QRCodeActivity scanner, String token) {
        // Both are reset so the checks below see only the answer to this code.
        ShadowDialog.reset();
        ShadowToast.reset();
        Result result = new Result();
        result.setContents(token);
        ((ZBarScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).deliver(result);
        waitUntil("answer to " + token, () -> ShadowDialog.getLatestDialog() != null || ShadowToast.getTextOfLatestToast() != null);
        // A toast without a dialog means an error, so null is returned and the toast is left for
        // the caller to read.
        if (ShadowDialog.getLatestDialog() == null)
            return null;
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_qrcode_message)).getText().toString();
        // The dialog is closed so the scanner is ready for the next code.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        return message;
    }

    /**
     * Opens a place's wish list directly by its remote id. Ids not in the seed, such as 99, lead
     * to the error view.
     */
    static WishListActivity wishList(long placeId) {
        return Robolectric.buildActivity(WishListActivity.class,
                new Intent().putExtra(WishListActivity.KEY_PLACE_REMOTE_ID, placeId)).setup().get();
    }

    /** Place details as My places opens them for the owner. */
    static PlaceDetailsActivity ownerDetails(long id) {
        // The screen is returned only once contentView is visible, that is, after the place has
        // loaded.
        PlaceDetailsActivity details = Robolectric.buildActivity(PlaceDetailsActivity.class,
                new Intent().putExtra("place_id", id).putExtra("place_name", "Padaria")).setup().get();
        waitUntil("place", () -> details.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
        return details;
    }


    /**
     * Collects the names of a group's rows in adapter order.
     */
    static List<String> names(ExpandableListAdapter adapter, int group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++)
            names.add(((PlaceOffers) adapter.getChild(group, i)).name);
        return names;
    }
}
