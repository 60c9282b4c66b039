/*
 * Tests every way into the app: the launcher's routing, the first-run tutorial, email login with
 * its client and server errors, Facebook, Google, visitor browsing and password recovery. It also
 * holds the static helpers that AccountTest and DrawerTest import. start brings an activity fully
 * up, next follows a started-for-result intent and starts it, started names the next plain started
 * activity, and signIn logs in through the API and stores the user. Each step pops from the
 * shadow's started-activity queue, so tests read those intents once and in order.
 */
package br.com.norrera.app.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.micromobs.android.floatlabel.FloatLabelEditText;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.norrera.app.AppTestBase;
import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.helpers.SimulateApiHelper;
import br.com.norrera.app.activities.LoginActivity;
import br.com.norrera.app.activities.LoginEmailActivity;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.activities.RecoverPasswordActivity;
import br.com.norrera.app.activities.TutorialActivity;
import br.com.norrera.app.activities.UserActivity;
import br.com.norrera.app.models.User;
import retrofit.client.Response;

/** The launcher's routes, the tutorial and every way in: email, Facebook, Google, visitor, recover password. */
public class LoginTest extends AppTestBase {
    /**
     * The facebook_id here matches the social profile that the Facebook test registers, so a
     * Facebook login resolves to this account.
     */
    static final String ANA = "{\"users\":[{\"email\":\"ana@x.com\",\"password\":\"segredo1\",\"name\":\"Ana\",\"facebook_id\":\"fb-ana\"}]}";

    static Activity start(Class<? extends Activity> type, Intent intent) {
        // setup() drives the activity through create, start and resume, so it is fully up when
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Activity launcher() {
        // The intent comes from the package manager's launch entry, so the routing is tested as if
        // from the home screen.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(LoginActivity.class, intent);
    }

    /** Follows the screen an activity opened for a result and starts it. */
    static Activity next(Activity from, Class<? extends Activity> expected) {
        // Pops the next for-result intent, checks it targets the expected class, and starts a
        // fresh activity from it. Any result must later be passed back with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        return start(expected, started.intent);
    }

    static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Returns null when nothing was started, and otherwise pops that intent off the queue.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Signs in through the API as the app does, and stores the user. */
    static User signIn(String email, String password) {
        // The one-element array lets the anonymous callback hand the user back to this method.
        // Only success is handled here.
        final User[] user = new User[1];
        ApiClient.getDBuyServices().loginEmail(email, password, new ApiCallback<User>() {
            @Override
            public void success(User u, Response response) {
                user[0] = u;
            }
        });
        waitUntil("signed in", () -> user[0] != null);
        // The user is stored the same way the app stores it, so later screens treat this as a
        // signed-in session.
        User.setCurrentUser(user[0]);
        return user[0];
    }

    static Activity loginScreen() {
        // With the tutorial marked as seen and no stored user, the launcher stays on the login
        // screen, which the assert below confirms.
        DBuyApplication.setTutorialDisplayed(true);
        Activity login = launcher();
        assertFalse(login.isFinishing());
        return login;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void firstRunShowsTheTutorialOnceAndSkipOpensLogin() {
        Activity login = launcher();
        // On a first run, the launcher finishes at once and starts the tutorial.
        assertTrue(login.isFinishing());
        Intent first = shadowOf(login).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), first.getComponent().getClassName());

        Activity tutorial = start(TutorialActivity.class, first);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
        TextView skip = (TextView) tutorial.findViewById(R.id.view_pager_next_page);
        // There are six pages. Moving to the last one, index 5, changes the skip button's text to
        // the exit text.
        assertEquals(6, pager.getAdapter().getCount());
        assertTrue(tutorial.findViewById(R.id.indicator).isShown());
        assertEquals(tutorial.getString(R.string.activity_tutorial_skip_tutorial), skip.getText().toString());
        pager.setCurrentItem(5);
        assertEquals(tutorial.getString(R.string.activity_tutorial_exit_tutorial), skip.getText().toString());

        skip.performClick();
        Intent intent = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        // Skipping marks the tutorial as seen, so the launcher stays on login when started again.
        Activity again = launcher();
        assertFalse(again.isFinishing());
        assertTrue(again.findViewById(R.id.go_to_login_email).isShown());
    }

    @Test
    public void aStoredUserGoesStraightToMainAndAVisitorCanBrowse() {
        Activity login = loginScreen();
        // The visitor button opens main without storing any user.
        login.findViewById(R.id.go_to_main).performClick();
        assertEquals(MainActivity.class.getName(), started(login));
        assertNull(currentUser());

        server.load(ANA);
        signIn("ana@x.com", "segredo1");
        Activity stored = launcher();
        // With a stored user, the launcher finishes and goes straight to main.
        assertTrue(stored.isFinishing());
        assertEquals(MainActivity.class.getName(), started(stored));
    }

