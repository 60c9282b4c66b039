/*
 * Binds the map fragment's views after inflation: inject finds the search view and the location
 * button in source, stores them in the target's fields and wires the button's click to
 * goToCurrentLocation. reset nulls both fields so the fragment no longer holds the views.
 */
package br.com.norrera.app.fragments;

import android.view.View;

import br.com.norrera.app.R;
import br.com.norrera.app.views.SearchMapView;

import butterknife.ButterKnife;

public class OffersMapFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.fragments.OffersMapFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search, "field 'searchView'");
      target.searchView = (SearchMapView) view;
    view = finder.findRequiredView(source, R.id.my_location_button, "field 'myLocationButton' and method 'goToCurrentLocation'");
      target.myLocationButton = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.goToCurrentLocation();
        }
      });
  }

  public static void reset(br.com.norrera.app.fragments.OffersMapFragment target) {
    target.searchView = null;
    target.myLocationButton = null;
  }
}
