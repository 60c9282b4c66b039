/*
 * Shows offers on a Google map nested inside a PlacesOffersFragment, which supplies the list type,
 * term, categories and group filters. Each camera change cancels the running OffersMapCallback and
 * takes one for the visible bounds, reusing an earlier callback whose bounds contain the view. Its
 * pages are deduplicated by remoteId into the offers map and fed to the ClusterManager, which
 * draws them through OffersMapRenderer. A draggable user marker follows the application's stored
 * location and moves on the location button, geocoded searches and autocomplete picks; Picasso
 * swaps its icon for the user's photo. onCreateView wires views and map listeners, and
 * onActivityCreated then places the marker that setMiniatureMode and the other marker methods use.
 */
package br.com.norrera.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.LocationActivity;
import br.com.norrera.app.adapters.PlacesAutoCompleteAdapter;
import br.com.norrera.app.adapters.PreviewOfferMapAdapter;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.helpers.EventsHelper;
import br.com.norrera.app.helpers.MapHelper;
import br.com.norrera.app.helpers.PaginateCallback;
import br.com.norrera.app.models.ListPagination;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.Pickup;
import br.com.norrera.app.models.User;
import br.com.norrera.app.views.MapClusterRenderer;
import br.com.norrera.app.views.SearchMapView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment with the map of all loaded offers
 *
 */
