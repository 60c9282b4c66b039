/*
 * Tests MainActivity's navigation drawer: which rows each kind of user gets, what each row opens,
 * the login gate that visitors meet, and logout. main() starts MainActivity with the tutorial
 * already seen and stores its drawer in a field, which profileName and click then use, so main()
 * must run first. click idles the main looper after each row click so the fragment change has
 * happened before shown reads content_frame. passTheGate replays the login round trip by hand,
 * passing each result back with receiveResult in the order Android would deliver them.
 */
package br.com.norrera.app.entry;

import static br.com.norrera.app.entry.LoginTest.next;
import static br.com.norrera.app.entry.LoginTest.signIn;
import static br.com.norrera.app.entry.LoginTest.start;
import static br.com.norrera.app.entry.LoginTest.started;
import static br.com.norrera.app.entry.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import br.com.norrera.app.AppTestBase;
import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.LoginActivity;
import br.com.norrera.app.activities.LoginEmailActivity;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.activities.PlacePickerActivity;
import br.com.norrera.app.fragments.FavoritesFragment;
import br.com.norrera.app.fragments.PickupsFragment;
import br.com.norrera.app.fragments.PlaceListFragment;
import br.com.norrera.app.fragments.PlacesOffersFragment;
import br.com.norrera.app.gcm.GcmHelper;
import br.com.norrera.app.models.Place;
import br.com.norrera.app.models.User;

/** The main screen's drawer: items per kind of user, switching screens, the login gate and logout. */
public class DrawerTest extends AppTestBase {
    /**
     * Two accounts share the same password. Only the second is flagged as an advertiser, and that
     * flag alone changes the drawer from 6 rows to 10.
     */
    static final String USERS = "{\"users\":[{\"email\":\"ana@x.com\",\"password\":\"segredo1\",\"name\":\"Ana\"},"
            + "{\"email\":\"rui@x.com\",\"password\":\"segredo1\",\"name\":\"Rui\",\"advertiser\":true}]}";

    /**
     * Set by main() and replaced on every call, so after a new sign-in the helpers read the drawer
     * of the newest MainActivity.
     */
    ListView drawer;

    /** A visitor reaches main after the tutorial. */
    Activity main() {
        DBuyApplication.setTutorialDisplayed(true);
        Activity main = start(MainActivity.class, new Intent());
        drawer = (ListView) main.findViewById(R.id.drawer_list);
        return main;
    }

    String profileName() {
        // Row 0 is the profile row. Its view is inflated fresh from the adapter to read the user
        // name shown there.
        return ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.user_name)).getText().toString();
    }

    void click(int position) {
        // The position doubles as the row id. Idling the main looper lets the switch that the
        // click posts finish before the caller inspects the screen.
        drawer.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void visitorsAndCustomersSeeTheClientItemsAdvertisersAllOfThem() {
        server.load(USERS);
        Activity visitor = main();
        assertEquals(6, drawer.getAdapter().getCount());
        assertEquals(visitor.getString(R.string.user_name_visitor), profileName());
        assertTrue(shown(visitor) instanceof PlacesOffersFragment);
        click(0);
        // A visitor's profile row opens LoginActivity with REQUEST_SIGN_IN_KEY set to true.
        Intent login = shadowOf(visitor).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("REQUEST_SIGN_IN_KEY", false));

        signIn("ana@x.com", "segredo1");
        // A new main() after each sign-in rebuilds the drawer for that user, so the row counts
        // compare per account.
        main();
        assertEquals(6, drawer.getAdapter().getCount());
        assertEquals("Ana", profileName());

        signIn("rui@x.com", "segredo1");
        main();
        assertEquals(10, drawer.getAdapter().getCount());
    }

    @Test
    public void itemsSwitchTheScreen() {
        server.load(USERS);
        signIn("rui@x.com", "segredo1");
        Activity main = main();
        // These positions are for the advertiser's 10-row drawer: 3 shows favourites, 8 shows the
        // place list, and 5 starts PlacePickerActivity.
        click(3);
        assertTrue(shown(main) instanceof FavoritesFragment);
        assertEquals(main.getString(R.string.side_menu_favorites), main.getTitle().toString());
        click(8);
        assertTrue(shown(main) instanceof PlaceListFragment);
        click(5);
        assertEquals(PlacePickerActivity.class.getName(), started(main));
    }

    /** A visitor's gated row opens the login: backing out leaves main as it was, a login as Ana goes on. */
    void passTheGate(Activity main, int position) {
        Fragment before = shown(main);
        click(position);
        Intent gate = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
        // A cancelled login must leave the very same fragment instance in place, which assertSame
        // checks.
        shadowOf(main).receiveResult(gate, Activity.RESULT_CANCELED, null);
        assertSame(before, shown(main));

        click(position);
        Activity login = next(main, LoginActivity.class);
        shadowOf(login).setIsTaskRoot(false); // as Android has it: main is below it in the task
        login.findViewById(R.id.go_to_login_email).performClick();
        Activity form = next(login, LoginEmailActivity.class);
        type(form, R.id.email, "ana@x.com");
        type(form, R.id.password, "segredo1");
        form.findViewById(R.id.login_email_btn).performClick();
        waitUntil("login", form::isFinishing);
        // The email form's result goes to the login screen, and the login screen's result then
        // goes to main, in that order.
        shadowOf(login).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(main).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aVisitorsPickupsAndNewOfferOpenAfterALoginAndNotWithout() {
        server.load(USERS);
        server.load("{\"places\":[{\"id\":1,\"owner_email\":\"ana@x.com\",\"trade_name\":\"Padaria\"}]}");
        Activity main = main();
        // For a visitor, position 2 is gated and leads to pickups after login. Clearing the user
        // afterwards makes position 5 gated again.
        passTheGate(main, 2);
        assertTrue(shown(main) instanceof PickupsFragment);

        User.setCurrentUser(null);
        passTheGate(main, 5);
        // After the login, the new-offer row starts the place picker for a result, and it lists
        // places whose owner email is the signed-in user's.
        Activity picker = next(main, PlacePickerActivity.class);
        ExpandableListAdapter places = ((ExpandableListView) picker.findViewById(R.id.listView)).getExpandableListAdapter();
        waitUntil("Ana's places", () -> places.getGroupCount() > 0);
        assertEquals("Padaria", ((Place) places.getChild(0, 0)).name);
    }

    @Test
    public void logoutUnregistersPushAndClearsTheUser() {
        server.load(USERS);
        signIn("ana@x.com", "segredo1");
        // The push token is registered with a null argument and polled on the server, so logout is
        // checked against a token that actually exists.
        new GcmHelper(RuntimeEnvironment.getApplication()).register(null);
        waitUntil("push registered", () -> !server.pushTokens("ana@x.com").isEmpty());
        Activity main = main();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.main_logout));
        waitUntil("logged out", main::isFinishing);
        assertTrue(server.pushTokens("ana@x.com").isEmpty());
        assertNull(currentUser());
        assertEquals(LoginActivity.class.getName(), started(main));
    }
}
