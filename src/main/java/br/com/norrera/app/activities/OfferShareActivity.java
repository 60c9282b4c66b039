package br.com.norrera.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.adapters.FriendsPickerFacebookAdapter;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.api.DBuyApiService;
import br.com.norrera.app.helpers.FacebookHelper;
import br.com.norrera.app.models.Offer;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shares the "offer" extra by its link through other apps, or with Facebook friends picked here.
 * The "type" extra says why the screen opened and picks its header.
 */
public class OfferShareActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public enum OfferShareType {
        None(R.string.offer_share_title),
        SuccesPickup(R.string.offer_share_title_pickup),
        SucessCreate(R.string.offer_share_title_create);

        public final int titleRes;

        OfferShareType(int titleRes) {
            this.titleRes = titleRes;
        }
    }

    Offer offer;
    ListView friendsList;
    EditText filter;
    View sendButton;
    FriendsPickerFacebookAdapter adapter;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_share);

        DBuyApplication.sendToAnalytics(getTitle().toString());

        offer = getIntent().getParcelableExtra("offer");
        OfferShareType type = (OfferShareType) getIntent().getSerializableExtra("type");
        ((TextView) findViewById(R.id.share_title)).setText(type.titleRes);
        ((TextView) findViewById(R.id.share_offer_product)).setText(offer.product);

        friendsList = (ListView) findViewById(R.id.share_friends_list);
        friendsList.setOnItemClickListener(this);
        filter = (EditText) findViewById(R.id.share_friends_filter);
        filter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }
        });
        sendButton = findViewById(R.id.share_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWithFriends();
            }
        });
        findViewById(R.id.share_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLink();
            }
        });
        findViewById(R.id.share_facebook_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFriends();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void shareLink() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, offer.product + " " + offer.getShareLink());
        startActivity(Intent.createChooser(intent, getString(R.string.offer_share_link)));
    }

    public void loadFriends() {
        executeFacebookAction(new PendingAction() {
            @Override
            public void execute() {
                progressDialog = ProgressDialog.show(OfferShareActivity.this, null, getString(R.string.loading), true, false);
                getSimpleFacebook().getFriends(FacebookHelper.getFriendProperties(), friendsListener);
            }

            @Override
            public void onError(Throwable error) {
                toastLongMsg(getString(R.string.offer_share_friends_error));
            }
        });
    }

    OnFriendsListener friendsListener = new OnFriendsListener() {
        @Override
        public void onComplete(List<Profile> friends) {
            progressDialog.dismiss();
            adapter = new FriendsPickerFacebookAdapter(friends);
            friendsList.setAdapter(adapter);
            friendsList.setVisibility(View.VISIBLE);
            filter.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onException(Throwable throwable) {
            onFail(null);
        }

        @Override
        public void onFail(String reason) {
            progressDialog.dismiss();
            toastLongMsg(getString(R.string.offer_share_friends_error));
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.tooglePosition(position);
    }

    /**
     * Sends the selected friends' Facebook ids; none selected is refused.
     */
    public void shareWithFriends() {
        List<Profile> selected = adapter.getSelectedFriends();
        if (selected.isEmpty()) {
            toasShortMsg(getString(R.string.share_dbuy_error_validate));
            return;
        }

        String[] ids = new String[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selected.get(i).getId();
        }

        progressDialog = ProgressDialog.show(this, null, getString(R.string.sending), true, false);
        ApiClient.getDBuyServices().shareByDbuy(offer.remoteId, new DBuyApiService.ShareByDbuyBody(ids), new ApiCallback<Response>() {
            @Override
            public void success(Response data, Response response) {
                progressDialog.dismiss();
                toasShortMsg(getString(R.string.offer_share_success));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                toastLongMsg(getErrorMessage(OfferShareActivity.this, error));
            }
        });
    }
}
