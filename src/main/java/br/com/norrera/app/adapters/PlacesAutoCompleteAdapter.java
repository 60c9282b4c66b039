/*
 * Fills an autocomplete dropdown with up to five Geocoder matches for the typed text. The Filter
 * looks the text up off the main thread and then replaces the adapter's items. Each Prediction
 * wraps one Address, shows its first line as its text, and hands its coordinates to a callback.
 */
package br.com.norrera.app.adapters;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;

/**
 * Address suggestions for the maps' search box, found by the platform Geocoder (as the map's own
 * search does) while the user types.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<PlacesAutoCompleteAdapter.Prediction> implements Filterable {

    /**
     * The most addresses asked of the Geocoder for one query.
     */
    private static final int MAX_RESULTS = 5;

    /**
     * Coordinates handed to Prediction.getLocation's callback.
     */
    public static class PlaceLocation {
        public double latitude;
        public double longitude;
    }

    public static class Prediction {
        final Address address;

        Prediction(Address address) {
            this.address = address;
        }

        /**
         * Geocoder results carry their coordinates, so the callback gets them at once, with no
         * Response.
         */
        public void getLocation(Callback<PlaceLocation> callback) {
            PlaceLocation location = new PlaceLocation();
            location.latitude = address.getLatitude();
            location.longitude = address.getLongitude();
            // The callback runs before getLocation returns.
            callback.success(location, null);
        }

        /**
         * The text put in the search box when the suggestion is chosen.
         */
        @Override
        public String toString() {
            // getMaxAddressLineIndex is -1 when the address has no lines, and the feature name is
            // used then.
            return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
        }
    }

    public PlacesAutoCompleteAdapter(Context context) {
        // Starts empty; publishResults fills it.
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<Prediction>());
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call.
        return new Filter() {
            // Runs on a worker thread, so the Geocoder may block here.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Prediction> predictions = new ArrayList<Prediction>();
                // A null constraint yields zero suggestions.
                if (constraint != null) {
                    try {
                        // A Geocoder is created for each query. An IOException, such as a network
                        // failure, leaves the list empty.
                        List<Address> addresses = new Geocoder(getContext()).getFromLocationName(constraint.toString(), MAX_RESULTS);
                        if (addresses != null)
                            for (Address address : addresses)
                                predictions.add(new Prediction(address));
                    } catch (IOException e) {
                        // No suggestions.
                    }
                }
                FilterResults results = new FilterResults();
                results.values = predictions;
                results.count = predictions.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clearing first makes each result set replace the previous one rather than add to
                // it.
                clear();
                addAll((List<Prediction>) results.values);
            }
        };
    }
}
