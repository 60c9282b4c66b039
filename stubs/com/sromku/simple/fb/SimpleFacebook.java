// Stand-in for SimpleFacebook 2.x (com.sromku.simple.fb.SimpleFacebook), a Facebook sign-in service.
// No network and no login dialog: login opens a real com.facebook.Session with the token in
// accessToken; profile, friends and invite answer from the static data below. Every answer is
// posted to the main thread, as the real library's callbacks arrive there.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.NonCachingTokenCachingStrategy;
import com.facebook.Session;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnErrorListener;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleFacebook {
    /** Token given to the session at the next login. */
    public static String accessToken = "fb-token-1";
    /** When set, every call fails with onFail(failReason). */
    public static String failReason;
    /** The signed-in user's profile, answered by getProfile. */
    public static Profile profile;
    /** The user's friends, answered by getFriends; invite invites them all. */
    public static List<Profile> friends = new ArrayList<Profile>();

    private static SimpleFacebookConfiguration sConfiguration;
    private static SimpleFacebook sInstance;
    private static int sRequests;

    private final Context mContext;
    private Session mSession;

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
        sConfiguration = configuration;
    }

    private SimpleFacebook(Context context) {
        mContext = context;
    }

    /** One instance per application, so a new application starts logged out. */
    public static SimpleFacebook getInstance(Activity activity) {
        if (sInstance == null || sInstance.mContext != activity.getApplicationContext()) {
            sInstance = new SimpleFacebook(activity.getApplicationContext());
        }
        return sInstance;
    }

    public static SimpleFacebook getInstance() {
        return sInstance;
    }

    /** No login activity is ever started here, so no result is this library's own. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Always false, so the caller's other result handling always runs; in the library this
        // call hands the result to the Facebook session.
        return false;
    }

    public Session getSession() {
        return mSession;
    }

    public boolean isLogin() {
        return mSession != null && mSession.isOpened();
    }

    public void login(final OnLoginListener listener) {
        // The login listener never gets onNotAcceptingPermissions or onException here, since no
        // permission is ever asked for or refused.
        listener.onThinking();
        post(listener, new Runnable() {
            @Override
            public void run() {
                Session session = new Session.Builder(mContext)
                        .setApplicationId(sConfiguration.getAppId())
                        .setTokenCachingStrategy(new NonCachingTokenCachingStrategy())
                        .build();
                session.open(AccessToken.createFromExistingAccessToken(accessToken, null, null,
                        AccessTokenSource.TEST_USER, new ArrayList<String>()), null);
                mSession = session;
                listener.onLogin();
            }
        });
    }

    public void getProfile(final Profile.Properties properties, final OnProfileListener listener) {
        listener.onThinking();
        postLoggedIn(listener, new Runnable() {
            @Override
            public void run() {
                if (profile == null) {
                    listener.onFail("No profile");
                } else {
                    listener.onComplete(profile.select(properties));
                }
            }
        });
    }

    public void getFriends(final Profile.Properties properties, final OnFriendsListener listener) {
        listener.onThinking();
        postLoggedIn(listener, new Runnable() {
            @Override
            public void run() {
                List<Profile> result = new ArrayList<Profile>();
                for (Profile friend : friends) {
                    result.add(friend.select(properties));
                }
                listener.onComplete(result);
            }
        });
    }

    /** The request dialog is not shown: every friend is invited. data is not used. */
    public void invite(String message, final OnInviteListener listener, String data) {
        // onCancel is never called, as there is no dialog to close.
        postLoggedIn(listener, new Runnable() {
            @Override
            public void run() {
                List<String> ids = new ArrayList<String>();
                for (Profile friend : friends) {
                    ids.add(friend.getId());
                }
                // The request id is made up from a counter shared by every instance, so the first
                // invite since the class loaded gives "fb-request-1"; the library returns the id
                // Facebook gives the request.
                listener.onComplete(ids, "fb-request-" + (++sRequests));
            }
        });
    }

    private void postLoggedIn(final OnErrorListener listener, final Runnable answer) {
        post(listener, new Runnable() {
            @Override
            public void run() {
                if (isLogin()) {
                    answer.run();
                } else {
                    listener.onFail("You are not logged in");
                }
            }
        });
    }

    private void post(final OnErrorListener listener, final Runnable answer) {
        // failReason is read when the call is made, not when the answer runs, so setting it
        // afterwards does not change an answer already posted.
        final String reason = failReason;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (reason != null) {
                    listener.onFail(reason);
                } else {
                    answer.run();
                }
            }
        });
    }
}
