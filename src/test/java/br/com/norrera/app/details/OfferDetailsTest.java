/*
 * Covers OfferDetailsActivity against the bakery seed of DetailsTestBase. Each test first shapes
 * server state through api calls made as some user (pickups, comments, deletions). It then starts
 * the screen with offerIntent or a link intent and waits for content or the error view. Later
 * steps drive the screen's views, dialogs and menu, and read back the intents it started through
 * next or getNextStartedActivityForResult. comments moves the pager to the comments tab and waits
 * for its first page. confirm presses the positive button of the latest alert and runs the main
 * looper so the confirmed action takes place.
 */
package br.com.norrera.app.details;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.CommentActivity;
import br.com.norrera.app.activities.GroupOffersActivity;
import br.com.norrera.app.activities.LoginActivity;
import br.com.norrera.app.activities.OfferDetailsActivity;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.helpers.OfferHelper;
import br.com.norrera.app.models.Comment;
import br.com.norrera.app.models.ListPagination;
import br.com.norrera.app.models.Notification;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.OfferCategory;
import br.com.norrera.app.models.Pickup;
import br.com.norrera.app.models.User;
import br.com.norrera.app.views.MoreOffersView;
import br.com.norrera.app.views.OfferImageDialog;
import it.sephiroth.android.library.widget.HListView;
import retrofit.client.Response;

/** Offer details and what a customer does there: comments, pickup and the invalid-link view. */
public class OfferDetailsTest extends DetailsTestBase {

