/*
 * Reverse-geocodes a coordinate through the Google Maps geocoding service. latlng is a
 * comma-joined latitude,longitude string, and the reply is read into ReverseGeocodeResult.
 */
package br.com.norrera.app.api;

import br.com.norrera.app.models.ReverseGeocodeResult;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface MapsApiService {
    public static final String API_URL = "https://maps.googleapis.com/maps/api";

    @GET("/geocode/json")
    void getAddress(@Query("latlng") String latlng, Callback<ReverseGeocodeResult> callback);
}
