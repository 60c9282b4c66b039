package br.com.norrera.app.browse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import br.com.norrera.app.AppTestBase;
import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.LoginActivity;
import br.com.norrera.app.activities.MainActivity;

public class OffersListTest extends AppTestBase {

    /** An advertiser with n places near São Paulo's centre, one active offer each. */
    static String seed(int n) {
        StringBuilder places = new StringBuilder(), offers = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            places.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"owner_email\":\"dono@x.com\",\"trade_name\":\"Loja ")
                    .append(i).append("\",\"latitude\":").append(-23.55 - i * 0.001).append(",\"longitude\":-46.63}");
            offers.append(i > 1 ? "," : "").append("{\"id\":").append(100 + i).append(",\"local_id\":").append(i)
                    .append(",\"product\":\"Pão ").append(i).append("\",\"category\":1,\"offer_type\":1,\"ends_at\":\"2099-01-01\"}");
        }
        return "{\"users\":[{\"email\":\"dono@x.com\",\"password\":\"123456\",\"name\":\"Dono\",\"advertiser\":true}],"
                + "\"places\":[" + places + "],\"offers\":[" + offers + "]}";
    }

    @Before
    public void noLocation() {
        DBuyApplication.setUserLocation(null);
        DBuyApplication.setTutorialDisplayed(true);
    }

    /** The launcher, then "go to main" as a visitor, with the device at the given place. */
    static MainActivity openMain(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.go_to_main).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void offersNearMe() {
        server.load(seed(12));
        MainActivity main = openMain(-23.55, -46.63);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listView);
        waitUntil("places", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(10, list.getExpandableListAdapter().getChildrenCount(1));
    }
}
