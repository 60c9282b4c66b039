/*
 * Loads the wishes of one place, identified by a long extra, and shows them in a list.
 * requestWishes shows the loading view and calls the API. Success shows either the list or an
 * empty message, failure goes to handleError, and retryAction repeats the request.
 */
package br.com.norrera.app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.adapters.WishesAdapter;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.models.Wish;

import butterknife.InjectView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WishListActivity extends BaseApiActivity implements Callback<ArrayList<Wish>> {
    public static final String KEY_PLACE_REMOTE_ID = "queijocomrapadura";

    @InjectView(R.id.listWishes)
    protected ListView listWishes;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DBuyApplication.sendToAnalytics(getTitle().toString());

        requestWishes();
    }

    @Override public int getContentLayout() {
        return R.layout.activity_wishlist;
    }

    private void requestWishes() {
        show(loadingView);
        ApiClient.getDBuyServices().getWishes(getPlaceRemoteId(), new ApiCallback<>(this));
    }

    /**
     * Bundle.getLong returns 0 when the key is absent, so a missing id is sent as 0.
     */
    private long getPlaceRemoteId() {
        return getIntent().getExtras().getLong(KEY_PLACE_REMOTE_ID);
    }

    @Override public void success(ArrayList<Wish> wishes, Response response) {
        if (wishes == null || wishes.isEmpty()) {
            showEmptyView();
        } else {
            populateList(wishes);
        }
    }

    private void showEmptyView() {
        errorMessage.setText(getString(R.string.activity_wishlist_empty));
        // Reuses the error view for the empty case but hides its retry button, since the request
        // itself succeeded.
        retryButton.setVisibility(View.GONE);
        show(errorView);
    }

    @Override public void failure(RetrofitError error) {
        handleError(error);
    }

    private void populateList(ArrayList<Wish> wishes) {
        // A new adapter is built for each response and replaces any earlier list.
        WishesAdapter wishesAdapter = new WishesAdapter(this, wishes);
        listWishes.setAdapter(wishesAdapter);
        show(contentView);

    }

    @Override public void retryAction() {
        requestWishes();
    }
}
