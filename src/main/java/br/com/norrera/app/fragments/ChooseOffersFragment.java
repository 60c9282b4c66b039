/*
 * Shows a paged, searchable list of one group's offers, lets the user toggle each offer's
 * selection, and sends the selection to the server. paginateCallback drives paging: its
 * performRequest shows the loading view or a footer, then calls the fragment's performRequest, and
 * the results come back through onPaginateSucess or onPaginateFailure. init is called from
 * onActivityCreated, pull-to-refresh, retry and search, and paginate is called when the list comes
 * to rest at its end. The group read from the intent is shared by page requests and
 * updateSelectedOffers, whose answer goes to groupCallback, so it must be set before any request.
 */
package br.com.norrera.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.BaseActivity;
import br.com.norrera.app.adapters.ChooseOffersAdapter;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.helpers.PaginateCallback;
import br.com.norrera.app.models.Group;
import br.com.norrera.app.models.ListPagination;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.views.SearchView;

import butterknife.InjectView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChooseOffersFragment extends FragmentApi
    implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PaginateCallback.PaginateListener<ListPagination<Offer>>, SearchView.OnQueryTextListener, DialogInterface.OnClickListener {

    @InjectView(R.id.emptyView)
    TextView emptyView;
    @InjectView(R.id.listView)
    ListView listView;
    @InjectView(R.id.swipe_container)
    public SwipeRefreshLayout swipeLayout;
    /**
     * Held on the fragment rather than the view, so offers already loaded survive a rebuilt view
     * and setupListView reuses them.
     */
    ChooseOffersAdapter adapter;
    /**
     * Null until the first submitted search, and sent with every page request, so paging continues
     * within the current search.
     */
    private String query;
    /**
     * Inflated again in each onCreateView so that it belongs to the current list.
     */
    View footerLoading;
    private Group group;

    PaginateCallback<ListPagination<Offer>> paginateCallback = new PaginateCallback<ListPagination<Offer>>(this){
        @Override
        protected void performRequest(int page) {
            // Page 1 covers the list with the loading view unless the swipe spinner is already
            // showing. For example, pull-to-refresh calls init while isRefreshing is true, so the
            // old rows stay visible under the spinner.
            if(page == 1) {
                if(swipeLayout == null || !swipeLayout.isRefreshing())
                    show(loadingView);
            }else{
                // The footer is taken off again in both onPaginateSucess and onPaginateFailure.
                // It is not selectable, so a tap on it reaches no offer.
                listView.addFooterView(footerLoading, null, false);
            }
            // The qualified call reaches the fragment's request method; an unqualified call here
            // would call this same override again.
            ChooseOffersFragment.this.performRequest(page);
        }
    };

    /**
     * On success the activity closes with RESULT_OK. On failure the content comes back and the
     * dialog's retry button resends the same selection through onClick. An answer that comes
     * after the screen closed is dropped.
     */
    Callback<Group> groupCallback = new Callback<Group>() {
        @Override
        public void success(Group group, Response response) {
            if (getActivity() == null)
                return;
            Toast.makeText(getActivity(), R.string.activity_Offer_choose_success, Toast.LENGTH_SHORT).show();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

        @Override
        public void failure(RetrofitError error) {
            if (getActivity() == null)
                return;
            // The content is shown again before the dialog so the loading view does not stay up
            // behind it.
            show(contentView);
            errorDialog(error);
        }
    };

    @Override
    public void retryAction(View v){
        show(loadingView);
        paginateCallback.init();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_offers, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DBuyApplication.sendToAnalytics(getActivity().getTitle().toString());

        // The superclass inflates the shell and binds the fields, so setupListView has to run
        // after it to find listView.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setupListView();

        footerLoading = inflater.inflate(R.layout.item_offer_loading, null);
        if(swipeLayout != null) {
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorSchemeResources(
                    android.R.color.holo_red_light,
                    android.R.color.holo_orange_dark,
                    android.R.color.holo_orange_light,
                    android.R.color.white
            );
        }

        return view;
    }

    public void setupListView(){
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        // On the first view the adapter is created empty. On a rebuilt view the existing adapter
        // already holds offers, so the content shows at once and the swipe container is hidden if
        // nothing was loaded.
        if (adapter == null) {
            adapter = new ChooseOffersAdapter();
        }else{
            show(contentView);
            swipeLayout.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
        }

        listView.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Fires only once scrolling stops with the last row in view. For example, with 20 rows
        // getCount is 20, so a last visible position of 19 asks for the next page.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
            listView.getLastVisiblePosition() >= listView.getCount() - 1 &&
            paginateCallback != null) {
            paginateCallback.paginate();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onRefresh() {
        // Restarts paging. The old rows stay until the new first page succeeds, when isRefreshing
        // makes onPaginateSucess clear them.
        paginateCallback.init();
    }

    @Override
    public void onPaginateSucess(ListPagination<Offer> response) {

        if(swipeLayout != null) {
            // The list is cleared only for a refresh, so the first page replaces the old rows
            // while scrolled pages are appended. A search clears the list itself.
            if(swipeLayout.isRefreshing())
                adapter.clear();

            swipeLayout.setRefreshing(false);
        }

        adapter.addAll(response);

        adapter.notifyDataSetChanged();
        swipeLayout.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);

        // addFooterView wraps the list's adapter in a HeaderViewListAdapter, so the footer is
        // removed only once the adapter has been wrapped.
        if(listView.getAdapter() instanceof HeaderViewListAdapter) {
            listView.removeFooterView(footerLoading);
        }

        show(contentView);
    }

    @Override
    public void onPaginateFailure(Exception error) {
        // A current page of 0 means nothing has loaded yet, so the full error view with its retry
        // button is shown. Otherwise a toast is shown and the offers already loaded stay.
        if(paginateCallback.getCurrentPage() == 0) {
            errorMessage.setText(PaginateCallback.getErrorMessage(error));
            show(errorView);
        }else {
            toastMsg(getString(R.string.fragment_base_offers_list_error_paginate));
        }

        if(listView.getAdapter() instanceof HeaderViewListAdapter) {
            listView.removeFooterView(footerLoading);
        }

        if(swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        // The group has to be read here, before init, because every page request uses
        // group.remoteId.
        group = (Group)getActivity().getIntent().getSerializableExtra("KEY_GROUP");

        // A recreated view keeps the pages already loaded; only a fragment with none loads page 1.
        if(paginateCallback.getCurrentPage() == 0)
            paginateCallback.init();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_offers_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);

        // The cast requires the host activity to be a BaseActivity.
        SearchView.setup(searchItem, ((BaseActivity) getActivity()).getSupportActionBar(), this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Consumed with no action; the SearchView set up in onCreateOptionsMenu handles the
            // item itself.
            case R.id.menu_search:
                break;
            case R.id.done:
                updateSelectedOffers();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void updateSelectedOffers(){
        show(loadingView);

        // The selected and unselected arrays are built from the current toggles before they are
        // read below.
        adapter.buildSelectedOffersArrays();

        // The shared group object is changed in place and then sent as the request body.
        group.selectedIds = adapter.getSelectedOffers();
        group.unselectedIds = adapter.getUnselectedOffers();

        ApiClient.getDBuyServices().setOffersGroup(group.remoteId, group, groupCallback);
    }

    public void performRequest(int page) {
        ApiClient.getDBuyServices().getOffersGroup(query, page, group.remoteId, paginateCallback);
    }

    private void search(String query){
        this.query = query;
        // The list is emptied before init so that rows from the old query do not precede the new
        // results.
        adapter.clear();
        paginateCallback.init();
    }

    @Override
    public boolean onQueryTextSubmit(final String s) {
        search(s);
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String newValue) {
        // Returns false so typing does nothing here; a search starts only on submit.
        return false;
    }

    @Override
    public boolean onClickItemAutoComplete(int position) {
        return false;
    }

    public void errorDialog(RetrofitError error){

        String message = BaseActivity.getErrorMessage(getActivity(), error);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.error_title);
        alert.setMessage(message);
        alert.setPositiveButton(R.string.try_again, this);
        alert.show();
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog's only button is retry, so any click rebuilds the arrays from the current
        // toggles and sends them again.
        updateSelectedOffers();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only a footer is ever added, and it is not selectable, so position indexes the adapter
        // directly.
        Offer offer = adapter.getItem(position);
        if(offer.selected)
            offer.selected = false;
        else
            offer.selected = true;

        adapter.notifyDataSetChanged();
    }
}
