/*
 * Login entry screen offering email, registration, Facebook and Google sign-in, or a skip to the
 * main screen. Social sign-ins arrive as access tokens through the Plus and Facebook callbacks,
 * are exchanged with the API, and come back through success or failure. Email login and
 * registration run in child activities started with REQUEST_LOGIN. Every successful route ends in
 * loginSucess, which registers for push notifications and then either opens the main screen or
 * returns RESULT_OK to a caller.
 */
package br.com.norrera.app.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.gcm.GcmHelper;
import br.com.norrera.app.models.User;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends FacebookPlusActivity implements retrofit.Callback<User> {

    /**
     * Request code shared by every child screen whose RESULT_OK means the user is logged in.
     */
    public static final int REQUEST_LOGIN = 1001;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.start(this);
        DBuyApplication.sendToAnalytics(getTitle().toString());

        getSupportActionBar().hide();

        // Until the tutorial has been shown, the tutorial opens instead and this screen finishes
        // without inflating its layout.
        if (!DBuyApplication.getTutorialDisplayed()) {
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
        } else {
            // The REQUEST_SIGN_IN_KEY extra forces the login form even when a user is already
            // stored. Otherwise a stored user goes straight to the main screen.
            if (getIntent().getBooleanExtra("REQUEST_SIGN_IN_KEY", false) ||
                    User.getCurrentUser() == null) {
                setContentView(R.layout.activity_login);
                ButterKnife.inject(this);

                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.login_loading));
                progressDialog.setCancelable(false);
            } else {
                goToMain();
            }
        }
    }

    @OnClick(R.id.go_to_login_email)
    public void goToLoginEmail() {
        // When the Play Services check fails, this screen just closes instead of opening the email
        // form.
        if (isGooglePlayServicesAvailable()) {
            startActivityForResult(new Intent(this, LoginEmailActivity.class), REQUEST_LOGIN);
        } else {
            finish();
        }
    }

    @OnClick(R.id.go_to_register)
    public void goToRegister() {
        startActivityForResult(new Intent(this, UserActivity.class), REQUEST_LOGIN);
    }

    @OnClick(R.id.go_to_main)
    public void goToMain() {
        if (isGooglePlayServicesAvailable()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            finish();
        }
    }

    @OnClick(R.id.login_facebook_btn)
    public void facebookLogin() {
        signInFacebook();
    }

    @OnClick(R.id.login_google_btn)
    public void googleLogin() {
        // Google shows the dialog before sign-in starts, while Facebook shows it only once a token
        // comes back.
        progressDialog.show();
        signInPlus();
    }

    @Override
    public void success(User user, Response response) {
        progressDialog.dismiss();

        // A new account goes to the registration screen carrying the user. Its RESULT_OK then
        // reaches onActivityResult and loginSucess.
        if (user.isNew()) {
            startActivityForResult(new Intent(this, UserActivity.class).putExtra("user", user), REQUEST_LOGIN);
        } else {
            User.setCurrentUser(user);
            loginSucess();
        }
    }

    @Override
    public void failure(RetrofitError error) {

        failureLogin(error);

    }

    public void failureLogin(Exception error) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Only a RetrofitError flagged as a network error gets the offline text. Any other
        // exception, such as a sign-in error, gets the default API text.
        String message = error != null && error instanceof RetrofitError &&
                ((RetrofitError) error).isNetworkError() ?
                getString(R.string.error_offline) : getString(R.string.error_api_default);

        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle("Erro no login").setMessage(message)
                .setPositiveButton("OK", null)
                .create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            loginSucess();
        }
        // Every result is still forwarded to the parent class, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSignInSucessPlus(String accessToken) {
        if (DBuyApplication.DEBUG) Log.d("Login Google", "access token received");
        ApiClient.getDBuyServices().loginGPlus(accessToken, new ApiCallback<User>(this));
    }

    @Override
    public void onSignInFailurePlus(Exception e) {
        if (DBuyApplication.DEBUG) Log.e("Login Google", e.getMessage(), e);
        failureLogin(e);
    }

    @Override
    public void onSignInSucessFacebook(String accessToken) {
        if (DBuyApplication.DEBUG) Log.d("Login Facebook", "access token received");
        progressDialog.show();

        ApiClient.getDBuyServices().loginFacebook(accessToken, new ApiCallback<User>(this));
    }

    @Override
    public void onSignInFailureFacebook(Exception e) {
        if (DBuyApplication.DEBUG) Log.e("Login Facebook", e.getMessage(), e);
        failureLogin(e);
    }

    public void loginSucess() {

        // Registra o aparelho para receber notificações
        new GcmHelper(this).register(null);

        // As the task root, the main screen is opened. When this screen was started by another
        // one, RESULT_OK is returned to that screen instead.
        if (isTaskRoot()) {
            goToMain();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

}
