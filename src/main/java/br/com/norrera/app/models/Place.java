/*
 * Models a business place: ActiveAndroid persists the @Column fields in the locals table, and Gson
 * reads and writes API fields under their serialized names, so fields without @Column, such as
 * addressNumber, cnpj and plan, live only in memory and JSON. Parcels carry the whole object as
 * one Gson string. saveOrUpdate keeps the PlaceFavorite row in step with the favorite flag, and
 * trySaveImage replaces a remote image URL with a saved local file and stores the place again.
 */
package br.com.norrera.app.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import br.com.norrera.app.activities.ImageCropActivity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;

@Table(name = "locals")
public class Place extends ApiModel implements Parcelable {
    private static final long serialVersionUID = 8272439223513839694L;

    @Column(name = "trade_name")
    @SerializedName("trade_name")
    public String name;

    @Column(name = "address")
    public String address;

    @SerializedName("address_number")
    public String addressNumber;

    @SerializedName("address_additional")
    public String addressAdditional;

    @Column(name = "latitude")
    public double latitude;

    @Column(name = "longitude")
    public double longitude;

    @SerializedName("cpf_cnpj")
    public String cnpj;

    @SerializedName("supervisor_emails")
    public ArrayList<String> supervisors;

    @Column(name = "ddd")
    public String ddd;

    @Column(name = "phone")
    public String phone;

    @Column(name = "email")
    public String email;

    @SerializedName("zip_code")
    public String cep;

    @SerializedName("website")
    @Column(name = "website")
    public String site;

    @Column(name = "complement")
    public String complement;

    @Column(name = "business_hours")
    @SerializedName("business_hours")
    public String openingTime;

    @SerializedName("facebook_page")
    @Column(name = "facebook_page")
    public String facebook;

    @SerializedName("local_plan")
    public PlacePlan plan;

    @Column(name = "image")
    public String image;

    /**
     * facebook holds only the page path, appended to the site address; empty or null gives null.
     */
    public String getFacebookLink() {
        if (!TextUtils.isEmpty(facebook)) {
            return "http://facebook.com/" + facebook;
        } else {
            return null;
        }
    }

    @Column(name = "description")
    public String description;

    @Override
    public String toString() {
        return name;
    }

    /**
     * Copies the listed fields and the local row id into otherPlace; cnpj, supervisors, cep, plan,
     * addressAdditional, shared and tempImagePlaceFile are not copied.
     */
    public void copy(Place otherPlace) {
        otherPlace.remoteId = remoteId;
        otherPlace.name = name;
        otherPlace.latitude = latitude;
        otherPlace.longitude = longitude;
        otherPlace.phone = phone;
        otherPlace.ddd = ddd;
        otherPlace.email = email;
        otherPlace.site = site;
        otherPlace.address = address;
        otherPlace.addressNumber = addressNumber;
        otherPlace.complement = complement;
        otherPlace.openingTime = openingTime;
        otherPlace.facebook = facebook;
        otherPlace.favorite = favorite;
        otherPlace.description = description;
        otherPlace.image = image;
        otherPlace.mId = getId();
    }

    public File tempImagePlaceFile;
    public boolean shared;
    /**
     * Has no column; saveOrUpdate stores it as a PlaceFavorite row instead.
     */
    public boolean favorite;

    /**
     * Unparcels by parsing the JSON written by writeToParcel; the transient imageTarget is left
     * out by Gson.
     */
    public static final Parcelable.Creator<Place> CREATOR
            = new Parcelable.Creator<Place>() {

        public Place createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Place.class);
        }

        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(new Gson().toJson(this));
    }

    /**
     * Without a signed-in user nothing is saved and null is returned. Otherwise the place row is
     * saved first, then a favorite row for this place and user is added or removed to match
     * favorite.
     */
    @Override
    public ApiModel saveOrUpdate() {
        ApiModel result = null;
        if (User.getCurrentUser() != null) {
            result = super.saveOrUpdate();
            if (favorite) {
                PlaceFavorite.save(remoteId, User.getCurrentUser().remoteId);
            } else {
                PlaceFavorite.delete(remoteId, User.getCurrentUser().remoteId);
            }
        }
        return result;
    }

    /**
     * Joins the non-empty parts with commas in a fixed order, e.g. address "Rua A", number "10"
     * and complement "sala 2" give "Rua A, 10, sala 2".
     */
    public String getCompleteAddress() {
        String completeAdress = address;
        if (!TextUtils.isEmpty(addressNumber)) {
            completeAdress = completeAdress + ", " + addressNumber;
        }
        if (!TextUtils.isEmpty(complement)) {
            completeAdress = completeAdress + ", " + complement;
        }
        if (!TextUtils.isEmpty(addressAdditional)) {
            completeAdress = completeAdress + ", " + addressAdditional;
        }
        return completeAdress;
    }

    public String getCompletePhone() {
        // With ddd "11" and phone "5555-0000" gives "(11)5555-0000"; an empty or null ddd gives
        // phone alone.
        return !TextUtils.isEmpty(ddd) ? String.format("(%s)%s", ddd, phone) : phone;
    }

    private transient Target imageTarget;

    /**
     * Runs only for a non-null image that is not yet a file URL, so an image already saved is not
     * downloaded again. On success the bitmap goes to a file, image becomes that file's URL and
     * the place is saved, which also rewrites its favorite row; on failure image is unchanged.
     */
    public void trySaveImage(final Context context) {
        if (image != null && !image.startsWith("file:///")) {
            // Picasso holds its target weakly, so the place keeps it until the image arrives.
            Picasso.with(context).load(image).into(imageTarget = new Target() {

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    String file = ImageCropActivity.saveBitmapAndGetFilePath(bitmap);
                    Place.this.image = "file:///" + file;
                    Place.this.saveOrUpdate();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }
            });
        }
    }
}
