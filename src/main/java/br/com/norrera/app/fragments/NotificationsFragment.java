/*
 * Shows notifications as a list that loads page by page when the user scrolls to the bottom. The
 * first page replaces the screen with the loading view, later pages show a footer row, and each
 * result is appended to the adapter. A tap starts the intent that the notification builds, if it
 * gives one.
 */
package br.com.norrera.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import br.com.norrera.app.R;
import br.com.norrera.app.adapters.NotificationAdapter;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.helpers.PaginateCallback;
import br.com.norrera.app.models.ListPagination;
import br.com.norrera.app.models.Notification;

import butterknife.InjectView;

public class NotificationsFragment extends FragmentApi implements PaginateCallback.PaginateListener<ListPagination<Notification>>, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	NotificationAdapter adapter;

	@InjectView(R.id.listView) ListView listView;
	
	View footerLoading;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// listView is used right after this call, so the parent's view creation must have bound
		// it.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// A new adapter is made on each view creation, so the list always restarts empty and loads
		// from the first page.
		adapter = new NotificationAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		footerLoading = inflater.inflate(R.layout.item_offer_loading, null);

		listView.setOnScrollListener(this);
		// Starts the first load; the parent's retryAction gets a null view here.
		retryAction(null);
		
		return view;
	}
	
	@Override
	public void retryAction(View view)
	{
		super.retryAction(view);
		paginateCallback.init();
	}
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notifications, null);
	}

	PaginateCallback<ListPagination<Notification>> paginateCallback = new PaginateCallback<ListPagination<Notification>>(this) {
	
		@Override
		protected void performRequest(int page) {
			
			// Page 1 hides the screen behind the loading view, while later pages only add the
			// footer, so loaded rows stay visible.
			if(page==1)
				show(loadingView);
			else
				listView.addFooterView(footerLoading);			
			
			ApiClient.getDBuyServices().getNotifications(page, this);
		}
	
	};
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
		Notification notification = adapter.getItem(position);
		
		final Intent intent = notification.getAction(getActivity());

		if(intent != null)
		{
			startActivity(intent);
		}
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Asks for more only when scrolling stops with the last row in view. With 20 rows, a last
        // visible position of 19 meets count - 1.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView.getLastVisiblePosition() >= listView.getCount() - 1 && paginateCallback != null) {
        	paginateCallback.paginate();
        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onPaginateSucess(ListPagination<Notification> response) {
		
		show(contentView);
		
		adapter.getItems().addAll(response.items);
		adapter.notifyDataSetChanged();
		

		// An empty result hides the list itself while the content view stays shown.
		listView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
		
		// ListView wraps the adapter in HeaderViewListAdapter once footers are in use, and this
		// check limits removal to that case.
		if(listView.getAdapter() instanceof HeaderViewListAdapter){
			listView.removeFooterView(footerLoading);
		}
		
	}

	@Override
	public void onPaginateFailure(Exception error) {

		// A current page of 0 means nothing has loaded yet, so the whole screen shows the error.
		// Otherwise, loaded rows stay and only a toast appears.
		if (paginateCallback.getCurrentPage() == 0) {
			errorMessage.setText(PaginateCallback.getErrorMessage(error));
			show(errorView);
		} else {
			toastMsg(getString(R.string.fragment_notification_error_paginate));
		}
		
		if(listView.getAdapter() instanceof HeaderViewListAdapter){
			listView.removeFooterView(footerLoading);
		}
	}
		
}
