/*
 * Side menu entries, each holding the string resource of its title.
 */
package br.com.norrera.app.adapters;

import br.com.norrera.app.R;

public enum DrawerItem {
    /**
     * PROFILE carries 0, which is never a valid resource id, instead of a title string.
     */
    PROFILE(0), OFFERS(R.string.side_menu_offers), PICKUPS(R.string.side_menu_picked_offers),
    FAVORITES(R.string.side_menu_favorites), NOTIFICATIONS(R.string.side_menu_notifications),
    CREATE_OFFER(R.string.side_menu_new_offer), MY_OFFERS(R.string.side_menu_created_offers), GROUPS(R.string.side_menu_groups),
    MY_PLACES(R.string.side_menu_places), QRCODE(R.string.side_menu_qrcode);

    public final int titleRes;

    DrawerItem(int titleRes) {
        this.titleRes = titleRes;
    }

    /**
     * A fixed count, not derived from values().
     */
    public static int getItemCountForNonAdvertiser() {
        return 6;
    }
}
