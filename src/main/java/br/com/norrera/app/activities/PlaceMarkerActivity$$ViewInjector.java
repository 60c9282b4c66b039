/*
 * Binds PlaceMarkerActivity's search view from the layout, failing if R.id.search is missing;
 * reset clears that one field.
 */
package br.com.norrera.app.activities;

import android.view.View;

import br.com.norrera.app.R;
import br.com.norrera.app.views.SearchMapView;

import butterknife.ButterKnife;

public class PlaceMarkerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, PlaceMarkerActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search, "field 'searchView'");
    target.searchView = (SearchMapView) view;
  }

  public static void reset(PlaceMarkerActivity target) {
    target.searchView = null;
  }
}
