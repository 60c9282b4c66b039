/*
 * Shows a paged list of groups in one of three modes, each read from the host activity's intent:
 * choosing groups for an offer, listing an offer's groups, or listing all groups. PaginateCallback
 * drives loading: init and the adapter's paginate calls reach performRequest, which picks the
 * endpoint in getGroups, and each page comes back to onPaginateSucess or onPaginateFailure. In
 * choose mode, taps toggle selection and save() sends the choice. In the other modes, taps open
 * GroupOffersActivity or group details, and onActivityResult applies the results to the adapter.
 */
package br.com.norrera.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.BaseActivity;
import br.com.norrera.app.activities.GroupDetailsActivity;
import br.com.norrera.app.activities.GroupOffersActivity;
import br.com.norrera.app.activities.RegisterGroupActivity;
import br.com.norrera.app.adapters.GroupsAdapter;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.helpers.PaginateCallback;
import br.com.norrera.app.models.Group;
import br.com.norrera.app.models.ListPagination;
import br.com.norrera.app.models.Offer;

import butterknife.InjectView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupsFragment extends FragmentApi implements PaginateCallback.PaginateListener<ListPagination<Group>>, AdapterView.OnItemClickListener {
	
	/**
	 * These request codes let onActivityResult tell a group created in RegisterGroupActivity from
	 * one returned by GroupDetailsActivity.
	 */
	private static final int REQUEST_CODE_NEW_GROUP = 6666;
	
	private static final int REQUEST_CODE_GROUP_DETAILS = 7777;

	private GroupsAdapter groupsAdapter;

	@InjectView(R.id.groups_list)ListView groupsList;
	
	/**
	 * This is the loading row at the bottom of the list. It is inflated in onCreateContentView,
	 * attached in onActivityCreated, and removed once the last page has arrived.
	 */
	private View footerLoading;

	/**
	 * Read from the KEY_OFFER extra, so it is null in the plain groups mode. getGroups needs it in
	 * the other two modes, and save needs it too.
	 */
	private Offer offer;
	
	ProgressDialog progressDialog;
	
	/**
	 * Success has nothing to do because save() finishes the activity right after sending. On
	 * failure, while the activity is still attached, save() is offered as the retry action.
	 */
	ApiCallback<Offer> saveCallback = new ApiCallback<Offer>() {
		
		@Override
		public void success(Offer offer, Response response) {
		}
		
		@Override
		public void failure(RetrofitError error) {
			GroupsFragment.this.progressDialog.dismiss();
			
			if(GroupsFragment.this.getActivity() == null)
				return;
			((BaseActivity) GroupsFragment.this.getActivity()).handleError(error, new BaseActivity.PendingAction() {
				@Override
				public void execute() {
					GroupsFragment.this.save();
				}
			});
		}
	};
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_groups, null);
		
		footerLoading = inflater.inflate(R.layout.item_offer_loading, null);
		
		return view;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// The intent extra is checked here because offer is only read later, in onActivityCreated.
		// Since this footer is added first, it sits above the loading footer.
		if(!isChooseGroupsList() && !getActivity().getIntent().hasExtra("KEY_OFFER")){
			groupsList.addFooterView(inflater.inflate(R.layout.view_group_about, null), null, false);
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		offer = getActivity().getIntent().getParcelableExtra("KEY_OFFER");
		
		if(isChooseGroupsList()){
			
			getActivity().setTitle(R.string.title_choose_groups);
			
			setHasOptionsMenu(true);
			
		}
		
		// Each onLastGroupReached call from the adapter requests the next page through
		// paginateCallback.
		groupsAdapter = new GroupsAdapter(getActivity(), !isChooseGroupsList()) {
			@Override
			public void onLastGroupReached() {
				paginateCallback.paginate();
			}
		};
		
		// The footer goes in before setAdapter, because older Android versions throw if a footer
		// is added after the adapter is set.
		// Not selectable, so a tap on it reaches no group.
		groupsList.addFooterView(footerLoading, null, false);
		groupsList.setAdapter(groupsAdapter);
		groupsList.setOnItemClickListener(this);
		
		show(loadingView);
		
		paginateCallback.init();
	}
	
	private ArrayList<Long> getExtraIdArray(String key){
		return (ArrayList<Long>) getActivity().getIntent().getSerializableExtra(key);
	}
	
	/**
	 * Picks the endpoint by mode. Both offer modes pass offer.remoteId, so offer must be set
	 * there; the plain mode needs only the page.
	 */
	private void getGroups(int page){
		if(isChooseGroupsList()){
			ApiClient.getDBuyServices().getGroupsBasedOnOffer(page, offer.remoteId, paginateCallback);
		}else if(isOfferGroupsList()){
			ApiClient.getDBuyServices().getOfferGroups(page, offer.remoteId, paginateCallback);
		}else{
			ApiClient.getDBuyServices().getGroups(page, paginateCallback);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// The menu resource depends on the mode, and onOptionsItemSelected handles its done and
		// new_object items.
		inflater.inflate(isChooseGroupsList() ? R.menu.menu_groups : R.menu.menu_new, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = true;
		
		switch (item.getItemId()) {
		case R.id.done:
			save();
			break;
		case R.id.new_object:
			startActivityForResult(new Intent(getActivity(), RegisterGroupActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 
										REQUEST_CODE_NEW_GROUP);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	/**
	 * The dialog is indeterminate and not cancelable. The request is sent and the activity
	 * finishes without waiting for the reply, so the dialog is dismissed before it closes.
	 */
	private void save() {
		progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.sending), true, false);
		
		// This runs before the selected and unselected id lists are read below.
		groupsAdapter.buildIdArrays();
		
		HashMap<String,Object> params = offer.createParamsRequest(); 
		// The offer's own fields come from createParamsRequest, and the place id and the two id
		// lists are added on top.
		params.put("local_id", offer.place.remoteId);
		// Copies: drawing a row empties the adapter's lists, while the request is built on another thread.
		params.put("selected_ids", new ArrayList<Long>(groupsAdapter.getSelectedIds()));
		params.put("unselected_ids", new ArrayList<Long>(groupsAdapter.getUnselectedIds()));
		
		ApiClient.getDBuyServices().updateOffer(offer.remoteId, params, saveCallback);
		
		progressDialog.dismiss();
		getActivity().finish();
	}
	
	/**
	 * An empty list is not a failure, so the retry button is hidden.
	 */
	private void showEmptyView(){		
		errorMessage.setText(getString(R.string.fragment_groups_empty));
		retryButton.setVisibility(View.GONE);
		
		show(errorView);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Group group = groupsAdapter.getItem(position);
		
		if(isChooseGroupsList()){// seleciona o grupo
			
			// Only the flag on the model changes; notifyDataSetChanged redraws the rows so the
			// toggle shows.
			group.selected = !group.selected;
			groupsAdapter.notifyDataSetChanged();
			
		}else if(isOfferGroupsList()){
			
			GroupOffersActivity.start(getActivity(), group);
			
		}else{// exibe detalhes do grupo
			
			startGroupDetails(group);
			
		}
	}
	
	private void startGroupDetails(Group group) {
		Intent intent = new Intent(getActivity(), GroupDetailsActivity.class)
							.putExtra("KEY_GROUP_ID", group.remoteId)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivityForResult(intent, REQUEST_CODE_GROUP_DETAILS);
	}
	
	@Override
	public void retryAction(View view) {
		// Shows the loading view and calls paginate, whereas the first load used init.
		super.retryAction(view);
		
		show(loadingView);
		paginateCallback.paginate();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Activity activity = getActivity();
		
		if(resultCode == Activity.RESULT_OK){
			
			if(requestCode == REQUEST_CODE_NEW_GROUP){	
				
				Group group = (Group) data.getSerializableExtra("KEY_GROUP");
				// The new group goes to the top, and contentView is shown in case the empty view
				// was showing.
				groupsAdapter.insert(group, 0);
				
				show(contentView);
				
			}else if(requestCode == REQUEST_CODE_GROUP_DETAILS){
				
				Group group = (Group) data.getSerializableExtra("KEY_GROUP");
				
				// The intent type carries the action taken on the details screen, either DELETE or
				// EDIT.
				if("DELETE".equals(data.getType())){
					
					groupsAdapter.remove(group);
					
					// Deleting the last group shows the empty view instead of a blank list.
					if(groupsAdapter.getCount() == 0){
						
						showEmptyView();
						
					}
					
				}else if("EDIT".equals(data.getType())){
					
					// Removing and then inserting at the same index swaps the old object for the
					// edited one in place, so a group at position 3 stays at 3.
					int position = groupsAdapter.getPosition(group);
					
					groupsAdapter.remove(group);
					groupsAdapter.insert(group, position);
					
				}
			}
			
			groupsAdapter.notifyDataSetChanged();
		}
	}
	
	PaginateCallback<ListPagination<Group>> paginateCallback = new PaginateCallback<ListPagination<Group>>(this) {
		
		@Override
		protected void performRequest(int page) {
			getGroups(page);
		}
	};
	
	@Override
	public void onPaginateSucess(ListPagination<Group> response) {
		// A page that comes after the screen closed is dropped: the mode is read from its intent.
		if(getActivity() == null)
			return;
		
		// Drops the loading footer when no page exists or the page just loaded is the last one.
		// With totalPages 3, it goes after page 3.
		if(response.totalPages == 0 || paginateCallback.getCurrentPage() == response.totalPages){
			groupsList.removeFooterView(footerLoading);
		}
		
		// The empty view appears only for a first page with no items in the two offer modes. The
		// plain list still shows its content, with the about footer.
		if(paginateCallback.getCurrentPage() == 1 && 
				(response == null || response.items.isEmpty()) && (isChooseGroupsList() || isOfferGroupsList())){
			showEmptyView();
		}else{
			groupsAdapter.add(response.items);
			show(contentView);
		}
	}
	
	@Override
	public void onPaginateFailure(Exception error) {
		errorMessage.setText(PaginateCallback.getErrorMessage(error));
		retryButton.setVisibility(View.VISIBLE);
		
		show(errorView);
	}
	
	/**
	 * Indica que este fragment está escolhendo grupos para uma <code>Offer</code>
	 */
	private boolean isChooseGroupsList(){
		return getActivity().getIntent().getBooleanExtra("KEY_IS_CHOOSE_GROUPS_LIST", false);
	}
	
	/**
	 * An offer without the choose flag means this screen lists that offer's groups.
	 */
	private boolean isOfferGroupsList(){
		return this.offer != null && !isChooseGroupsList();
	}
}
