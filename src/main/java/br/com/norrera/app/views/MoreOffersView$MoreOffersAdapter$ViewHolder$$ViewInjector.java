/*
 * Fills a row ViewHolder of MoreOffersView's adapter from one inflated row. The photo, product
 * text, name text and progress view are each located by id, and reset clears all four fields.
 */
package br.com.norrera.app.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class MoreOffersView$MoreOffersAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.views.MoreOffersView.MoreOffersAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo, "field 'photoView'");
    target.photoView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.product, "field 'productView'");
    target.productView = (TextView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = (TextView) view;
    // The progress field is kept as a plain View with no cast, since the holder only toggles its
    // visibility.
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progress'");
    target.progress = view;
  }

  public static void reset(br.com.norrera.app.views.MoreOffersView.MoreOffersAdapter.ViewHolder target) {
    target.photoView = null;
    target.productView = null;
    target.nameView = null;
    target.progress = null;
  }
}
