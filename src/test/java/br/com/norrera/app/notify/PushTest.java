/*
 * Tests push registration and incoming push messages. payload and link build the JSON that a push
 * carries in its data extra. tap fires a shown notification's content intent and returns the
 * screen it starts. started finds the last intent sent to a service, so the test can run that
 * IntentService by hand. Registration is checked against the tokens the stub server stores; the
 * message tests check which screen each notification type opens and the count on the drawer badge.
 */
package br.com.norrera.app.notify;

import static br.com.norrera.app.notify.NotificationsTest.failCalls;
import static br.com.norrera.app.notify.NotificationsTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import br.com.norrera.app.AppTestBase;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.activities.OfferDetailsActivity;
import br.com.norrera.app.activities.OfferDetailsAdvertiserActivity;
import br.com.norrera.app.activities.PlaceDetailsActivity;
import br.com.norrera.app.gcm.GcmHelper;
import br.com.norrera.app.gcm.GcmIntentService;
import br.com.norrera.app.models.PushNotification;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PushTest extends AppTestBase {
    /**
     * The token the registration test expects the app to send and the stub server to store.
     */
    static final String TOKEN = "br.com.norrera.app:YOUR_GCM_SENDER_ID";

    static String payload(long id, String link) {
        // A null link is written as JSON null, any other as a quoted string with its quotes
        // escaped. E.g. payload(3, null) gives {"details":{"message":"Mensagem
        // 3","link":null},"notification":3}.
        return "{\"details\":{\"message\":\"Mensagem " + id + "\",\"link\":" + (link == null ? null : "\"" + link.replace("\"", "\\\"") + "\"")
                + "},\"notification\":" + id + "}";
    }

    /**
     * The place id goes under local_id, the key the tests expect to choose the place screen's
     * extra.
     */
    static String link(String type, long offerId, long placeId) {
        return "{\"notification_type\":\"" + type + "\",\"offer_id\":" + offerId + ",\"local_id\":" + placeId + "}";
    }

    /** The screen a shown notification opens when tapped. */
    static Intent tap(int id) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Looked up by the same number the payload put in its notification field, which is how the
        // tests call tap.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        notification.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The last start of the given service (the app also starts others). */
    static Intent started(Class<?> service) {
        // Keeps overwriting found, so the latest matching start wins; null if the service was
        // never started.
        Intent found = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
            if (i.getComponent().getClassName().equals(service.getName()))
                found = i;
        return found;
    }

    @Test
    public void registrationRetriesFiveTimesThenTriesAgainNextTime() {
        login("ana@x.com", false);
        // Calls 1 to 8 of registerPushToken fail. The first register must end in a RetrofitError
        // with no token stored; the second must get through once a later call passes.
        failCalls("registerPushToken", 1, 2, 3, 4, 5, 6, 7, 8);
        final Object[] result = new Object[1];
        Callback<String> callback = new Callback<String>() {
            @Override
            public void success(String token, Response response) {
                result[0] = token;
            }

            @Override
            public void failure(RetrofitError error) {
                result[0] = error;
            }
        };
        new GcmHelper(RuntimeEnvironment.getApplication()).register(callback);
        // result holds the token on success or the error on failure; both registrations share this
        // callback.
        waitUntil("gave up", () -> result[0] instanceof RetrofitError);
        assertTrue(server.pushTokens("ana@x.com").isEmpty());

        new GcmHelper(RuntimeEnvironment.getApplication()).register(callback);
        waitUntil("registered", () -> TOKEN.equals(result[0]));
        assertEquals(Collections.singletonList(TOKEN), server.pushTokens("ana@x.com"));
    }

    @Test
    public void receivedPushShowsANotificationThatOpensTheOfferAndCountsOnTheDrawer() throws Exception {
        login("ana@x.com", false);
        // newNotificationsCount is static, so it is zeroed before the main screen is built and the
        // badge starts from zero.
        MainActivity.newNotificationsCount = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // A broadcast shaped like a GCM message for this package. settle lets it be handled, and
        // started() then gives the resulting intent to a GcmIntentService built by hand.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("data", payload(41, link("new_offer_by_favorite", 9, 3))));
        settle();
        Robolectric.buildIntentService(GcmIntentService.class, started(GcmIntentService.class)).create().handleIntent();
        settle();

        Intent offer = tap(41);
        assertEquals(OfferDetailsActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(9, offer.getLongExtra("offer", 0));
        ListView drawer = main.findViewById(R.id.drawer_list);
        TextView badge = drawer.getChildAt(4).findViewById(R.id.number_indicator);
        // One received push must show 1 on the badge of drawer child 4, the notifications entry.
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void payloadLinkChoosesTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Notification ids 1, 2 and 3. client_comment must open the advertiser's offer screen with
        // offer_id 9, friend_share the place with favorite_id 3, and no link the main screen.
        String[] payloads = {payload(1, link("client_comment", 9, 3)), payload(2, link("friend_share", 0, 3)), payload(3, null)};
        for (String data : payloads)
            GcmIntentService.showNotification(app, PushNotification.notificationByIntent(new Intent().putExtra("data", data)));
        Intent advertiser = tap(1);
        assertEquals(OfferDetailsAdvertiserActivity.class.getName(), advertiser.getComponent().getClassName());
        assertEquals(9, advertiser.getLongExtra("offer_id", 0));
        Intent place = tap(2);
        assertEquals(PlaceDetailsActivity.class.getName(), place.getComponent().getClassName());
        assertEquals(3, place.getLongExtra("favorite_id", 0));
        assertEquals(MainActivity.class.getName(), tap(3).getComponent().getClassName());
    }
}
