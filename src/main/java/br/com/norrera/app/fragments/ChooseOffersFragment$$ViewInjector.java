/*
 * Binds the ChooseOffersFragment list screen's empty text, list and swipe container to its fields,
 * after binding the shared panels through FragmentApi$$ViewInjector. reset clears both sets in the
 * same order. Each id goes through findRequiredView with a label naming the field, so a layout
 * that lacks one fails at bind time.
 */
package br.com.norrera.app.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class ChooseOffersFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChooseOffersFragment target, Object source) {
    // The shared panels are bound from the same source first, so the whole fragment is filled by
    // one call.
    FragmentApi$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = (TextView) view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeLayout'");
    target.swipeLayout = (SwipeRefreshLayout) view;
  }

  public static void reset(ChooseOffersFragment target) {
    FragmentApi$$ViewInjector.reset(target);

    target.emptyView = null;
    target.listView = null;
    target.swipeLayout = null;
  }
}
