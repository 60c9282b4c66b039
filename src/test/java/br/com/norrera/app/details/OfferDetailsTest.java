package br.com.norrera.app.details;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import br.com.norrera.app.AppTestBase;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.OfferDetailsActivity;
import br.com.norrera.app.models.Offer;

public class OfferDetailsTest extends AppTestBase {
    static final String SEED = "{\"users\":[{\"email\":\"dono@x.com\",\"password\":\"123456\",\"name\":\"Dono\"},"
            + "{\"email\":\"ana@x.com\",\"password\":\"123456\",\"name\":\"Ana\",\"avatar\":\"http://127.0.0.1:1/a.png\"}],"
            + "\"places\":[{\"id\":5,\"owner_email\":\"dono@x.com\",\"trade_name\":\"Padaria\",\"phone\":\"33334444\",\"ddd\":\"11\","
            + "\"email\":\"p@x.com\",\"website\":\"http://padaria.example\",\"facebook_page\":\"padaria\",\"latitude\":-23.5,\"longitude\":-46.6}],"
            + "\"offers\":[{\"id\":7,\"local_id\":5,\"product\":\"Pão\",\"name\":\"Pão francês\",\"description\":\"Quentinho\",\"category\":1,\"offer_type\":1,\"offer_type_gift\":\"x\",\"ends_at\":\"2099-01-01\"},"
            + "{\"id\":8,\"local_id\":5,\"product\":\"Bolo\",\"name\":\"Bolo\",\"category\":1,\"offer_type\":1,\"ends_at\":\"2099-01-01\"}]}";

    OfferDetailsActivity open(long id) {
        Offer offer = new Offer();
        offer.remoteId = id;
        Intent it = new Intent(RuntimeEnvironment.getApplication(), OfferDetailsActivity.class);
        it.putExtra("offer", (Parcelable) offer);
        it.putExtra("is_local", false);
        OfferDetailsActivity a = Robolectric.buildActivity(OfferDetailsActivity.class, it).setup().get();
        waitUntil("offer", () -> a.findViewById(R.id.pickup_promotion) != null && OfferDetailsActivity.offer != null && OfferDetailsActivity.offer.remoteId == id);
        settle();
        return a;
    }

    @Test
    public void showsOffer() {
        server.load(SEED);
        OfferDetailsActivity a = open(7);
        assertEquals("Pão", OfferDetailsActivity.offer.product);
    }
}
