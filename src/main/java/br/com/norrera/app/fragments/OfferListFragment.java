/*
 * Lists search results for the parent PlacesOffersFragment in an expandable list, one page at a
 * time. paginateCallback drives the paging: its performRequest shows a spinner, then calls this
 * fragment's performRequest, which picks the request from the parent's listType, term, categories
 * and groupId. Pages come back through onPaginateSucess or onPaginateFailure, which fill the
 * adapter or show errors. Loading starts from onStart, retryAction, swipe refresh, scrolling to
 * the end, and location-change events. Child clicks hand groups and places back to the parent.
 */
package br.com.norrera.app.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.adapters.SearchListAdapter;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.helpers.EventsHelper;
import br.com.norrera.app.helpers.PaginateCallback;
import br.com.norrera.app.models.Group;
import br.com.norrera.app.models.Pickup;
import br.com.norrera.app.models.Place;
import br.com.norrera.app.models.SearchListResult;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class OfferListFragment extends FragmentApi implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, ExpandableListView.OnChildClickListener, PaginateCallback.PaginateListener<SearchListResult>{

	@InjectView(R.id.emptyView)TextView emptyView;
	@InjectView(R.id.emptyContainer)View emptyContainer;
	@InjectView(R.id.listView)ExpandableListView listView;
	@InjectView(R.id.swipe_container)SwipeRefreshLayout swipeLayout;
    @InjectView(R.id.map_button) View mapButton;

	View footerLoading;
	
	SearchListAdapter adapter;
	
    PaginateCallback<SearchListResult> paginateCallback=new PaginateCallback<SearchListResult>(this){
		protected void performRequest(int page) {
			// The first page uses the full loading view, unless a swipe refresh already shows its
			// own spinner. Later pages add a loading footer to the list, which the result handlers
			// remove again.
			if(page==1){
				if(swipeLayout==null||!swipeLayout.isRefreshing())
					show(loadingView);
			}
			else 
				listView.addFooterView(footerLoading);
			OfferListFragment.this.performRequest(page);
		}
	};
	
	/**
	 * The cast assumes this fragment is nested inside a PlacesOffersFragment. Any other parent
	 * throws ClassCastException.
	 */
	public PlacesOffersFragment getParent(){
		return (PlacesOffersFragment)getParentFragment();
	}
	
	public void performRequest(int page){
		
		// The pickups type loads pickup places on a thread. The by-group type without a groupId
		// resets the paginator and sends no request. All others call listOffers, sending null
		// coordinates when no location is known.
		if(getParent().listType==PlacesOffersFragment.SEARCH_LIST_TYPE_MY_PICKUPS)
			new Pickup.PickupsPlacesThread(getParent().term, getParent().categories, page, paginateCallback).start();
		else if(getParent().listType==PlacesOffersFragment.SEARCH_LIST_TYPE_BY_GROUP&&
				getParent().groupId==null)
			paginateCallback.reset();
		else{
			// Without a known location, both latitude and longitude are sent as null.
			LatLng loc=DBuyApplication.getUserLocation();
			ApiClient.getDBuyServices().listOffers(loc==null?null:loc.latitude, loc==null?null:loc.longitude,
					getParent().listType, getParent().term, getParent().categories,getParent().groupId, page,paginateCallback);
		}
	}
	
	@Override
	public void retryAction(View button) {
		// Shows the loading view, then asks paginateCallback to start over. Any request it makes
		// comes back through performRequest.
		show(loadingView);
		paginateCallback.init();
	}
	
	public void refresh() {
		// Does nothing before setupListView has created the adapter. Otherwise it drops the old
		// rows before reloading, so new results do not mix with stale ones.
		if(adapter!=null) {
			adapter.clear();
			retryAction(null);
		}
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_offer_list,null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			DBuyApplication.sendToAnalytics(getActivity().getTitle().toString());
			View rootView=super.onCreateView(inflater, container, savedInstanceState);
		
			setupListView();
			// The footer is only added for pages after the first.
			footerLoading=inflater.inflate(R.layout.item_offer_loading, null);
			// A positive value is taken as a string resource id for the empty text.
			if(getParent().emptyMsgResource>0)
				emptyView.setText(getParent().emptyMsgResource);
			// A search parent overrides the empty text for the my-locals and my-offers types. For
			// any other type it hides the text.
			if(getParent() instanceof OfferListSearchFragment) {
				if(getParent().listType==PlacesOffersFragment.SEARCH_LIST_TYPE_MY_LOCALS)
					emptyView.setText(R.string.empty_local_search);
				else if(getParent().listType==PlacesOffersFragment.SEARCH_LIST_TYPE_MY_OFFERS)
					emptyView.setText(R.string.empty_offer_search);
				
				else emptyView.setVisibility(View.GONE);
			}
			// The my-offers and my-locals types have no map button.
			if(getParent().listType==PlacesOffersFragment.SEARCH_LIST_TYPE_MY_OFFERS||
					getParent().listType==PlacesOffersFragment.SEARCH_LIST_TYPE_MY_LOCALS)
				mapButton.setVisibility(View.GONE);
			if(swipeLayout!=null){
				swipeLayout.setOnRefreshListener(this);
				swipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
						android.R.color.holo_orange_dark,
						android.R.color.holo_orange_light,
						android.R.color.white);
			}

		return rootView;
	}


    @OnClick(R.id.map_button)
    public void mapClicked(){
        getParent().onMapButtonClicked();
    }

	public void setupListView(){
		listView.setOnScrollListener(this);
		listView.setOnChildClickListener(this);
		// On first creation the adapter is built with the parent as both context and listener.
		// When the view is rebuilt and the adapter is kept, the stored rows are shown at once and
		// the empty container is restored from them, because no request is sent.
		if(adapter==null){
       		adapter=new SearchListAdapter(getParent());
       		adapter.setListener(getParent());
       	}else { 
       		show(contentView);
       		emptyContainer.setVisibility(adapter.isEmpty()?View.VISIBLE:View.GONE);
    	}
		
		listView.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loads automatically only when nothing has been loaded yet (page 0) and a location is
		// known. Without a location, the first load waits for a location event that calls refresh.
		if(paginateCallback.getCurrentPage()==0&&DBuyApplication.getUserLocation()!=null)
		retryAction(null);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Asks for the next page once scrolling stops with the last item visible. For example,
		// with getCount 20, a last visible position of 19 triggers paginate.
		if (scrollState == SCROLL_STATE_IDLE) 
			if (listView.getLastVisiblePosition() >= listView.getCount() - 1) 
				if(paginateCallback!=null)
					paginateCallback.paginate();
	}
	
	@Override
	public void onRefresh() {
		paginateCallback.init();
	}

	@Override
	public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition,
			int childPosition, long l) {
		Object item=adapter.getChild(groupPosition, childPosition);
		if(item instanceof Group)
			getParent().onGroupSelected((Group) item);
		else if(item instanceof Place)
			getParent().onPlaceSelected((Place) item); 
		
		// Returns true, so the click counts as handled whatever type the child is.
		return true;
	}

	@Override
	public void onPaginateSucess(SearchListResult result) {
		Log.e("LISTPAGINATION","Finalizaou página");
		if(swipeLayout!=null){
			// During a swipe refresh the old rows are cleared before the new page is added, so the
			// refresh replaces the list instead of appending to it.
			if(swipeLayout.isRefreshing())
				adapter.clear();
			swipeLayout.setRefreshing(false);
		}

		adapter.addAll(result);
		adapter.notifyDataSetChanged();

		emptyContainer.setVisibility(!adapter.isEmpty()?View.GONE:View.VISIBLE);

		// ListView wraps its adapter in a HeaderViewListAdapter once a footer is added, so the
		// footer is only removed when one may be present.
		if(listView.getAdapter() instanceof HeaderViewListAdapter)
			listView.removeFooterView(footerLoading);
		show(contentView);
		
	}	

	@Override
	public void onPaginateFailure(Exception e) {
		Log.e("LISTPAGINATION","Finalizaou página");
		// When the first page fails, the full error view replaces the list. Failures on later
		// pages keep the loaded rows and only show a toast.
		if(paginateCallback.getCurrentPage()==0){
			errorMessage.setText(PaginateCallback.getErrorMessage(e));
			show(errorView);
		}else 
			toastMsg(getString(R.string.fragment_base_offers_list_error_paginate));
		
		if(listView.getAdapter() instanceof HeaderViewListAdapter)
			listView.removeFooterView(footerLoading);
		if(swipeLayout!=null)
			swipeLayout.setRefreshing(false);
	}

	@OnClick(R.id.suggestion_button)
	public void sendSuggestion(View view) {
		// The dialog is dismissed in both callbacks. On success the hosting activity is also
		// finished, if it still exists.
		final ProgressDialog progress=ProgressDialog.show(getActivity(), null, getText(R.string.sending));
		LatLng loc=DBuyApplication.getUserLocation();
		ApiClient.getDBuyServices().createWish(getParent().term,
				loc==null?null:loc.latitude, 
				loc==null?null:loc.longitude,
				 new ApiCallback<Response>(){
                     @Override public void success(Response data,
							Response response) {
						super.success(data, response);
						toastMsg("Sugestão enviada com sucesso");
						progress.dismiss();
                         if(getActivity()!=null)
                         getActivity().finish();
					}
					
					@Override
					public void failure(RetrofitError error) {
						toastMsg("Sua sugestão não pôde ser enviada");
						progress.dismiss();
					}
				});
	}
	
	/**
	 * Listens for location changes on the events bus and reloads the list when one arrives. It is
	 * registered in onCreate and unregistered in onDestroy, so it receives events for the
	 * fragment's whole lifetime, not just while the view exists.
	 */
	Object events=new Object(){
		@Subscribe 
		public void onLocationChanged(EventsHelper.LocationChangeEvent event){
			refresh();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventsHelper.register(events);
	}

	@Override
	public void onDestroy() {
		EventsHelper.unregister(events);
		super.onDestroy();
	}
}
