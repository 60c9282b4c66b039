/*
 * Base class for the app's Robolectric tests. Before each test it starts ApiStubServer once per
 * JVM, empties it, points the API system properties at it, and clears the cached services, the
 * signed-in user and the location. After each test it empties the event bus's handler maps. The
 * helpers fake a GPS fix and run the main looper until a condition holds or for a fixed pause.
 */
package br.com.norrera.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import apistub.ApiStubServer;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.helpers.EventsHelper;
import br.com.norrera.app.models.User;

/**
 * Runs the app under Robolectric against the API stand-in on 127.0.0.1, emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server serves every test class in the JVM, and port 0 lets the system pick a
     * free port.
     */
    protected static ApiStubServer server;

    @Before
    public void pointAppAtStandIn() {
        if (server == null) {
            server = ApiStubServer.start(0);
        }
        server.reset();
        System.setProperty("api.url", server.apiUrl());
        System.setProperty("maps.url", server.mapsUrl());
        // Clearing the services, user and location keeps one test's state from reaching the next.
        ApiClient.service = null;
        ApiClient.mapsService = null;
        User.setCurrentUser(null);
        DBuyApplication.setUserLocation(null);
    }

    /** Screens a test left open stop hearing the app's event bus, as if Android had destroyed them. */
    @After
    public void forgetSubscribers() throws Exception {
        Field busField = EventsHelper.class.getDeclaredField("BUS");
        busField.setAccessible(true);
        Object bus = busField.get(null);
        // Clearing both maps drops every registered subscriber and producer at once, while the bus
        // object itself stays.
        for (String name : new String[]{"handlersByType", "producersByType"}) {
            Field map = bus.getClass().getDeclaredField(name);
            map.setAccessible(true);
            ((Map<?, ?>) map.get(bus)).clear();
        }
    }

    /** The device knows where it is: the last location its GPS gave. */
    protected static void deviceAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Lets the main looper run, as Android would between events, until the check holds. */
    protected static void waitUntil(String what, Callable<Boolean> check) {
        long end = System.currentTimeMillis() + 10000;
        try {
            // A timeout or a failing check ends the test. fail throws AssertionError, which this
            // catch of Exception does not take, and a check that throws is wrapped in one.
            while (!check.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                // Sleeping lets work on other threads make progress between idles.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // One more idle runs whatever the last successful check left queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending requests and the main looper settle for a moment. */
    protected static void settle() {
        // Always runs for the full 300 ms, idling the looper about every 10 ms whatever is
        // pending.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static User currentUser() {
        return User.getCurrentUser();
    }
}
