/*
 * Shows the user's favourite places by setting PlacesOffersFragment's list type and empty message
 * in onCreate. It reloads through refresh whenever a place favourite changes, and is registered on
 * EventsHelper from onCreate until onDestroy.
 */
package br.com.norrera.app.fragments;

import android.os.Bundle;

import br.com.norrera.app.R;
import br.com.norrera.app.helpers.EventsHelper;

import com.squareup.otto.Subscribe;

public class FavoritesFragment extends PlacesOffersFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listType = SEARCH_LIST_TYPE_MY_FAVORITES;
        emptyMsgResource = R.string.favorites_empty;

        EventsHelper.register(this);
    }

    @Override
    public void onDestroy() {
        EventsHelper.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onPlaceFavoriteChanged(EventsHelper.PlaceFavoriteChangeEvent event){
        refresh();
    }
}
