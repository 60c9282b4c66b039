/*
 * Holds a wish as Gson maps it from JSON field names, and turns its creation time into a localized
 * "how long ago" phrase. getCreationElapsedTime reads the current clock against createDate and
 * reports a single unit, using Android plural resources so the wording agrees with the number.
 */
package br.com.norrera.app.models;

import android.content.Context;

import br.com.norrera.app.R;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Wish implements Serializable {

    /**
     * Fixed id, so Java serialization does not derive one from the class shape.
     */
    private static final long serialVersionUID = -8865331200203181439L;

    @SerializedName("id")
    public long remoteId;
    @SerializedName("local_id")
    public long localRemoteId;
    @SerializedName("name")
    public String description;
    @SerializedName("created_at")
    public Date createDate;
    @SerializedName("updated_at")
    public Date updateDate;

    /**
     * Steps up through minutes, hours, days, 7-day weeks and 4-week months, and stops at the first
     * unit whose next larger unit is zero. It shows only that unit, rounded down. For example, 200
     * minutes gives hours = 3 and days = 0, so the message is "3 hours". createDate must be
     * non-null. A createDate in the future gives negative minutes and takes the "instants"
     * message.
     */
    public String getCreationElapsedTime(Context context) {
        String message;
        long minutes = (System.currentTimeMillis() - createDate.getTime()) / (1000 * 60);
        if (minutes <= 0) {
            message = context.getString(R.string.activity_wishlist_time_instants);
        } else {
            long hours = minutes / 60;
            int remainingMinutes = (int) (minutes % 60);

            if (hours <= 0) {
                message = context.getResources().getQuantityString(R.plurals.activity_wishlist_time_minutes, remainingMinutes, remainingMinutes);
            } else {
                long days = hours / 24;
                int remainingHours = (int) (hours % 24);

                if (days <= 0) {
                    message = context.getResources().getQuantityString(R.plurals.activity_wishlist_time_hours, remainingHours, remainingHours);
                } else {
                    long weeks = days / 7;
                    int remainingDays = (int) (days % 7);

                    if (weeks <= 0) {
                        message = context.getResources().getQuantityString(R.plurals.activity_wishlist_time_days, remainingDays, remainingDays);
                    } else {
                        // For example, 60 days gives weeks = 8, so months = 2. The months count is
                        // not capped, so years still come out as months.
                        long months = weeks / 4; // 4 weeks is 28 days  ;-)
                        int remainingWeeks = (int) (weeks % 4);

                        if (months <= 0) {
                            message = context.getResources().getQuantityString(R.plurals.activity_wishlist_time_weeks, remainingWeeks, remainingWeeks);
                        } else {
                            int remainingMonths = (int) months;
                            message = context.getResources().getQuantityString(R.plurals.activity_wishlist_time_months, remainingMonths, remainingMonths);
                        }
                    }
                }
            }
        }
        return message;
    }
}
