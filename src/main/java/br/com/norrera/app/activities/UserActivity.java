/*
 * Shows a sign-up form that also serves as an account editor, validates it and sends it to the
 * API, then passes the returned user to User.setCurrentUser and closes with RESULT_OK. onCreate
 * binds the views and sets up the phone mask, birth-date picker, treatment spinner and progress
 * dialog, then initValues prefills the fields from an optional User extra. Whether that user has a
 * positive remoteId decides, in the same way across initValues, validateForm and register, whether
 * email and password are hidden, checked and sent. The avatar file comes either from the
 * pick-and-crop flow or from downloading the prefilled user's photo, and it survives recreation
 * through the saved state.
 */
package br.com.norrera.app.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.api.ApiError;
import br.com.norrera.app.helpers.EditTextMaskHelper;
import br.com.norrera.app.helpers.forms.DateField;
import br.com.norrera.app.helpers.forms.FormUtils;
import br.com.norrera.app.helpers.forms.SpinnerField;
import br.com.norrera.app.models.User;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.micromobs.android.floatlabel.FloatLabelEditText;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.JANUARY;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

public class UserActivity extends BaseLoginActivity implements Callback<User> {
    /**
     * Bundle key under which the chosen avatar File is kept across recreation.
     */
    private static final String KEY_SELECTED_IMAGE_FILE = "KEY_SELECTED_IMAGE_FILE";
    public static final String USER_PARAM = "user";
    @InjectView(R.id.user_photo)
    ImageView userPhoto;
    @InjectView(R.id.user_treatment)
    FloatLabelEditText treatment;
    @InjectView(R.id.user_name)
    FloatLabelEditText username;
    @InjectView(R.id.user_phone)
    FloatLabelEditText phone;
    @InjectView(R.id.user_email)
    FloatLabelEditText email;
    @InjectView(R.id.user_birth_date)
    FloatLabelEditText birthDate;
    @InjectView(R.id.user_password)
    FloatLabelEditText password;
    @InjectView(R.id.user_passwordConfirm)
    FloatLabelEditText passwordConfirm;
    @InjectView(R.id.term_of_use)
    Switch termOfUse;

    protected SpinnerField<String> treatmentSpinner;
    protected DateField birthDateField;
    /**
     * Prefilled user from the intent, or null. Its remoteId drives isEditing, and its tokens are
     * sent when a new account is created.
     */
    User user;
    ProgressDialog progressDialog;
    private File selectedImageFile = null;
    /**
     * Local path of the downloaded photo, written on the background thread and read in
     * onPostExecute.
     */
    private String path;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        ButterKnife.inject(this);

        DBuyApplication.sendToAnalytics(getTitle().toString());

        phone.getEditText().addTextChangedListener(EditTextMaskHelper.insert("(##) #########", phone.getEditText()));

        birthDateField = new DateField(birthDate.getEditText());
        DatePickerDialog datePickerDialog = birthDateField.getDatePickerDialog();
        datePickerDialog.setTitle(getString(R.string.date_dialog_title));
        // Starts the picker at 1 January 1980; initValues may later move it to the prefilled birth
        // date.
        datePickerDialog.onDateChanged(null, 1980, JANUARY, 1);
        // DatePickerDialog.getDatePicker exists only from API 11, so older devices get no date
        // limits. Newer ones allow dates from 1 January 1900 up to now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

