/*
 * Binds MoreOffersView's horizontal list and its header label to the view's fields by id; reset
 * nulls both fields.
 */
package br.com.norrera.app.views;

import android.view.View;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

import it.sephiroth.android.library.widget.HListView;

public class MoreOffersView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.views.MoreOffersView target, Object source) {
    View view;
    // findRequiredView throws when the id is missing, naming the field in its message.
    view = finder.findRequiredView(source, R.id.offers_more_list, "field 'listView'");
    target.listView = (HListView) view;
    view = finder.findRequiredView(source, R.id.more_offers_label, "field 'more_offers_label'");
    target.more_offers_label = (TextView) view;
  }

  public static void reset(br.com.norrera.app.views.MoreOffersView target) {
    target.listView = null;
    target.more_offers_label = null;
  }
}
