/*
 * Binds the views of OfferDescriptionFragment after the FragmentApi bindings have run. It looks up
 * the groups button and the groups help text by id, stores them in the target's fields, and sends
 * their clicks to showGroups and showGroupsHelp. reset clears the base bindings first and then
 * both fields.
 */
package br.com.norrera.app.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class OfferDescriptionFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OfferDescriptionFragment target, Object source) {
    FragmentApi$$ViewInjector.inject(finder, target, source);
    View view;
    // The quoted text names the field and method that depend on this id, so a failed lookup
    // reports which binding is missing.
    view = finder.findRequiredView(source, R.id.btn_groups_list, "field 'showGroupsButton' and method 'showGroups'");
    target.showGroupsButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.showGroups();
        }
      });
    view = finder.findRequiredView(source, R.id.txt_groups_help, "field 'groupHelp' and method 'showGroupsHelp'");
    target.groupHelp = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.showGroupsHelp();
        }
      });
  }

  public static void reset(OfferDescriptionFragment target) {
    FragmentApi$$ViewInjector.reset(target);
    target.showGroupsButton = null;
    target.groupHelp = null;
  }
}
