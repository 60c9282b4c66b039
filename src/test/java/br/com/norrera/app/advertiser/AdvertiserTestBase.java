package br.com.norrera.app.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.Robolectric;

import br.com.norrera.app.AppTestBase;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.adapters.DrawerItem;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.models.User;
import retrofit.client.Response;

/** An advertiser signed in through the API, and the screens the app opens from one another. */
abstract class AdvertiserTestBase extends AppTestBase {
    static final String ANA = "{\"email\":\"ana@loja.com\",\"password\":\"segredo\",\"name\":\"Ana\",\"advertiser\":true}";

    /** Loads the seed (which holds ANA), signs her in as the login screen does, and opens the main screen. */
    MainActivity signIn(String seed) {
        server.load(seed);
        ApiClient.getDBuyServices().loginEmail("ana@loja.com", "segredo", new ApiCallback<User>() {
            @Override
            public void success(User user, Response response) {
                User.setCurrentUser(user);
            }
        });
        waitUntil("login", () -> currentUser() != null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void drawer(MainActivity main, DrawerItem item) {
        shadowOf((ListView) main.findViewById(R.id.drawer_list)).performItemClick(item.ordinal());
    }

    /** The screen the activity just opened, started with the intent it built. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The finished screen hands its result back to the one that opened it. */
    static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
