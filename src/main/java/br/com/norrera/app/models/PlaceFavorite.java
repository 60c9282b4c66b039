/*
 * Stores which places a user marked as favorite, one ActiveAndroid row per pair of place and user
 * remote ids.
 */
package br.com.norrera.app.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

public class PlaceFavorite extends Model {
    @Column(name = "place_remote_id")
    public long placeRemoteId;

    @Column(name = "user_remote_id")
    public long userRemoteId;

    /**
     * Returns the first row for the pair, or null when the place is not a favorite of that user.
     */
    public static PlaceFavorite get(long placeRemoteId, long userRemoteId) {
        return new Select().from(PlaceFavorite.class).where("place_remote_id = ? AND user_remote_id = ?", placeRemoteId, userRemoteId).executeSingle();
    }

    /**
     * Removes every row for the pair; nothing happens when none exists.
     */
    public static void delete(long placeRemoteId, long userRemoteId) {
        new Delete().from(PlaceFavorite.class).where("place_remote_id = ? AND user_remote_id = ?", placeRemoteId, userRemoteId).execute();
    }

    /**
     * Checks first, so saving the same pair again adds no duplicate row.
     */
    public static void save(long placeRemoteId, long userRemoteId) {
        PlaceFavorite placeFavorite = get(placeRemoteId, userRemoteId);
        if (placeFavorite == null) {
            placeFavorite = new PlaceFavorite();
            placeFavorite.placeRemoteId = placeRemoteId;
            placeFavorite.userRemoteId = userRemoteId;
            placeFavorite.save();
        }
    }
}
