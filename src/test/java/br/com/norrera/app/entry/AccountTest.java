/*
 * Tests registration and profile editing in UserActivity, including the photo chosen through
 * ImageCropActivity. The small static helpers reach the FloatLabelEditText wrappers, the treatment
 * dialog and the save button, so each test reads as a sequence of form actions. Results between
 * activities are handed back by hand with receiveResult in the order Android would deliver them:
 * the picker to the crop, then the crop to the form. The editing test holds AsyncTask work in a
 * list and runs it on its own thread so that the photo copy finishes before saving.
 */
package br.com.norrera.app.entry;

import static br.com.norrera.app.entry.LoginTest.loginScreen;
import static br.com.norrera.app.entry.LoginTest.next;
import static br.com.norrera.app.entry.LoginTest.signIn;
import static br.com.norrera.app.entry.LoginTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.micromobs.android.floatlabel.FloatLabelEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import br.com.norrera.app.AppTestBase;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.ImageCropActivity;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.activities.UserActivity;
import br.com.norrera.app.models.User;

/** Registration (UserActivity in create mode, photo through ImageCropActivity) and profile editing from the drawer. */
public class AccountTest extends AppTestBase {

    static FloatLabelEditText field(Activity a, int id) {
        // Form fields are FloatLabelEditText wrappers, and text and errors live on the EditText
        // inside each one.
        return (FloatLabelEditText) a.findViewById(id);
    }

    static void fill(Activity a, int id, String text) {
        field(a, id).getEditText().setText(text);
    }

    static void save(Activity a) {
        a.findViewById(R.id.btn_addUser).performClick();
    }

    /** Chooses the first treatment in the field's own dialog. */
    static void chooseTreatment(Activity a) {
        // The treatment field isn't typed: clicking it opens a choice dialog, and item 0 is taken.
        field(a, R.id.user_treatment).getEditText().performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void registrationChecksItsFieldsInOrder() {
        Activity form = start(UserActivity.class, new Intent());
        // Each row is a field id, the error expected on it, and the value that fixes it, where
        // null means choosing a treatment. Each save stops at the first failing field, so fixing
        // one row exposes the next. For example, the email row first fails as empty, "ana" then
        // fails the format check, and a full address finally passes.
        Object[][] steps = {{R.id.user_treatment, R.string.register_account_treatment_empty, null},
                {R.id.user_name, R.string.register_account_name_empty, "Ana"},
                {R.id.user_email, R.string.email_empty, "ana"},
                {R.id.user_email, R.string.email_error, "ana@x.com"},
                {R.id.user_password, R.string.password_short, "segredo1"},
                {R.id.user_passwordConfirm, R.string.different_password, "segredo1"}};
        for (Object[] step : steps) {
            save(form);
            int id = (Integer) step[0];
            assertEquals(form.getString((Integer) step[1]), field(form, id).getEditText().getError().toString());
            if (step[2] == null) {
                chooseTreatment(form);
            } else {
                fill(form, id, (String) step[2]);
            }
        }
        // With every field valid, the last check is the terms switch, which reports through a
        // toast and not a field error.
        save(form);
        assertEquals(form.getString(R.string.register_account_term_of_use_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationRefusesATakenEmailThenCreatesTheAccountWithItsPhoto() throws Exception {
        // The loaded user already owns the email that is typed below, so the first save must be
        // refused by the server.
        server.load(LoginTest.ANA);
        Activity login = loginScreen();
        login.findViewById(R.id.go_to_register).performClick();
        Activity form = next(login, UserActivity.class);
        chooseTreatment(form);
        fill(form, R.id.user_name, "Bia");
        fill(form, R.id.user_email, "ana@x.com");
        fill(form, R.id.user_password, "segredo2");
        fill(form, R.id.user_passwordConfirm, "segredo2");
        ((Switch) form.findViewById(R.id.term_of_use)).setChecked(true);
        save(form);
        // The server's refusal comes back later as an alert dialog, so the test polls for it
        // before reading its message.
        waitUntil("taken email refused", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(form.getString(R.string.register_email_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        form.findViewById(R.id.user_photo).performClick();
        Activity crop = next(form, ImageCropActivity.class);
        File picture = picture("picked", 800);
        // The crop screen first asks for content with ACTION_GET_CONTENT. The test answers with
        // the file's URI, checks that the crop finishes with RESULT_OK, then passes the crop's
        // result intent back to the form.
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(form).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // The same form is reused after the refusal, so only the email has to change for the
        // second save to create the account.
        fill(form, R.id.user_email, "bia@x.com");
        save(form);
        waitUntil("account created", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("bia@x.com", currentUser().email);
        assertNotNull(currentUser().photo);
    }

    static File picture(String name, int width) throws Exception {
        // Writes a blank width by width ARGB PNG to a temp file, for example 800 by 800 for
        // "picked". PNG is lossless, so the quality of 100 has no effect.
        File file = File.createTempFile(name, ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void theDrawersProfileRowEditsTheSignedInUserWithThePhotoTheyPick() throws Exception {
        server.load(LoginTest.ANA);
        User ana = signIn("ana@x.com", "segredo1");
        ana.photo = Uri.fromFile(picture("perfil", 40)).toString();
        ana.password = "segredo1";
        User.setCurrentUser(ana);
        // The stored user under the "USER" preferences key must not contain the password, even
        // though it was set on the object passed to setCurrentUser.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("USER", 0).getString("USER", "").contains("segredo1"));
        Activity main = start(MainActivity.class, new Intent());
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // Row 0 is the profile row, and for a signed-in user it starts UserActivity in edit mode.
        drawer.performItemClick(null, 0, 0);
        List<Runnable> later = new ArrayList<>();
        // From here on, AsyncTask work is collected in later and not run, so the photo copy
        // started by the result below can be run on a separate thread and joined before saving.
        ShadowPausedAsyncTask.overrideExecutor(later::add);
        Activity form = start(UserActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Editar conta", form.getTitle().toString());
        // In edit mode, email and password are hidden.
        assertEquals(View.GONE, field(form, R.id.user_email).getVisibility());
        assertEquals(View.GONE, field(form, R.id.user_password).getVisibility());
        File mine = picture("minha", 60);
        form.findViewById(R.id.user_photo).performClick();
        // The crop result is delivered to the form as an "image_path" extra holding the picked
        // file's path.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("image_path", mine.getPath()));
        Thread copy = new Thread(() -> later.forEach(Runnable::run));
        copy.start();
        copy.join();
        // After the copy thread ends, settle runs whatever it posted back to the main looper.
        settle();

        chooseTreatment(form);
        fill(form, R.id.user_name, "Ana Maria");
        ((Switch) form.findViewById(R.id.term_of_use)).setChecked(true);
        save(form);
        waitUntil("profile saved", form::isFinishing);
        assertEquals("Ana Maria", currentUser().name);
        assertEquals("ana@x.com", currentUser().email);
        // The saved photo URL must read back as the same bytes as the picked file, so the photo
        // was copied whole and not re-encoded.
        assertArrayEquals(Files.readAllBytes(mine.toPath()), new URL(currentUser().photo).openStream().readAllBytes());
    }
}
