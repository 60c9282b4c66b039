/*
 * Binds the preview info window's three views to the adapter's public fields by resource id, and
 * reset nulls them again. Each lookup is required, so a layout lacking any of the ids fails, with
 * the quoted field name in the message.
 */
package br.com.norrera.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class PreviewOfferMapAdapter$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PreviewOfferMapAdapter target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.offer_image, "field 'photoView'");
    target.photoView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.offer_product, "field 'productView'");
    target.productView = (TextView) view;
    view = finder.findRequiredView(source, R.id.offer_name, "field 'nameView'");
    target.nameView = (TextView) view;
  }

  public static void reset(PreviewOfferMapAdapter target) {
    target.photoView = null;
    target.productView = null;
    target.nameView = null;
  }
}
