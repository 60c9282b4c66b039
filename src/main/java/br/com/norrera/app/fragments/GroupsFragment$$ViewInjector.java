/*
 * Binds GroupsFragment's list field from a view source. inject lets the FragmentApi binder set the
 * inherited views first and then looks up groups_list, and reset clears them in the same order.
 */
package br.com.norrera.app.fragments;

import android.view.View;
import android.widget.ListView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class GroupsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.fragments.GroupsFragment target, Object source) {
    FragmentApi$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.groups_list, "field 'groupsList'");
    target.groupsList = (ListView) view;
  }

  public static void reset(br.com.norrera.app.fragments.GroupsFragment target) {
    FragmentApi$$ViewInjector.reset(target);
    target.groupsList = null;
  }
}
