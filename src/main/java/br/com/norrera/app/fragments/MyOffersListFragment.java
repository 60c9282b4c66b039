/*
 * Reuses PlacesOffersFragment's list for the user's own offers and places. onCreate sets the list
 * type and empty message, taps open place or offer details, and the new item opens
 * PlacePickerActivity. Any offer or place change event refreshes the list.
 */
package br.com.norrera.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.OfferDetailsAdvertiserActivity;
import br.com.norrera.app.activities.PlaceDetailsActivity;
import br.com.norrera.app.activities.PlacePickerActivity;
import br.com.norrera.app.helpers.EventsHelper;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.Place;

import com.squareup.otto.Subscribe;

public class MyOffersListFragment extends PlacesOffersFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, so it is in place before the view is created.
		listType = SEARCH_LIST_TYPE_MY_OFFERS;
		emptyMsgResource = R.string.fragment_my_offer_list_offers_no_created;
		// Registration here is paired with unregistering in onDestroy, so events reach the
		// fragment for its whole lifetime, not just while it is visible.
		EventsHelper.register(this);
	}

	@Override
	public void onDestroy() {
		EventsHelper.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onPlaceSelected(Place place) {
		// All three screens are started with request code 1004.
		startActivityForResult(new Intent(getActivity(), PlaceDetailsActivity.class)
				.putExtra("place_id", place.remoteId)
				.putExtra("place_name", place.name),
				1004);
	}

	@Override
	public void onOfferSelected(Offer offer) {
		Intent intent = new Intent(getActivity(), OfferDetailsAdvertiserActivity.class);
		intent.putExtra("offer_id", offer.remoteId);
		startActivityForResult(intent, 1004);
	}

	@Subscribe
	public void onOfferChanged(EventsHelper.OfferChangedEvent event) {
		// Any offer or place change reloads the whole list.
		refresh();
	}
	
	@Subscribe
	public void onPlaceChanged(EventsHelper.PlaceChangedEvent event){
		refresh();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_new, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;

		switch (item.getItemId()) {
		case R.id.new_object:
			result = true;

			Intent intent = new Intent(getActivity(), PlacePickerActivity.class);
			startActivityForResult(intent, 1004);

			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
}
