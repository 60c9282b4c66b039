/*
 * Tests the notifications list and the notification settings screen against the stub server. login
 * seeds one user and signs in through the API client; failCalls puts in a proxy that fails chosen
 * calls of one method; openNotifications and openSettings reach the screens as a user would. The
 * list tests check paging by ten, the new-versus-seen mask, where a tap leads, and how a failed
 * first or later page is shown. The settings tests check that a switch is saved and what a failed
 * save does. The other test classes reuse login and failCalls.
 */
package br.com.norrera.app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import br.com.norrera.app.AppTestBase;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.activities.NotificationsSettingsActivity;
import br.com.norrera.app.activities.OfferDetailsActivity;
import br.com.norrera.app.activities.OfferDetailsAdvertiserActivity;
import br.com.norrera.app.activities.PlaceDetailsActivity;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.api.DBuyApiService;
import br.com.norrera.app.fragments.NotificationsFragment;
import br.com.norrera.app.models.User;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationsTest extends AppTestBase {

    /**
     * Seeds one user with the given e-mail and advertiser flag, logs in through the service, waits
     * for the callback and stores the user as current for the screens built afterwards. Only
     * success is handled, so a failed login leaves waitUntil waiting.
     */
    static void login(String email, boolean advertiser) {
        server.load("{\"users\":[{\"email\":\"" + email + "\",\"password\":\"123456\",\"name\":\"Ana\",\"advertiser\":" + advertiser + "}]}");
        // A one-element array lets the anonymous callback store its result, since captured locals
        // must be effectively final.
        final User[] user = new User[1];
        ApiClient.getDBuyServices().loginEmail(email, "123456", new ApiCallback<User>() {
            @Override
            public void success(User u, Response response) {
                user[0] = u;
            }
        });
        waitUntil("login", () -> user[0] != null);
        User.setCurrentUser(user[0]);
    }

    /** The given calls (1-based) of one API method fail as if offline; the others reach the stand-in. */
    static void failCalls(String method, Integer... failing) {
        // The service in use before the swap; every call that is not failed is passed on to it.
        final DBuyApiService real = ApiClient.getDBuyServices();
        // Counts only calls of the named method, because the ++ sits after the name check in the
        // &&. E.g. failCalls("getNotifications", 1, 3) fails the first and third getNotifications
        // calls and lets the second through.
        final int[] calls = {0};
        ApiClient.service = (DBuyApiService) Proxy.newProxyInstance(DBuyApiService.class.getClassLoader(),
                new Class[]{DBuyApiService.class}, (proxy, m, args) -> {
                    if (m.getName().equals(method) && Arrays.asList(failing).contains(++calls[0])) {
                        ((Callback<?>) args[args.length - 1]).failure(RetrofitError.networkError("api", new IOException("offline")));
                        return null;
                    }
                    return m.invoke(real, args);
                });
    }

    static MainActivity openNotifications() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer position 4 is the notifications entry, the same row whose badge PushTest reads;
        // settle lets the fragment change go through.
        shadowOf((ListView) main.findViewById(R.id.drawer_list)).performItemClick(4);
        settle();
        return main;
    }

    static void scrollToEnd(MainActivity main, ListView list) {
        // Selecting the last row and then reporting an idle scroll to the fragment makes it load
        // the next page, as a scroll to the end would.
        list.setSelection(list.getCount() - 1);
        settle();
        ((NotificationsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static int maskOf(ListView list, int position) {
        // Builds the row view fresh from the adapter and returns the resource id its mask drawable
        // was made from, which is what tells new rows from seen ones.
        View row = list.getAdapter().getView(position, null, list);
        return shadowOf(((ImageView) row.findViewById(R.id.mask)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listPagesFromTheDrawerShowsNewThenSeenAndOpensTheOffer() {
        login("ana@x.com", false);
        // Twelve notifications make a first page of ten and a second of two, PAGE being 10 in the
        // stub server.
        for (int i = 1; i <= 12; i++)
            server.addNotification("ana@x.com", "new_offer_by_favorite", "Oferta " + i, i, 7, false);
        MainActivity main = openNotifications();
        ListView list = main.findViewById(R.id.listView);
        // Row 0 is the newest notification and still new, so it must carry
        // mask_notification_avatar.
        waitUntil("first page", () -> list.getAdapter() != null && list.getCount() == 10);
        assertEquals(R.drawable.mask_notification_avatar, maskOf(list, 0));
        scrollToEnd(main, list);
        waitUntil("second page", () -> list.getCount() == 12);
        // Row 0 is Oferta 12, the newest, so the offer extra must be 12.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OfferDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getLongExtra("offer", 0));

        // Loading the list marked the returned notifications as no longer new on the stub server,
        // so after reopening row 0 must show mask_detalhe_oferta.
        ListView again = openNotifications().findViewById(R.id.listView);
        waitUntil("reloaded", () -> again.getAdapter() != null && again.getCount() == 10);
        assertEquals(R.drawable.mask_detalhe_oferta, maskOf(again, 0));
    }

    @Test
    public void tapOpensThePlaceOrTheAdvertiserScreens() {
        login("bia@x.com", true);
        // The stub lists newest first, so row 0 is client_favorite (place_id 7), row 1
        // client_pickup (offer_id 5) and row 2 new_offer_by_favorite (favorite_id 7), matching
        // expected below.
        server.addNotification("bia@x.com", "new_offer_by_favorite", "Loja nova", 0, 7, false);
        server.addNotification("bia@x.com", "client_pickup", "Pegaram", 5, 7, true);
        server.addNotification("bia@x.com", "client_favorite", "Favoritaram", 0, 7, true);
        MainActivity main = openNotifications();
        ListView list = main.findViewById(R.id.listView);
        waitUntil("list", () -> list.getAdapter() != null && list.getCount() == 3);
        Object[][] expected = {{PlaceDetailsActivity.class, "place_id"}, {OfferDetailsAdvertiserActivity.class, "offer_id"},
                {PlaceDetailsActivity.class, "favorite_id"}};
        for (int i = 0; i < 3; i++) {
            shadowOf(list).performItemClick(i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) expected[i][0]).getName(), next.getComponent().getClassName());
            // Only row 1 carries offer 5; the other two carry place 7.
            assertEquals(i == 1 ? 5 : 7, next.getLongExtra((String) expected[i][1], 0));
        }
    }

    @Test
    public void firstPageFailureShowsTheErrorViewAndLaterOnesToast() {
        login("ana@x.com", false);
        for (int i = 1; i <= 12; i++)
            server.addNotification("ana@x.com", "friend_share", "Compartilhou " + i, i, 7, false);
        // Call 1 fails, so the error view shows. The retry is call 2 and brings page one. Call 3,
        // made by the scroll, fails and must only toast, keeping the ten rows.
        failCalls("getNotifications", 1, 3);
        MainActivity main = openNotifications();
        View errorView = main.findViewById(R.id.errorView);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        main.findViewById(R.id.retryButton).performClick();
        ListView list = main.findViewById(R.id.listView);
        waitUntil("first page", () -> list.getAdapter() != null && list.getCount() == 10);
        scrollToEnd(main, list);
        settle();
        assertEquals(main.getString(R.string.fragment_notification_error_paginate), ShadowToast.getTextOfLatestToast());
        assertEquals(10, list.getCount());
    }

    static NotificationsSettingsActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.main_notifications_settings);
        NotificationsSettingsActivity settings = Robolectric.buildActivity(NotificationsSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = settings.findViewById(R.id.list_notification_settings);
        // Polls for six row views, one per notification type the stub server offers.
        waitUntil("settings", () -> list.getAdapter() != null && list.getChildCount() == 6);
        return settings;
    }

    static Switch firstSwitch(NotificationsSettingsActivity settings) {
        // Reads from the row currently shown, so the value checked is the state after a click or a
        // reopening.
        return ((ListView) settings.findViewById(R.id.list_notification_settings)).getChildAt(0).findViewById(R.id.switch_setting);
    }

    @Test
    public void settingsSwitchIsSavedOnTheServer() {
        login("ana@x.com", false);
        Switch first = firstSwitch(openSettings());
        // Every type starts enabled. After the click and settle, a freshly opened screen must show
        // the switch off, read back from the server.
        assertTrue(first.isChecked());
        first.performClick();
        settle();
        assertFalse(firstSwitch(openSettings()).isChecked());
    }

    @Test
    public void failedSwitchOffersRetryOrPutsTheOldValueBack() {
        login("ana@x.com", false);
        NotificationsSettingsActivity settings = openSettings();
        // Installed after the screen has loaded, so only the two saves fail. The first is answered
        // with the negative button, which must put the old value back. The second is answered with
        // the positive button, which must retry as call 3 and succeed.
        failCalls("updateNotificationSetting", 1, 2);
        firstSwitch(settings).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(firstSwitch(settings).isChecked());

        firstSwitch(settings).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(firstSwitch(openSettings()).isChecked());
    }
}
