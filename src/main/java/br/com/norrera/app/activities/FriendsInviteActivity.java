/*
 * Invite screen with two routes. The Facebook button sends an app invite through
 * executeFacebookAction, and the contacts button opens FriendsPickerContactsActivity for email
 * invites. inviteFacebookListener turns the Facebook outcome into toasts: completion confirms that
 * the invites were sent, exceptions and failures share one error toast, and a cancel shows
 * nothing.
 */
package br.com.norrera.app.activities;

import android.content.Intent;
import android.os.Bundle;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sromku.simple.fb.listeners.OnInviteListener;

import java.util.List;

public class FriendsInviteActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_source);

        // Must follow setContentView because the injector looks up the views in the inflated
        // layout.
        ButterKnife.inject(this);

        DBuyApplication.sendToAnalytics(getTitle().toString());
    }

    @OnClick(R.id.facebook) public void selectFriendsFacebook()
    {
        executeFacebookAction(new PendingAction() {
            @Override public void execute() {
                getSimpleFacebook().invite(
                        "Venha conhecer o Dbuy e aproveitar as melhores ofertas!",

                        inviteFacebookListener,

                        // No specific friend ids
                        null);
            }

            @Override
            public void onError(Throwable error) {
                // Errors from the pending Facebook action reuse the listener's failure toast; the
                // reason is ignored there, so null is passed.
                inviteFacebookListener.onFail(null);
            }
        });
    }

    @OnClick(R.id.contacts) public void selectFriendsContacts()
    {
        startActivity(new Intent(this, FriendsPickerContactsActivity.class));
    }

    OnInviteListener inviteFacebookListener = new OnInviteListener()
    {
        @Override
        public void onComplete(List<String> friendIds, String requestId)
        {
            toasShortMsg("Convites enviados");
        }

        // Cancelling the invite dialog shows no message.
        @Override
        public void onCancel()
        {
        }

        @Override
        public void onException(Throwable throwable)
        {
            // Routed to onFail so exceptions and failures show the same toast.
            onFail(null);
        }

        @Override
        public void onFail(String reason)
        {
            toastLongMsg("Não foi possivel concluir o envio dos convites");
        }
    };
}
