package br.com.norrera.app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.models.Pickup;
import br.com.norrera.app.models.User;

/**
 * Shows what the customer presents at the place to use a picked-up offer: the pickup's code from
 * the local database and, when the offer has one, its barcode number.
 */
public class PickupCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_code);

        DBuyApplication.sendToAnalytics(getTitle().toString());

        long offerId = getIntent().getLongExtra("offer_remote_id_key", 0);
        String barcodeNumber = getIntent().getStringExtra("offer_barcode_number");

        Pickup pickup = Pickup.get(User.getCurrentUser().remoteId, offerId);
        TextView code = (TextView) findViewById(R.id.pickup_code);
        if (pickup != null) {
            code.setText(pickup.token);
        }

        TextView barcode = (TextView) findViewById(R.id.pickup_barcode_number);
        if (barcodeNumber == null) {
            barcode.setVisibility(View.GONE);
        } else {
            barcode.setText(getString(R.string.pickup_code_barcode, barcodeNumber));
        }
    }
}
