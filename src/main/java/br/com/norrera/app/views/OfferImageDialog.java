/*
 * A full-screen translucent dialog that shows a single offer image. The constructor inflates and
 * injects the content. setImage then loads the URL with Picasso: success hides the progress bar,
 * and failure shows a toast and closes the dialog. The close button also dismisses it.
 */
package br.com.norrera.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.norrera.app.R;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class OfferImageDialog extends Dialog {

    @InjectView(R.id.offerImage)
    ImageView imageView;
    @InjectView(R.id.progressBar)
    ProgressBar progressBar;

    public OfferImageDialog(Activity context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        final View view = View.inflate(context, R.layout.view_offer_image, null);
        setContentView(view);
        ButterKnife.inject(this, view);

    }

    /**
     * Until Picasso reports success, the progress bar from the layout stays visible. On error the
     * dialog dismisses itself, so callers should not rely on it staying open.
     */
    public void setImage(String imageUrl) {
        Picasso.with(getContext()).load(imageUrl).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                Toast.makeText(getContext(), R.string.error_loading_image, Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
    }

    @OnClick(R.id.btn_close_image)
    public void close() {
        dismiss();
    }

}
