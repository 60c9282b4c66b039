package br.com.norrera.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.helpers.EventsHelper;
import br.com.norrera.app.models.Comment;
import br.com.norrera.app.models.Offer;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Writes a comment on the "offer" extra. Opened from the advertiser's offer screen
 * ("is_from_offer_details_advertiser"), the comment is sent as the offer's place.
 */
public class CommentActivity extends BaseActivity {
    // Started from a support Fragment, so it must fit in 16 bits.
    public static final int NEW_COMMENT_REQUEST = 2002;

    EditText message;
    Offer offer;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        DBuyApplication.sendToAnalytics(getTitle().toString());

        message = (EditText) findViewById(R.id.comment_text);
        offer = getIntent().getParcelableExtra("offer");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            send();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void send() {
        String text = message.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            message.setError(getString(R.string.comment_empty));
            return;
        }

        progressDialog = ProgressDialog.show(this, null, getString(R.string.sending), true, false);
        ApiCallback<Comment> callback = new ApiCallback<Comment>() {
            @Override
            public void success(Comment comment, Response response) {
                progressDialog.dismiss();
                offer.comments++;
                EventsHelper.post(new EventsHelper.CommentCreatedEvent(offer, comment));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                toastLongMsg(getErrorMessage(CommentActivity.this, error));
            }
        };

        if (getIntent().getBooleanExtra("is_from_offer_details_advertiser", false)) {
            ApiClient.getDBuyServices().createCommentByPlace(offer.remoteId, text, callback);
        } else {
            ApiClient.getDBuyServices().createComment(offer.remoteId, text, callback);
        }
    }
}