public class OffersMapFragment extends SupportMapFragment implements PaginateCallback.PaginateListener<ListPagination<Offer>>,
        GoogleMap.OnCameraChangeListener, SearchMapView.OnQueryTextListener, GoogleMap.OnMarkerDragListener,
        ClusterManager.OnClusterItemInfoWindowClickListener<Offer>, ClusterManager.OnClusterClickListener<Offer>,
        ClusterManager.OnClusterItemClickListener<Offer> {

    /**
     * Filled by the generated injector during onCreateView.
     */
    @InjectView(R.id.search) SearchMapView searchView;
    @InjectView(R.id.my_location_button) View myLocationButton;

    PlacesAutoCompleteAdapter autoCompleteAdapter;

    /**
     * Offers already handed to the cluster manager, keyed by remoteId and kept in insertion order;
     * created once in onActivityCreated and emptied by refresh.
     */
    Map<Long, Offer> offers;
    ClusterManager<Offer> clusterManager;
    OffersMapRenderer mapRenderer;
    PreviewOfferMapAdapter previewOfferAdapter;
    Marker userMarker;
    /**
     * Callback paginating the current view; cancelled and replaced on the next camera change.
     */
    OffersMapCallback currentCallback;
    /**
     * Starts true; onStart reapplies it so views and camera match the flag after each restart.
     */
    boolean miniatureMode = true;


    /**
     * Casts the parent fragment, so this fragment must be nested in a PlacesOffersFragment or the
     * call throws ClassCastException.
     */
    public PlacesOffersFragment getParent() {
        return (PlacesOffersFragment) getParentFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        setMiniatureMode(miniatureMode);
    }

    public void setMiniatureMode(boolean miniatureMode) {
        this.miniatureMode = miniatureMode;
        searchView.setVisibility(miniatureMode ? View.GONE : View.VISIBLE);
        myLocationButton.setVisibility(miniatureMode ? View.GONE : View.VISIBLE);
        if (miniatureMode)
            userMarker.hideInfoWindow();
        else
            userMarker.showInfoWindow();

        // In miniature mode the camera target is offset in latitude from the marker by the
        // distance MapHelper computes for this activity and map; in full mode the offset is 0 and
        // the camera centres on the marker.
        final double distance = miniatureMode ? MapHelper.getDistanceToCenterInLat(getActivity(), getMap()) : 0;
        final LatLng location = new LatLng(userMarker.getPosition().latitude + distance, userMarker.getPosition().longitude);
        // Zoom 15 here matches moveUserMarkerToLocation, so both paths show the same scale.
        CameraPosition camPos = new CameraPosition.Builder().target(location).zoom(15).build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(camPos);
        getMap().animateCamera(cameraUpdate);
    }

    /**
     * GoogleMap.clear() also removes the user marker, so the reference is dropped and the marker
     * recreated. The cluster manager and the searched regions are emptied with the map, so the
     * direct onCameraChange call then reloads offers for the current view, each once.
     */
    public void refresh() {
        if (getMap() != null && offers != null) {
            offers.clear();
            clusterManager.clearItems();
            regionsSearched.clear();
            getMap().clear();
            userMarker = null;
            addUserMarker();
            onCameraChange(getMap().getCameraPosition());
        }
    }

    /**
     * Moves marker and camera together and does nothing without a map; onActivityCreated passes
     * false to jump on first placement, setLocation passes true to animate.
     */
    public void moveUserMarkerToLocation(LatLng location, boolean animate) {
        if (getMap() != null) {
            userMarker.setPosition(location);
            CameraPosition camPos = new CameraPosition.Builder().target(location).zoom(15).build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(camPos);
            if (animate)
                getMap().animateCamera(cameraUpdate);
            else
                getMap().moveCamera(cameraUpdate);
        }
    }

    /**
     * Needs the injected searchView, so it runs after injection in onCreateView.
     */
    public void setupSearchView() {
        searchView.setOnQueryTextListener(this);
        searchView.getAutoCompleteTextView().setHint("Busque o endereço");
        autoCompleteAdapter = new PlacesAutoCompleteAdapter(searchView.getContext());
        searchView.setAutoCompleteAdapter(autoCompleteAdapter);
    }

    /**
     * Each helper is created only when missing, so repeated calls reuse the same cluster manager,
     * renderer and adapter.
     */
    public void setupMap() {
        if (getMap() != null) {
            if (clusterManager == null) {
                clusterManager = new ClusterManager<Offer>(getActivity(), getMap());
            }

            if (mapRenderer == null)
                mapRenderer = new OffersMapRenderer(getActivity(), getMap(), clusterManager);

            if (previewOfferAdapter == null)
                previewOfferAdapter = new PreviewOfferMapAdapter(getActivity());

            clusterManager.setRenderer(mapRenderer);

            clusterManager.setOnClusterItemInfoWindowClickListener(this);
            clusterManager.setOnClusterClickListener(this);
            clusterManager.getMarkerCollection().setOnInfoWindowAdapter(previewOfferAdapter);
            clusterManager.setOnClusterItemClickListener(this);

            getMap().getUiSettings().setZoomControlsEnabled(true);
            getMap().getUiSettings().setCompassEnabled(false);

            // Marker clicks and info-window clicks go to the ClusterManager, which dispatches them
            // to the cluster and cluster-item listeners set above.
            getMap().setOnMarkerClickListener(clusterManager);

            getMap().setOnCameraChangeListener(this);
            getMap().setOnMarkerDragListener(this);
            getMap().setOnInfoWindowClickListener(clusterManager);

            // Info windows are built through the cluster manager's MarkerManager, which hands
            // offer markers to previewOfferAdapter set on the marker collection.
            getMap().setInfoWindowAdapter(clusterManager.getMarkerManager());

            // Once the map has loaded, miniature mode is applied again so the camera offset uses
            // the loaded map.
            getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    setMiniatureMode(true);
                }
            });
        }
    }

    @Override
    public boolean onClusterItemClick(Offer offer) {
        // Remembers the tapped offer for the preview adapter; returning false keeps the default
        // marker click, which shows its info window and moves the camera.
        previewOfferAdapter.currentSelected = offer;
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(Offer offer) {
        // Selection is passed to the parent, whose subclass decides where to navigate.
        getParent().onOfferSelected(offer);
    }

    @Override
    public boolean onClusterClick(Cluster<Offer> cluster) {
        mapRenderer.showItemsToCluster(cluster);
        clusterManager.cluster();
        // Returning true consumes the cluster tap, so the default camera move and info window do
        // not happen.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created only when missing, so offers loaded earlier are kept if onActivityCreated runs
        // again.
        if (offers == null)
            offers = new LinkedHashMap<Long, Offer>();

        if (getMap() != null) {
            addUserMarker();
            // Jumps without animation to the marker's starting position, the application's default
            // location.
            moveUserMarkerToLocation(userMarker.getPosition(), false);
        }
    }

    private void addUserMarker() {
        if (userMarker == null) {
            // Placed at the application's default location with the generic icon and made
            // draggable so the user can move it.
            userMarker = getMap().addMarker(new MarkerOptions()
                    .position(DBuyApplication.getDefaultLocation())
                    .icon(MapHelper.createUserMarkerIcon(getActivity(), null)).draggable(true)
                    .title("Clique e segure para se mover no mapa"));
            userMarker.setVisible(true);
            // With a photo the marker stays hidden until Picasso finishes, so the generic icon is
            // not shown first; avatarIconTarget makes it visible on success and on failure.
            if (User.getCurrentUser() != null && !TextUtils.isEmpty(User.getCurrentUser().photo)) {
                userMarker.setVisible(false);
                Picasso.with(getActivity()).load(User.getCurrentUser().photo).into(avatarIconTarget);
            }
        }
    }

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target.
     */
    Target avatarIconTarget = new Target() {

        @Override
        public void onPrepareLoad(Drawable placeholder) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The icon needs the activity as context, so it is only replaced while attached, but
            // the marker is shown either way.
            if (getActivity() != null)
                userMarker.setIcon(MapHelper.createUserMarkerIcon(getActivity(), bitmap));
            userMarker.setVisible(true);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            userMarker.setVisible(true);
        }
    };

    /**
     * Event subscriber registered in onCreate and unregistered in onDestroy.
     */
    Object events = new Object() {

        @Subscribe
        public void onLocationChanged(EventsHelper.LocationChangeEvent event) {
            // The new position is read from the application, not from the event.
            LatLng newLocation = DBuyApplication.getDefaultLocation();

            if (userMarker != null) {
                LatLng currentLocation = userMarker.getPosition();
                // The marker moves when either latitude or longitude differs.
                if (currentLocation.latitude != newLocation.latitude
                        || currentLocation.longitude != newLocation.longitude) {
                    userMarker.setPosition(newLocation);
                }
            }
        }
    };

    private void setLocation(LatLng location) {
        // Stores the location in the application before moving the marker and camera with
        // animation.
        DBuyApplication.setUserLocation(location);
        moveUserMarkerToLocation(location, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = super.onCreateView(inflater, container, savedInstanceState);
        // superView is the map; it is added at index 0 of map_container so it is drawn beneath the
        // container's other children.
        View view = inflater.inflate(R.layout.fragment_offers_map, container, false);
        ButterKnife.inject(this, view);
        FrameLayout mapContainer = (FrameLayout) view.findViewById(R.id.map_container);
        mapContainer.addView(superView, 0);
        setupMap();
        setupSearchView();
        return view;
    }

    @OnClick(R.id.my_location_button)
    public void goToCurrentLocation() {
        // Requires a LocationActivity host; otherwise the cast throws.
        LocationActivity activity = (LocationActivity) getActivity();
        Location currentLocation = null;
        // Without a connected client or a last known location, currentLocation stays null and the
        // error toast is shown.
        if (activity != null && activity.getLocationClient().isConnected())
            currentLocation = activity.getLocationClient().getLastLocation();

        if (currentLocation != null) {
            setLocation(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        } else {
            toastMsg(getString(R.string.error_location));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_offers_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void toastMsg(CharSequence msg) {
        // Async callbacks can arrive after detach, when getActivity() would be null, so toasts are
        // only shown while added.
        if (isAdded())
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (currentCallback != null)
            currentCallback.cancel();
        // For example, after an earlier view SW(10,20) NE(12,22), zooming in to SW(10.5,20.5)
        // NE(11.5,21.5) reuses and revalidates that callback instead of creating a new one.
        currentCallback = getMapCallback(getMap().getProjection().getVisibleRegion().latLngBounds);
        currentCallback.paginate();
        // Forwarded so the cluster manager reclusters for the new camera position.
        clusterManager.onCameraChange(cameraPosition);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        try {
            // Geocoding runs synchronously with at most one result; no result and an IOException
            // both show the same toast.
            Geocoder geocoder = new Geocoder(getActivity());
            List<Address> addresses = geocoder.getFromLocationName(query, 1);
            if (addresses != null && addresses.size() > 0) {
                setLocation(new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude()));
            } else {
                toastMsg("Endereço não encontrado");
            }
        } catch (IOException e) {
            toastMsg("Endereço não encontrado");
        }
        // Returning true marks the submitted query as handled.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onClickItemAutoComplete(int position) {
        searchView.closeKeyboard();
        // The dialog stays up until the place location arrives and is dismissed on both success
        // and failure.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getText(R.string.loading));
        autoCompleteAdapter.getItem(position).getLocation(new retrofit.Callback<PlacesAutoCompleteAdapter.PlaceLocation>() {

            @Override
            public void success(PlacesAutoCompleteAdapter.PlaceLocation placeLocation, Response response) {
                progressDialog.dismiss();
                setLocation(new LatLng(placeLocation.latitude, placeLocation.longitude));
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                toastMsg("Não foi possivel localizar o endereço");
            }
        });
        return true;
    }

    @Override
    public void onPaginateSucess(ListPagination<Offer> response) {
        // Example: with offers 5 and 7 stored, a page holding 7 and 9 adds only 9, sets
        // newItemsAdded, and triggers a single recluster.
        boolean newItemsAdded = false;
        for (Offer offer : response.items) {
            if (!offers.containsKey(offer.remoteId)) {
                offers.put(offer.remoteId, offer);
                if (clusterManager != null)
                    clusterManager.addItem(offer);
                newItemsAdded = true;
            }
        }
        if (newItemsAdded)
            clusterManager.cluster();
        // Continues paginating through currentCallback, which after a camera change may differ
        // from the callback that delivered this page.
        currentCallback.paginate();
    }

    @Override
    public void onPaginateFailure(Exception e) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventsHelper.register(events);
    }

    @Override
    public void onDestroy() {
        EventsHelper.unregister(events);
        super.onDestroy();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // Only the user marker reacts; its info window is hidden while it is dragged.
        if (marker.equals(userMarker))
            userMarker.hideInfoWindow();
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Stores the dropped position in the application; offer markers are ignored.
        if (marker.equals(userMarker))
            DBuyApplication.setUserLocation(marker.getPosition());
    }

    /**
     * One callback for each region not inside an earlier one; the list grows with such regions and
     * is cleared by refresh.
     */
    ArrayList<OffersMapCallback> regionsSearched = new ArrayList<OffersMapCallback>();

    /**
     * Linear scan in insertion order; the first stored region that contains the visible bounds
     * wins, otherwise a new callback is stored and returned.
     */
    public OffersMapCallback getMapCallback(LatLngBounds visibleMapBounds) {
        Iterator<OffersMapCallback> iterator = regionsSearched.iterator();
        OffersMapCallback cb;
        while (iterator.hasNext()) {
            cb = iterator.next();
            if (compareRegions(visibleMapBounds, cb.visibleMapBounds)) {
                cb.revalidate();
                return cb;
            }
        }
        cb = new OffersMapCallback(visibleMapBounds);
        regionsSearched.add(cb);
        return cb;
    }

    protected class OffersMapCallback extends PaginateCallback<ListPagination<Offer>> {

        /**
         * Bounds fixed at creation; reuse happens only when a later view fits inside them.
         */
        LatLngBounds visibleMapBounds;

        public OffersMapCallback(LatLngBounds visibleMapBounds) {
            super(OffersMapFragment.this);
            this.visibleMapBounds = visibleMapBounds;
        }

        public void revalidate() {
            // Clears the canceled flag inherited from PaginateCallback so a reused callback can
            // run again after onCameraChange cancelled it.
            canceled = false;
        }

        /**
         * The pickups type loads pickups by term and categories, ignoring the map bounds. The
         * by-group type requests nothing until a groupId is set. Every other type queries offers
         * inside the visible bounds.
         */
        @Override
        public void performRequest(int page) {
            if (getParent().listType == PlacesOffersFragment.SEARCH_LIST_TYPE_MY_PICKUPS)
                new Pickup.PickupsOffersThread(getParent().term, getParent().categories, page, this).start();
            else if (getParent().listType != PlacesOffersFragment.SEARCH_LIST_TYPE_BY_GROUP || getParent().groupId != null)
                ApiClient.getDBuyServices().listOffersMap(visibleMapBounds.northeast.latitude,
                        visibleMapBounds.northeast.longitude, visibleMapBounds.southwest.latitude,
                        visibleMapBounds.southwest.longitude, getParent().listType, getParent().term,
                        getParent().categories, getParent().groupId, page, this);
        }
    }

    /**
     * True when region lies wholly inside otherRegion; SW(1,1) NE(2,2) inside SW(0,0) NE(3,3) is
     * true, while the reverse order is false.
     */
    public static boolean compareRegions(LatLngBounds region, LatLngBounds otherRegion) {
        return region.southwest.latitude >= otherRegion.southwest.latitude && region.southwest.longitude >= otherRegion.southwest.longitude
                && region.northeast.latitude <= otherRegion.northeast.latitude && region.northeast.longitude <= otherRegion.northeast.longitude;
    }

    public static class OffersMapRenderer extends MapClusterRenderer<Offer> {

        public OffersMapRenderer(Context context, GoogleMap map, ClusterManager<Offer> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(Offer item, MarkerOptions markerOptions) {
            // Each single offer uses its category's marker resource as icon.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(item.category.resourceMarker));
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<Offer> cluster, MarkerOptions markerOptions) {
            // Cluster icons are built with the application context from DBuyApplication rather
            // than the constructor's context.
            markerOptions.icon(MapHelper.createClusterMarkerIcon(DBuyApplication.context, cluster));
        }
    }
}
