/*
 * Pickups variant of PlacesOffersFragment: after the parent's onCreate it sets the pickups list
 * type and its empty-list message, and between onCreate and onDestroy it listens on the event bus
 * so each pick change calls refresh.
 */
package br.com.norrera.app.fragments;

import android.os.Bundle;

import br.com.norrera.app.R;
import br.com.norrera.app.helpers.EventsHelper;

import com.squareup.otto.Subscribe;

public class PickupsFragment extends PlacesOffersFragment {    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pickups type makes the map load pickups through PickupsOffersThread instead of the
        // bounds query.
        listType = SEARCH_LIST_TYPE_MY_PICKUPS;
        emptyMsgResource = R.string.fragment_pickups_empty;
        EventsHelper.register(this);
    }

    
    @Override
    public void onDestroy() {
        EventsHelper.unregister(this);        
        super.onDestroy();
    }

    @Subscribe
    public void onPickChanged(EventsHelper.OfferPickChangedEvent event) {
        refresh();
    }
}
