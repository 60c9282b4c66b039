/*
 * Wires FriendsInviteActivity's facebook and contacts views to its selectFriendsFacebook and
 * selectFriendsContacts methods. findRequiredView raises an error naming the method in its
 * description string if a view is missing from the layout. reset is empty because no fields are
 * assigned.
 */
package br.com.norrera.app.activities;

import android.view.View;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class FriendsInviteActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.activities.FriendsInviteActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.facebook, "method 'selectFriendsFacebook'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.selectFriendsFacebook();
        }
      });
    view = finder.findRequiredView(source, R.id.contacts, "method 'selectFriendsContacts'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.selectFriendsContacts();
        }
      });
  }
  public static void reset(br.com.norrera.app.activities.FriendsInviteActivity target) {
  }
}