    @Test
    public void emailFormRefusesEmptyEmailBadEmailEmptyPasswordInThatOrder() {
        Activity form = start(LoginEmailActivity.class, new Intent());
        // Each row gives the email, the password and the name of the expected string resource,
        // looked up by getIdentifier. For example, "ana" with an empty password fails the email
        // format before the password is checked.
        String[][] steps = {{"", "", "email_empty"}, {"ana", "", "email_error"}, {"ana@x.com", "", "password_empty"}};
        for (String[] step : steps) {
            type(form, R.id.email, step[0]);
            type(form, R.id.password, step[1]);
            form.findViewById(R.id.login_email_btn).performClick();
            int message = form.getResources().getIdentifier(step[2], "string", form.getPackageName());
            assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
        }
        // No dialog means these failures never reached the server.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theServersLoginErrorsShowTheirMessages() {
        server.load(ANA);
        Activity form = start(LoginEmailActivity.class, new Intent());
        type(form, R.id.email, "bia@x.com");
        type(form, R.id.password, "segredo1");
        form.findViewById(R.id.login_email_btn).performClick();
        // Unknown email and wrong password come back as different dialog messages, and the test
        // polls until each one appears.
        waitUntil("unknown email refused", () -> dialogMessage().equals(form.getString(R.string.login_email_error)));

        type(form, R.id.email, "ana@x.com");
        type(form, R.id.password, "errada");
        form.findViewById(R.id.login_email_btn).performClick();
        waitUntil("wrong password refused", () -> dialogMessage().equals(form.getString(R.string.login_password_error)));
        assertNull(currentUser());
    }

    @Test
    public void emailLoginStoresTheUserRegistersPushAndOpensMain() {
        server.load(ANA);
        Activity login = loginScreen();
        login.findViewById(R.id.go_to_login_email).performClick();
        Activity form = next(login, LoginEmailActivity.class);
        type(form, R.id.email, "ana@x.com");
        type(form, R.id.password, "segredo1");
        form.findViewById(R.id.login_email_btn).performClick();
        waitUntil("login", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("Ana", currentUser().name);

        // Passing the form's result back to the login screen triggers push registration and
        // opening main.
        shadowOf(login).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        waitUntil("push token registered", () -> !server.pushTokens("ana@x.com").isEmpty());
        assertEquals(MainActivity.class.getName(), started(login));
    }

    @Test
    public void facebookLoginStoresAKnownUserAfterAFailedTry() {
        server.load(ANA);
        // The first attempt fails with this reason, and the app shows the generic API error and
        // not the reason text.
        SimpleFacebook.failReason = "Login cancelado";
        SimpleFacebook.accessToken = "fb-token-ana";
        // Registers the profile that the token resolves to, linked to the loaded user's
        // facebook_id.
        server.addSocialProfile("facebook", "fb-token-ana", "fb-ana", "Ana", "ana@x.com", null);
        Activity login = loginScreen();
        login.findViewById(R.id.login_facebook_btn).performClick();
        waitUntil("failure shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(login.getString(R.string.error_api_default), dialogMessage());

        SimpleFacebook.failReason = null;
        login.findViewById(R.id.login_facebook_btn).performClick();
        waitUntil("facebook login", () -> currentUser() != null);
        assertEquals("ana@x.com", currentUser().email);
        waitUntil("main opened", () -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), started(login));

        // A profile without a birthday still gives the user.
        SimpleFacebook.profile = new Profile("fb-ana", "Ana", "Ana", "ana@x.com", null, "http://fb/ana.png");
        final User[] user = new User[1];
        // The user built from this profile takes its photo from the profile picture.
        SimulateApiHelper.getUserForFacebook(login, new SimulateApiHelper.OnUserListener() {
            public void success(User u) {
                user[0] = u;
            }

            public void failure(Exception exception) {
            }
        });
        waitUntil("facebook profile", () -> user[0] != null);
        assertEquals("http://fb/ana.png", user[0].photo);
    }

    @Test
    public void googleLoginOfAnUnknownUserOpensRegistrationPrefilled() {
        // The device gets one Google account, and its profile is unknown to the loaded users. The
        // Google login therefore opens registration instead of signing in.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("bia@gmail.com", "com.google"));
        server.addSocialProfile("gplus", "gplus-token-bia@gmail.com", "g-bia", "Bia", "bia@gmail.com", null);
        Activity login = loginScreen();
        login.findViewById(R.id.login_google_btn).performClick();
        // peek leaves the intent on the queue so that next() can still pop it below.
        waitUntil("registration opened", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        assertNull(currentUser());

        Activity form = next(login, UserActivity.class);
        assertEquals("Bia", ((FloatLabelEditText) form.findViewById(R.id.user_name)).getText());
        assertEquals("bia@gmail.com", ((FloatLabelEditText) form.findViewById(R.id.user_email)).getText());
    }

    @Test
    public void recoverPasswordChecksTheEmailThenSendsIt() {
        server.load(ANA);
        Activity form = start(LoginEmailActivity.class, new Intent());
        form.findViewById(R.id.recover_password_link).performClick();
        // The recovery screen is started from the intent the link started on the email form.
        Activity recover = start(RecoverPasswordActivity.class, shadowOf(form).getNextStartedActivity());
        recover.findViewById(R.id.recover_password_btn).performClick();
        assertEquals(recover.getString(R.string.email_empty), ShadowToast.getTextOfLatestToast());

        type(recover, R.id.email, "bia@x.com");
        recover.findViewById(R.id.recover_password_btn).performClick();
        // The server's own message is shown as the toast text and compared literally.
        waitUntil("unknown email refused", () -> "Email não encontrado.".equals(ShadowToast.getTextOfLatestToast()));
        type(recover, R.id.email, "ana@x.com");
        recover.findViewById(R.id.recover_password_btn).performClick();
        // A known email finishes the recovery screen with the success toast.
        waitUntil("sent", recover::isFinishing);
        assertEquals(recover.getString(R.string.recover_password_success), ShadowToast.getTextOfLatestToast());
    }
}
