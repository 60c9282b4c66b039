/*
 * Drives the groups screens under Robolectric against the base class's server, which each test
 * first loads with JSON. A test logs in through the real API client, builds activities, clicks
 * their views and menu items, and passes each started screen's result back to its starter by hand.
 * The static helpers are shared by all tests. call turns an asynchronous ApiCallback into a
 * returned value or a thrown RetrofitError, and open builds the screen an Intent names. answer
 * replays a result, while names, products and offersOf read what a list or the API shows. A login
 * must come before any request or screen that needs a current user.
 */
package br.com.norrera.app.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import br.com.norrera.app.AppTestBase;
import br.com.norrera.app.R;
import br.com.norrera.app.activities.GroupDetailsActivity;
import br.com.norrera.app.activities.GroupOffersActivity;
import br.com.norrera.app.activities.GroupsActivity;
import br.com.norrera.app.activities.OfferDetailsActivity;
import br.com.norrera.app.activities.OfferDetailsAdvertiserActivity;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.activities.RegisterGroupActivity;
import br.com.norrera.app.adapters.DrawerItem;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.fragments.ChooseOffersFragment;
import br.com.norrera.app.models.Group;
import br.com.norrera.app.models.ListPagination;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.PlaceOffers;
import br.com.norrera.app.models.User;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Groups: the drawer's list, creating, editing and deleting one, the offers in a group, an offer's groups, and links. */
public class GroupsTest extends AppTestBase {
    /**
     * Seed with two users, of whom only the first is an advertiser, one place owned by that
     * advertiser, and two offers at that place built by offer(); every login below uses the
     * password given here.
     */
    static final String SEED = "{\"users\":["
            + "{\"email\":\"ana@x.com\",\"password\":\"123456\",\"name\":\"Ana\",\"advertiser\":true,\"authentication_token\":\"t-ana\"},"
            + "{\"email\":\"bia@x.com\",\"password\":\"123456\",\"name\":\"Bia\",\"authentication_token\":\"t-bia\"}],"
            + "\"places\":[{\"id\":1,\"trade_name\":\"Loja\",\"address\":\"Rua\",\"latitude\":-23.5,\"longitude\":-46.6,"
            + "\"owner_email\":\"ana@x.com\"}],\"offers\":[" + offer(1, "Pão") + "," + offer(2, "Café") + "]}";
    /**
     * Prefix for deep links; link() appends a path such as groups/<id> or offers/<id> to it.
     */
    static final String SITE = "https://www.offers-site.example/";

    /**
     * Only id and product vary; every other field is fixed and every offer sits at place 1, so
     * offer(3, "Bolo") and offer(4, "Bolo") differ just by id.
     */
    static String offer(int id, String product) {
        return "{\"id\":" + id + ",\"local_id\":1,\"product\":\"" + product + "\",\"name\":\"Apenas R$ 1\",\"category\":0,"
                + "\"offer_type\":1,\"offer_type_only\":1.0,\"quantity\":10,\"starts_at\":\"2020-01-01T00:00:00.000-0300\","
                + "\"ends_at\":\"2099-01-01T00:00:00.000-0300\"}";
    }

    /** Waits for an API answer; a failure is thrown. */
    @SuppressWarnings("unchecked")
    static <T> T call(Consumer<ApiCallback<T>> request) {
        // A one-slot array lets the anonymous callback write into a value this method reads; null
        // in the slot means no answer has come yet.
        final Object[] box = new Object[1];
        request.accept(new ApiCallback<T>() {
            @Override
            public void success(T t, Response response) {
                // A successful null body is stored as the empty string, because null would keep
                // the wait going; callers whose request answers with no body should ignore the
                // returned value.
                box[0] = t == null ? "" : t;
            }

            @Override
            public void failure(RetrofitError error) {
                box[0] = error;
            }
        });
        // Holds the test thread until either callback has filled the slot.
        waitUntil("the API's answer", () -> box[0] != null);
        // A failure is rethrown on the test thread, so the test fails at the call instead of later
        // on a missing value.
        if (box[0] instanceof RetrofitError) {
            throw (RetrofitError) box[0];
        }
        return (T) box[0];
    }

