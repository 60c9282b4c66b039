package br.com.norrera.app.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.GroupsActivity;
import br.com.norrera.app.activities.ImageCropActivity;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.activities.OfferActivity;
import br.com.norrera.app.activities.OfferDetailsActivity;
import br.com.norrera.app.activities.PlaceActivity;
import br.com.norrera.app.activities.PlaceMarkerActivity;
import br.com.norrera.app.activities.PlacePickerActivity;
import br.com.norrera.app.adapters.DrawerItem;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.models.Offer;
import com.micromobs.android.floatlabel.FloatLabelEditText;
import retrofit.client.Response;

/** An advertiser's offers: create, edit, cancel, delete, the list of them, and the form's rules. */
public class AdvertiserOffersTest extends AdvertiserTestBase {

    @Test
    public void createsAnOfferFromTheDrawerCreatingItsFirstPlace() throws Exception {
        MainActivity main = signIn("{\"users\":[" + ANA + "]}");
        drawer(main, DrawerItem.CREATE_OFFER);
        PlacePickerActivity picker = next(main, PlacePickerActivity.class);
        waitUntil("no place yet: the place form opens", () -> shadowOf(picker).peekNextStartedActivity() != null);

        PlaceActivity placeForm = next(picker, PlaceActivity.class);
        ((EditText) placeForm.findViewById(R.id.place_name)).setText("Padaria da Ana");
        ((EditText) placeForm.findViewById(R.id.place_address)).setText("Rua das Flores, 10");
        placeForm.findViewById(R.id.place_location).performClick();
        PlaceMarkerActivity marker = next(placeForm, PlaceMarkerActivity.class);
        shadowOf(marker).clickMenuItem(R.id.menu_done);
        returnTo(placeForm, marker);
        shadowOf(placeForm).clickMenuItem(R.id.done);
        waitUntil("place saved", placeForm::isFinishing);
        returnTo(picker, placeForm);

        shadowOf(picker).clickMenuItem(R.id.done);
        OfferActivity form = next(picker, OfferActivity.class);
        assertEquals("Padaria da Ana", text(form, R.id.offer_place));
        assertEquals("Seu plano permite 3 ofertas", ((android.widget.TextView) form.findViewById(R.id.place_plan_txt)).getText().toString());
        fill(form);
        form.findViewById(R.id.image).performClick();
        File image = File.createTempFile("pao", ".png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("image_path", image.getPath()));
        form.save();

        OfferDetailsActivity preview = next(form, OfferDetailsActivity.class);
        waitUntil("preview shows the offer", () -> OfferDetailsActivity.offer != null);
        assertEquals("Pão de queijo", OfferDetailsActivity.offer.product);
        shadowOf(preview).clickMenuItem(R.id.done);
        waitUntil("groups question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent groups = shadowOf(preview).getNextStartedActivity();
        assertEquals(GroupsActivity.class.getName(), groups.getComponent().getClassName());

        Offer saved = myOffer(1);
        assertEquals("Pão de queijo", saved.product);
        assertEquals("20% de desconto", saved.name);
        assertNotNull(saved.image);
    }

    static String text(Activity a, int id) {
        return ((FloatLabelEditText) a.findViewById(id)).getText();
    }

    static void type(Activity a, int id, String value) {
        ((FloatLabelEditText) a.findViewById(id)).getEditText().setText(value);
    }

    /** Picks a date in the field's date dialog, as a user would. */
    static void pickDate(Activity a, int id, int daysFromToday) {
        ((FloatLabelEditText) a.findViewById(id)).getEditText().performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Chooses the item with that text in the field's list dialog. */
    static void choose(Activity a, int id, String item) {
        ((FloatLabelEditText) a.findViewById(id)).getEditText().performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++)
            if (items[i].toString().equals(item))
                shadowOf(dialog).clickOnItem(i);
    }

    static void fill(Activity form) {
        type(form, R.id.offer_product, "Pão de queijo");
        type(form, R.id.offer_amount, "50");
        pickDate(form, R.id.offer_start_date, 0);
        pickDate(form, R.id.offer_end_date, 2);
        choose(form, R.id.offer_category, "Alimentos e bebidas");
        choose(form, R.id.offer_type, "Desconto (%)");
        type(form, R.id.offer_type_discount_percent, "20");
        type(form, R.id.offer_description, "Fornada das sete");
        ((android.widget.Switch) form.findViewById(R.id.term_of_use)).setChecked(true);
    }

    /** The offer as the server now holds it for its owner. */
    static Offer myOffer(long id) {
        final Offer[] answer = new Offer[1];
        ApiClient.getDBuyServices().getMyOffer(id, new ApiCallback<Offer>() {
            @Override
            public void success(Offer offer, Response response) {
                answer[0] = offer;
            }
        });
        waitUntil("offer " + id, () -> answer[0] != null);
        return answer[0];
    }
}
