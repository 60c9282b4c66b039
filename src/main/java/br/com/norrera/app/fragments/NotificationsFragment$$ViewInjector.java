/*
 * Binds NotificationsFragment's listView. inject has the FragmentApi binder set the inherited
 * views first and then looks up R.id.listView, and reset clears them in the same order.
 */
package br.com.norrera.app.fragments;

import android.view.View;
import android.widget.ListView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class NotificationsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.fragments.NotificationsFragment target, Object source) {
    FragmentApi$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
  }

  public static void reset(br.com.norrera.app.fragments.NotificationsFragment target) {
    FragmentApi$$ViewInjector.reset(target);
    target.listView = null;
  }
}
