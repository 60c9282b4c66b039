/*
 * Fills one list row that shows a place and a horizontal strip of its offers, and reports taps on
 * the row or on an offer to a SearchListAdapter.SearchListListener. The constructor binds the
 * views and keeps their context. setPlace then stores the PlaceOffers, sets the name, and attaches
 * an adapter and listeners. After that it loads the image and shows the distance. configureImage
 * reads the stored place, so it only works after setPlace has set it.
 */
package br.com.norrera.app.helpers;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.adapters.PlaceOffersAdapter;
import br.com.norrera.app.adapters.SearchListAdapter;
import br.com.norrera.app.fragments.PlacesOffersFragment;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.Place;
import br.com.norrera.app.models.PlaceOffers;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.maps.model.LatLng;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

public class PlaceOffersHelper {

    /**
     * Taken from the bound view and used for both the offers adapter and the image loading.
     */
    Context context;
    PlaceOffers place;

    @InjectView(R.id.place_container)
    public View placeContainer;

    @InjectView(R.id.place_name)
    public TextView placeNameView;

    @InjectView(R.id.place_distance)
    public TextView placeDistanceView;

    @InjectView(R.id.place_image)
    public ImageView placeImageView;

    @InjectView(R.id.place_offers)
    HListView offersView;

    public PlaceOffersHelper(View view) {
        ButterKnife.inject(this, view);
        this.context = view.getContext();
    }

    /**
     * Each call replaces the adapter and both listeners, so a reused row shows only the latest
     * place. A null listener makes every tap do nothing.
     */
    public void setPlace(PlacesOffersFragment parent, final PlaceOffers place, final SearchListAdapter.SearchListListener listener) {
        this.place = place;
        placeNameView.setText(place.name);
        PlaceOffersAdapter adapter = new PlaceOffersAdapter(context, place, parent);
        offersView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read back from the adapter at the tapped position. The offer gets a
                // fresh Place, which is passed to place.copy before the offer reaches the
                // listener.
                Offer offer = (Offer) parent.getAdapter().getItem(position);
                offer.place = new Place();
                place.copy(offer.place);
                if (listener != null)
                    listener.onOfferSelected(offer);
            }
        });
        offersView.setAdapter(adapter);
        configureImage();
        configureDistance(placeDistanceView, place);
        placeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPlaceSelected(place);
            }
        });
    }

    /**
     * A null or empty image URL shows the local placeholder. Otherwise Picasso loads the URL with
     * 10dp rounded corners and no border, showing the same placeholder while it loads.
     */
    protected void configureImage() {
        if (TextUtils.isEmpty(place.image)) {
            placeImageView.setImageResource(R.drawable.ic_local_placeholder);
        } else {
            Transformation transformation = new RoundedTransformationBuilder()
                    .borderColor(Color.TRANSPARENT)
                    .borderWidthDp(0)
                    .cornerRadiusDp(10)
                    .oval(false)
                    .build();
            Picasso.with(context)
                    .load(place.image)
                    .placeholder(R.drawable.ic_local_placeholder)
                    .transform(transformation)
                    .into(placeImageView);
        }
    }

    /**
     * Without a default location the distance view is hidden. Otherwise distanceBetween writes
     * metres into results[0], for example 2345 m becomes 2.345 and is shown as "2.3 km".
     * String.format uses the default locale, so the separator may be a comma.
     */
    public static void configureDistance(TextView placeDistance, Place place) {
        LatLng currentLocation = DBuyApplication.getDefaultLocation();
        if (currentLocation == null) {
            placeDistance.setVisibility(View.GONE);
        } else {
            float results[] = new float[1];
            Location.distanceBetween(currentLocation.latitude, currentLocation.longitude, place.latitude, place.longitude, results);
            float distanceInKilometers = results[0] / 1000;
            placeDistance.setText(String.format("%.1f km", distanceInKilometers));
            placeDistance.setVisibility(View.VISIBLE);
        }
    }
}
