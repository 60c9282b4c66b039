/*
 * Binds the five views that PlaceOffersHelper uses from source by resource id. All of them are
 * required, so a missing id is reported with the field's name; reset nulls the same fields again.
 * The view at place_offers must be the horizontal HListView widget because of the cast.
 */
package br.com.norrera.app.helpers;

import android.view.View;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class PlaceOffersHelper$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.helpers.PlaceOffersHelper target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.place_container, "field 'placeContainer'");
    target.placeContainer = view;
    view = finder.findRequiredView(source, R.id.place_name, "field 'placeNameView'");
    target.placeNameView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.place_distance, "field 'placeDistanceView'");
    target.placeDistanceView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.place_image, "field 'placeImageView'");
    target.placeImageView = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.place_offers, "field 'offersView'");
    target.offersView = (it.sephiroth.android.library.widget.HListView) view;
  }

  public static void reset(br.com.norrera.app.helpers.PlaceOffersHelper target) {
    target.placeContainer = null;
    target.placeNameView = null;
    target.placeDistanceView = null;
    target.placeImageView = null;
    target.offersView = null;
  }
}
