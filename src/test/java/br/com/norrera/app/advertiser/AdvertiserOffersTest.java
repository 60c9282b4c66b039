/*
 * Robolectric tests that sign Ana in as an advertiser, drive the offer screens as a user would,
 * and then check what ApiStubServer holds. Tests chain screens with next and returnTo, use
 * waitUntil until a request's effect shows, and read results back through ApiClient with fetch or
 * status. The static helpers below fill the offer form, pick dates and list items through their
 * dialogs, and open the picker, the form and the owner's view ready for use.
 */
package br.com.norrera.app.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static br.com.norrera.app.helpers.forms.NumberUtils.formatCurrency;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.micromobs.android.floatlabel.FloatLabelEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.CommentActivity;
import br.com.norrera.app.activities.GroupsActivity;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.activities.OfferActivity;
import br.com.norrera.app.activities.OfferDetailsActivity;
import br.com.norrera.app.activities.OfferDetailsAdvertiserActivity;
import br.com.norrera.app.activities.PlaceActivity;
import br.com.norrera.app.activities.PlaceMarkerActivity;
import br.com.norrera.app.activities.PlacePickerActivity;
import br.com.norrera.app.adapters.DrawerItem;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.models.Comment;
import br.com.norrera.app.models.ListPagination;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.Place;

/** An advertiser's offers: create, edit, cancel, delete, the list of them, and the form's rules. */
public class AdvertiserOffersTest extends AdvertiserTestBase {
    /**
     * Ana owns two places, 1 "Padaria" and 2 "Filial", the second 0.01 degrees of latitude from
     * LAT, and the tests that create offers put them on place 1.
     */
    static final String SEED = "{\"users\":[" + ANA + "],\"places\":[" + place(1, "ana@loja.com", "Padaria", LAT) + ","
            + place(2, "ana@loja.com", "Filial", LAT - 0.01) + "]}";

