/*
 * Checks what a signed-in customer can do with offer 7 after picking it up, first through the
 * details screen and then through the API as another account sees it. pickedUp builds the shared
 * starting state: it logs in as "bia", opens the offer, taps pickup, waits for the pickup views
 * and then takes one intent off the started queue. That way each test's own next(a) sees only what
 * its own clicks start. The sharing test starts without a pickup and follows the flow into
 * OfferShareActivity, ending at the recipient's notifications.
 */
package br.com.norrera.app.details;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.OfferDetailsActivity;
import br.com.norrera.app.activities.OfferShareActivity;
import br.com.norrera.app.activities.PickupCodeActivity;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.models.ListPagination;
import br.com.norrera.app.models.Notification;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.Pickup;
import br.com.norrera.app.models.QRCodeType;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.uservoice.uservoicesdk.UserVoice;

/** What Bia does with an offer she picked up: use, release, report and share it. */
public class PickedUpOfferTest extends DetailsTestBase {

    OfferDetailsActivity pickedUp() {
        login("bia");
        OfferDetailsActivity a = start(OfferDetailsActivity.class, offerIntent(7));
        a.findViewById(R.id.pickup_promotion).performClick();
        // The pickup goes through the API, so the test polls until the container shows instead of
        // checking once right after the click.
        waitUntil("pickup", () -> a.findViewById(R.id.pickup_views_container).isShown());
        next(a);
        return a;
    }

    @Test
    public void useShowsTheCodeThePlaceScans() {
        OfferDetailsActivity a = pickedUp();
        a.findViewById(R.id.btn_use_pickup).performClick();
        // The code screen is built from the intent the use button started, and the token it
        // displays is read from its pickup_code view.
        PickupCodeActivity code = build(PickupCodeActivity.class, next(a));
        String token = text(code.getWindow().getDecorView(), R.id.pickup_code);

        // The scan runs under the "dono" login, so it proves the displayed token resolves, for an
        // account other than the one that picked up, to a pickup code and not another QRCodeType.
        login("dono");
        QRCodeType scanned = api((ApiCallback<QRCodeType> cb) -> ApiClient.getDBuyServices().scan(token, cb));
        assertEquals(QRCodeType.TYPE_PICKUP, scanned.type);
    }

    @Test
    public void releaseAfterConfirming() {
        OfferDetailsActivity a = pickedUp();
        a.findViewById(R.id.btn_release_pickup).performClick();
        // Release goes ahead from the confirmation dialog's positive button, and the details
        // activity finishing is what shows the release has completed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("released", a::isFinishing);
        // Both sides are checked: the local Pickup record for this user and offer is gone, and the
        // server's pickup count for offer 7 is back to zero.
        assertNull(Pickup.get(currentUser().remoteId, 7));
        assertEquals(0, api((ApiCallback<Offer> cb) -> ApiClient.getDBuyServices().getOffer(7, cb)).pickups);
    }

    @Test
    public void reportOpensContactFormWithOfferId() {
        OfferDetailsActivity a = pickedUp();
        a.findViewById(R.id.report_offer).performClick();
        // The offer id reaches the contact form as the string "7" in a custom field, and the
        // form's email is the signed-in user's.
        assertEquals("7", UserVoice.getContactUsConfig().getCustomFields().get("Offer Id"));
        assertEquals("bia@x.com", UserVoice.getContactUsConfig().getEmail());
    }

    @Test
    public void shareLinkAndWithFacebookFriends() {
        login("bia");
        OfferDetailsActivity a = start(OfferDetailsActivity.class, offerIntent(7));
        shadowOf(a).clickMenuItem(R.id.share);
        Intent intent = next(a);
        // Opening share straight from the menu, with no pickup, sends the None share type.
        assertEquals(OfferShareActivity.OfferShareType.None, intent.getSerializableExtra("type"));
        OfferShareActivity s = build(OfferShareActivity.class, intent);

        s.findViewById(R.id.share_link).performClick();
        // The share link click starts a wrapper intent whose EXTRA_INTENT holds the actual send
        // intent, and that text must end with the offer's public link.
        Intent sent = next(s).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.shop.example/offers/7"));

        // Clearing failReason and giving exactly one friend profile makes the friend list settle
        // at one row, which the wait below relies on.
        SimpleFacebook.failReason = null;
        SimpleFacebook.friends = Arrays.asList(new Profile("fb-ana", "Ana", "Ana", null, null, null));
        s.findViewById(R.id.share_facebook_friends).performClick();
        ListView friends = (ListView) s.findViewById(R.id.share_friends_list);
        waitUntil("friends", () -> friends.isShown() && friends.getAdapter().getCount() == 1);
        // Sending with no friend selected shows the validation toast and leaves the screen open;
        // only after row 0 is clicked does the send finish the activity.
        s.findViewById(R.id.share_send).performClick();
        assertEquals(s.getString(R.string.share_dbuy_error_validate), ShadowToast.getTextOfLatestToast());
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        s.findViewById(R.id.share_send).performClick();
        waitUntil("shared", s::isFinishing);

        login("ana");
        // The recipient logs in and reads the first page of notifications, where the share must be
        // the first item.
        ListPagination<Notification> told = api((ApiCallback<ListPagination<Notification>> cb) -> ApiClient.getDBuyServices().getNotifications(1, cb));
        assertEquals("Bia compartilhou a oferta Pão", told.items.get(0).message);
    }
}
