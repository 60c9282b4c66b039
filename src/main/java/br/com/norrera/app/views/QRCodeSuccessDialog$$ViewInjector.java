/*
 * Binds QRCodeSuccessDialog's icon and message by id, and routes clicks on the close view to the
 * dialog's close method. reset nulls the icon and the message.
 */
package br.com.norrera.app.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class QRCodeSuccessDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.views.QRCodeSuccessDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.share_icon, "field 'codeType'");
    target.codeType = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_qrcode_message, "field 'message'");
    target.message = (TextView) view;
    // The close view is looked up only to attach a click listener, not stored; a missing id
    // throws.
    view = finder.findRequiredView(source, R.id.close, "method 'close'");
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

  public static void reset(br.com.norrera.app.views.QRCodeSuccessDialog target) {
    target.codeType = null;
    target.message = null;
  }
}
