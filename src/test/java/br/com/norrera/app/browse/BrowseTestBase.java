/*
 * Base for tests that browse the main screen. It provides a seed builder for numbered places and
 * offers, login through the API, and openMain, which passes through LoginActivity as the launcher
 * does. Activities opened through open() are recorded in a static list and torn down after each
 * test. The user location is cleared before and after each test. shown(), list(), map() and
 * places() reach into the PlacesOffersFragment in the content frame, and network() switches the
 * API address to simulate having no connection.
 */
package br.com.norrera.app.browse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import br.com.norrera.app.AppTestBase;
import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.LoginActivity;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.adapters.DrawerItem;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.fragments.OfferListFragment;
import br.com.norrera.app.fragments.OffersMapFragment;
import br.com.norrera.app.fragments.PlacesOffersFragment;
import br.com.norrera.app.models.User;
import retrofit.client.Response;

/** Opens the main screen from the launcher, with the device at a known place. */
abstract class BrowseTestBase extends AppTestBase {
    static final double LAT = -23.55, LNG = -46.63;

    /** An advertiser "dono@x.com" and a client "ana@x.com"; n places going south of LAT, one active offer each (ids 100+i). */
    static String seed(int n) {
        // Place i lies i * 0.0005 degrees south of LAT, and its offer has id 100 + i, product
        // "Bolo i" for odd i or "Pão i" for even i, and category i % 2. For example, seed(2) gives
        // offer 101 "Bolo 1" in category 1 and offer 102 "Pão 2" in category 0.
        StringBuilder places = new StringBuilder(), offers = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            places.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"owner_email\":\"dono@x.com\",\"trade_name\":\"Loja ")
                    .append(i).append("\",\"latitude\":").append(LAT - i * 0.0005).append(",\"longitude\":").append(LNG).append("}");
            offers.append(i > 1 ? "," : "").append("{\"id\":").append(100 + i).append(",\"local_id\":").append(i).append(",\"product\":\"")
                    .append(i % 2 == 0 ? "Pão " : "Bolo ").append(i).append("\",\"category\":").append(i % 2)
                    .append(",\"offer_type\":1,\"ends_at\":\"2099-01-01\"}");
        }
        // The advertiser owns every place. Both users share the password login() sends.
        return "{\"users\":[{\"email\":\"dono@x.com\",\"password\":\"123456\",\"name\":\"Dono\",\"advertiser\":true},"
                + "{\"email\":\"ana@x.com\",\"password\":\"123456\",\"name\":\"Ana\"}],"
                + "\"places\":[" + places + "],\"offers\":[" + offers + "]}";
    }

    @Before
    public void deviceAtKnownPlace() {
        // Cleared so no location from an earlier test remains before the new fix is set.
        DBuyApplication.setUserLocation(null);
        DBuyApplication.setTutorialDisplayed(true);
        deviceAt(LAT, LNG);
    }

    /** Activities stay subscribed to the app's event bus until they are destroyed. */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup brings the activity up to resumed. The controller is kept so closeActivities can
        // run the rest of the lifecycle.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : opened)
            controller.pause().stop().destroy();
        opened.clear();
        DBuyApplication.setUserLocation(null);
    }

    /** The answer of an API call, once it arrives. */
    @SuppressWarnings("unchecked")
    static <T> T answer(Consumer<ApiCallback<T>> request) {
        // A null body looks like no answer here, so the wait only ends on a non-null success.
        final Object[] got = new Object[1];
        request.accept(new ApiCallback<T>() {
            @Override
            public void success(T t, Response response) {
                got[0] = t;
            }
        });
        waitUntil("answer", () -> got[0] != null);
        return (T) got[0];
    }

    /** Logs in by the API, as the login screen does, and stores the user. */
    static void login(String email) {
        // The password is the one every user in seed() has.
        User.setCurrentUser(BrowseTestBase.<User>answer(cb -> ApiClient.getDBuyServices().loginEmail(email, "123456", cb)));
    }

    /** The launcher goes to the main screen by itself with a stored user, or by "go to main" for a visitor. */
    static MainActivity openMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (User.getCurrentUser() == null)
            login.findViewById(R.id.go_to_main).performClick();
        // The started intent goes through open(), so the main screen is destroyed after the test.
        return open(MainActivity.class, shadowOf(login).getNextStartedActivity());
    }

    static void drawer(MainActivity main, DrawerItem item) {
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // Clicks the row at the enum's ordinal directly on the ListView, so DrawerItem order must
        // match the drawer rows. settle lets the chosen fragment come up.
        drawer.performItemClick(null, item.ordinal(), 0);
        settle();
    }

    static PlacesOffersFragment shown(MainActivity main) {
        // The fragment in content_frame. The cast throws ClassCastException if the drawer put a
        // different fragment there.
        return (PlacesOffersFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static OfferListFragment list(PlacesOffersFragment f) {
        // The list and the map are child fragments found by tag.
        return (OfferListFragment) f.getChildFragmentManager().findFragmentByTag("list");
    }

    static OffersMapFragment map(PlacesOffersFragment f) {
        return (OffersMapFragment) f.getChildFragmentManager().findFragmentByTag("map");
    }

    /** The places loaded in a list (the offers section, after the map header). */
    static int places(PlacesOffersFragment f) {
        ExpandableListView list = (ExpandableListView) f.getView().findViewById(R.id.listView);
        // With fewer than two groups the count is 0. Otherwise it is the number of children of the
        // last group; for example, a map header plus a group of 3 places gives 3.
        return list.getExpandableListAdapter().getGroupCount() < 2 ? 0 : list.getExpandableListAdapter().getChildrenCount(list.getExpandableListAdapter().getGroupCount() - 1);
    }

    /** Points the app at a closed port (no network), or back at the stand-in. */
    static void network(boolean up) throws Exception {
        // Binding port 0 takes a free port from the system. Closing it at once leaves an address
        // where nothing listens, so calls fail to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("api.url", up ? server.apiUrl() : "http://127.0.0.1:" + closed.getLocalPort());
        // ApiClient.service is cleared together with the property, so no service made for the
        // previous address is kept.
        ApiClient.service = null;
    }
}
