/*
 * Offer model stored by ActiveAndroid in the offers table, read from JSON by Gson and placed on a
 * clustered map at its place's coordinates. Parcelling writes and reads one Gson JSON string, so
 * an unparcelled offer is a separate object. saveOrUpdate saves or merges the place before the
 * offer, so the stored offer refers to a stored Place. trySaveImage downloads the zoom image,
 * keeps a local file and saves again with both image fields pointing there, and
 * createParamsRequest flattens the editable fields into a request map.
 */
package br.com.norrera.app.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.norrera.app.activities.ImageCropActivity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;

import retrofit.mime.TypedFile;

@Table(name = "offers")
public class Offer extends ApiModel implements Parcelable, ClusterItem {

	private static final long serialVersionUID = -2601679872982911996L;

	public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
		public Offer createFromParcel(Parcel parcel) {
			// Rebuilds a new Offer from the JSON that writeToParcel wrote; transient fields such
			// as imageTarget are left out.
			return new Gson().fromJson(parcel.readString(), Offer.class);
		}

		public Offer[] newArray(int size) {
			return new Offer[size];
		}
	};

	@Column(name = "image")
	public String image;

	@Column(name = "image_zoom")
	@SerializedName("image_zoom")
	public String imageZoom;

	@Column(name = "product")
	public String product;

	/**
	 * Without a Column annotation, amount is read from JSON and sent in requests but not kept in
	 * the offers table.
	 */
	@SerializedName("quantity")
	public int amount;

	@Column(name = "name")
	public String name;

	@Column(name = "description")
	public String description;

	@Column(name = "rules")
	public String rules;

	@Column(name = "category")
	public OfferCategory category;

	@Column(name = "type")
	@SerializedName("offer_type")
	public OfferType type;

	/**
	 * The offer_type_* fields, startAt, selected and usedPickus carry no Column either, so a row
	 * read back from the table lacks them.
	 */
	@SerializedName("offer_type_gift")
	public String typeGift;

	@SerializedName("offer_type_only")
	public float typeOnly;

	@SerializedName("offer_type_discount")
	public int typeDiscountPercent;

	@SerializedName("offer_type_from")
	public float typeFrom;

	@SerializedName("offer_type_to")
	public float typeTo;

	@SerializedName("offer_type_buy")
	public int typeBuy;

	@SerializedName("offer_type_win")
	public int typeWin;

	@SerializedName("offer_type_discount_price")
	public float typeDiscountValue;

	@Column(name = "barcode")
	@SerializedName("barcode")
	public String barcodeNumber;

	@SerializedName("starts_at")
	public Date startAt;

	@Column(name = "ends_at")
	@SerializedName("ends_at")
	public Date expiresAt;

	@SerializedName("is_selected")
	public boolean selected;

	@Column(name = "pickups")
	public int pickups;

	@Column(name = "comments")
	public int comments;
	public int usedPickus;

	/**
	 * With CASCADE, deleting the place row also deletes its offers.
	 */
	@Column(name = "local", onDelete = Column.ForeignKeyAction.CASCADE)
	@SerializedName("local")
	public Place place;

	/**
	 * Only createParamsRequest uses these, to attach a new image file and the id of the photo it
	 * came from.
	 */
	public File tempImageFile;
	public long tempPhotoId;

	@Override
	public String toString() {
		// Two lines, product then name; a null part prints as null.
		return product + "\n" + name;
	}

	public String getShareLink() {
		// Appends remoteId to the fixed offers path, so id 42 ends in /offers/42.
		return "https://www.shop.example/offers/" + remoteId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(new Gson().toJson(this));
	}

	public boolean isActive() {
		// Active means an expiry is set and now is at or before it, so an offer with no expiresAt
		// is never active.
		if (expiresAt != null && System.currentTimeMillis() <= expiresAt.getTime()) {
			return true;
		}
		return false;
	}

	@Override
	public ApiModel saveOrUpdate() {
		if (place != null) {
			// The place is replaced by the stored instance, so the offer row points at a Place
			// that has a row.
			place = (Place) place.saveOrUpdate();
		}
		return super.saveOrUpdate();
	}

	private transient Target imageTarget;

	// Downloads the remote image and stores a local copy, pointing the offer at it
	public void trySaveImage(Context context) {
		// Skips offers with no zoom image or whose image is already a local file, so a saved copy
		// is not downloaded again.
		if (imageZoom != null && !imageZoom.startsWith("file:///")) {
			// Picasso holds its target weakly, so the offer keeps it until the image arrives.
			Picasso.with(context).load(imageZoom).into(imageTarget = new Target() {
				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					String path = ImageCropActivity.saveBitmapAndGetFilePath(bitmap);
					image = imageZoom = "file:///" + path;
					saveOrUpdate();
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
				}
			});
		}
	}

	public boolean isExpired() {
		// Unlike isActive, this needs expiresAt to be set; at the exact expiry instant the offer
		// is not yet expired.
		return System.currentTimeMillis() > expiresAt.getTime();
	}

	public Offer getCopy() {
		Offer offer = new Offer();
		offer.copyFrom(this);
		return offer;
	}

	private void copyFrom(Offer remoteModel) {
		// Only fields declared on Offer are copied, so the copy keeps remoteId 0, and field values
		// are shared by reference, including place and the dates.
		Field[] fields = Offer.class.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			fields[i].setAccessible(true);
			try {
				fields[i].set(this, fields[i].get(remoteModel));
			} catch (IllegalArgumentException | IllegalAccessException e) {
			}
		}
	}

	@Override
	public LatLng getPosition() {
		// Clustering reads the place's coordinates, so place must be set.
		return new LatLng(place.latitude, place.longitude);
	}

	public HashMap<String, Object> createParamsRequest() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (tempImageFile != null) {
			// An attached file goes up as a PNG part; original_offer is added only for a positive
			// tempPhotoId.
			TypedFile file = new TypedFile("image/png", tempImageFile);
			params.put("image", file);
		}
		if (tempPhotoId > 0) {
			params.put("original_offer", tempPhotoId);
		}
		params.put("product", product);
		params.put("quantity", amount);
		params.put("starts_at", startAt);
		params.put("ends_at", expiresAt);
		// Category and type are sent as ordinals, so the codes follow the declared order of
		// OfferCategory and OfferType and both must be non-null.
		params.put("category", category.ordinal());
		params.put("name", name);
		params.put("description", description);
		params.put("rules", rules);
		params.put("offer_type", type.ordinal());
		params.put("offer_type_gift", typeGift);
		params.put("offer_type_only", typeOnly);
		params.put("offer_type_discount", typeDiscountPercent);
		params.put("offer_type_from", typeFrom);
		params.put("offer_type_to", typeTo);
		params.put("offer_type_buy", typeBuy);
		params.put("offer_type_win", typeWin);
		params.put("offer_type_discount_price", typeDiscountValue);
		params.put("barcode", barcodeNumber);
		return params;
	}
}