    static void login(String email) {
        // The returned user becomes current, and later requests and screens act as that user, so
        // the order of login calls decides who owns what is created next.
        User.setCurrentUser(call(cb -> ApiClient.getDBuyServices().loginEmail(email, "123456", cb)));
    }

    static Group newGroup(String name, long... offerIds) {
        Group group = new Group();
        group.name = name;
        for (long id : offerIds) {
            // Ids are put in selectedIds before the create request, so newGroup("Feira", 1) asks
            // for a group holding offer 1.
            group.selectedIds.add(id);
        }
        // Returns the group as the server answered it, including the remoteId that offersOf and
        // link() rely on.
        return call(cb -> ApiClient.getDBuyServices().createGroup(group, cb));
    }

    /** The drawer's GROUPS item on the main screen. */
    static MainActivity openGroups() {
        // setup() runs the activity up to resumed, so the drawer exists before it is searched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // The GROUPS item is found by value rather than by index, so reordering the drawer does
        // not break the helper; the click passes no view and uses the position as id.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (drawer.getAdapter().getItem(i) == DrawerItem.GROUPS) {
                drawer.performItemClick(null, i, i);
            }
        }
        settle();
        return main;
    }

    static View view(MainActivity main, int id) {
        // Reads from whatever fragment currently fills content_frame, so this only works after the
        // drawer has switched that frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(id);
    }

    static List<String> names(MainActivity main) {
        return names(view(main, R.id.groups_list));
    }

    /** The groups a list shows, a selected one marked with "+". */
    static List<String> names(View list) {
        // The list's adapter is a HeaderViewListAdapter; unwrapping it gives positions that count
        // groups only, so the first group is item 0.
        ListAdapter adapter = ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Group group = (Group) adapter.getItem(i);
            // For example, ["Feira+", "Bazar"] reads as the first group selected and the second
            // not.
            names.add(group.name + (group.selected ? "+" : ""));
        }
        return names;
    }

    static boolean shown(MainActivity main, int id) {
        return view(main, id).isShown();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Answers the screen the list started for a result with what the started screen returned. */
    static void answer(MainActivity main, Activity started) {
        // Takes the next started-for-result intent off the shadow's queue, so each answer consumes
        // one start; callers that looked with peek left it there for this.
        Intent sent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Hands the started screen's result code and intent to main as its onActivityResult would
        // get them.
        shadowOf(main).receiveResult(sent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    @Test
    public void theGroupsListShowsTheUsersGroupsAfterAnErrorAndRetry() {
        // The first load lets the login succeed; the reset after it empties the server, so the
        // list's first request fails and the error view with its retry button shows.
        server.load(SEED);
        login("ana@x.com");
        server.reset();
        MainActivity main = openGroups();
        waitUntil("the error view", () -> shown(main, R.id.errorView));
        assertTrue(shown(main, R.id.retryButton));

        // After reloading, each user makes a group; the retry must list only the current user's
        // group.
        server.load(SEED);
        login("bia@x.com");
        newGroup("Da Bia");
        login("ana@x.com");
        newGroup("Feira");
        view(main, R.id.retryButton).performClick();
        waitUntil("the list", () -> shown(main, R.id.contentView));
        assertEquals(List.of("Feira"), names(main));
    }

    @Test
    public void supervisorsAreCheckedByEmailAndShownWithTheirNames() {
        server.load(SEED);
        login("ana@x.com");
        RegisterGroupActivity form = open(RegisterGroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegisterGroupActivity.class));
        EditText email = (EditText) form.findViewById(R.id.surpervisor_email);
        ListView rows = (ListView) form.findViewById(R.id.place_supervisors);
        // Each pair is an input and its expected error, null meaning the address is accepted: a
        // malformed address, the user's own address in upper case, a new address, that address
        // again in mixed case, and an address the server does not know. Duplicates are thus
        // matched ignoring case, and the user's own address counts as one.
        String[][] cases = {{"bia@", form.getString(R.string.place_email_invalid)},
                {"ANA@x.com", form.getString(R.string.supervisor_error_duplicate)},
                {"bia@x.com", null}, {"Bia@X.com", form.getString(R.string.supervisor_error_duplicate)},
                {"cid@x.com", null}};
        for (String[] c : cases) {
            // Clears the error left by the previous case, so an accepted case reads null.
            email.setError(null);
            email.setText(c[0]);
            form.findViewById(R.id.add_surpervisor).performClick();
            // The input is the assert message, naming the case that fails.
            assertEquals(c[0], c[1], email.getError() == null ? null : email.getError().toString());
        }
        // Only the two accepted addresses became rows.
        assertEquals(2, rows.getAdapter().getCount());
        waitUntil("the supervisors' names", () -> {
            // Lays the list out on every poll so child views exist to read; the newest addition is
            // child 0, so the first accepted address is child 1 and shows its user's name once
            // known.
            rows.layout(0, 0, 480, 800);
            return rows.getChildCount() == 2 && "Bia".equals(text(rows.getChildAt(1).findViewById(R.id.friend_name)));
        });
        // The server knows no cid@x.com, so the row shows the e-mail.
        assertEquals("cid@x.com", text(rows.getChildAt(0).findViewById(R.id.friend_name)));
    }

    @Test
    public void aNewGroupNeedsANameAndGoesToTheTopOfTheList() {
        server.load(SEED);
        login("ana@x.com");
        newGroup("Antigo");
        MainActivity main = openGroups();
        // Waits for the existing group, so the new one's place can be checked against it.
        waitUntil("the list", () -> names(main).size() == 1);

        shadowOf(main).clickMenuItem(R.id.new_object);
        // peek leaves the intent queued, so answer() can still take it after the form finishes.
        RegisterGroupActivity form = open(RegisterGroupActivity.class, shadowOf(main).peekNextStartedActivityForResult().intent);
        EditText name = (EditText) form.findViewById(R.id.group_name);
        // A name of spaces alone counts as missing.
        name.setText("   ");
        form.findViewById(R.id.btn_addNovoGrupo).performClick();
        assertEquals(form.getString(R.string.activity_register_group_name_error), name.getError().toString());
        // Settling before the check shows that no save was started that would finish the form
        // later.
        settle();
        assertFalse(form.isFinishing());

        name.setText("Feira");
        ((EditText) form.findViewById(R.id.surpervisor_email)).setText("bia@x.com");
        // The supervisor is added before saving so the stored group can be checked for it below.
        form.findViewById(R.id.add_surpervisor).performClick();
        form.findViewById(R.id.btn_addNovoGrupo).performClick();
        waitUntil("the group saved", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        answer(main, form);
        // The new group comes before the older one.
        assertEquals(List.of("Feira", "Antigo"), names(main));
        // Fetches the group again by the id in the result extra, proving the supervisor reached
        // the server and not only the local object.
        Group saved = call(cb -> ApiClient.getDBuyServices().getGroup(
                ((Group) shadowOf(form).getResultIntent().getSerializableExtra("KEY_GROUP")).remoteId, cb));
        assertEquals(List.of("bia@x.com"), saved.supervisorEmails);
    }

    /** Taps a row of the drawer's list and opens the details screen it starts. */
    static GroupDetailsActivity details(MainActivity main, int position, String name) {
        ((ListView) view(main, R.id.groups_list)).performItemClick(null, position, position);
        // Peeked, not taken, so delete() or answer() can consume the start later; waiting on the
        // name shows the group was loaded.
        GroupDetailsActivity details = open(GroupDetailsActivity.class, shadowOf(main).peekNextStartedActivityForResult().intent);
        waitUntil("the group", () -> name.equals(text(details.findViewById(R.id.group_details_name))));
        return details;
    }

    static void delete(MainActivity main, GroupDetailsActivity details) {
        shadowOf(details).clickMenuItem(R.id.delete);
        // Confirms the delete dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the group deleted", details::isFinishing);
        // The result intent's type tells the list what happened: DELETE here, EDIT after an edit.
        assertEquals("DELETE", shadowOf(details).getResultIntent().getType());
        answer(main, details);
    }

    @Test
    public void aGroupEditedInItsDetailsKeepsItsPlaceAndADeletedOneLeavesTheList() {
        server.load(SEED);
        login("ana@x.com");
        // The list shows these in creation order, so B is at position 1.
        newGroup("A");
        newGroup("B");
        MainActivity main = openGroups();
        waitUntil("the list", () -> names(main).size() == 2);

        GroupDetailsActivity details = details(main, 1, "B");
        shadowOf(details).clickMenuItem(R.id.edit);
        // The edit form is started from the details screen, so its result is replayed into
        // details, not into main.
        Intent edit = shadowOf(details).getNextStartedActivityForResult().intent;
        RegisterGroupActivity form = open(RegisterGroupActivity.class, edit);
        ((EditText) form.findViewById(R.id.group_name)).setText("B2");
        // Saves through the done menu item, unlike the add button used for a new group.
        shadowOf(form).clickMenuItem(R.id.done);
        waitUntil("the group saved", form::isFinishing);
        shadowOf(details).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // Details shows the new name straight from the result.
        assertEquals("B2", text(details.findViewById(R.id.group_details_name)));
        assertEquals("EDIT", shadowOf(details).getResultIntent().getType());
        answer(main, details);
        // An edited group keeps index 1 instead of moving to the top as a new one does.
        assertEquals(List.of("A", "B2"), names(main));

        delete(main, details(main, 0, "A"));
        assertEquals(List.of("B2"), names(main));
        // The last one gone, the list says it is empty.
        delete(main, details(main, 0, "B2"));
        // An empty list reuses the error view, with the empty message.
        assertTrue(shown(main, R.id.errorView));
        assertEquals(main.getString(R.string.fragment_groups_empty), text(view(main, R.id.errorMessage)));
    }

    /** The products a type-5 list (or any offer list) shows. */
    static List<String> products(Activity activity) {
        // Walks every group and child; only PlaceOffers children carry offers, other children are
        // skipped, and products are collected in display order.
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.listView)).getExpandableListAdapter();
        List<String> products = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (adapter.getChild(g, c) instanceof PlaceOffers) {
                    for (Offer o : ((PlaceOffers) adapter.getChild(g, c)).offers) {
                        products.add(o.product);
                    }
                }
            }
        }
        return products;
    }

    static List<Long> offersOf(Group group) {
        // Reads only page 1 of the group's offers, which holds every offer in these seeds.
        ListPagination<Offer> page = call(cb -> ApiClient.getDBuyServices().getOffersGroup(null, 1, group.remoteId, cb));
        List<Long> ids = new ArrayList<>();
        for (Offer o : page.items) {
            // The selected flag marks an offer as belonging to the group.
            if (o.selected) {
                ids.add(o.remoteId);
            }
        }
        return ids;
    }

    @Test
    public void offersAreSearchedToggledAndSavedInAGroup() {
        server.load(SEED);
        login("ana@x.com");
        Group group = newGroup("Feira", 1);
        MainActivity main = openGroups();
        waitUntil("the list", () -> names(main).size() == 1);
        GroupDetailsActivity details = details(main, 0, "Feira");
        details.findViewById(R.id.btn_choose_offers).performClick();
        // The chooser is another GroupDetailsActivity, started for a result by the details screen.
        GroupDetailsActivity chooser = open(GroupDetailsActivity.class, shadowOf(details).getNextStartedActivityForResult().intent);
        ListView rows = (ListView) chooser.findViewById(R.id.listView);
        waitUntil("the offers", () -> rows.getAdapter().getCount() == 2);

        ((ChooseOffersFragment) chooser.getSupportFragmentManager().getFragments().get(0)).onQueryTextSubmit("caf");
        waitUntil("the search", () -> rows.getAdapter().getCount() == 1);
        assertEquals("Café", ((Offer) rows.getAdapter().getItem(0)).product);
        // The click adds offer 2 to the selection, and offer 1 stays from before the search.
        rows.performItemClick(null, 0, 0);
        shadowOf(chooser).clickMenuItem(R.id.done);
        waitUntil("the offers saved", chooser::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(chooser.getString(R.string.activity_Offer_choose_success), ShadowToast.getTextOfLatestToast());
        // Both offers now belong to the group.
        assertEquals(List.of(2L, 1L), offersOf(group));
    }

    @Test
    public void anOffersGroupsAreChosenFromTheAdvertisersOfferView() {
        server.load(SEED);
        login("ana@x.com");
        Group feira = newGroup("Feira", 1);
        Group bazar = newGroup("Bazar");
        OfferDetailsAdvertiserActivity view = Robolectric.buildActivity(OfferDetailsAdvertiserActivity.class,
                new Intent().putExtra("offer_id", 1L)).setup().get();
        groupsButton(view).performClick();
        ShadowActivity.IntentForResult started = shadowOf(view).getNextStartedActivityForResult();
        // The request code is asserted exactly, so any change to it shows up here.
        assertEquals(5474, started.requestCode);
        GroupsActivity groups = open(GroupsActivity.class, started.intent);
        ListView list = (ListView) groups.findViewById(R.id.groups_list);
        // The group made with offer 1 shows selected.
        waitUntil("the groups", () -> names(list).equals(List.of("Feira+", "Bazar")));
        // Taps toggle: the first deselects the group holding the offer, the second selects the
        // other one.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        shadowOf(groups).clickMenuItem(R.id.done);
        // Done finishes the screen at once, but the save answers later, hence polling the API.
        assertTrue(groups.isFinishing());
        waitUntil("the groups saved", () -> offersOf(bazar).equals(List.of(1L)));
        assertEquals(List.of(), offersOf(feira));
    }

    @Test
    public void aNewOffersGroupsAreChosenRightAfterItIsCreated() {
        server.load(SEED);
        login("ana@x.com");
        Group feira = newGroup("Feira");
        // With its remoteId cleared and a new product, publishing creates a third offer, which
        // gets id 3 after the two seeded ones.
        Offer form = call(cb -> ApiClient.getDBuyServices().getMyOffer(1, cb));
        form.remoteId = 0;
        form.product = "Bolo";
        OfferDetailsActivity preview = Robolectric.buildActivity(OfferDetailsActivity.class, new Intent()
                .putExtra("offer", (Parcelable) form).putExtra("is_local", true).putExtra("is_preview", true)).setup().get();
        waitUntil("the preview", () -> preview.offer != null && "Bolo".equals(preview.offer.product));
        preview.findViewById(R.id.btn_offer).performClick();
        // The wait skips any progress dialog and stops at the question that leads to the groups
        // list.
        waitUntil("the groups question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        GroupsActivity groups = open(GroupsActivity.class, shadowOf(preview).getNextStartedActivityForResult().intent);
        ListView list = (ListView) groups.findViewById(R.id.groups_list);
        waitUntil("the groups", () -> names(list).equals(List.of("Feira")));
        // Selects the only group for the new offer.
        list.performItemClick(null, 0, 0);
        shadowOf(groups).clickMenuItem(R.id.done);
        waitUntil("the groups saved", () -> offersOf(feira).equals(List.of(3L)));
    }

    /** The device knows where the user is, as offer lists need. */
    static void locate() {
        deviceAt(-23.5, -46.6);
    }

    /** The offer description's groups button, once the offer is shown. */
    static View groupsButton(Activity activity) {
        // The button exists and shows only once the offer has loaded, so both are checked.
        waitUntil("the offer", () -> activity.findViewById(R.id.btn_groups_list) != null
                && activity.findViewById(R.id.btn_groups_list).isShown());
        return activity.findViewById(R.id.btn_groups_list);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the intent targets a screen other than the one about to be built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void anOffersGroupsNeedALoginAndLeadToTheGroupsOffers() {
        server.load(SEED);
        login("ana@x.com");
        newGroup("Feira", 1);
        Offer pao = call(cb -> ApiClient.getDBuyServices().getOffer(1, cb));
        Offer cafe = call(cb -> ApiClient.getDBuyServices().getOffer(2, cb));
        // The offers were fetched while logged in; with no current user the groups button must ask
        // for a sign-in.
        User.setCurrentUser(null);
        locate();
        OfferDetailsActivity details = Robolectric.buildActivity(OfferDetailsActivity.class,
                new Intent().putExtra("offer", (Parcelable) pao)).setup().get();
        groupsButton(details).performClick();
        // Without a user, the button starts a screen flagged for sign-in instead of the groups
        // list.
        assertTrue(shadowOf(details).getNextStartedActivity().getBooleanExtra("REQUEST_SIGN_IN_KEY", false));

        // As the second user, the list still shows the advertiser's group holding the offer.
        login("bia@x.com");
        details.findViewById(R.id.btn_groups_list).performClick();
        GroupsActivity groups = open(GroupsActivity.class, shadowOf(details).getNextStartedActivity());
        ListView list = (ListView) groups.findViewById(R.id.groups_list);
        waitUntil("the offer's groups", () -> names(list).equals(List.of("Feira")));
        list.performItemClick(null, 0, 0);
        // Tapping a group opens its offers, titled with the group's name.
        GroupOffersActivity offers = open(GroupOffersActivity.class, shadowOf(groups).getNextStartedActivity());
        waitUntil("the group's offers", () -> products(offers).equals(List.of("Pão")));
        assertEquals("Feira", offers.getSupportActionBar().getTitle().toString());

        // Offer 2 is in no group, so the empty view shows, without the retry button the error case
        // has.
        GroupsActivity.startOfferGroups(details, cafe);
        GroupsActivity none = open(GroupsActivity.class, shadowOf(details).getNextStartedActivity());
        waitUntil("the empty view", () -> none.findViewById(R.id.errorView).isShown());
        assertEquals(none.getString(R.string.fragment_groups_empty), text(none.findViewById(R.id.errorMessage)));
        assertFalse(none.findViewById(R.id.retryButton).isShown());
    }

    static GroupOffersActivity link(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + path));
        // Resolving through the package manager proves the manifest routes the link to this
        // activity before the intent is pinned to it.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return open(GroupOffersActivity.class, intent.setClassName(handler.activityInfo.packageName, handler.activityInfo.name));
    }

    @Test
    public void linksOpenAGroupsOffersOrAnOfferAndAnUnknownOneCloses() {
        server.load(SEED);
        login("ana@x.com");
        Group feira = newGroup("Feira", 2);
        login("bia@x.com");
        locate();
        GroupOffersActivity group = link("groups/" + feira.remoteId);
        waitUntil("the group's offers", () -> products(group).equals(List.of("Café")));
        assertEquals("Feira", group.getSupportActionBar().getTitle().toString());

        GroupOffersActivity offer = link("offers/1");
        // An offer link is passed on: the group screen finishes at once and starts the offer's
        // details.
        assertTrue(offer.isFinishing());
        OfferDetailsActivity details = open(OfferDetailsActivity.class, shadowOf(offer).getNextStartedActivity());
        waitUntil("the offer", () -> details.offer != null && details.offer.remoteId == 1);

        // No seeded group has id 99, so the screen closes with the group-token error toast.
        GroupOffersActivity unknown = link("groups/99");
        waitUntil("the screen closed", unknown::isFinishing);
        assertEquals(unknown.getString(R.string.error_group_token), ShadowToast.getTextOfLatestToast());

        // The scanned group is now a row of the main offers list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView rows = (ExpandableListView) main.findViewById(R.id.listView);
        // The group opened by link appears as child 0 of group 1 in the main offers list.
        waitUntil("the group row", () -> rows.getExpandableListAdapter() != null
                && rows.getExpandableListAdapter().getGroupCount() > 1
                && rows.getExpandableListAdapter().getChild(1, 0) instanceof Group);
        // Converts child (1, 0) to a flat position so the click lands on that child.
        rows.performItemClick(null, rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent fromRow = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupOffersActivity.class.getName(), fromRow.getComponent().getClassName());
        // The row's extra equals the created group.
        assertEquals(feira, fromRow.getSerializableExtra("KEY_GROUP"));
    }

    /** Taps a row on screen as a finger does: a row the list disables takes no tap. */
    static void tap(ListView list, int position) {
        // Idles first so pending layout runs; the child index is the position minus the first
        // visible position, so position 10 with position 3 first on screen is child 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getX() + 10, row.getY() + 10, 0));
        // Lets the callbacks the touch posted run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theOfferChooserKeepsItsRowsWhenItsViewIsMadeAgainAndItsLoadingRowTakesNoTap() {
        server.load(SEED);
        // Nine more offers make eleven in all, one more than the first page of ten, so a second
        // page exists.
        StringBuilder more = new StringBuilder(offer(3, "Bolo"));
        for (int i = 4; i <= 11; i++)
            more.append(",").append(offer(i, "Bolo"));
        server.load("{\"offers\":[" + more + "]}");
        login("ana@x.com");
        GroupDetailsActivity chooser = open(GroupDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupDetailsActivity.class).putExtra("KEY_GROUP", newGroup("Feira")));
        waitUntil("the first page", () -> ((ListView) chooser.findViewById(R.id.listView)).getCount() == 10);
        // Its view made again, as when the screen comes back from the back stack.
        FragmentManager fragments = chooser.getSupportFragmentManager();
        ChooseOffersFragment chooserFragment = (ChooseOffersFragment) fragments.getFragments().get(0);
        // Detaching then attaching destroys and rebuilds the fragment's view while keeping the
        // fragment, and its rows must survive that.
        fragments.beginTransaction().detach(chooserFragment).commitNow();
        fragments.beginTransaction().attach(chooserFragment).commitNow();
        settle();
        // Looked up again, because the old ListView was replaced.
        ListView rows = (ListView) chooser.findViewById(R.id.listView);
        assertEquals(10, rows.getCount());

        // This thread holds the server object's monitor for the whole block, so any code
        // synchronizing on the same object waits until the tap is done.
        synchronized (server) {
            // Scrolled to the last offer, which asks for the next page, then on to its loading row.
            rows.setSelection(9);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Tells the fragment that scrolling stopped with the last offer selected, the state in
            // which it asks for the next page.
            chooserFragment.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Scrolls past the end, so the loading row at position 10 is on screen.
            rows.scrollListBy(1000);
            tap(rows, 10);
        }
        // The second page's single offer arrives despite the tap on the loading row.
        waitUntil("the second page", () -> rows.getCount() == 11);
    }

    @Test
    public void answersComingAfterTheirScreenIsGoneAreDropped() {
        server.load(SEED);
        login("ana@x.com");
        Group feira = newGroup("Feira", 2);
        Offer pao = call(cb -> ApiClient.getDBuyServices().getMyOffer(1, cb));
        ActivityController<GroupsActivity> choose = Robolectric.buildActivity(GroupsActivity.class, new Intent()
                .putExtra("KEY_IS_CHOOSE_GROUPS_LIST", true).putExtra("KEY_OFFER", (Parcelable) pao)).setup();
        waitUntil("the groups", () -> names(choose.get().findViewById(R.id.groups_list)).size() == 1);
        locate();
        synchronized (server) {
            // A link resolved or not, an offer's groups (none) listed, a group's offers saved: after their screen closed.
            for (String path : new String[]{"groups/" + feira.remoteId, "groups/99"}) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + path));
                // Each screen is destroyed right after setup, while the server's monitor is still
                // held.
                Robolectric.buildActivity(GroupOffersActivity.class, intent).setup().pause().stop().destroy();
            }
            Robolectric.buildActivity(GroupsActivity.class, new Intent().putExtra("KEY_OFFER", (Parcelable) pao)).setup().pause().stop().destroy();
            ActivityController<GroupDetailsActivity> chooser = Robolectric.buildActivity(GroupDetailsActivity.class,
                    new Intent().putExtra("KEY_GROUP", feira)).setup();
            // Saving the group's offers starts a request just before the screen is destroyed.
            shadowOf(chooser.get()).clickMenuItem(R.id.done);
            chooser.pause().stop().destroy();
        }
        settle();
        synchronized (server) {
            // The offer's groups saved, and refused, once the screen has closed.
            shadowOf(choose.get()).clickMenuItem(R.id.done);
            choose.pause().stop().destroy();
            server.reset();
        }
        settle();
        // No answer, success or failure, may reach a destroyed screen, and a toast would be its
        // visible sign.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
