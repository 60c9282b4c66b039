/*
 * Binds PlacePickerActivity's expandable list, wires the new-place button to createNewPlace and
 * wires the done view to done, after binding the BaseApiActivity views through that class's
 * injector. reset clears the list field along with the base fields; the click listeners stay
 * attached to their views.
 */
package br.com.norrera.app.activities;

import android.view.View;
import android.widget.ExpandableListView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class PlacePickerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PlacePickerActivity target, Object source) {
    BaseApiActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ExpandableListView) view;
    view = finder.findRequiredView(source, R.id.new_place_button, "method 'createNewPlace'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.createNewPlace();
        }
      });
    view = finder.findRequiredView(source, R.id.done, "method 'done'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.done();
        }
      });
  }

  public static void reset(PlacePickerActivity target) {
    BaseApiActivity$$ViewInjector.reset(target);

    target.listView = null;
  }
}
