/*
 * Hosts an offer list and, for most list types, a map as child fragments, and switches between
 * them. listType, set before the view is created, decides whether the map exists and what extras
 * go to the detail and search screens. Selection callbacks from the list's adapter open place,
 * offer or group screens. The map and list buttons slide the list out or in, toggle the map's
 * miniature mode and redraw the options menu, whose contents depend on mapMode.
 */
package br.com.norrera.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.GroupOffersActivity;
import br.com.norrera.app.activities.OfferDetailsActivity;
import br.com.norrera.app.activities.OffersSearchActivity;
import br.com.norrera.app.activities.PlaceDetailsActivity;
import br.com.norrera.app.adapters.SearchListAdapter;
import br.com.norrera.app.models.Group;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.Place;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.List;

public class PlacesOffersFragment extends Fragment implements SearchListAdapter.SearchListListener {

    public static final int SEARCH_LIST_TYPE_ALL = 0;
    public static final int SEARCH_LIST_TYPE_MY_PICKUPS = 1;
    public static final int SEARCH_LIST_TYPE_MY_FAVORITES = 2;
    public static final int SEARCH_LIST_TYPE_MY_OFFERS = 3;
    public static final int SEARCH_LIST_TYPE_MY_LOCALS = 4;
    public static final int SEARCH_LIST_TYPE_BY_GROUP = 5;


    /**
     * One of the SEARCH_LIST_TYPE_ constants; read in onCreateView and forwarded as the list_type
     * extra to the search screen.
     */
    public int listType;
    public String term;
    public List<Integer> categories;
    public int emptyMsgResource;
    public Long groupId;
    @InjectView(R.id.list)
    View list;
    @InjectView(R.id.map)
    View map;
    @InjectView(R.id.bt_search)
    ImageView btSearch;
    /**
     * True while the map fills the screen; onCreateOptionsMenu reads it, so every change is
     * followed by invalidateOptionsMenu.
     */
    boolean mapMode = false;
    OfferListFragment listFragment;
    OffersMapFragment mapFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_locals_offers, container, false);
        ButterKnife.inject(this, view);

        // The child manager restores its fragments on recreation, so the existing one is looked up
        // by tag first; adding unconditionally would stack a second copy each time.
        listFragment = (OfferListFragment) getChildFragmentManager().findFragmentByTag("list");
        if (listFragment == null) {
            listFragment = new OfferListFragment();
            getChildFragmentManager().beginTransaction().add(R.id.list, listFragment, "list").commit();
        }

        // Personal offers and locals lists get no map, leaving mapFragment null; refresh checks
        // for that.
        if ((listType != SEARCH_LIST_TYPE_MY_OFFERS) && (listType != SEARCH_LIST_TYPE_MY_LOCALS)) {
            mapFragment = (OffersMapFragment) getChildFragmentManager().findFragmentByTag("map");
            if (mapFragment == null) {
                mapFragment = new OffersMapFragment();
                getChildFragmentManager().beginTransaction().add(R.id.map, mapFragment, "map").commit();
            }
        }

        return view;
    }

    public void refresh() {
        listFragment.refresh();
        if (mapFragment != null) {
            mapFragment.refresh();
        }
    }

    private void hideList() {
        // Slides the list from its place down by its own height, e.g. 0 to 800 px for an 800 px
        // tall list, over one second.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, list.getHeight());
        animate.setDuration(1000);
        list.startAnimation(animate);
        list.setVisibility(View.GONE);
    }

    private void showList() {
        // Starts one full fragment height below and slides up into place.
        TranslateAnimation animate = new TranslateAnimation(0, 0, getView().getHeight(), 0);
        animate.setDuration(1000);
        list.startAnimation(animate);
        list.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMapButtonClicked() {
        hideList();

        mapFragment.setMiniatureMode(false);
        btSearch.setVisibility(View.GONE);

        mapMode = true;
        getActivity().invalidateOptionsMenu();
    }

    public void onListButtonClicked() {
        showList();

        mapFragment.setMiniatureMode(true);
        // Instances of OfferListSearchFragment keep the search button hidden when returning to the
        // list.
        if (!(this instanceof OfferListSearchFragment)) {
            btSearch.setVisibility(View.VISIBLE);
        }

        mapMode = false;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only map mode adds its own items; in list mode nothing is inflated here.
        if (mapMode) {
            inflater.inflate(R.menu.menu_offers_map, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handled items return true; others take the superclass result.
        boolean result = true;

        switch (menuItem.getItemId()) {
            case R.id.menu_search: {
                Intent intent = new Intent(getActivity(), OffersSearchActivity.class);
                intent.putExtra("list_type", listType);
                startActivity(intent);
                break;
            }
            case R.id.menu_list: {
                onListButtonClicked();
                break;
            }
            default: {
                result = super.onOptionsItemSelected(menuItem);
                break;
            }
        }

        return result;
    }

    @Override
    public void onPlaceSelected(Place place) {
        Intent it = new Intent(getActivity(), PlaceDetailsActivity.class);
        it.putExtra("favorite_id", place.remoteId);
        it.putExtra("place_name", place.name);
        // For pickups the full Place is passed along and flagged as local, besides its id and
        // name.
        if (listType == SEARCH_LIST_TYPE_MY_PICKUPS) {
            it.putExtra("place", place);
            it.putExtra("is_local", true);
        }

        startActivity(it);
    }

    @Override
    public void onOfferSelected(Offer offer) {
        Intent it = new Intent(getActivity(), OfferDetailsActivity.class);
        it.putExtra("offer", offer);
        // is_local is true only for the pickups list type.
        it.putExtra("is_local", listType == SEARCH_LIST_TYPE_MY_PICKUPS);
        startActivity(it);
    }

    @Override
    public void onGroupSelected(Group group) {
        GroupOffersActivity.start(getActivity(), group);
    }

    /**
     * Same action as the menu_search item: opens the search screen for the current list type.
     */
    @OnClick(R.id.bt_search)
    public void onSearchBtClick() {
        Intent intent = new Intent(getActivity(), OffersSearchActivity.class);
        intent.putExtra("list_type", listType);
        startActivity(intent);
    }

}
