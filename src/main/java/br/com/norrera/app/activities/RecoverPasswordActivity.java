/*
 * Validates the typed email and sends it to the recoverPassword call, with a non-cancelable
 * progress dialog shown while the request runs. On success it toasts a confirmation and closes the
 * screen. On failure it toasts the error and stays open, so the user can correct the address and
 * retry.
 */
package br.com.norrera.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks the server to send password-recovery instructions to an email address.
 */
public class RecoverPasswordActivity extends BaseLoginActivity {

    EditText email;
    /**
     * Built once in onCreate and reused for every attempt. Because it is not cancelable, back
     * cannot hide it while a request is pending.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);

        DBuyApplication.sendToAnalytics(getTitle().toString());

        email = (EditText) findViewById(R.id.email);
        findViewById(R.id.recover_password_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recoverPassword();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.sending));
        progressDialog.setCancelable(false);
    }

    /**
     * The same checks and messages as LoginEmailActivity's email.
     */
    public boolean validateForm() {
        // The empty check comes first so that "" gets email_empty, while "abc" fails the pattern
        // and gets email_error.
        if (TextUtils.isEmpty(email.getText().toString())) {
            toastMsg(getString(R.string.email_empty));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            toastMsg(getString(R.string.email_error));
        } else {
            return true;
        }
        // Reached after either toast; the form is invalid.
        return false;
    }

    public void recoverPassword() {
        if (!validateForm()) {
            return;
        }

        // Both callbacks dismiss this dialog, so it never stays up after a reply.
        progressDialog.show();
        // The reply body is not read, so the raw Response is the result type.
        ApiClient.getDBuyServices().recoverPassword(email.getText().toString(), new ApiCallback<Response>() {
            @Override
            public void success(Response data, Response response) {
                progressDialog.dismiss();
                toastLongMsg(getString(R.string.recover_password_success));
                // Closing the screen returns to the one that opened it.
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                // The screen stays open on failure so the address can be fixed and sent again.
                toastLongMsg(getErrorMessage(RecoverPasswordActivity.this, error));
            }
        });
    }
}
