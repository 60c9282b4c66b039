package br.com.norrera.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import br.com.norrera.app.R;
import br.com.norrera.app.api.ApiError;
import br.com.norrera.app.models.User;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;

import retrofit.RetrofitError;

/**
 * Base of every screen: the login gate, error dialogs with retry, Facebook actions and toasts.
 * Subclasses set their own content view and inject their own views.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Work to run later: after a login, or again when the user asks to retry after an error.
     */
    public static abstract class PendingAction {
        public abstract void execute();

        /**
         * The user gave up: the login was not completed or the error dialog was dismissed.
         */
        public void cancel() {
        }

        public void onError(Throwable error) {
        }
    }

    /**
     * Waits for the login result started by executeActionWithAuthenticationRequired.
     */
    private PendingAction authenticationAction;
    /**
     * Set while a Facebook login runs, so that results are passed on to SimpleFacebook only then
     * (FacebookPlusActivity passes on its own).
     */
    private boolean facebookLoginPending;

    /**
     * Opens the login choices even when a user is stored; a successful login returns here.
     */
    public static void requestLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class).putExtra("REQUEST_SIGN_IN_KEY", true));
    }

    /**
     * The offline message for a network error, else the server's own message, else the generic
     * one (also for null).
     */
    public static String getErrorMessage(Context context, RetrofitError error) {
        if (error != null) {
            if (error.isNetworkError())
                return context.getString(R.string.error_offline);
            try {
                ApiError apiError = (ApiError) error.getBodyAs(ApiError.class);
                if (apiError != null && apiError.error != null)
                    return apiError.error;
            } catch (Exception e) {
            }
        }
        return context.getString(R.string.error_api_default);
    }

    public static void dialog(Context context, int titleRes, String message, DialogInterface.OnClickListener positive,
                              int positiveRes, int negativeRes) {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(message)
                .setPositiveButton(positiveRes, positive)
                .setNegativeButton(negativeRes, null)
                .show();
    }

    public void dialog(int titleRes, String message, DialogInterface.OnClickListener positive, int positiveRes, int negativeRes) {
        dialog(this, titleRes, message, positive, positiveRes, negativeRes);
    }

    /**
     * Runs the action now for a stored user. Otherwise it opens the login and runs the action
     * after a successful one, or cancels it.
     */
    public void executeActionWithAuthenticationRequired(PendingAction action) {
        if (User.getCurrentUser() != null) {
            action.execute();
        } else {
            authenticationAction = action;
            startActivityForResult(new Intent(this, LoginActivity.class).putExtra("REQUEST_SIGN_IN_KEY", true),
                    LoginActivity.REQUEST_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookLoginPending)
            getSimpleFacebook().onActivityResult(this, requestCode, resultCode, data);
        if (requestCode == LoginActivity.REQUEST_LOGIN && authenticationAction != null) {
            PendingAction action = authenticationAction;
            authenticationAction = null;
            if (resultCode == RESULT_OK && User.getCurrentUser() != null)
                action.execute();
            else
                action.cancel();
        }
    }

    public void handleError(RetrofitError error, PendingAction action) {
        showError(error, action);
    }

    public void handleAlertError(RetrofitError error, PendingAction action) {
        showError(error, action);
    }

    /**
     * An error dialog: "try again" runs the action again; cancelling, by button or back, calls
     * its cancel(). error may be null.
     */
    public void showError(RetrofitError error, final PendingAction action) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_title)
                .setMessage(getErrorMessage(this, error))
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.execute();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        action.cancel();
                    }
                })
                .show();
    }

    public SimpleFacebook getSimpleFacebook() {
        return SimpleFacebook.getInstance(this);
    }

    /**
     * Logs in to Facebook when there is no session yet, then runs the action; a failed login goes
     * to the action's onError.
     */
    public void executeFacebookAction(final PendingAction action) {
        if (getSimpleFacebook().isLogin()) {
            action.execute();
            return;
        }
        facebookLoginPending = true;
        getSimpleFacebook().login(new OnLoginListener() {
            @Override
            public void onLogin() {
                facebookLoginPending = false;
                action.execute();
            }

            @Override
            public void onNotAcceptingPermissions(Permission.Type type) {
                onFail("Permissions not accepted");
            }

            @Override
            public void onThinking() {
            }

            @Override
            public void onException(Throwable throwable) {
                facebookLoginPending = false;
                action.onError(throwable);
            }

            @Override
            public void onFail(String reason) {
                onException(new Exception(reason));
            }
        });
    }

    public void toastMsg(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void toasShortMsg(String msg) {
        toastMsg(msg);
    }

    public void toastLongMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
