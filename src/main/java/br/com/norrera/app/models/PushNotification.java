/*
 * Reads a push payload from an Intent: the extra named data is JSON for this class, and its
 * details.link is itself a JSON string parsed on first use into a NotificationLink. getAction
 * turns that link into an Intent through Notification.
 */
package br.com.norrera.app.models;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PushNotification {
    @SerializedName("details")
    public NotificationDetails details;
    
    @SerializedName("notification")
    public long ditoNotificationId;
    
    public static PushNotification notificationByIntent(Intent data) {
        return new Gson().fromJson(data.getExtras().getString("data"), PushNotification.class);
    }

    public static class NotificationDetails {
        @SerializedName("message")
        public String message;
        @SerializedName("link")
        public String link;
        
        /**
         * Cache for the parsed link; it stays null while link is empty, so getLinkData then
         * returns null.
         */
        private NotificationLink linkData;
        
        public NotificationLink getLinkData() {
            if (linkData == null && !TextUtils.isEmpty(link)) {
                linkData = new Gson().fromJson(link, NotificationLink.class);
            }
            return linkData;
        }
    }
    
    public static class NotificationLink {
        @SerializedName("notification_type")
        public String type;
        @SerializedName("offer_id")
        public long offerId;
        @SerializedName("local_id")
        public long placeId;
    }

    /**
     * Returns null without details or link data; otherwise the link type, through
     * Notification.Type, gives the advertiser flag passed with the offer and place ids.
     */
    public Intent getAction(Context context) {
        Intent result = null;
        if (details != null && details.getLinkData() != null) {
            boolean advertiser = Notification.Type.getFromApiType(details.getLinkData().type).isAdvertiser();
            result = Notification.getAction(context, details.getLinkData().offerId, details.getLinkData().placeId, advertiser);
        }
        return result;
    }
}
