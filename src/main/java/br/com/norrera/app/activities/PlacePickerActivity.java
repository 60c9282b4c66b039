/*
 * Lets the user choose one of their places from a paged list, or create a new one, and then either
 * returns it to the caller or carries it on to OfferActivity. Pages are fetched through
 * paginateCallback, whose performRequest shows a loading footer and calls getPlaces; each result
 * lands in onPaginateSucess or onPaginateFailure. Scrolling to the end asks for the next page. The
 * loaded list survives recreation through onSaveInstanceState, so a restored activity shows it
 * without a new request.
 */
package br.com.norrera.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.adapters.PlaceAdapter;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.helpers.PaginateCallback;
import br.com.norrera.app.models.ListPagination;
import br.com.norrera.app.models.Place;

import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class PlacePickerActivity extends BaseApiActivity implements
        PaginateCallback.PaginateListener<ListPagination<Place>>,
        AbsListView.OnScrollListener {

    @InjectView(R.id.listView)
    ExpandableListView listView;

    PlaceAdapter adapter;

    /**
     * Loading footer shown under the list while a later page is fetched; the same instance is
     * added and removed each time.
     */
    private View footerLoading;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        DBuyApplication.sendToAnalytics(this.getTitle().toString());

        footerLoading = View.inflate(PlacePickerActivity.this, R.layout.item_offer_loading, null);

        adapter = new PlaceAdapter(true);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        if (savedInstanceState == null)
            retryAction();
        else
            adapter.setPlaceList((ArrayList<Place>) savedInstanceState.getSerializable("list"));
    }

    public boolean isEditing() {
        // true means the caller wants the chosen place back instead of going on to create an
        // offer.
        return getIntent().getBooleanExtra("is_editing", false);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_place_picker;
    }

    @OnClick(R.id.new_place_button)
    public void createNewPlace() {
        // Request code 1002 brings the created place back to onActivityResult.
        startActivityForResult(new Intent(this, PlaceActivity.class), 1002);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("list", adapter.getPlaceList());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            Place newPlace = data.getParcelableExtra("place");
            // The new place is added to the adapter's own-place list and selected, so done can
            // return it at once.
            adapter.getMyPlaces().add(newPlace);
            adapter.setSelectedPlace(newPlace);
        }
        // OfferActivity was started from done with REQUEST_CHANGE_PLACE; its success is passed on
        // to this activity's caller.
        if (requestCode == PlaceDetailsActivity.REQUEST_CHANGE_PLACE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void retryAction() {
        super.retryAction();
        show(loadingView);
        // init restarts paging, and performRequest then asks for the first page, so the pages
        // already shown are dropped.
        adapter.setPlaceList(new ArrayList<Place>());
        paginateCallback.init();
    }

    private void getPlaces(int page) {
        ApiClient.getDBuyServices().getPlaces(page, paginateCallback);
    }

    @Override
    public void onPaginateSucess(ListPagination<Place> response) {
        //Remove o progress para carregar a possivel nova pagina ao realizar um scroll
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            // Removes the footer that performRequest adds for page 2 and later; the instanceof
            // check guards the case where the list carries no footer wrapper.
            listView.removeFooterView(footerLoading);
        }

        show(contentView);
        // Items are appended, so each page grows the list rather than replacing it.
        adapter.addAll(response.items);
        adapter.notifyDataSetChanged();

        // After the first page, with no own places the user goes straight to creating one.
        // Otherwise the caller's "place" extra is preselected. Later pages keep the selection.
        if (paginateCallback.getCurrentPage() > 1)
            return;
        if (adapter.getMyPlaces().isEmpty())
            createNewPlace();
        else
            adapter.setSelectedPlace((Place) getIntent().getParcelableExtra("place"));
    }

    @Override
    public void onPaginateFailure(Exception error) {
        //Remove o progress para carregar a possivel nova pagina ao realizar um scroll
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            listView.removeFooterView(footerLoading);
        }

        // The cast expects the paging callback to report only Retrofit errors.
        handleError((RetrofitError) error);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventResult = false;

        switch (item.getItemId()) {
            case R.id.done:
                done();
                eventResult = true;
                break;
            default:
                eventResult = super.onOptionsItemSelected(item);
        }


        return eventResult;
    }

    PaginateCallback<ListPagination<Place>> paginateCallback = new PaginateCallback<ListPagination<Place>>(
            this) {
        // Page 1 shows the full loading view from retryAction instead, so only later pages get the
        // footer.
        @Override
        protected void performRequest(int page) {
            //Exibe um footer no listview mostrando que esta carregando uma proxima pagina
            if (page > 1)
                listView.addFooterView(footerLoading);

            getPlaces(page);
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page is requested when scrolling stops with the last row visible, e.g. with 20
        // rows, last visible position 19 meets 20 - 1.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && listView.getLastVisiblePosition() >= listView.getCount() - 1) {
            if (paginateCallback != null)
                paginateCallback.paginate();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @OnClick(R.id.done)
    public void done() {
        // Without a selection nothing is returned, and a long toast shows the place_picker_title
        // string.
        if (adapter.getSelectedPlace() != null) {
            if (isEditing()) {
                setResult(RESULT_OK,
                        new Intent().putExtra("place", adapter.getSelectedPlace()));
                finish();
            } else {
                // Otherwise the place goes on to OfferActivity; when that returns RESULT_OK,
                // onActivityResult finishes this picker with RESULT_OK too.
                startActivityForResult(
                        new Intent(this, OfferActivity.class).putExtra("place",
                                adapter.getSelectedPlace()), PlaceDetailsActivity.REQUEST_CHANGE_PLACE);
            }
        } else {
            toastLongMsg(getString(R.string.place_picker_title));
        }
    }
}
