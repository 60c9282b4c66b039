/*
 * Lets the user pick a map location, either by dragging a single marker or by choosing an address
 * from the search box's autocomplete list. The start position comes from the LOCATION_PARAM extra.
 * Every move goes through markPlace, which creates the marker once and afterwards only repositions
 * it and recenters the camera. The done menu item returns the marker's current position under
 * LOCATION_PARAM with RESULT_OK.
 */
package br.com.norrera.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.adapters.PlacesAutoCompleteAdapter;
import br.com.norrera.app.views.SearchMapView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlaceMarkerActivity extends BaseActivity implements
        SearchMapView.OnQueryTextListener {

    public static final String LOCATION_PARAM = "location";
    public static final int REQUEST_LOCATION = 1007;

    @InjectView(R.id.search)
    SearchMapView searchView;

    /**
     * Created by the first markPlace call in onCreate; the drag listener, onCreate and the done
     * item all read it as non-null.
     */
    Marker placeMarker;
    SupportMapFragment mapFragment;

    PlacesAutoCompleteAdapter autoCompleteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_place_marker);
        ButterKnife.inject(this);
        // Must come after ButterKnife.inject because it uses the injected searchView.
        setupSearchView();

        DBuyApplication.sendToAnalytics(this.getTitle().toString());

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Only drag start is handled, hiding the hint window once the user starts moving the
        // marker; the final position is read from the marker when done is picked.
        mapFragment.getMap().setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                placeMarker.hideInfoWindow();
            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {

            }
        });

        // The extra must hold a LatLng; this call creates placeMarker, which the next line needs
        // in order to show its hint.
        markPlace(getIntent().<LatLng>getParcelableExtra(LOCATION_PARAM));
        placeMarker.showInfoWindow();
    }

    protected void markPlace(LatLng pt) {
        // Null only on the first call; later calls move the existing marker, so its draggable flag
        // and title are kept.
        if (placeMarker == null)
            placeMarker = mapFragment.getMap().addMarker(
                    new MarkerOptions()
                            .position(pt)
                            .draggable(true)
                            .title("Clique e segure para mover o marcador"));
        else
            placeMarker.setPosition(pt);

        // The camera jumps without animation to zoom 15, centered on the new point.
        CameraPosition camPos = new CameraPosition.Builder()
                .target(pt)
                .zoom(15f)
                .build();
        mapFragment.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_place_marker, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventResult = false;

        switch (item.getItemId()) {
            case R.id.menu_done:
                // Reads the marker's position at the moment of the tap, so it reflects any drag or
                // autocomplete move.
                setResult(RESULT_OK, new Intent().putExtra(LOCATION_PARAM, placeMarker.getPosition()));
                finish();
                eventResult = true;
                break;
            default:
                eventResult = super.onOptionsItemSelected(item);
        }


        return eventResult;
    }

    public void setupSearchView() {
        searchView.getAutoCompleteTextView().setHint("Busque o endereço");
        searchView.setOnQueryTextListener(this);

        autoCompleteAdapter = new PlacesAutoCompleteAdapter(searchView.getContext());
        searchView.setAutoCompleteAdapter(autoCompleteAdapter);
    }

    /**
     * Returning false from submit and text change leaves them to the search view's own handling;
     * only picking a suggestion is acted on.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onClickItemAutoComplete(int position) {
        searchView.closeKeyboard();
        // Shown before the lookup and dismissed in both callbacks, so the screen stays blocked
        // until the location request ends.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getText(R.string.loading));
        autoCompleteAdapter.getItem(position).getLocation(new retrofit.Callback<PlacesAutoCompleteAdapter.PlaceLocation>() {
            @Override
            public void success(PlacesAutoCompleteAdapter.PlaceLocation placeLocation, Response response) {
                progressDialog.dismiss();
                // Moves the existing marker and the camera to the looked-up coordinates.
                markPlace(new LatLng(placeLocation.latitude, placeLocation.longitude));
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                // On failure the marker stays where it was and only a short message is shown.
                toasShortMsg("Não foi possivel localizar o endereço");
            }
        });


        // true marks the suggestion click as handled.
        return true;
    }
}
