/*
 * Holds a place's subscription plan as read from the API, passed through a Parcel as a single Gson
 * string.
 */
package br.com.norrera.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PlacePlan implements Parcelable {

    @SerializedName("id")
    public long remoteId;

    /**
     * Number of offers the plan allows per day.
     */
    @SerializedName("offers_per_day")
    public int offers;

    @SerializedName("total_price")
    public float price;

    public String name;

    public String description;

    /**
     * Two decimals with the default locale's separator, e.g. 12.5 becomes "R$ 12.50", or "R$
     * 12,50" under a Portuguese locale.
     */
    public String getPriceText() {
        return String.format("R$ %.02f", price);
    }

    public static final Parcelable.Creator<PlacePlan> CREATOR
            = new Parcelable.Creator<PlacePlan>() {

        public PlacePlan createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), PlacePlan.class);
        }

        public PlacePlan[] newArray(int size) {
            return new PlacePlan[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(new Gson().toJson(this));
    }
}
