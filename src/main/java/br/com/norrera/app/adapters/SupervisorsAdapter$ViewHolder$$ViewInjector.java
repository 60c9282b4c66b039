/*
 * Binds a supervisor row's photo, name and remove button to ViewHolder fields by resource id, and
 * reset nulls them. Every lookup is required, so the row layout must contain all three ids. The
 * remove button is kept as a plain View, so it needs no cast.
 */
package br.com.norrera.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class SupervisorsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SupervisorsAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.friend_photo, "field 'photo'");
    target.photo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.friend_name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.remove, "field 'removeButton'");
    target.removeButton = view;
  }

  public static void reset(SupervisorsAdapter.ViewHolder target) {
    target.photo = null;
    target.name = null;
    target.removeButton = null;
  }
}
