// Stand-in for ZBar scanner's ZBarScannerView (me.dm7.barcodescanner.zbar), a camera preview
// that decodes codes. There is no camera here: a scan is handed in through deliver(Result).
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.widget.FrameLayout;

public class ZBarScannerView extends FrameLayout {
    private ResultHandler mResultHandler;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }

    /** A code was scanned: passes it to the result handler, if one is set. */
    public void deliver(Result result) {
        if (mResultHandler != null) {
            mResultHandler.handleResult(result);
        }
    }

    public interface ResultHandler {
        void handleResult(Result result);
    }
}