    @Test
    public void showsCardTabsPlaceFriendsMoreOffersAndZoom() {
        // Ana picks up offer 7 and comments on it, then Bia opens it. Bia's screen then has one
        // pickup and one comment by Ana to show in the friends rows.
        login("ana");
        api((ApiCallback<Pickup> cb) -> ApiClient.getDBuyServices().pickup(7, cb));
        api((ApiCallback<Comment> cb) -> ApiClient.getDBuyServices().createComment(7, "Ótimo", cb));
        login("bia");
        OfferDetailsActivity a = start(OfferDetailsActivity.class, offerIntent(7));
        View friends = a.findViewById(R.id.friends_did_pickup);
        // The friends rows fill in later than the card, so the wait targets their first photo
        // slot.
        waitUntil("friends", () -> friends.findViewById(R.id.friend_photo_container1).isShown());
        assertEquals("Pão", text(a.getWindow().getDecorView(), R.id.product));
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.number_pickeds));
        assertEquals("pegou esta oferta", text(friends, R.id.message));
        assertTrue(a.findViewById(R.id.friends_did_comment).findViewById(R.id.friend_photo_container1).isShown());
        // The phone is shown as the ddd in brackets followed by the number, "(11)3333-4444".
        assertEquals("(11)3333-4444", text(a.getWindow().getDecorView(), R.id.offer_place_phone));
        assertEquals("Quentinho", text(a.getWindow().getDecorView(), R.id.offer_description));

        // The tab strip's first child holds the tab views. Clicking the second tab moves the pager
        // to item 1.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.tabs_pager)).getCurrentItem());

        waitUntil("more offers", () -> a.findViewById(R.id.more_offers).isShown());
        HListView more = (HListView) a.findViewById(R.id.offers_more_list);
        // More offers leaves out the offer being shown: place 5 has offers 7 and 8, so only 8 is
        // listed.
        assertEquals(1, more.getAdapter().getCount());
        // The item click passes id 8, and the intent it starts carries offer 8.
        more.performItemClick(null, 0, 8);
        Intent other = next(a);
        assertEquals(8, ((Offer) other.getParcelableExtra("offer")).remoteId);
        // After offer 8's screen opens, the first screen's share menu must still share offer 7.
        start(OfferDetailsActivity.class, other);
        shadowOf(a).clickMenuItem(R.id.share);
        assertEquals(7, ((Offer) next(a).getParcelableExtra("offer")).remoteId);
        // A row whose photo is still loading, drawn again for an offer with none, keeps that offer's icon.
        MoreOffersView.MoreOffersAdapter rows = (MoreOffersView.MoreOffersAdapter) more.getAdapter();
        Offer photo = new Offer(), plain = new Offer();
        photo.image = server.url() + "files/bolo.png";
        photo.category = OfferCategory.values()[0];
        plain.category = OfferCategory.values()[1];
        // The photo offer sits at position 0 and the plain one at position 1. Position 1 is then
        // drawn into the view made for position 0, as list recycling does, so row ends bound to
        // plain.
        rows.setOffers(Arrays.asList(photo, plain));
        View row;
        synchronized (server) {
            row = rows.getView(0, null, more);
            rows.getView(1, row, more);
        }
        // Three idle steps of 300 ms, each followed by settle, give the photo request time to come
        // back. The check is that plain's category icon is still the drawable.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            settle();
        }
        assertEquals(plain.category.resourceIcon, shadowOf(((ImageView) row.findViewById(R.id.photo)).getDrawable()).getCreatedFromResId());

        // Tapping the card's photo opens OfferImageDialog.
        a.findViewById(R.id.photo).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof OfferImageDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The card bound again, to an offer not yet saved, before offer 7's friends replies arrive.
        Offer unsaved = api((ApiCallback<Offer> cb) -> ApiClient.getDBuyServices().getOffer(8, cb));
        // With remoteId 0 the copy of offer 8 counts as unsaved. The card is bound first to offer
        // 7, then to this copy, and after settle its pickup count must read 0.
        unsaved.remoteId = 0;
        OfferHelper.ViewHolder card = new OfferHelper.ViewHolder(a.getWindow().getDecorView());
        OfferHelper.configure(a, card, a.getOffer(), false);
        OfferHelper.configure(a, card, unsaved, false);
        settle();
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.number_pickeds));
    }

    @Test
    public void unknownOfferAndBadLinkShowTheInvalidLinkView() {
        // Offer 99 is not seeded, so the screen shows the invalid-link message in its error view.
        OfferDetailsActivity a = start(OfferDetailsActivity.class, offerIntent(99));
        assertTrue(shown(a, R.id.errorView));
        assertEquals(a.getString(R.string.offer_link_invalid), text(a.getWindow().getDecorView(), R.id.errorMessage));

        // A link whose last segment is not a number gets the same view, and here its retry button
        // closes the screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/offers/abc"))
                .setClass(RuntimeEnvironment.getApplication(), OfferDetailsActivity.class);
        a = start(OfferDetailsActivity.class, link);
        assertTrue(shown(a, R.id.errorView));
        assertEquals(a.getString(R.string.offer_link_invalid), text(a.getWindow().getDecorView(), R.id.errorMessage));
        a.findViewById(R.id.retryButton).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void offerLinksFromTheSiteAndFromPushOpenTheOffer() {
        Application app = RuntimeEnvironment.getApplication();
        // The site link resolves through the manifest to GroupOffersActivity. That activity
        // finishes at once, and the details intent it started is read with next(group).
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.offers-site.example/offers/7"));
        String handler = app.getPackageManager().resolveActivity(link, 0).activityInfo.name;
        assertEquals(GroupOffersActivity.class.getName(), handler);
        GroupOffersActivity group = build(GroupOffersActivity.class, link.setClassName(app, handler));
        assertTrue(group.isFinishing());
        OfferDetailsActivity a = start(OfferDetailsActivity.class, next(group));
        assertEquals("Pão", text(a.getWindow().getDecorView(), R.id.product));

        // The push-notification intent built for offer 8 and place 5 must open that offer.
        a = start(OfferDetailsActivity.class, Notification.getAction(app, 8, 5, false));
        assertEquals("Bolo", text(a.getWindow().getDecorView(), R.id.product));
    }

    @Test
    public void commentsLoadMore() {
        login("ana");
        // Eleven comments are more than the first page of ten. The current user is cleared
        // afterwards, so the screen is opened logged out.
        for (int i = 1; i <= 11; i++) {
            String message = "Comentário " + i;
            api((ApiCallback<Comment> cb) -> ApiClient.getDBuyServices().createComment(7, message, cb));
        }
        User.setCurrentUser(null);
        OfferDetailsActivity a = start(OfferDetailsActivity.class, offerIntent(7));
        View tab = comments(a);
        ListView list = (ListView) tab.findViewById(R.id.listView);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("11 COMENTÁRIOS", text(tab, R.id.comments_number));
        // The wait needs both the footer removed and the eleventh comment appended. "Comentário 1"
        // being last means the comments are listed newest first.
        tab.findViewById(R.id.loadingMoreView).performClick();
        waitUntil("page 2", () -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() == 11);
        assertEquals("Comentário 1", ((Comment) list.getAdapter().getItem(10)).message);
        assertFalse(tab.findViewById(R.id.loadingMoreView).isShown());
    }

    @Test
    public void writeAndDeleteOwnComment() {
        login("bia");
        OfferDetailsActivity a = start(OfferDetailsActivity.class, offerIntent(7));
        View tab = comments(a);
        ListView list = (ListView) tab.findViewById(R.id.listView);
        tab.findViewById(R.id.comment_button).performClick();
        // The comment button opens CommentActivity for a result.
        Intent write = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CommentActivity.class.getName(), write.getComponent().getClassName());

        CommentActivity c = build(CommentActivity.class, write);
        // Done with empty text leaves the activity open, with comment_empty as the field's error.
        shadowOf(c).clickMenuItem(R.id.done);
        settle();
        assertFalse(c.isFinishing());
        assertEquals(c.getString(R.string.comment_empty), ((TextView) c.findViewById(R.id.comment_text)).getError().toString());
        ((TextView) c.findViewById(R.id.comment_text)).setText("Quero dois");
        // No result is fed back to the details screen here, yet its list and header must already
        // show the new comment.
        shadowOf(c).clickMenuItem(R.id.done);
        waitUntil("sent", c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1 COMENTÁRIOS", text(tab, R.id.comments_number));

        // getView builds a fresh row for position 0 just to reach its delete button.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Quero dois", text(row, R.id.comment_message));
        row.findViewById(R.id.img_delete).performClick();
        confirm();
        // The row leaves the list right after confirming. settle then lets the delete reach the
        // server, and the API check finds an empty first page.
        assertEquals(0, list.getAdapter().getCount());
        settle();
        assertEquals(0, api((ApiCallback<ListPagination<Comment>> cb) -> ApiClient.getDBuyServices().getOfferComments(7, 1, cb)).items.size());
    }

    @Test
    public void refusedDeleteIsPutBack() {
        login("bia");
        Comment comment = api((ApiCallback<Comment> cb) -> ApiClient.getDBuyServices().createComment(7, "Oi", cb));
        OfferDetailsActivity a = start(OfferDetailsActivity.class, offerIntent(7));
        ListView list = (ListView) comments(a).findViewById(R.id.listView);
        // The comment is deleted on the server behind the screen, so the screen's own delete is
        // refused. The row comes back, and the server's message goes into a toast.
        api((ApiCallback<Response> cb) -> ApiClient.getDBuyServices().deleteComment(7, comment.remoteId, cb));

        list.getAdapter().getView(0, null, list).findViewById(R.id.img_delete).performClick();
        confirm();
        waitUntil("put back", () -> list.getAdapter().getCount() == 1);
        assertEquals("Não foi possível excluir o comentário: Comentário não encontrado.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickupAsksForLoginFirstThenOpensShare() {
        // No one logs in before the tap, so pickup first opens LoginActivity for a result.
        OfferDetailsActivity a = start(OfferDetailsActivity.class, offerIntent(7));
        a.findViewById(R.id.pickup_promotion).performClick();
        Intent gate = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());

        login("bia");
        // Bia logs in and RESULT_OK is delivered to the screen, after which the pickup goes ahead.
        shadowOf(a).receiveResult(gate, Activity.RESULT_OK, null);
        waitUntil("pickup", () -> a.findViewById(R.id.pickup_views_container).isShown());
        assertFalse(a.findViewById(R.id.pickup_promotion).isShown());
        // The pickup is stored for the user and offer, and offer 7 is saved locally with its
        // place. The share screen then opens with the SuccesPickup type.
        assertNotNull(Pickup.get(currentUser().remoteId, 7));
        Offer stored = new com.activeandroid.query.Select().from(Offer.class).where("remote_id = ?", 7L).executeSingle();
        assertEquals("Padaria", stored.place.name);
        Intent share = next(a);
        assertEquals(br.com.norrera.app.activities.OfferShareActivity.OfferShareType.SuccesPickup, share.getSerializableExtra("type"));
    }

    @Test
    public void secondPickupShowsServerErrorWithRetry() {
        login("bia");
        // A first pickup through the API makes the screen's tap a second pickup, which the server
        // refuses.
        api((ApiCallback<Pickup> cb) -> ApiClient.getDBuyServices().pickup(7, cb));
        OfferDetailsActivity a = start(OfferDetailsActivity.class, offerIntent(7));
        a.findViewById(R.id.pickup_promotion).performClick();
        // ProgressDialog extends AlertDialog, so the wait skips it and ends at the error alert
        // itself.
        waitUntil("error", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Você já pegou esta oferta.", shadowOf(error).getMessage().toString());
        // The positive button retries the pickup. A new dialog appearing shows it failed again,
        // and the pickup views stay hidden.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("error again", () -> ShadowAlertDialog.getLatestAlertDialog() != error);
        assertFalse(a.findViewById(R.id.pickup_views_container).isShown());
    }

    /** Opens the comments tab and waits for its first page; answers the tab's view. */
    static View comments(OfferDetailsActivity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.tabs_pager);
        // The tab's view is taken from the adapter's item 1 after the pager moves there.
        pager.setCurrentItem(1);
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        waitUntil("comments", () -> tab.findViewById(R.id.contentView).isShown());
        return tab;
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper carries out the work the button click posted, so the confirmed
        // action has run when confirm returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