    @Test
    public void createsAnOfferFromTheDrawerCreatingItsFirstPlace() throws Exception {
        MainActivity main = signIn("{\"users\":[" + ANA + "]}");
        drawer(main, DrawerItem.CREATE_OFFER);
        PlacePickerActivity picker = next(main, PlacePickerActivity.class);
        // With no place yet the picker opens the place form by itself, so the test waits for that
        // start instead of tapping anything.
        waitUntil("no place yet: the place form opens", () -> shadowOf(picker).peekNextStartedActivity() != null);

        PlaceActivity placeForm = next(picker, PlaceActivity.class);
        ((EditText) placeForm.findViewById(R.id.place_name)).setText("Padaria da Ana");
        ((EditText) placeForm.findViewById(R.id.place_address)).setText("Rua das Flores, 10");
        placeForm.findViewById(R.id.place_location).performClick();
        // Confirming the marker screen as it stands returns a position to the place form.
        PlaceMarkerActivity marker = next(placeForm, PlaceMarkerActivity.class);
        shadowOf(marker).clickMenuItem(R.id.menu_done);
        returnTo(placeForm, marker);
        shadowOf(placeForm).clickMenuItem(R.id.done);
        waitUntil("place saved", placeForm::isFinishing);
        returnTo(picker, placeForm);

        // The place just saved is the one the offer form receives, as the next check shows.
        shadowOf(picker).clickMenuItem(R.id.done);
        OfferActivity form = next(picker, OfferActivity.class);
        assertEquals("Padaria da Ana", text(form, R.id.offer_place));
        fill(form);
        // A number typed while the box is checked must not be sent once the box is unchecked, and
        // the null barcodeNumber at the end proves this.
        CheckBox barcode = (CheckBox) form.findViewById(R.id.barcode_checkbox);
        barcode.setChecked(true);
        type(form, R.id.offer_barcode_number, "7891000");
        barcode.setChecked(false);
        form.findViewById(R.id.image).performClick();
        // Any readable file will do, because the form takes its path from the "image_path" extra
        // of the result and the server only has to store an image.
        File image = File.createTempFile("pao", ".png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("image_path", image.getPath()));
        form.save();

        OfferDetailsActivity preview = next(form, OfferDetailsActivity.class);
        assertEquals("Pão de queijo", preview.offer.product);
        shadowOf(preview).clickMenuItem(R.id.done);
        // Saving shows a progress dialog first, so once the latest dialog is something else the
        // save has answered and the groups question is showing.
        waitUntil("groups question", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent groups = shadowOf(preview).getNextStartedActivity();
        assertEquals(GroupsActivity.class.getName(), groups.getComponent().getClassName());
        // The server was emptied before the test, so this first offer is expected to get id 1.
        assertEquals(1, ((Offer) groups.getParcelableExtra("KEY_OFFER")).remoteId);

        Offer saved = myOffer(1);
        // The name is built from the type and its value: "Desconto (%)" with 20 from fill gives
        // "20% de desconto".
        assertEquals("20% de desconto", saved.name);
        assertEquals(1, saved.place.remoteId);
        assertNotNull(saved.image);
        assertNull(saved.barcodeNumber);
    }

    @Test
    public void editsAnOfferAndMovesItToAnotherPlace() {
        signIn(SEED);
        long id = createOffer(1, "Bolo").remoteId;
        OfferDetailsAdvertiserActivity view = advertiserView(id);
        shadowOf(view).clickMenuItem(R.id.edit);
        OfferActivity form = next(view, OfferActivity.class);
        assertEquals("Bolo", text(form, R.id.offer_product));
        type(form, R.id.offer_product, "Bolo de milho");
        ((FloatLabelEditText) form.findViewById(R.id.offer_place)).getEditText().performClick();
        // Tapping the place field's inner EditText opens the picker from the form.
        PlacePickerActivity picker = next(form, PlacePickerActivity.class);
        tapPlace(picker, "Filial");
        shadowOf(picker).clickMenuItem(R.id.done);
        returnTo(form, picker);
        assertEquals("Filial", text(form, R.id.offer_place));
        ((Switch) form.findViewById(R.id.term_of_use)).setChecked(true);
        // Save goes ahead only with the terms switch on, which the validation test checks through
        // a toast.
        form.save();

        OfferDetailsActivity preview = next(form, OfferDetailsActivity.class);
        assertEquals("Bolo de milho", preview.offer.product);
        shadowOf(preview).clickMenuItem(R.id.done);
        // Done on the edit preview saves and closes it, and then the form and after it the owner's
        // view get control back in that order.
        waitUntil("saved", preview::isFinishing);
        returnTo(form, preview);
        returnTo(view, form);
        // The title shows the product, so a changed title means the view has reloaded the saved
        // offer.
        waitUntil("shown as saved", () -> "Bolo de milho".equals(view.getTitle().toString()));
        Offer saved = myOffer(id);
        assertEquals("Bolo de milho", saved.product);
        assertEquals(2, saved.place.remoteId);
    }

    @Test
    public void thePickersRetryReloadsItsPagesAndALaterPageKeepsTheChoice() {
        // Eleven places make two pages when the picker pages by ten, which is what the counts of
        // 10 and 11 below expect.
        StringBuilder seed = new StringBuilder("{\"users\":[" + ANA + "],\"places\":[");
        for (int i = 1; i <= 11; i++)
            seed.append(i > 1 ? "," : "").append(place(i, "ana@loja.com", "Loja " + i, LAT));
        signIn(seed + "]}");
        Place first = new Place();
        first.remoteId = 1;
        // is_editing with place 1 opens the picker with a choice already made, and a later tap
        // replaces it.
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, new Intent()
                .putExtra("is_editing", true).putExtra("place", (Parcelable) first)).setup().get();
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.listView);
        waitUntil("page 1", () -> list.getExpandableListAdapter().getGroupCount() > 0);
        String token = currentUser().authToken;
        // A wrong token makes the next page request fail so that the error view shows, and the
        // real token is put back before the retry.
        currentUser().authToken = "expirado";
        scrollToEnd(picker, list);
        waitUntil("page 2 fails", () -> picker.findViewById(R.id.errorView).isShown());
        currentUser().authToken = token;
        picker.findViewById(R.id.retryButton).performClick();
        waitUntil("page 1 again", () -> picker.findViewById(R.id.contentView).isShown());
        // Retry starts over from page 1, so only its ten places are listed.
        assertEquals(10, list.getExpandableListAdapter().getChildrenCount(0));

        tapPlace(picker, "Loja 3");
        scrollToEnd(picker, list);
        // Loading page 2 after the tap must keep Loja 3 chosen, and the result extra confirms this
        // as place 3.
        waitUntil("page 2", () -> list.getExpandableListAdapter().getChildrenCount(0) == 11);
        shadowOf(picker).clickMenuItem(R.id.done);
        assertEquals(3, ((Place) shadowOf(picker).getResultIntent().getParcelableExtra("place")).remoteId);
    }