            Calendar calendar = Calendar.getInstance();
            calendar.set(DAY_OF_MONTH, 1);
            calendar.set(MONTH, JANUARY);
            calendar.set(YEAR, 1900);
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.sending));
        // Not cancelable, so it stays up while a request runs; success and failure both dismiss
        // it.
        progressDialog.setCancelable(false);

        treatmentSpinner = new SpinnerField<>(treatment.getEditText(), getResources().getStringArray(R.array.tratamentos), false);
        treatmentSpinner.getDialog().dismiss();

        // The keyboard's done action in the password field submits the form, as the done menu item
        // and the add button do. Other actions return false and get the default handling.
        password.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    register();
                    return true;
                }
                return false;
            }
        });

        initValues();

    }

    /**
     * A user with remoteId 0 or less still counts as a new account; only a positive id means the
     * account already exists.
     */
    public boolean isEditing() {
        return user != null && user.remoteId > 0;
    }

    public void initValues() {

        // Null when the activity was started without the extra, in which case every field stays
        // blank.
        user = getIntent().getParcelableExtra(USER_PARAM);
        if (user != null) {
            username.getEditText().setText(user.name);
            email.getEditText().setText(user.email);
            password.getEditText().setText(user.password);

            if (user.treatment != null) {
                treatmentSpinner.setSelectedItem(user.treatment);
            }

            if (user.birthDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(user.birthDate);
                // Goes through the date field's own callback so that both the visible text and the
                // calendar read in register are set.
                birthDateField.onDateSet(null, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));
            }

            phone.getEditText().setText(user.phone);

            if (user.photo != null) {
                Picasso.with(this).load(user.photo).fit().into(userPhoto);
                // Also downloads the photo so it can be uploaded as the avatar if the user picks
                // none.
                createAndSaveImageOfFacebook();
            }

            // The email and password fields are hidden here; validateForm and register skip them
            // under the same check.
            if (isEditing()) {
                email.setVisibility(View.GONE);
                password.setVisibility(View.GONE);
                setTitle("Editar conta");
                passwordConfirm.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.termsOfUse)
    public void viewTermsOfUse() {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra(WebviewActivity.KEY_WEB_PAGE, WebviewActivity.WebPage.TermsOfUseUser);
        startActivity(intent);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.done:
                register();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;

    }

    @OnClick(R.id.btn_addUser)
    public void register() {

        if (!validateForm()) {
            return;
        }

        progressDialog.show();
        // Keys are the API's parameter names. A null value, as for born_date or absent tokens, is
        // still put in the map.
        HashMap<String, Object> params = new HashMap<>();
        if (selectedImageFile != null) {
            params.put("avatar", new TypedFile("image/png", selectedImageFile));
        }

        params.put("name", username.getText().toString());
        params.put("treatment", treatmentSpinner.getSelectedItem().toString());
        // An empty field sends null. Otherwise the date is sent at midday, so 5 March 1990 becomes
        // 1990-03-05T12:00.
        params.put("born_date", TextUtils.isEmpty(birthDate.getText())
                ? null : new SimpleDateFormat("yyyy-MM-dd'T12:00'").format(birthDateField.getCalendar().getTime()));
        params.put("cellphone", phone.getText().toString());

        if (isEditing()) {
            ApiClient.getDBuyServices().updateUser(params, new ApiCallback<>(this));
        } else {
            params.put("email", email.getText().toString());
            params.put("password", password.getText().toString());

            // Only new accounts carry the Facebook and Google+ tokens and ids, taken from the
            // prefilled user; any of them may be null.
            if (user != null) {
                params.put("facebook_token", user.facebookToken);
                params.put("gplus_token", user.gplusToken);
                params.put("facebook_id", user.facebookId);
                params.put("gplus_id", user.gplusId);
            }
            ApiClient.getDBuyServices().createUser(params, new ApiCallback<>(this));
        }
    }

    /**
     * Stops at the first failing check and shows its message. The order is treatment, then name,
     * then for new accounts the email's presence and format, a password of at least 6 characters
     * and a matching confirmation, and last the terms switch. A five-character password fails at
     * the length check even if the confirmation matches.
     */
    private boolean validateForm() {
        if (FormUtils.checkEmpty(treatment, getString(R.string.register_account_treatment_empty))) {
            return false;
        }

        if (FormUtils.checkEmpty(username, getString(R.string.register_account_name_empty))) {
            return false;
        }

        if (!isEditing()) {
            if (FormUtils.checkEmpty(email, getString(R.string.email_empty))) {
                return false;
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                FormUtils.showError(email, getString(R.string.email_error));
                return false;
            }
            if (password.getText().toString().length() < 6) {
                FormUtils.showError(password, getString(R.string.password_short));
                return false;
            }
            if (!password.getText().toString().equals(passwordConfirm.getText().toString())) {
                FormUtils.showError(passwordConfirm, getString(R.string.different_password));
                return false;
            }
        }

        if (!termOfUse.isChecked()) {
            toastMsg(getString(R.string.register_account_term_of_use_empty));
            return false;
        }

        return true;
    }

    @Override public void success(User user, Response response) {
        progressDialog.dismiss();
        // Stores the user returned by the server, not the local form values, before finishing.
        User.setCurrentUser(user);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Picks one message: the offline one for network errors, a specific one when the body's error
     * text equals the known duplicate-email text, and the default otherwise.
     */
    @Override public void failure(RetrofitError error) {
        progressDialog.dismiss();
        String message = getString(R.string.error_api_default);
        if (error != null) {
            if (error.isNetworkError()) {
                message = getString(R.string.error_offline);
            } else {
                try {
                    // If parsing the body or reading its error field throws, the empty catch keeps
                    // the default message.
                    ApiError apierror = (ApiError) error.getBodyAs(ApiError.class);
                    if (apierror.error.equals("Email já está em uso.")) {
                        message = getString(R.string.register_email_error);
                    }
                } catch (Exception ex) {
                }
            }
        }

        new AlertDialog.Builder(this)
            .setTitle(getString(R.string.register_account_title_error))
            .setMessage(message)
            .setPositiveButton("OK", null)
            .create()
            .show();
    }

    @OnClick(R.id.user_photo)
    public void takeUserPhoto() {
        // Both the photo and its label start the same pick-and-crop flow, whose result comes back
        // through onActivityResult.
        ImageCropActivity.pickImageAndStart(this);
    }

    @OnClick(R.id.user_photo_label)
    public void takeUserPhotoLabel() {
        ImageCropActivity.pickImageAndStart(this);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null path leaves the current avatar and preview unchanged.
        String imagePath = ImageCropActivity.getImagePathFromActivityResult(requestCode, resultCode, data);
        if (imagePath != null) {
            // Takes priority over a downloaded photo, because onPostExecute assigns only while
            // this is still null.
            selectedImageFile = new File(imagePath);
            onImageSelected();
        }
    }

    /**
     * File is Serializable, so the chosen avatar survives recreation; without this the field would
     * be null again after a rotation.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        if (selectedImageFile != null) {
            outState.putSerializable(KEY_SELECTED_IMAGE_FILE, selectedImageFile);
        }
        super.onSaveInstanceState(outState);
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SELECTED_IMAGE_FILE)) {
            selectedImageFile = (File) savedInstanceState.getSerializable(KEY_SELECTED_IMAGE_FILE);
            onImageSelected();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void onImageSelected() {
        Picasso.with(UserActivity.this).load(selectedImageFile).fit().into(userPhoto);
    }

    /**
     * Loads the prefilled user's photo on a background thread and saves it as a local file. On
     * IOException the stack trace is printed, path stays null and no avatar comes from it.
     */
    private void createAndSaveImageOfFacebook() {
        new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... params) {
                try {
                    Bitmap bmp = Picasso.with(UserActivity.this).load(user.photo).get();
                    path = ImageCropActivity.saveBitmapAndGetFilePath(bmp);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            // Runs on the main thread, so selectedImageFile is only assigned there, and only while
            // the user has picked no image of their own.
            @Override protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (path != null && selectedImageFile == null) {
                    selectedImageFile = new File(path);
                }
            }
        }.execute();
    }
}
