/*
 * Email and password login screen. The form is validated locally and sent to the API. The API's
 * reply either stores the current user and returns RESULT_OK to the caller, or shows an error
 * dialog. The password field's Done key and the login button take the same path.
 */
package br.com.norrera.app.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.api.ApiError;
import br.com.norrera.app.models.User;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginEmailActivity extends BaseLoginActivity implements retrofit.Callback<User> {

    @InjectView(R.id.email)
    EditText email;

    @InjectView(R.id.password)
    EditText password;

    private PlayServicesActivity playServicesActivity;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_email);
        ButterKnife.inject(this);

        DBuyApplication.sendToAnalytics(getTitle().toString());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.login_loading));
        progressDialog.setCancelable(false);

        // Returning true consumes Done; any other editor action falls through to the default
        // handling.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    loginEmail();
                    return true;
                }
                return false;
            }
        });
    }

    public boolean validateForm() {

        if (TextUtils.isEmpty(email.getText().toString())) {
            toastMsg(getString(R.string.email_empty));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            toastMsg(getString(R.string.email_error));
        } else if (TextUtils.isEmpty(password.getText().toString())) {
            toastMsg(getString(R.string.password_empty));
        } else {
            return true;
        }

        return false;
    }

    @OnClick(R.id.login_email_btn)
    public void loginEmail() {
        // When validation fails, nothing is sent and no dialog appears.
        if (validateForm()) {
            progressDialog.show();
            ApiClient.getDBuyServices().loginEmail(email.getText().toString(), password.getText().toString(),
                    new ApiCallback<User>(this));
        }
    }

    @OnClick(R.id.recover_password_link)
    public void goToRecoverPassword() {
        startActivity(new Intent(this, RecoverPasswordActivity.class));
    }

    @Override
    public void success(User user, Response response) {
        progressDialog.dismiss();
        // LoginActivity starts this screen with REQUEST_LOGIN, so the RESULT_OK here leads it to
        // complete the login.
        User.setCurrentUser(user);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void failure(RetrofitError error) {
        progressDialog.dismiss();

        String message = getString(R.string.error_api_default);

        // A null error keeps the default text and a network error gets the offline text. Otherwise
        // the body is read as ApiError, and two exact server messages map to the email or password
        // error texts.
        if (error != null) {
            if (error.isNetworkError()) {
                message = getString(R.string.error_offline);
            } else {
                // Any exception while reading the body, or a message matching neither string,
                // leaves the default text.
                try {
                    String apiErrorMessage = ((ApiError) error.getBodyAs(ApiError.class)).error;

                    if (apiErrorMessage.equals("Email inválido.")) {
                        message = getString(R.string.login_email_error);
                    } else if (apiErrorMessage.equals("Senha inválida.")) {
                        message = getString(R.string.login_password_error);
                    }

                } catch (Exception e) {
                }
            }
        }

        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle("Erro no login")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create();
        alert.show();

    }
}
