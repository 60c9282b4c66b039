/*
 * Place-owner variant of PlacesOffersFragment: it uses the my-locals list type, opens details
 * screens when the parent reports a place or offer selection, adds a menu entry that starts
 * PlaceActivity to create a place, and calls refresh on offer or place change events received
 * while registered on the event bus.
 */
package br.com.norrera.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.OfferDetailsAdvertiserActivity;
import br.com.norrera.app.activities.PlaceActivity;
import br.com.norrera.app.activities.PlaceDetailsActivity;
import br.com.norrera.app.helpers.EventsHelper;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.Place;

import com.squareup.otto.Subscribe;

public class PlaceListFragment extends PlacesOffersFragment {
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
        // The my-locals type takes the regular bounded listOffersMap request in OffersMapFragment.
        listType = SEARCH_LIST_TYPE_MY_LOCALS;
        EventsHelper.register(this);
	}
		
	@Override
	public void onDestroy() {		
		EventsHelper.unregister(this);		
		super.onDestroy();
	}

	@Override
	public void onPlaceSelected(Place place) {		
		Intent i = new Intent(getActivity(), PlaceDetailsActivity.class);
		// Details screen gets both id and name of the place.
		i.putExtra("place_id", place.remoteId);
		i.putExtra("place_name", place.name);		
		// Place and offer details both start with request code 1004.
		startActivityForResult(i, 1004);
	}

	@Override
	public void onOfferSelected(Offer offer) {		
		Intent i = new Intent(getActivity(), OfferDetailsAdvertiserActivity.class);
		i.putExtra("offer_id", offer.remoteId);
		startActivityForResult(i, 1004);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_new, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.new_object:
			// Creating a place uses request code 1002, distinct from the 1004 used for details.
			startActivityForResult(new Intent(getActivity(), PlaceActivity.class),
					1002);
			return true;
		default:
			// Any other menu item is left to the parent's handling.
			return super.onOptionsItemSelected(item);
		}		
	}
			
	@Subscribe
    public void onOfferChanged(EventsHelper.OfferChangedEvent event) {
        refresh();
    }
	
    @Subscribe
    public void onPlaceChanged(EventsHelper.PlaceChangedEvent event) {
        refresh();
    }
}
