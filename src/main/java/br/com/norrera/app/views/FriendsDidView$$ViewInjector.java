/*
 * Copies the views of FriendsDidView's inflated layout into its injected fields through
 * ButterKnife's Finder. The reset method drops them again. Three photo ImageViews, their three
 * containers and the message TextView are each looked up by id.
 */
package br.com.norrera.app.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class FriendsDidView$$ViewInjector {
  /**
   * findRequiredView throws when the id is absent from source. The quoted string names the field
   * in that error.
   */
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.views.FriendsDidView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.friend_photo1, "field 'friendPhoto1'");
    target.friendPhoto1 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.friend_photo2, "field 'friendPhoto2'");
    target.friendPhoto2 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.friend_photo3, "field 'friendPhoto3'");
    target.friendPhoto3 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.message, "field 'messageTextView'");
    target.messageTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.friend_photo_container1, "field 'friendPhotoContainer1'");
    // The containers stay plain View with no cast, because only their visibility is changed.
    target.friendPhotoContainer1 = view;
    view = finder.findRequiredView(source, R.id.friend_photo_container2, "field 'friendPhotoContainer2'");
    target.friendPhotoContainer2 = view;
    view = finder.findRequiredView(source, R.id.friend_photo_container3, "field 'friendPhotoContainer3'");
    target.friendPhotoContainer3 = view;
  }

  /**
   * Nulls every bound field, so the target no longer holds references to the views.
   */
  public static void reset(br.com.norrera.app.views.FriendsDidView target) {
    target.friendPhoto1 = null;
    target.friendPhoto2 = null;
    target.friendPhoto3 = null;
    target.messageTextView = null;
    target.friendPhotoContainer1 = null;
    target.friendPhotoContainer2 = null;
    target.friendPhotoContainer3 = null;
  }
}
