/*
 * Binds and unbinds the views of a drawer menu row holder. inject finds the selection indicator,
 * title and count badge by id in source and stores them on target, and reset nulls the same three
 * fields.
 */
package br.com.norrera.app.adapters;

import android.view.View;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class NavigationDrawerAdapter$ItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.adapters.NavigationDrawerAdapter.ItemViewHolder target, Object source) {
    View view;
    // The indicator field is a plain View, so it is stored without a cast.
    view = finder.findRequiredView(source, R.id.selected_indicator, "field 'selectedIndicator'");
    target.selectedIndicator = view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.number_indicator, "field 'numberIndicator'");
    target.numberIndicator = (TextView) view;
  }

  public static void reset(br.com.norrera.app.adapters.NavigationDrawerAdapter.ItemViewHolder target) {
    target.selectedIndicator = null;
    target.title = null;
    target.numberIndicator = null;
  }
}
