/*
 * Binds the five CommentsAdapter.ViewHolder fields to the views of a comment row, and clears them
 * again. Each lookup goes through ButterKnife's findRequiredView, which throws when the id is
 * missing; the quoted text names the field in that error.
 */
package br.com.norrera.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class CommentsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CommentsAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_photo, "field 'photoImageView'");
    target.photoImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'userTextView'");
    target.userTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment_message, "field 'messageTextView'");
    target.messageTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.place_indicator, "field 'placeIndicator'");
    target.placeIndicator = view;
    view = finder.findRequiredView(source, R.id.img_delete, "field 'deleteIcon'");
    target.deleteIcon = (ImageView) view;
  }

  /**
   * Nulls every bound field so the holder no longer keeps the row's views.
   */
  public static void reset(CommentsAdapter.ViewHolder target) {
    target.photoImageView = null;
    target.userTextView = null;
    target.messageTextView = null;
    target.placeIndicator = null;
    target.deleteIcon = null;
  }
}
