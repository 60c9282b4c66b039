/*
 * Shared setup for the offer-detail tests. Before each test, SEED is loaded into the test server,
 * with %1$s filled by the server's own URL so the avatar and image links point at it, and single
 * quotes turned into double quotes to make JSON. api turns a callback request into a blocking
 * call, and login uses it to sign in a seeded user. build and start open activities whose
 * controllers are kept in started, so destroyActivities can tear each one down after the test.
 */
package br.com.norrera.app.details;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import java.util.function.Consumer;

import br.com.norrera.app.AppTestBase;
import br.com.norrera.app.R;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.User;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** A bakery (place 5, owner "dono") with two offers (7 and 8), and two customers, Ana and Bia. */
public abstract class DetailsTestBase extends AppTestBase {
    /**
     * Controllers are kept in start order, and destroyActivities walks them after each test.
     */
    final List<ActivityController<?>> started = new ArrayList<>();
    static final String SEED = "{'users':[{'email':'dono@x.com','password':'123456','name':'Dono'},"
            + "{'email':'ana@x.com','password':'123456','name':'Ana','avatar':'%1$sfiles/ana.png','facebook_id':'fb-ana'},"
            + "{'email':'bia@x.com','password':'123456','name':'Bia'}],"
            + "'places':[{'id':5,'owner_email':'dono@x.com','trade_name':'Padaria','ddd':'11','phone':'3333-4444',"
            + "'email':'p@x.com','website':'http://padaria.example','facebook_page':'padaria','address':'Rua A',"
            + "'address_number':'10','latitude':-23.5,'longitude':-46.6}],"
            + "'offers':[{'id':7,'local_id':5,'product':'Pão','name':'Pão francês','description':'Quentinho',"
            + "'image_zoom':'%1$sfiles/pao.png','category':1,'offer_type':1,'ends_at':'2099-01-01'},"
            + "{'id':8,'local_id':5,'product':'Bolo','name':'Bolo de milho','category':1,'offer_type':1,'ends_at':'2099-01-01'}]}";

    @Before
    public void seed() {
        // String.format fills every %1$s with server.url(). The quote swap runs on the result, so
        // the seed can be written without escaped double quotes.
        server.load(String.format(SEED, server.url()).replace('\'', '"'));
    }

    /** Logs in through the API as LoginEmailActivity does. */
    static User login(String name) {
        // The current user is cleared before the request, so no earlier user is current while the
        // login runs.
        User.setCurrentUser(null);
        User user = api(cb -> ApiClient.getDBuyServices().loginEmail(name + "@x.com", "123456", cb));
        User.setCurrentUser(user);
        return user;
    }

    /** Runs one API request and answers its result (null on failure). */
    @SuppressWarnings("unchecked")
    static <T> T api(Consumer<ApiCallback<T>> request) {
        // box[0] holds the result and box[1] whether a callback ran: null while pending, true on
        // success, false on failure. The wait therefore ends either way, and a failure returns
        // null.
        final Object[] box = new Object[2];
        request.accept(new ApiCallback<T>() {
            @Override
            public void success(T t, Response response) {
                box[0] = t;
                box[1] = true;
            }

            @Override
            public void failure(RetrofitError error) {
                box[1] = false;
            }
        });
        waitUntil("the API", () -> box[1] != null);
        return (T) box[0];
    }

    /** The intent the offers list builds for a tapped offer (PlacesOffersFragment.onOfferSelected). */
    static Intent offerIntent(long id) {
        Offer offer = new Offer();
        offer.remoteId = id;
        // Only remoteId is set, so the details screen has to load the rest of the offer itself.
        return new Intent(RuntimeEnvironment.getApplication(), br.com.norrera.app.activities.OfferDetailsActivity.class)
                .putExtra("offer", (Parcelable) offer).putExtra("is_local", false);
    }

    /** Starts an activity; it is destroyed after the test, so that it leaves the app's event bus. */
    <A extends Activity> A build(Class<A> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so the returned activity is
        // already showing.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : started) {
            // Each activity is paused, then stopped, then destroyed, the same order Android uses.
            controller.pause().stop().destroy();
        }
    }

    /** Starts the activity and waits until it shows its content or its error view. */
    <A extends Activity> A start(Class<A> type, Intent intent) {
        A a = build(type, intent);
        // Finishing also ends the wait, for screens that close at once instead of showing content.
        waitUntil("the screen", () -> shown(a, R.id.contentView) || shown(a, R.id.errorView) || a.isFinishing());
        settle();
        return a;
    }

    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        // A missing id counts as not shown. isShown also needs every ancestor to be visible.
        return v != null && v.isShown();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
