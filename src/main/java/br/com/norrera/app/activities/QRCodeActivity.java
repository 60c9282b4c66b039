/*
 * Runs a camera scanner in which each scanned code stops the camera and is sent to the server's
 * scan call. This activity is itself the Callback that receives the reply. The camera starts in
 * onResume and stops in onPause. After a reply it restarts when the success dialog is dismissed,
 * or at once after a failure toast.
 */
package br.com.norrera.app.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.models.QRCodeType;
import br.com.norrera.app.views.QRCodeSuccessDialog;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Scans a customer's QR code and sends its text to scan. A pickup or a place token shows
 * QRCodeSuccessDialog; a failure says so. The scanner resumes afterwards.
 */
public class QRCodeActivity extends BaseActivity implements ZBarScannerView.ResultHandler, Callback<QRCodeType> {

    /**
     * Created in onCreate and used as the whole content view.
     */
    private ZBarScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.side_menu_qrcode);
        DBuyApplication.sendToAnalytics(getTitle().toString());

        scannerView = new ZBarScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeScanner();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the screen is not in front.
        scannerView.stopCamera();
    }

    private void resumeScanner() {
        // The handler is set again before every startCamera, so each restart delivers results
        // here.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void handleResult(Result result) {
        // One code at a time: the camera stays off until the reply has been shown.
        scannerView.stopCamera();
        // The reply arrives in this activity's success or failure.
        ApiClient.getDBuyServices().scan(result.getContents(), this);
    }

    @Override
    public void success(QRCodeType type, Response response) {
        new QRCodeSuccessDialog(this, type, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Scanning resumes only once the dialog has closed.
                resumeScanner();
            }
        }).show();
    }

    @Override
    public void failure(RetrofitError error) {
        // The toast text is built from the error message produced for this error.
        toastLongMsg(getString(R.string.qrcode_scan_error, getErrorMessage(this, error)));
        resumeScanner();
    }
}
