/*
 * Shows one offer's place details through PlaceHelper, plus a button that opens the offer's
 * groups. The offer comes from one of three places: the offer field if it is already set, the
 * "offer" argument when "is_local" is true, or a getMyOffer/getOffer request keyed by its
 * remoteId. Every path ends in success, which passes to failure when the offer or its place is
 * null. failure chooses a connection message or a generic message and shows errorView, and
 * retryAction reloads. The "is_from_offer_details_advertiser" argument switches the request, the
 * button label and the button's action.
 */
package br.com.norrera.app.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.BaseActivity;
import br.com.norrera.app.activities.GroupsActivity;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.helpers.PlaceHelper;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.User;

import butterknife.InjectView;
import butterknife.OnClick;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OfferDescriptionFragment extends FragmentApi implements Callback<Offer> {

     @InjectView(R.id.btn_groups_list) public Button showGroupsButton;
    @InjectView(R.id.txt_groups_help) TextView groupHelp;
    public Offer offer;
    
    private PlaceHelper placeHelper;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offer_description,null);
        // success calls placeHelper.setOffer, so placeHelper must be built from this view before
        // any offer arrives.
        placeHelper = new PlaceHelper(view);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	View rootView=super.onCreateView(inflater,container,savedInstanceState);
    	
    	// An offer that is already held is rendered again without a new request.
    	if(offer!=null){
    		success(offer,null);
    	}else
    		loadData();

        return rootView;
    	
    }
    
    public void loadData(){
    	show(loadingView);
    	// The arguments must hold an Offer under "offer". If getArguments() returns null, the
    	// getBoolean calls below throw.
    	Offer ofr=(Offer)getArguments().get("offer");
    	
    	// A local offer skips the network and goes to success with a null Response. Remote offers
    	// are fetched again by remoteId.
    	if(getArguments().getBoolean("is_local"))
    		success(ofr,null);
    	else if(getArguments().getBoolean("is_from_offer_details_advertiser"))
    		ApiClient.getDBuyServices().getMyOffer(ofr.remoteId,new ApiCallback<Offer>(this));
    	else
    		ApiClient.getDBuyServices().getOffer(ofr.remoteId,new ApiCallback<Offer>(this));
    }

    @Override
    public void success(Offer data, Response response){
    	// A null offer, or one without a place, is treated as a failure with a null error, so the
    	// generic message is shown.
    	if(data!=null&&data.place!=null){
    		offer=data;
    		placeHelper.setOffer(data);
    		// An offer whose remoteId is 0 gets no groups button.
    		if(data.remoteId==0)
    			showGroupsButton.setVisibility(View.GONE);
    		// In advertiser mode the button is relabelled for managing groups, and the help text,
    		// which is otherwise hidden, becomes visible.
    		if(getArguments().getBoolean("is_from_offer_details_advertiser")){
    			showGroupsButton.setText(R.string.manager_groups);
    			groupHelp.setVisibility(View.VISIBLE);
    		}
    		
    		show(contentView);
    	}else
    		failure(null);
    }

    @Override
    public void failure(RetrofitError error) {
    	
    	if(DBuyApplication.DEBUG&&error!=null)
    		Log.e("Get Offers","Failure",error);
    	
    	// Only a non-null network error gets the connection text. A null error, as passed by
    	// success, falls to the generic text.
    	errorMessage.setText(error!=null&&error.isNetworkError()?
    			"Verifique sua conexão com a internet e tente novamente"
    			:"Erro inesperado, tente novamente mais tarde");
		show(errorView);
    }
    
    @Override
    public void retryAction(View button) {
    	loadData();
    }

    @OnClick(R.id.btn_groups_list)
   	public void showGroups(){   		
   		// Advertisers choose groups for the offer. Other users must be logged in, otherwise they
   		// are sent to log in before the offer's groups open.
   		if(getArguments().getBoolean("is_from_offer_details_advertiser"))
   			GroupsActivity.startChooseGroups(getActivity(), offer);
   		else if(User.getCurrentUser()==null) 
   			BaseActivity.requestLogin(getActivity());
   		else GroupsActivity.startOfferGroups(getActivity(), offer);
   	}
    
    @OnClick(R.id.txt_groups_help)
    public void showGroupsHelp(){
    	AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
    	String message=getString(R.string.activity_offer_groups_help_message);
    	
    	
    	builder.setTitle(R.string.activity_offer_groups_help_title);
    	// The help string resource is rendered as HTML. The OK button has no listener, so it only
    	// closes the dialog.
    	builder.setMessage(Html.fromHtml(message));
    	builder.setPositiveButton(R.string.ok, null);
    	builder.show();
    }
}
