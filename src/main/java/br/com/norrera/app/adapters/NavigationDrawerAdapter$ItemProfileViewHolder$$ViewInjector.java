/*
 * Binds and unbinds the three views of the drawer's profile row holder. inject looks up the photo,
 * name and action views by id in source through ButterKnife's Finder, casts each to its field type
 * and stores it on target. reset sets the same fields back to null.
 */
package br.com.norrera.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class NavigationDrawerAdapter$ItemProfileViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.adapters.NavigationDrawerAdapter.ItemProfileViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_photo, "field 'userPhoto'");
    target.userPhoto = (ImageView) view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = (TextView) view;
    view = finder.findRequiredView(source, R.id.action_text, "field 'action'");
    target.action = (TextView) view;
  }

  public static void reset(br.com.norrera.app.adapters.NavigationDrawerAdapter.ItemProfileViewHolder target) {
    target.userPhoto = null;
    target.userName = null;
    target.action = null;
  }
}