    /**
     * The picker loads more from its scroll-idle callback, and setting the selection only moves
     * the list, so the callback is called here directly.
     */
    static void scrollToEnd(PlacePickerActivity picker, ExpandableListView list) {
        list.setSelection(list.getCount() - 1);
        settle();
        picker.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void cancelsThenDeletesAnOfferAfterConfirming() {
        signIn(SEED);
        long id = createOffer(1, "Bolo").remoteId;
        OfferDetailsAdvertiserActivity view = advertiserView(id);
        // Cancel and delete each show a dialog that has to be confirmed before anything is sent.
        shadowOf(view).clickMenuItem(R.id.cancel_offer);
        confirm();
        // A cancelled offer stays on the server but is no longer active.
        waitUntil("ended", () -> !myOffer(id).isActive());

        shadowOf(view).clickMenuItem(R.id.delete);
        confirm();
        waitUntil("deleted", view::isFinishing);
        // After deletion, the owner's lookup of the offer answers 404.
        assertEquals(404, status((ApiCallback<Offer> cb) -> ApiClient.getDBuyServices().getMyOffer(id, cb)));
    }

    @Test
    public void theOwnerCommentsAsThePlace() {
        signIn(SEED);
        long id = createOffer(1, "Bolo").remoteId;
        OfferDetailsAdvertiserActivity view = advertiserView(id);
        ViewPager pager = (ViewPager) view.findViewById(R.id.tabs_pager);
        // Tab 1 of the pager is the comments list.
        pager.setCurrentItem(1);
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        waitUntil("comments", () -> tab.findViewById(R.id.contentView).isShown());
        tab.findViewById(R.id.comment_button).performClick();
        // The comment screen is built from the intent the view started for result, as Android
        // would launch it.
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(view).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) comment.findViewById(R.id.comment_text)).setText("Obrigado!");
        shadowOf(comment).clickMenuItem(R.id.done);
        waitUntil("sent", comment::isFinishing);
        // Only one comment exists, so it is item 0 of page 1.
        Comment sent = fetch((ApiCallback<ListPagination<Comment>> cb) -> ApiClient.getDBuyServices().getOfferComments(id, 1, cb)).items.get(0);
        assertEquals("Obrigado!", sent.message);
        // Written from the owner's view, the comment carries the place, Padaria, and no user.
        assertNull(sent.user);
        assertEquals("Padaria", sent.place.name);
    }

    @Test
    public void myOffersListsMineOpensTheOwnersViewAndStartsANewOne() {
        MainActivity main = signIn(SEED);
        long id = createOffer(1, "Bolo").remoteId;
        drawer(main, DrawerItem.MY_OFFERS);
        View content = main.findViewById(R.id.content_frame);
        waitUntil("my offers", () -> content.findViewById(R.id.place_offers) != null);
        // The first child of the strip's first child is the card of the only offer.
        ViewGroup strip = (ViewGroup) content.findViewById(R.id.place_offers);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(OfferDetailsAdvertiserActivity.class.getName(), opened.getComponent().getClassName());
        // The card opens the owner's view, not the buyer's, with the offer's id as offer_id.
        assertEquals(id, opened.getLongExtra("offer_id", 0));

        shadowOf(main).clickMenuItem(R.id.new_object);
        // The new-offer action starts with the place picker, as the drawer item does.
        assertEquals(PlacePickerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFormIsValidatedInItsOrder() {
        signIn(SEED);
        OfferActivity form = newOfferForm();
        // Each expectError saves, finds no preview and an error on one field, then corrects it.
        // The order is: product empty; amount 0, refused, then 5; start date empty; end date
        // empty; an end date of today against a start two days on, flagged on the start date;
        // category; type; the gift field that "Brinde" brings in; description.
        expectError(form, R.id.offer_product, "Pão");
        type(form, R.id.offer_amount, "0");
        expectError(form, R.id.offer_amount, "5");
        expectError(form, R.id.offer_start_date, null);
        pickDate(form, R.id.offer_start_date, 2);
        expectError(form, R.id.offer_end_date, null);
        pickDate(form, R.id.offer_end_date, 0);
        expectError(form, R.id.offer_start_date, null);
        pickDate(form, R.id.offer_end_date, 3);
        expectError(form, R.id.offer_category, null);
        choose(form, R.id.offer_category, "Alimentos e bebidas");
        expectError(form, R.id.offer_type, null);
        choose(form, R.id.offer_type, "Brinde");
        expectError(form, R.id.offer_type_gift, "Café");
        expectError(form, R.id.offer_description, "Fornada");
        form.save();
        // With every field valid, a terms switch left off stops the save with a toast rather than
        // a field error.
        assertEquals(form.getString(R.string.activity_offer_validate_accept_terms), ShadowToast.getTextOfLatestToast());
        ((Switch) form.findViewById(R.id.term_of_use)).setChecked(true);
        form.save();
        assertEquals(OfferDetailsActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTypeShowsAndRequiresItsOwnFieldsAndNamesTheOffer() {
        signIn(SEED);
        OfferActivity form = newOfferForm();
        fill(form);
        // Each row holds a type label, the expected offer name, then field:value steps for that
        // type's fields. A field listed twice, like the percent field, is first given a refused
        // value, 101.
        String[][] types = {
                {"Brinde", "Brinde: Café", "offer_type_gift:Café"},
                {"Desconto (%)", "10% de desconto", "offer_type_discount_percent:101", "offer_type_discount_percent:10"},
                {"De/Por", "De " + formatCurrency(9.9f) + " por " + formatCurrency(5), "offer_type_from:9,90", "offer_type_to:5"},
                {"Compre e ganhe", "Compre 2 e ganhe 1", "offer_type_buy:2", "offer_type_win:1"},
                {"Desconto em R$", formatCurrency(3) + " de desconto", "offer_type_discount_value:3"}};
        // offer_type_only appears in no row, so it must stay hidden for all five types.
        int[] all = {R.id.offer_type_gift, R.id.offer_type_only, R.id.offer_type_discount_percent, R.id.offer_type_from,
                R.id.offer_type_to, R.id.offer_type_buy, R.id.offer_type_win, R.id.offer_type_discount_value};
        for (String[] t : types) {
            choose(form, R.id.offer_type, t[0]);
            // Clearing keeps the values of an earlier type from satisfying this one.
            for (int id : all)
                type(form, id, "");
            Set<String> fields = new HashSet<>();
            for (int i = 2; i < t.length; i++)
                fields.add(t[i].split(":")[0]);
            int shown = 0;
            for (int id : all)
                shown += form.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
            // The number of visible fields must equal the number of distinct fields in the row,
            // for example 2 for "De/Por".
            assertEquals(t[0], fields.size(), shown);
            for (int i = 2; i < t.length; i++) {
                int id = form.getResources().getIdentifier(t[i].split(":")[0], "id", form.getPackageName());
                assertTrue(t[i], form.findViewById(id).getVisibility() == View.VISIBLE);
                // Each step runs with its field still empty or holding the refused value, so
                // validate fails and the field shows an error before it gets its value.
                assertFalse(t[i], form.validate());
                assertNotNull(t[i], ((FloatLabelEditText) form.findViewById(id)).getEditText().getError());
                type(form, id, t[i].split(":")[1]);
            }
            assertTrue(t[0], form.validate());
            // For example, "Compre e ganhe" with 2 and 1 is named "Compre 2 e ganhe 1", and
            // currency amounts go through formatCurrency so their format matches.
            assertEquals(t[1], form.getOffer().name);
        }
    }

    @Test
    public void theDailyQuotaIsShownAndTheServerHoldsToIt() {
        signIn(SEED);
        // Three offers on place 1 fill the plan's quota of three.
        for (int i = 1; i <= 3; i++)
            createOffer(1, "Bolo " + i);
        OfferActivity form = newOfferForm();
        assertEquals("Seu plano permite 3 ofertas", ((TextView) form.findViewById(R.id.place_plan_txt)).getText().toString());
        fill(form);
        form.save();
        OfferDetailsActivity preview = next(form, OfferDetailsActivity.class);
        shadowOf(preview).clickMenuItem(R.id.done);
        waitUntil("refused", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The form let the fourth offer through, but the server refused it and its message is
        // shown as the dialog text.
        assertEquals("Limite de ofertas do plano atingido.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // setPlan(1, 2) gives place 1 plan 2, which the form shows as unlimited.
        server.setPlan(1, 2);
        assertEquals(form.getString(R.string.place_plan_text_ilimited),
                ((TextView) newOfferForm().findViewById(R.id.place_plan_txt)).getText().toString());
    }

    /** The form as the place picker opens it for Ana's first place, as the server holds it. */
    static OfferActivity newOfferForm() {
        // Opened with no extras, the picker lists Ana's places from the server.
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class).setup().get();
        tapPlace(picker, "Padaria");
        shadowOf(picker).clickMenuItem(R.id.done);
        return next(picker, OfferActivity.class);
    }

    static OfferDetailsAdvertiserActivity advertiserView(long id) {
        OfferDetailsAdvertiserActivity view = Robolectric.buildActivity(OfferDetailsAdvertiserActivity.class,
                new Intent().putExtra("offer_id", id)).setup().get();
        // contentView becomes visible once the offer has loaded.
        waitUntil("owner's view", () -> view.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
        return view;
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle gives the request that the confirmed action sends time to go out.
        settle();
    }

    /** Saving stops at this field with an error; then it gets the value (null: left as is). */
    static void expectError(OfferActivity form, int id, String value) {
        form.save();
        // No started activity means the save did not reach the preview.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNotNull(((FloatLabelEditText) form.findViewById(id)).getEditText().getError());
        if (value != null)
            type(form, id, value);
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
        // The click opens a DatePickerDialog, which is then the latest dialog.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // daysFromToday 0 is today and 2 is two days later, and the form's date rules compare
        // these.
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Chooses the item with that text in the field's list dialog. */
    static void choose(Activity a, int id, String item) {
        ((FloatLabelEditText) a.findViewById(id)).getEditText().performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Every item whose text equals the given one is clicked, and with no match nothing is
        // chosen and the field stays empty.
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++)
            if (items[i].toString().equals(item))
                shadowOf(dialog).clickOnItem(i);
    }

    /**
     * These values pass every rule: a 20% discount from today to two days on, with the terms
     * accepted, and tests change one thing from here.
     */
    static void fill(Activity form) {
        type(form, R.id.offer_product, "Pão de queijo");
        type(form, R.id.offer_amount, "50");
        pickDate(form, R.id.offer_start_date, 0);
        pickDate(form, R.id.offer_end_date, 2);
        choose(form, R.id.offer_category, "Alimentos e bebidas");
        choose(form, R.id.offer_type, "Desconto (%)");
        type(form, R.id.offer_type_discount_percent, "20");
        type(form, R.id.offer_description, "Fornada das sete");
        ((Switch) form.findViewById(R.id.term_of_use)).setChecked(true);
    }

    /** The offer as the server now holds it for its owner. */
    static Offer myOffer(long id) {
        // Read as the owner, so an ended offer is still returned, which the cancel test relies on.
        return fetch((ApiCallback<Offer> cb) -> ApiClient.getDBuyServices().getMyOffer(id, cb));
    }
}
