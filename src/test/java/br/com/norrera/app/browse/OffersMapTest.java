/*
 * Drives the map form of the offers list. openMap waits for the list's first page, taps the list's
 * first row to open OffersMapFragment full size, and the tests then call the GoogleMap's listeners
 * directly with markers from getMarkers. userMarker picks out the user's own marker as the only
 * draggable one, so it can be told apart from offer and cluster markers. DeviceGeocoder,
 * registered through @Config, answers the address lookups of the map's search box.
 * DBuyApplication.getUserLocation is the shared state the location tools are checked against.
 */
package br.com.norrera.app.browse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.activities.OfferDetailsActivity;
import br.com.norrera.app.activities.OffersSearchActivity;
import br.com.norrera.app.fragments.OffersMapFragment;
import br.com.norrera.app.fragments.PlacesOffersFragment;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.views.SearchMapView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/** The same offers on the map: clustered markers and the location tools. */
@Config(shadows = OffersMapTest.DeviceGeocoder.class)
public class OffersMapTest extends BrowseTestBase {

    /** The device's geocoding service, which knows one address. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Returns one address, at -23.5614, -46.6558, for any name starting with "Avenida
         * Paulista", whatever max is. Any other name gets an empty list, after which the test
         * expects the "Endereço não encontrado" toast.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            if (name.startsWith("Avenida Paulista")) {
                Address address = new Address(Locale.US);
                address.setAddressLine(0, "Avenida Paulista, São Paulo");
                address.setLatitude(-23.5614);
                address.setLongitude(-46.6558);
                found.add(address);
            }
            return found;
        }
    }

    /** Opens the map in full size, as a tap on the list's map header does. */
    static OffersMapFragment openMap(MainActivity main) {
        PlacesOffersFragment f = shown(main);
        waitUntil("list", () -> places(f) > 0);
        ((ExpandableListView) f.getView().findViewById(R.id.listView)).getChildAt(0).performClick();
        settle();
        return map(f);
    }

    static Marker userMarker(GoogleMap map) {
        // Returns null when no marker is draggable.
        for (Marker m : map.getMarkers())
            if (m.isDraggable())
                return m;
        return null;
    }

    @Test
    public void offersOfTheVisibleAreaAreClustered() {
        // Twelve offers at one place: one cluster, which only opening it can split.
        server.load(seed(1));
        // Offers 102 to 112 (eleven) are added to place 1, which already has offer 101 from
        // seed(1), so twelve offers share one spot. A comma goes before every entry except the
        // first.
        StringBuilder offers = new StringBuilder();
        for (int i = 2; i <= 12; i++)
            offers.append(i > 2 ? "," : "").append("{\"id\":").append(100 + i).append(",\"local_id\":1,\"product\":\"Pão ").append(i)
                    .append("\",\"category\":1,\"offer_type\":1,\"ends_at\":\"2099-01-01\"}");
        server.load("{\"offers\":[" + offers + "]}");
        MainActivity main = openMain();
        GoogleMap map = openMap(main).getMap();
        // Two markers mean the user's own and one cluster holding all twelve offers.
        waitUntil("cluster", () -> map.getMarkers().size() == 2);
        // Marker order is not fixed, so the cluster is whichever of the two is not the user's
        // marker.
        Marker cluster = map.getMarkers().get(0) == userMarker(map) ? map.getMarkers().get(1) : map.getMarkers().get(0);
        // Opening the cluster splits it into twelve offer markers, and with the user's marker that
        // makes 13.
        map.getOnMarkerClickListener().onMarkerClick(cluster);
        waitUntil("the 12 offers of both pages", () -> map.getMarkers().size() == 13);

        // The last marker is treated as an offer marker. Offer ids here run from 101 up, so the
        // sent offer's id must be above 100.
        Marker offer = map.getMarkers().get(map.getMarkers().size() - 1);
        // The marker click comes before the info-window click, in the order a user taps them.
        map.getOnMarkerClickListener().onMarkerClick(offer);
        map.getOnInfoWindowClickListener().onInfoWindowClick(offer);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(OfferDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(((Offer) details.getParcelableExtra("offer")).remoteId > 100);
    }

    @Test
    public void locationTools() {
        server.load(seed(1));
        MainActivity main = openMain();
        OffersMapFragment mapFragment = openMap(main);
        GoogleMap map = mapFragment.getMap();

        Marker user = userMarker(map);
        // Moving the marker and ending the drag must store the new position as the user location.
        user.setPosition(new LatLng(-23.6, -46.7));
        map.getOnMarkerDragListener().onMarkerDragEnd(user);
        assertEquals(new LatLng(-23.6, -46.7), DBuyApplication.getUserLocation());

        // The my-location button puts the location back to LAT/LNG and moves the camera there.
        mapFragment.getView().findViewById(R.id.my_location_button).performClick();
        assertEquals(new LatLng(LAT, LNG), DBuyApplication.getUserLocation());
        assertEquals(new LatLng(LAT, LNG), map.getCameraPosition().target);

        SearchMapView search = (SearchMapView) mapFragment.getView().findViewById(R.id.search);
        search.getAutoCompleteTextView().setText("Avenida Paulista");
        // The search action geocodes through DeviceGeocoder, and the found address becomes both
        // the user location and the camera target.
        search.getAutoCompleteTextView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(new LatLng(-23.5614, -46.6558), DBuyApplication.getUserLocation());
        assertEquals(new LatLng(-23.5614, -46.6558), map.getCameraPosition().target);

        // An unknown name yields an empty list, so only the toast follows.
        search.getAutoCompleteTextView().setText("Rua que não existe");
        search.getAutoCompleteTextView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Endereço não encontrado", ShadowToast.getTextOfLatestToast());

        // The map's menu searches the same list type.
        shadowOf(main).clickMenuItem(R.id.menu_search);
        Intent searchScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(OffersSearchActivity.class.getName(), searchScreen.getComponent().getClassName());
        // list_type 0 is the value the list's own search button sends too.
        assertEquals(0, searchScreen.getIntExtra("list_type", -1));
    }
}
