/*
 * Binds the three FriendsPickerFacebookAdapter.ViewHolder fields to a friend row's views via
 * findRequiredView, which throws with the quoted field name if an id is absent.
 */
package br.com.norrera.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class FriendsPickerFacebookAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FriendsPickerFacebookAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.friend_photo, "field 'photo'");
    target.photo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.friend_name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkbox'");
    // Kept as a plain View, since the adapter only changes its visibility.
    target.checkbox = view;
  }

  public static void reset(FriendsPickerFacebookAdapter.ViewHolder target) {
    target.photo = null;
    target.name = null;
    target.checkbox = null;
  }
}
