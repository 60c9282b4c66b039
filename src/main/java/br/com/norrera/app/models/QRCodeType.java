/*
 * Describes the kind of a scanned QR code by its qrcode_type value, with an optional group
 * payload.
 */
package br.com.norrera.app.models;

import com.google.gson.annotations.SerializedName;

public class QRCodeType {
    public static final String TYPE_GROUP = "group";
    public static final String TYPE_PICKUP = "pickup";
    public static final String TYPE_PLACE = "local";

    @SerializedName("qrcode_type")
    public String type;

    @SerializedName("group")
    public Group group;

    /**
     * The constant is the receiver of equals, so a null type gives false here and in the two
     * checks below.
     */
    public boolean isPickupToken() {
        return TYPE_PICKUP.equals(type);
    }

    public boolean isPlaceToken() {
        return TYPE_PLACE.equals(type);
    }

    public boolean isGroupToken() {
        return TYPE_GROUP.equals(type);
    }
}
