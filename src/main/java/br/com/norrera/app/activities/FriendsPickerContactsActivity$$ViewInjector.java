/*
 * Binds FriendsPickerContactsActivity's contact list, count label, select-all button and filter
 * field, and wires the button's click to toogleCheckAll. The BaseApiActivity injector runs first,
 * so inherited views are bound before this class's own. reset mirrors inject by clearing the base
 * fields and then this class's four fields.
 */
package br.com.norrera.app.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class FriendsPickerContactsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.activities.FriendsPickerContactsActivity target, Object source) {
    BaseApiActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.friends_list, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.num_friends, "field 'numFriends'");
    target.numFriends = (TextView) view;
    // This one view is both stored as a field and used as the click target for toogleCheckAll.
    view = finder.findRequiredView(source, R.id.button_check, "field 'toogleCheckAllButton' and method 'toogleCheckAll'");
    // Each cast assumes the view type in the layout; a different type throws ClassCastException.
    target.toogleCheckAllButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.toogleCheckAll();
        }
      });
    view = finder.findRequiredView(source, R.id.filter, "field 'filter'");
    target.filter = (EditText) view;
  }
  public static void reset(br.com.norrera.app.activities.FriendsPickerContactsActivity target) {
    BaseApiActivity$$ViewInjector.reset(target);
    target.listView = null;
    target.numFriends = null;
    target.toogleCheckAllButton = null;
    target.filter = null;
  }
}
