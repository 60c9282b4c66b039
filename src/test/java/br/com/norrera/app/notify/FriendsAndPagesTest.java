/*
 * Tests friend invitations and the web pages reached from several screens, using Robolectric and
 * the stub server. A fake contacts provider stands in for the phone's address book. openInvite
 * logs in and reaches the invite screen through the main menu. next() follows each started
 * activity by checking its class and building it from the same intent. The Facebook test uses
 * SimpleFacebook.failReason to choose success or failure, and the page test walks registration,
 * the offer form, the main menu and the tutorial.
 */
package br.com.norrera.app.notify;

import static br.com.norrera.app.notify.NotificationsTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import br.com.norrera.app.AppTestBase;
import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.FriendsInviteActivity;
import br.com.norrera.app.activities.FriendsPickerContactsActivity;
import br.com.norrera.app.activities.LoginActivity;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.activities.OfferActivity;
import br.com.norrera.app.activities.TutorialActivity;
import br.com.norrera.app.activities.UserActivity;
import br.com.norrera.app.activities.WebviewActivity;
import br.com.norrera.app.models.Place;

import com.google.gson.Gson;
import com.sromku.simple.fb.SimpleFacebook;

public class FriendsAndPagesTest extends AppTestBase {

    /** The phone's address book: Ana with two e-mails, Bruno with one, Carla with none. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor people = new MatrixCursor(new String[]{"_id", ContactsContract.Contacts.DISPLAY_NAME_PRIMARY});
                people.addRow(new Object[]{1, "Ana"});
                people.addRow(new Object[]{2, "Bruno"});
                people.addRow(new Object[]{3, "Carla"});
                return people;
            }
            MatrixCursor emails = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
            // Id 1 gives two addresses, id 2 one, and any other id none, so a contact without
            // e-mail yields an empty cursor, not null.
            for (String email : args[0].equals("1") ? new String[]{"ana@casa.com", "ana@work.com"}
                    : args[0].equals("2") ? new String[]{"bruno@casa.com"} : new String[0])
                emails.addRow(new Object[]{email});
            return emails;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the write methods below change
         * nothing and report nothing done.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Takes the activity that from started, asserts its class, and builds that class through setup
     * from the same intent so its extras reach the new screen. If nothing was started,
     * getComponent is called on null and the test fails there.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Logs in as a non-advertiser, builds the main screen and picks the invite item from its
     * options menu.
     */
    static FriendsInviteActivity openInvite() {
        login("ana@x.com", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.main_invite_friends);
        return next(main, FriendsInviteActivity.class);
    }

    @Test
    public void facebookInviteSendsOrSaysItCouldNot() {
        FriendsInviteActivity invite = openInvite();
        // failReason is static, so it is set before each click and cleared right after the failing
        // one to keep later tests independent; null stands for success.
        SimpleFacebook.failReason = null;
        invite.findViewById(R.id.facebook).performClick();
        settle();
        // settle runs the posted result first, so the latest toast is the answer to this click.
        assertEquals("Convites enviados", ShadowToast.getTextOfLatestToast());

        SimpleFacebook.failReason = "Rede indisponível";
        invite.findViewById(R.id.facebook).performClick();
        settle();
        SimpleFacebook.failReason = null;
        assertEquals("Não foi possivel concluir o envio dos convites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailInviteGoesToTheChosenContactsAndNeedsOne() {
        // Registered under the contacts authority before the picker opens, so the picker's queries
        // reach Contacts above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        FriendsInviteActivity invite = openInvite();
        invite.findViewById(R.id.contacts).performClick();
        FriendsPickerContactsActivity picker = next(invite, FriendsPickerContactsActivity.class);
        ListView list = picker.findViewById(R.id.friends_list);
        // The adapter is set only once the contacts have loaded, so the test polls before counting
        // the three rows.
        waitUntil("contacts", () -> list.getAdapter() != null);
        assertEquals(3, list.getCount());

        // With button_check clicked and no row picked, Done must answer with the
        // share_dbuy_error_validate toast instead of sending.
        picker.findViewById(R.id.button_check).performClick();
        shadowOf(picker).clickMenuItem(R.id.done);
        assertEquals(picker.getString(R.string.share_dbuy_error_validate), ShadowToast.getTextOfLatestToast());

        shadowOf(list).performItemClick(2);
        shadowOf(picker).clickMenuItem(R.id.done);
        waitUntil("sent", picker::isFinishing);
        assertEquals(Arrays.asList("bruno@casa.com"), server.invitedEmails("ana@x.com"));
    }

    /**
     * Follows the started WebviewActivity and checks that its WebView last loaded the page's path.
     */
    static void assertOpens(Activity from, WebviewActivity.WebPage page) {
        WebviewActivity web = next(from, WebviewActivity.class);
        assertEquals(page.path, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void pagesOpenFromRegistrationTheOfferFormAndTheMenu() {
        // The tutorial flag is set before the login screen is built, so that screen starts with
        // the tutorial marked as shown.
        DBuyApplication.setTutorialDisplayed(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.go_to_register).performClick();
        UserActivity registration = next(login, UserActivity.class);
        registration.findViewById(R.id.termsOfUse).performClick();
        assertOpens(registration, WebviewActivity.WebPage.TermsOfUseUser);

        login("rui@x.com", true);
        // A place parsed from JSON by Gson is passed to the offer form as a Parcelable extra under
        // the key place.
        Place place = new Gson().fromJson("{\"id\":7,\"trade_name\":\"Padaria Sol\"}", Place.class);
        OfferActivity offerForm = Robolectric.buildActivity(OfferActivity.class,
                new Intent().putExtra("place", (Parcelable) place)).setup().get();
        offerForm.findViewById(R.id.termsOfUse).performClick();
        assertOpens(offerForm, WebviewActivity.WebPage.TermsOfUseOffer);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // items and pages are parallel arrays: each menu item must open the page at the same
        // index.
        int[] items = {R.id.main_privacy_police, R.id.main_security_hints, R.id.main_about};
        WebviewActivity.WebPage[] pages = {WebviewActivity.WebPage.PrivacyPolice, WebviewActivity.WebPage.SecurityHints,
                WebviewActivity.WebPage.Jera};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertOpens(main, pages[i]);
        }
        shadowOf(main).clickMenuItem(R.id.main_tutorial);
        TutorialActivity tutorial = next(main, TutorialActivity.class);
        tutorial.findViewById(R.id.view_pager_next_page).performClick();
        // Next page on the tutorial opened from the menu must finish it without starting another
        // screen.
        assertTrue(tutorial.isFinishing());
        assertNull(shadowOf(tutorial).getNextStartedActivity());
    }
}
