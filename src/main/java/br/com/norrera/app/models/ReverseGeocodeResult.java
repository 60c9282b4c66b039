/*
 * Gson target for a reverse-geocoding reply that keeps only each result's formatted address.
 */
package br.com.norrera.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReverseGeocodeResult {
    public static class Result {
        @SerializedName("formatted_address")
        public String address;
    }
    
    public ArrayList<Result> results;
}
