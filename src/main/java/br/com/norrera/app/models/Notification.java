/*
 * Models a notification from the server and maps it to the screen it opens. Type turns the raw
 * type string into a constant by upper-casing it, and isAdvertiser marks the kinds aimed at
 * advertisers. getAction picks the advertiser or regular offer screen and the extra key from the
 * advertiser flag, falling back to place details.
 */
package br.com.norrera.app.models;

import android.content.Context;
import android.content.Intent;

import br.com.norrera.app.activities.OfferDetailsActivity;
import br.com.norrera.app.activities.OfferDetailsAdvertiserActivity;
import br.com.norrera.app.activities.PlaceDetailsActivity;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Notification {
	public enum Type {
		NEW_OFFER_BY_FAVORITE, FRIEND_PICKED_OFFER, FRIEND_COMMENTED_OFFER,
		PICKUP_ENDING, OFFER_STARTING, OFFER_ENDING, CLIENT_PICKUP, CLIENT_FAVORITE,
		CLIENT_COMMENT, CLIENT_SHARE, WITHOUT_ACCESS, FRIEND_SHARE, NOTIFICATION_TYPE;

		public boolean isAdvertiser() {
			switch (this) {
				case OFFER_STARTING:
				case OFFER_ENDING:
				case CLIENT_PICKUP:
				case CLIENT_FAVORITE:
				case CLIENT_COMMENT:
				case CLIENT_SHARE:
					return true;
			}
			return false;
		}

		public static Type getFromApiType(String apiType) {
			// offer_ending yields OFFER_ENDING; an unknown name makes valueOf throw
			// IllegalArgumentException.
			return valueOf(apiType.toUpperCase());
		}
	}

	@SerializedName("id")
	public long remoteId;

	@SerializedName("notification_type")
	public String type;

	public String image;
	public String message;
	
	@SerializedName("offer_id")
	public long offerId;
	
	@SerializedName("local_id")
	public long placeId;

	@SerializedName("is_new")
	public boolean isNew;
	
	/**
	 * With no SerializedName, Gson fills advertiser from a key of the same name when present.
	 */
	public boolean advertiser;

	@SerializedName("created_at")
	public Date createdAt;

	public Intent getAction(Context context) {
		return getAction(context, offerId, placeId, advertiser);
	}
	
	// Builds the screen to open: the offer if there is one, otherwise the place, otherwise null
	public static Intent getAction(Context context, long offerId, long placeId, boolean advertiser) {
		Intent intent = null;
		if (offerId > 0) {
			intent = new Intent(context, advertiser ? OfferDetailsAdvertiserActivity.class : OfferDetailsActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra(advertiser ? "offer_id" : "offer", offerId);
		} else if (placeId > 0) {
			intent = new Intent(context, PlaceDetailsActivity.class);
			intent.putExtra(advertiser ? "place_id" : "favorite_id", placeId);
		}
		return intent;
	}
}
