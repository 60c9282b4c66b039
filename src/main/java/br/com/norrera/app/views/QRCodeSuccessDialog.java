/*
 * A full-screen translucent dialog confirming a scanned QR code. The constructor picks an icon and
 * message from the code's type. The dismiss listener passed in is registered first, so it runs
 * whenever the dialog goes away, including through the close button.
 */
package br.com.norrera.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;
import br.com.norrera.app.models.QRCodeType;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

public class QRCodeSuccessDialog extends Dialog {

    @InjectView(R.id.text_qrcode_message)
    protected TextView message;
    @InjectView(R.id.share_icon)
    protected ImageView codeType;

    public QRCodeSuccessDialog(Activity context, QRCodeType type, DialogInterface.OnDismissListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setOnDismissListener(listener);

        final View view = View.inflate(context, R.layout.view_qrcode_success, null);
        setContentView(view);
        ButterKnife.inject(this, view);
        // type must be non-null. Pickup tokens show the valid-offer icon and text; any other type
        // shows the active-venue ones.
        if (type.isPickupToken()) {
            codeType.setImageResource(R.drawable.icon_valid_offer);
            message.setText(R.string.activity_qrcode_valid_offer);
        } else {
            codeType.setImageResource(R.drawable.icon_active_venue_big);
            message.setText(R.string.activity_qrcode_active_venue);
        }
    }

    @OnClick(R.id.close)
    public void close() {
        dismiss();
    }

}
