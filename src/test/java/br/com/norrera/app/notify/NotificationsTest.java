package br.com.norrera.app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.norrera.app.AppTestBase;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.activities.OfferDetailsActivity;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.fragments.NotificationsFragment;
import br.com.norrera.app.models.User;
import retrofit.client.Response;

public class NotificationsTest extends AppTestBase {

    static void login(String email, boolean advertiser) {
        server.load("{\"users\":[{\"email\":\"" + email + "\",\"password\":\"123456\",\"name\":\"Ana\",\"advertiser\":" + advertiser + "}]}");
        final User[] user = new User[1];
        ApiClient.getDBuyServices().loginEmail(email, "123456", new ApiCallback<User>() {
            @Override
            public void success(User u, Response response) {
                user[0] = u;
            }
        });
        waitUntil("login", () -> user[0] != null);
        User.setCurrentUser(user[0]);
    }

    @Test
    public void listPagesFromTheDrawerAndOpensTheOffer() {
        login("ana@x.com", false);
        for (int i = 1; i <= 12; i++)
            server.addNotification("ana@x.com", "new_offer_by_favorite", "Oferta " + i, i, 7, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.drawer_list);
        shadowOf(drawer).performItemClick(4);
        settle();
        ListView list = main.findViewById(R.id.listView);
        waitUntil("first page", () -> list.getAdapter() != null && list.getCount() == 10);
        NotificationsFragment fragment = (NotificationsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        list.setSelection(9);
        settle();
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil("second page", () -> list.getCount() == 12);
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OfferDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getLongExtra("offer", 0));
    }
}
