/*
 * Abstract base activity that runs Facebook and Google+ sign-in and reports each outcome to
 * subclasses through four abstract success/failure callbacks. For Google+, signInPlus either
 * connects the PlusClient or, if it is already connected, goes straight to onConnected.
 * onConnected fetches an OAuth token on a worker thread and passes it to sendResult, which
 * dispatches on the UI thread. A recoverable auth error starts the recovery intent, and its result
 * returns through onActivityResult, which retries signInPlus. For Facebook, signInFacebook starts
 * the SimpleFacebook login with this activity as listener, and the listener methods map to the
 * Facebook callbacks.
 */
package br.com.norrera.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;

public abstract class FacebookPlusActivity extends PlayServicesActivity implements OnLoginListener, GooglePlayServicesClient.ConnectionCallbacks {
    /**
     * Request code for the recovery intent launched in sendResult; onActivityResult matches it to
     * decide whether to retry or report a cancelled Plus login.
     */
    public static int REQUEST_CODE_TOKEN_AUTH = 9001;
    protected PlusClient plusClient;
    /**
     * Set only in sendResult, on the UI thread, when a token arrives without an exception.
     */
    protected String plusToken;

    public abstract void onSignInSucessFacebook(String tokenFB);
    public abstract void onSignInFailureFacebook(Exception e);
    public abstract void onSignInSucessPlus(String tokenG);
    public abstract void onSignInFailurePlus(Exception e);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity passes itself as both connection callback and failure listener, so a
        // successful connect lands in onConnected and a failed one in onConnectionFailed.
        plusClient = new PlusClient.Builder(this, this, this)
                .setScopes("https://www.googleapis.com/auth/plus.login", "profile", "https://www.googleapis.com/auth/userinfo.email")
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to SimpleFacebook before the request code is checked, so a
        // Facebook login result reaches the listener whatever the code.
        SimpleFacebook.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TOKEN_AUTH) {
            if (resultCode == RESULT_OK) {
                // The user has granted consent, so the token fetch is retried through the normal
                // path.
                signInPlus();
            } else {
                onSignInFailurePlus(new Exception("GPlus login cancelled"));
            }
        }
    }

    public void signInPlus() {
        if(plusClient != null && plusClient.isConnected()) {
            // An already connected client would not call onConnected again, so it is invoked
            // directly; the hint is unused there, so null is passed.
            onConnected(null);
        } else {
            plusClient.connect();
        }
    }

    public void signInFacebook()
    {
        SimpleFacebook.getInstance(this).login(this);
    }

    @Override
    protected GooglePlayServicesClient getPlayServicesClient() {
        // Hands plusClient to the PlayServicesActivity base class.
        return plusClient;
    }

    // GoogleAuthUtil.getToken blocks, so the token is fetched on a background thread.
    @Override
    public void onConnected(final Bundle connectionHint) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String accountName = plusClient.getAccountName();
                    String token = GoogleAuthUtil.getToken(FacebookPlusActivity.this,
                            accountName,
                            "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.email");
                    // Success and failure both go through sendResult so that all callbacks run on
                    // the UI thread.
                    sendResult(token, null);
                } catch (Exception e) {
                    sendResult(null, e);
                }
            }
        }.start();
    }

    public void sendResult(final String token, final Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (token != null && e == null) {
                    plusToken = token;
                    onSignInSucessPlus(token);
                } else if (e instanceof UserRecoverableAuthException) {
                    // Recover (with e.getIntent())
                    Intent recover = ((UserRecoverableAuthException) e).getIntent();
                    // The outcome of the recovery screen comes back to onActivityResult under
                    // REQUEST_CODE_TOKEN_AUTH.
                    startActivityForResult(recover, REQUEST_CODE_TOKEN_AUTH);
                } else {
                    onSignInFailurePlus(e);
                }
            }
        });
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    protected void onConnectionFailed(Exception e) {
        super.onConnectionFailed(e);
        // After the base class handles the failure, it is also reported as a Plus sign-in failure.
        onSignInFailurePlus(e);
    }

    @Override
    public void onFail(String reason) {
        onSignInFailureFacebook(new Exception(reason));
    }

    @Override
    public void onException(Throwable throwable) {
        // The throwable is kept as the cause of the wrapping exception.
        onSignInFailureFacebook(new Exception(throwable));
    }

    @Override
    public void onThinking() {
    }

    @Override
    public void onLogin() {
        String token = SimpleFacebook.getInstance().getSession().getAccessToken();
        // If the session token is null or empty, no Facebook callback is called at all.
        if (!TextUtils.isEmpty(token))
            onSignInSucessFacebook(token);
    }

    @Override
    public void onNotAcceptingPermissions(Permission.Type type) {
        onSignInFailureFacebook(new Exception("Permissions not accepting"));
    }
}
