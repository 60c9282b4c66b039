package br.com.norrera.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.List;

public class OfferListSearchFragment extends PlacesOffersFragment{

	
	/**
	 * listType picks the request in OfferListFragment. The my-offers and my-locals types also
	 * pick the empty-search message and hide the map button.
	 */
	public static OfferListSearchFragment newIntance(int listType, List<Integer> categories, String term){
		OfferListSearchFragment fragment=new OfferListSearchFragment();
		fragment.categories=categories;
		fragment.term=term;
		fragment.listType=listType;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView=super.onCreateView(inflater, container, savedInstanceState);
		
		// This variant always hides the search button.
		btSearch.setVisibility(View.GONE);
		return rootView;
	}
	
	/**
	 * Skips the toast when the fragment has no activity.
	 */
	public void toastMsg(CharSequence msg){
		if(getActivity()!=null)
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
