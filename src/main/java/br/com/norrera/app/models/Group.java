/*
 * Serializable group of offers mapped to JSON keys by Gson, with supervisor emails, selection and
 * sharing flags, a QR code view count and lists of selected and unselected ids.
 */
package br.com.norrera.app.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Group implements Serializable {
	private static final long serialVersionUID = 6706077402870833838L;

	@SerializedName("id")
	public long remoteId;

	@SerializedName("name")
	public String name;

	@SerializedName("supervisor_emails")
	public ArrayList<String> supervisorEmails;

	@SerializedName("offers")
	public ArrayList<br.com.norrera.app.models.Offer> offers;

	@SerializedName("is_selected")
	public boolean selected;

	@SerializedName("shared")
	public boolean shared;

	@SerializedName("qrcode_views")
	public int qrcodeViews;

	@SerializedName("selected_ids")
	public ArrayList<Long> selectedIds;

	@SerializedName("unselected_ids")
	public ArrayList<Long> unselectedIds;

	/**
	 * Both id lists start empty so they can be filled at once; Gson overwrites them only when the
	 * JSON has those keys.
	 */
	public Group() {
		selectedIds = new ArrayList<>();
		unselectedIds = new ArrayList<>();
	}

	@Override
	public boolean equals(Object other) {
		// Equality rests on remoteId alone: two groups with id 7 but different names are equal.
		return (other != null && other instanceof Group && ((Group) other).remoteId == this.remoteId);
	}
}
