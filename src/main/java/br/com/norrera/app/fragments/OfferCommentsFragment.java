/*
 * Shows an offer's comments with a count header, a manual load-more button and a button to write a
 * comment. getOffer reads the offer from the fragment arguments once. PaginateCallback fetches
 * pages, and onPaginateSucess appends them before updateVisibityViews chooses between the empty
 * view and the list. Bus events for the same offer update the count and put new comments at the
 * top.
 */
package br.com.norrera.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.BaseActivity;
import br.com.norrera.app.activities.CommentActivity;
import br.com.norrera.app.adapters.CommentsAdapter;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.helpers.EventsHelper;
import br.com.norrera.app.helpers.PaginateCallback;
import br.com.norrera.app.models.Comment;
import br.com.norrera.app.models.ListPagination;
import br.com.norrera.app.models.Offer;

import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class OfferCommentsFragment extends FragmentApi implements PaginateCallback.PaginateListener<ListPagination<Comment>> {

	CommentsAdapter adapter;

	@InjectView(R.id.comments_number) TextView commentsNumber;
	@InjectView(R.id.listView) ListView listView;
	@InjectView(R.id.emptyView) View emptyView;
	@InjectView(R.id.loadingMoreView) View loadingMoreButton;
	@InjectView(R.id.comment_button) View commentButton;

	Offer offer;
	View footerLoading;
	
	/**
	 * Read lazily and cached. The event handlers below write to offer directly, which works
	 * because they call getOffer first.
	 */
	public Offer getOffer() {
		if(offer == null){
			offer = (Offer) getArguments().get("offer");
		}
		return offer;
	}
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_offer_comments, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		footerLoading = inflater.inflate(R.layout.item_offer_loading, null);
		
		// The adapter outlives the view, so when the view is recreated the loaded comments are
		// reattached without a new request.
		if (adapter == null) {
			adapter = new CommentsAdapter(getOffer().remoteId);
			listView.setAdapter(adapter);

			// An offer without a positive remote id has no comments to fetch, so an empty response
			// is passed straight to onPaginateSucess to show the empty state.
			if (getOffer().remoteId > 0) {
				paginateCallback.init();
			} else {
				ListPagination<Comment> response = new ListPagination<Comment>();
				response.items = new ArrayList<Comment>();
				
				onPaginateSucess(response);
			}

		} else {
			show(contentView);
			listView.setAdapter(adapter);
			emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
		}

		commentsNumber.setText(getOffer().comments + " COMENTÁRIOS");
		
		if(getArguments() != null && getArguments().getBoolean("is_preview")){
			commentButton.setEnabled(false);
		}
		
		return view;
	}

	@Override
	public void retryAction(View view) {
		// Restarts loading from the first page through init.
		paginateCallback.init();
	}

	@OnClick(R.id.comment_button) public void comment() {
		
		// Comments can only be added to an offer with a remote id, and only after authentication.
		// The fragment's arguments are passed on to CommentActivity.
		if(getOffer().remoteId > 0){
			((BaseActivity) getActivity()).executeActionWithAuthenticationRequired(new BaseActivity.PendingAction() {
				
				@Override
				public void execute() {
					startActivityForResult(new Intent(getActivity(), CommentActivity.class)
					.putExtras(getArguments()), CommentActivity.NEW_COMMENT_REQUEST);
				}
			});
		}
	}

	@OnClick(R.id.loadingMoreView) public void loadingMore() {
		paginateCallback.paginate();
	}

	PaginateCallback<ListPagination<Comment>> paginateCallback = new PaginateCallback<ListPagination<Comment>>(this) {

		@Override
		protected void performRequest(int page) {

			// Later pages swap the load-more button for the footer until the page arrives.
			if (page == 1) {
				show(loadingView);
			} else {
				loadingMoreButton.setVisibility(View.GONE);
				listView.addFooterView(footerLoading);
			}

			ApiClient.getDBuyServices().getOfferComments(getOffer().remoteId, page, this);
		}

	};

	public void updateVisibityViews() {
		if (adapter.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			loadingMoreButton.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			
			// The button shows while pages remain: page 2 of 3 shows it, and page 3 of 3 hides it.
			if (paginateCallback.getCurrentPage() < paginateCallback.getTotalPages()) {
				loadingMoreButton.setVisibility(View.VISIBLE);
			} else {
				loadingMoreButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPaginateSucess(ListPagination<Comment> response) {

		adapter.getItems().addAll(response.items);
		adapter.notifyDataSetChanged();
		updateVisibityViews();

		if(listView.getAdapter() instanceof HeaderViewListAdapter){
			listView.removeFooterView(footerLoading);
		}
		
		show(contentView);
	}

	@Override
	public void onPaginateFailure(Exception error) {

		// A current page of 0 means the first page failed, so the whole screen shows the error.
		// Otherwise, the footer is removed and the button comes back for another try.
		if (paginateCallback.getCurrentPage() == 0) {
			errorMessage.setText(PaginateCallback.getErrorMessage(error));
			show(errorView);

		} else {
			
			if(listView.getAdapter() instanceof HeaderViewListAdapter){
				listView.removeFooterView(footerLoading);
			}
			
			loadingMoreButton.setVisibility(View.VISIBLE);
			toastMsg(getString(R.string.fragment_base_offers_list_error_paginate));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventsHelper.register(this);
	}

	@Override
	public void onDestroy() {
		EventsHelper.unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void onChangedCommentsCount(EventsHelper.CommentCountChangedEvent event) {
		// Only events for this offer apply. The count is copied into the cached offer so the
		// header text stays right when the view is recreated.
		if (event.offer.remoteId == getOffer().remoteId) {
			offer.comments = event.offer.comments;
			commentsNumber.setText(event.offer.comments + " COMENTÁRIOS");
		}
	}

	@Subscribe
	public void onCreatedComment(EventsHelper.CommentCreatedEvent event) {
		if (event.offer.remoteId == getOffer().remoteId) {
			offer.comments = event.offer.comments;
			commentsNumber.setText(event.offer.comments + " COMENTÁRIOS");

			// The new comment goes to the top, and updateVisibityViews hides the empty view if
			// this is the first comment.
			adapter.getItems().add(0, event.comment);
			adapter.notifyDataSetChanged();

			updateVisibityViews();
		}
	}
}
