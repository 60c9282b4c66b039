package br.com.norrera.app.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.fragments.GroupOffersFragment;
import br.com.norrera.app.models.Group;

import com.google.android.gms.maps.model.LatLng;

/**
 * Hosts GroupOffersFragment (list type 5). The fragment reads the group from KEY_GROUP, or resolves
 * a site link (ACTION_VIEW) through scan and hands offer links on to OfferDetailsActivity.
 */
public class GroupOffersActivity extends LocationActivity {

    public static void start(Context context, Group group) {
        context.startActivity(new Intent(context, GroupOffersActivity.class).putExtra("KEY_GROUP", group));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBuyApplication.sendToAnalytics(getTitle().toString());

        if (savedInstanceState == null) {
            GroupOffersFragment fragment = new GroupOffersFragment();
            // Lets the map mode show its item back to the list.
            fragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /**
     * The offer list waits for a known user location; a link opened from outside may come before
     * any other screen has set one.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Location location = locationClient.getLastLocation();
        if (DBuyApplication.getUserLocation() == null && location != null) {
            DBuyApplication.setUserLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public void onDisconnected() {
    }
}
