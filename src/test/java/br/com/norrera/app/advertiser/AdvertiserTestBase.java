/*
 * Shared setup for advertiser tests. Before each test the device is placed at LAT, LNG. signIn
 * loads a seed built with place(), logs in through the API and follows the launcher to
 * MainActivity. Screens are chained by next(), which builds each activity from the intent its
 * predecessor started, and by returnTo(), which delivers a finished child's result. fetch and
 * status turn an asynchronous ApiCallback into a blocking answer through waitUntil, so each test
 * reads as a plain sequence of steps.
 */
package br.com.norrera.app.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import br.com.norrera.app.AppTestBase;
import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.LoginActivity;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.adapters.DrawerItem;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.OfferCategory;
import br.com.norrera.app.models.OfferType;
import br.com.norrera.app.models.Place;
import br.com.norrera.app.models.User;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** An advertiser, Ana, signed in; the screens the app opens from one another. */
abstract class AdvertiserTestBase extends AppTestBase {
    /**
     * The device position for every test. The first seeded place sits exactly here, and the others
     * differ from it in latitude only.
     */
    static final double LAT = -23.55, LNG = -46.63;
    /**
     * The advertiser signIn logs in as, so every seed passed to signIn must include this user.
     */
    static final String ANA = "{\"email\":\"ana@loja.com\",\"password\":\"segredo\",\"name\":\"Ana\",\"advertiser\":true}";

    /**
     * Builds one place record whose address is always "Rua " plus the name. For example, place(3,
     * owner, "Mercado", lat) gives "Rua Mercado", which the tests match on. Longitude is always
     * LNG.
     */
    static String place(int id, String owner, String name, double lat) {
        return "{\"id\":" + id + ",\"owner_email\":\"" + owner + "\",\"trade_name\":\"" + name + "\",\"address\":\"Rua " + name
                + "\",\"latitude\":" + lat + ",\"longitude\":" + LNG + "}";
    }

    @Before
    public void deviceAtKnownPlace() {
        DBuyApplication.setTutorialDisplayed(true);
        deviceAt(LAT, LNG);
    }

    /** Loads the seed (which holds ANA), signs her in as the login screen does; the launcher then opens the main screen. */
    static MainActivity signIn(String seed) {
        server.load(seed);
        // The user is stored before LoginActivity is built, which is why the launcher goes on to
        // MainActivity without any click.
        User.setCurrentUser(fetch((ApiCallback<User> cb) -> ApiClient.getDBuyServices().loginEmail("ana@loja.com", "segredo", cb)));
        return next(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
    }

    static void drawer(MainActivity main, DrawerItem item) {
        // The drawer row is chosen by the enum's ordinal, so DrawerItem must list its items in the
        // drawer's row order.
        shadowOf((ListView) main.findViewById(R.id.drawer_list)).performItemClick(item.ordinal());
        settle();
    }

    /** The screen the activity just opened, started with the intent it built. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // peek checks the type without taking the intent, and getNext then takes it, so a later
        // call sees the following started activity.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The finished screen hands its result back to the one that opened it. */
    static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // receiveResult gets the intent the child was started with, together with the result code
        // and data the child set before finishing.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Taps the row of that place in the place picker's list, once loaded. */
    static void tapPlace(Activity picker, String name) {
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.listView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        waitUntil("places", () -> adapter.getGroupCount() > 0);
        // Every matching row in every group is clicked, with no stop after the first match.
        // Children are expected to be Place objects.
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                if (((Place) adapter.getChild(g, c)).name.equals(name))
                    adapter.getChildView(g, c, false, null, list).performClick();
    }

    /** An offer of the place, through the API as the offer preview sends it. */
    static Offer createOffer(long placeId, String product) {
        Offer offer = new Offer();
        offer.product = product;
        offer.amount = 10;
        // The offer runs from now until 86400000 ms (one day) later, so it is active while the
        // test uses it.
        offer.startAt = new Date();
        offer.expiresAt = new Date(System.currentTimeMillis() + 86400000L);
        offer.category = OfferCategory.FoodsAndDrinks;
        offer.type = OfferType.Gift;
        offer.typeGift = "Café";
        offer.name = "Brinde: Café";
        offer.description = "Na compra de um " + product;
        // createParamsRequest turns the offer into the request parameters the offer preview sends.
        return fetch((ApiCallback<Offer> cb) -> ApiClient.getDBuyServices().createOffer(placeId, offer.createParamsRequest(), cb));
    }

    /**
     * A request that takes the callback to answer, so fetch and status can supply their own.
     */
    interface Call<T> {
        void send(ApiCallback<T> cb);
    }

    /** Sends the request and waits for what it answers. */
    static <T> T fetch(Call<T> call) {
        // A list rather than a flag, so an answer of null still counts as received.
        final List<T> answer = new ArrayList<>();
        call.send(new ApiCallback<T>() {
            @Override
            public void success(T t, Response response) {
                answer.add(t);
            }
        });
        // Only success adds to the list, so a failing call never ends this wait.
        waitUntil("answer", () -> !answer.isEmpty());
        return answer.get(0);
    }

    /** Sends the request and waits: the HTTP status it fails with, or 200. */
    static <T> int status(Call<T> call) {
        // 0 means no answer yet. Success sets 200, and a failure sets its HTTP status, for example
        // 404 for a deleted place.
        final int[] status = new int[1];
        call.send(new ApiCallback<T>() {
            @Override
            public void success(T t, Response response) {
                status[0] = 200;
            }

            @Override
            public void failure(RetrofitError e) {
                status[0] = e.getResponse().getStatus();
            }
        });
        waitUntil("answer", () -> status[0] != 0);
        return status[0];
    }
}
