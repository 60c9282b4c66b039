/*
 * Shows one place: its name as the title, its details through PlaceHelper, and a fixed map with a
 * marker at its coordinates. The place comes either straight from the intent when IS_LOCAL_PARAM
 * is true, or from the API, where the presence of FAVORITE_ID_PARAM picks both the id extra and
 * the service call. Every path that yields a place goes through success, which fills placeHelper
 * and rebuilds the options menu. The menu then offers edit, delete or favorite toggling, and
 * finish reports RESULT_OK when an opened favorite is no longer a favorite.
 */
package br.com.norrera.app.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.helpers.EventsHelper;
import br.com.norrera.app.helpers.OfferHelper;
import br.com.norrera.app.helpers.PlaceHelper;
import br.com.norrera.app.models.Place;
import br.com.norrera.app.views.MoreOffersView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlaceDetailsActivity extends BaseApiActivity implements retrofit.Callback<Place> {
    public static final String PLACE_PARAM = "place";

    public static final String PLACE_ID_PARAM = "place_id";
    public static final String FAVORITE_ID_PARAM = "favorite_id";
    public static final String PLACE_NAME_PARAM = "place_name";
    public static final String IS_LOCAL_PARAM = "is_local";

    /**
     * Callers can start this flow with this request code; PlacePickerActivity uses it for
     * OfferActivity and finishes itself on RESULT_OK.
     */
    public static final int REQUEST_CHANGE_PLACE = 1004;

    SupportMapFragment mapFragment;
    @InjectView(R.id.view_admin_options)
    View adminOptions;

    @InjectView(R.id.btn_groups_list)
    Button listGroupsButton;

    Place place;
    MoreOffersView moreOffersView;
    PlaceHelper placeHelper;
    /**
     * Set by delete and dismissed in both branches of deleteCallback, so it exists before the
     * delete request can return.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The name extra gives a title right away; success later replaces it with the loaded
        // place's name.
        if (getIntent().getStringExtra(PLACE_NAME_PARAM) != null) {
            this.setTitle(getIntent().getStringExtra(PLACE_NAME_PARAM));
        }
        DBuyApplication.sendToAnalytics(getTitle().toString());

        // PlaceHelper must exist before success runs, since success and the options menu both read
        // it.
        placeHelper = new PlaceHelper(getWindow().getDecorView());

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is static: zoom controls and all gestures are off, so only markPlace decides
        // what is shown.
        mapFragment.getMap().getUiSettings().setZoomControlsEnabled(false);
        mapFragment.getMap().getUiSettings().setAllGesturesEnabled(false);

        listGroupsButton.setVisibility(View.GONE);

        moreOffersView = (MoreOffersView) findViewById(R.id.more_offers);
        // The same id rule as the API request applies, so a favorite's offers are loaded with its
        // favorite id.
        moreOffersView.initMoreOffers(0L, getPlaceId());

        if (isFavoriteDetails()) {
            adminOptions.setVisibility(View.GONE);
        }
        // A local place skips the network; success gets a null response, which it never reads.
        if (getIntent().getBooleanExtra(IS_LOCAL_PARAM, false)) {
            success(getIntent().<Place>getParcelableExtra(PLACE_PARAM), null);
        } else {
            retryAction();
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_place_details;
    }

    @Override
    public void retryAction() {
        super.retryAction();
        show(loadingView);

        // requisição do local a partir do placeId
        if (isFavoriteDetails()) {
            // Favorites use getPlace with the favorite id, others getMyPlace with the place id,
            // e.g. extras holding favorite_id 7 lead to getPlace(7).
            ApiClient.getDBuyServices().getPlace(getPlaceId(), new ApiCallback<>(this));
        } else {
            ApiClient.getDBuyServices().getMyPlace(getPlaceId(), new ApiCallback<>(this));
        }
    }

    @Override
    public void success(Place place, Response response) {
        // A null body is handled as a failure, so handleError receives a null error.
        if (place == null) {
            failure(null);
        } else {
            this.place = place;
            setTitle(place.name);
            placeHelper.setPlace(place);
            markPlace(new LatLng(place.latitude, place.longitude));
            show(contentView);
            // Rebuilds the menu now that placeHelper holds a place, since onCreateOptionsMenu
            // inflates nothing before that.
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        handleError(error);
    }

    @OnClick(R.id.txt_plan)
    public void showPlan() {
        startActivity(new Intent(this, PlanActivity.class).putExtra("place_id", getPlaceId()));
    }

    @OnClick(R.id.txt_wishlist)
    public void showWishlist() {
        startActivity(new Intent(this, WishListActivity.class).putExtra("queijocomrapadura", getPlaceId()));
    }

    protected void markPlace(LatLng pt) {
        // Clearing first keeps a single marker, since this runs again when an edited place comes
        // back.
        mapFragment.getMap().clear();
        mapFragment.getMap().addMarker(new MarkerOptions().position(pt));
        CameraPosition camPos = new CameraPosition.Builder()
                .target(pt)
                .zoom(16f)
                .build();
        mapFragment.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // While placeHelper has no place, no menu resource is inflated, so the edit, delete and
        // favorite items are absent.
        if (placeHelper.getPlace() != null) {
            if (isFavoriteDetails()) {
                inflater.inflate(R.menu.menu_favorite_details, menu);
                // Favorite details get the favorite menu, whose icon is set from the place's
                // current favorite state.
                OfferHelper.applyFavoriteIcon(placeHelper.getPlace(), menu.findItem(R.id.menu_favorite));
            } else {
                inflater.inflate(R.menu.menu_place_details, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the three handled items report the event as consumed.
        boolean eventResult = true;
        switch (item.getItemId()) {
            case R.id.edit:
                // Edits go to PlaceActivity with request code 1003; onActivityResult applies the
                // edited place when it comes back with RESULT_OK.
                startActivityForResult(
                        new Intent(this, PlaceActivity.class).putExtra(PLACE_PARAM, placeHelper.getPlace()),
                        1003
                );
                break;
            case R.id.menu_favorite:
                OfferHelper.toggleFavorite(placeHelper.getPlace(), item,
                        PlaceDetailsActivity.this);
                break;
            case R.id.delete:
                showDeleteDialog();
                break;
            default:
                eventResult = super.onOptionsItemSelected(item);
        }

        return eventResult;
    }

    protected void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The name in the message comes from the PLACE_NAME_PARAM extra rather than the loaded
        // place.
        builder.setMessage(String.format(
                "Tem certeza que deseja excluir o local %s.\nTodas as ofertas deste local também serão apagadas.",
                getIntent().getStringExtra(PLACE_NAME_PARAM)));
        builder.setTitle("Excluir local");
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    public void delete() {
        progressDialog = ProgressDialog.show(this, null, "Excluindo...", true, false);
        ApiClient
                .getDBuyServices()
                .deletePlace(getPlaceId(), deleteCallback);
    }

    ApiCallback<Response> deleteCallback = new ApiCallback<Response>() {
        @Override
        public void success(Response data, Response response) {
            super.success(data, response);
            // Posts OfferChangedEvent because the place's offers are deleted with it, then returns
            // RESULT_OK and closes.
            EventsHelper.post(new EventsHelper.OfferChangedEvent());
            progressDialog.dismiss();

            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void failure(RetrofitError error) {
            progressDialog.dismiss();
            // The PendingAction repeats delete, which shows a new progress dialog and sends the
            // request again.
            handleError(error, new BaseActivity.PendingAction() {
                @Override
                public void execute() {
                    delete();
                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            // The caller is told something changed; the edited place is then rendered through
            // success as if freshly loaded.
            setResult(RESULT_OK);
            Place place = data.getParcelableExtra(PLACE_PARAM);

            setTitle(place.name);
            success(place, null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Verifica se os detalhes de lugar foram iniciados a partir da tela de
     * favoritos.
     */

    private boolean isFavoriteDetails() {
        return getIntent().getExtras().containsKey(FAVORITE_ID_PARAM);
    }

    private long getPlaceId() {
        Bundle data = getIntent().getExtras();
        // Bundle.getLong returns 0 when the chosen key is absent.
        return data.getLong((isFavoriteDetails() ? FAVORITE_ID_PARAM : PLACE_ID_PARAM));
    }

    @Override
    public void finish() {
        // For favorites, RESULT_OK tells the caller the place is no longer a favorite, e.g. after
        // it was toggled off from the menu; otherwise the result is left as set elsewhere.
        if (isFavoriteDetails() && placeHelper.getPlace() != null) {
            if (!placeHelper.getPlace().favorite)
                setResult(RESULT_OK);

        }
        super.finish();
    }

}
