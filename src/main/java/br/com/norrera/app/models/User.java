/*
 * Models an app user and keeps the signed-in one: getCurrentUser loads it once from the USER
 * preference as Gson JSON and caches it in a static field, and setCurrentUser writes the
 * preference before replacing the cache. Parcels carry the user as one Gson string.
 */
package br.com.norrera.app.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.norrera.app.DBuyApplication;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class User implements Parcelable {
    @SerializedName("id")
    public long remoteId;
    public String email;
	public String name;
    /**
     * Transient, so it is left out wherever the user is turned into JSON: preferences and parcels.
     */
    public transient String password;

    @SerializedName("born_date")
    public Date birthDate;
    
    @SerializedName("facebook_id")
    public String facebookId;
    
    @SerializedName("facebook_token")
    public String facebookToken;

    @SerializedName("gplus_id")
    public String gplusId;

    @SerializedName("gplus_token")
    public String gplusToken;

    public String ditoReference;

    public String treatment;

    @SerializedName("authentication_token")
    public String authToken;

    @SerializedName("avatar")
    public String photo;
    
    @SerializedName("cellphone")
	public String phone;
	
	public boolean advertiser;
	
	public boolean isAdvertiser(){
		return advertiser;
	}
    
    /**
     * A remote id of 0 means no remote id has been set on this user.
     */
    public boolean isNew() {
        return remoteId == 0;
    }

    protected static User currentUser;

    /**
     * When the preference holds no user and the parse yields null, the cache stays null, so the
     * preference is read again on each call until a user is set.
     */
    public static User getCurrentUser() {
        if (currentUser == null) {
            String jsonUser = DBuyApplication.context.getSharedPreferences("USER", Context.MODE_PRIVATE).getString("USER", "");
            currentUser = new Gson().fromJson(jsonUser, User.class);
        }
        return currentUser;
    }

    public static void setCurrentUser(User user) {
        // commit() writes synchronously, and the preference is written before the cache changes.
        DBuyApplication.context.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putString("USER", new Gson().toJson(user)).commit();
        currentUser = user;
    }

    public static final Parcelable.Creator<User> CREATOR
        = new Parcelable.Creator<User>() {

        public User createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), User.class);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(new Gson().toJson(this));
    }
}
