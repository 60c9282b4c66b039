/*
 * Binds OfferImageDialog's image and progress bar by id, and wires the close button's clicks to
 * the dialog's close method.
 */
package br.com.norrera.app.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class OfferImageDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.views.OfferImageDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.offerImage, "field 'imageView'");
    target.imageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
    // The close button is found only to attach the listener; it is stored in no field. reset
    // therefore leaves that listener in place and clears just the two fields.
    view = finder.findRequiredView(source, R.id.btn_close_image, "method 'close'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.close();
        }
      });
  }

  public static void reset(br.com.norrera.app.views.OfferImageDialog target) {
    target.imageView = null;
    target.progressBar = null;
  }
}
