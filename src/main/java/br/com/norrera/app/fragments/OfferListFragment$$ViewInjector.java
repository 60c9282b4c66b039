/*
 * Binds the views of OfferListFragment after the FragmentApi bindings. It stores the empty text,
 * the empty container, the expandable list, the swipe layout and the map button in the target's
 * fields. Clicks on the map button go to mapClicked, and clicks on the suggestion button go to
 * sendSuggestion with the clicked view. The suggestion button is wired but not stored, so reset
 * clears only the base bindings and those five fields.
 */
package br.com.norrera.app.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class OfferListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OfferListFragment target, Object source) {
    FragmentApi$$ViewInjector.inject(finder, target, source);
    View view;
    // Every lookup here is required, so a layout without any one of these ids fails the whole
    // binding.
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = (TextView) view;
    view = finder.findRequiredView(source, R.id.emptyContainer, "field 'emptyContainer'");
    target.emptyContainer = view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ExpandableListView) view;
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeLayout'");
    target.swipeLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.map_button, "field 'mapButton' and method 'mapClicked'");
    target.mapButton = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.mapClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.suggestion_button, "method 'sendSuggestion'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.sendSuggestion(p0);
        }
      });
  }

  public static void reset(OfferListFragment target) {
    FragmentApi$$ViewInjector.reset(target);
    target.emptyView = null;
    target.emptyContainer = null;
    target.listView = null;
    target.swipeLayout = null;
    target.mapButton = null;
  }
}
