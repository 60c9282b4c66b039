/*
 * Shows one offer, either fetched from the API or passed in the intent. The user can pick the
 * offer up, use or release a pickup, report it, favorite it or share it, and in preview mode save
 * it. onCreate works out the offer id, then either calls init directly for a local offer or
 * fetches it through retryAction, whose success also ends in init. init stores the offer, rebuilds
 * the menu and sets up the view holder, tab pager, more-offers list and pickup views. Server calls
 * share one progress dialog and retry through PendingAction callbacks. Pickup and offer changes
 * are posted, and new comments received, through the event bus.
 */
package br.com.norrera.app.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.adapters.OfferDetailsAdapter;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.fragments.OfferDescriptionFragment;
import br.com.norrera.app.helpers.EventsHelper;
import br.com.norrera.app.helpers.OfferHelper;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.Pickup;
import br.com.norrera.app.models.User;
import br.com.norrera.app.views.MoreOffersView;
import br.com.norrera.app.views.OfferImageDialog;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OfferDetailsActivity extends BaseApiActivity implements Callback<Offer> {

    /**
     * Intent extra keys. On a normal launch OFFER_PARAM carries a parcelable Offer, but on an
     * ACTION_VIEW launch it carries a long id.
     */
    public static final String OFFER_PARAM = "offer";
    public static final String IS_PREVIEW = "is_preview";
    public static final String IS_LOCAL_PARAM = "is_local";
    public static final String REQUESTED_BY_DIALOG = "dialog";
    /**
     * Request code for the share screen opened after creating an offer. When that screen returns,
     * this activity finishes with RESULT_OK whatever result code came back.
     */
    public static final int SHARE_SUCCESS_CREATE_REQUEST = 1008;

    OfferHelper.ViewHolder viewHolder;
    /**
     * Created once in onCreate and reused for every photo click.
     */
    OfferImageDialog imageZoomDialog;

    /**
     * True when the passed-in offer is shown as given, without fetching it again; it is also
     * handed to the pager adapter.
     */
    boolean isLocal;
    ProgressDialog progressDialog;
    ViewPager pager;
    /**
     * Id that retryAction fetches. Zero or less makes retryAction finish the activity instead of
     * fetching.
     */
    long offerId;
    /**
     * The offer this screen shows, set by init. onCreateOptionsMenu treats null as "not loaded yet".
     */
    public Offer offer;

    @InjectView(R.id.more_offers) protected MoreOffersView moreOffersView;
    @InjectView(R.id.pickup_promotion) Button pickupButton;
    @InjectView(R.id.pickup_views_container) View pickupViewsContainer;
    @InjectView(R.id.report_offer) View reportOffer;
    @InjectView(R.id.btn_offer) Button btnOffer;
    @InjectView(R.id.scrollOfferDetails) ScrollView offerScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBuyApplication.sendToAnalytics(getTitle().toString());

        imageZoomDialog = new OfferImageDialog(this);
        isLocal = getIntent().getBooleanExtra(IS_LOCAL_PARAM, false);
        // An ACTION_VIEW launch takes the id from the extra when one is present, and only
        // otherwise parses it from the link path.
        if (getIntent().getAction() == Intent.ACTION_VIEW) {
            if (getIntent().hasExtra(OFFER_PARAM)) {
                offerId = getIntent().getLongExtra(OFFER_PARAM, 0);
                retryAction();
            } else {
                try {
                    // The id is the path text after its first eight characters. If that text is
                    // not a number, the invalid-link error view is shown with the retry button
                    // relabelled Close, and offerId stays 0, so a later retryAction call finishes
                    // the activity.
                    String offerPath = getIntent().getData().getPath().substring(8);
                    offerId = Integer.parseInt(offerPath);
                    retryAction();
                }
                catch (NumberFormatException exception) {
                    errorMessage.setText(R.string.offer_link_invalid);
                    retryButton.setText(R.string.close);
                    show(errorView);
                }
            }
        } else {
            // A normal launch requires a parcelable Offer extra. A local one (e.g. the form's
            // preview) is shown as given; otherwise the full offer is fetched again by remoteId.
            Offer initialOffer = getIntent().getParcelableExtra(OFFER_PARAM);

            offerId = initialOffer.remoteId;
            if (isLocal) init(initialOffer); else retryAction();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.sending));
        progressDialog.setCancelable(false);

        // Preview mode shows the save button and pads the bottom of the scroll view by 60 dp,
        // converted with the screen density; for example, a density of 2.0 gives 120 px.
        if (isPreview()) {
            setTitle("Preview");
            btnOffer.setVisibility(View.VISIBLE);
            final float scale = getResources().getDisplayMetrics().density;
            int paddingValue = (int) (60 * scale);
            offerScroll.setPadding(0, 0, 0, paddingValue);
        }

        // Registered here and unregistered in onDestroy, so onCreatedComment receives events for
        // as long as the activity exists.
        EventsHelper.register(this);
    }

    /**
     * Reads the offer held by the first page of the details pager rather than the offer field. It
     * can only be used after setUpDetailsPager has given the pager its adapter.
     */
    public Offer getOffer() {
        return ((OfferDescriptionFragment)((OfferDetailsAdapter)pager.getAdapter()).getItem(0)).offer;
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_offer_details;
    }

    @Override
    public void success(Offer offer, Response response) {
        init(offer);
    }

    @Override
    public void failure(RetrofitError error) {
        // Only network errors get the network message; every other failure is reported as an
        // invalid offer link.
        int message = error.isNetworkError() ? R.string.error_network : R.string.offer_link_invalid;
        errorMessage.setText(message);
        show(errorView);
    }

    @Override
    public void retryAction() {
        // The base retry handling runs first. An id of zero or less, as left by an unparsable
        // link, closes the screen instead of fetching.
        super.retryAction();

        if (offerId > 0) {
            show(loadingView);
            ApiClient.getDBuyServices().getOffer(offerId, new ApiCallback<Offer>(this));
        } else {
            finish();
        }
    }

    /**
     * Called once the offer is known: from onCreate for a local offer, or from success for a
     * fetched one. Each call rebuilds the view holder and reinjects the views, so the screen
     * reflects the offer passed in.
     */
    public void init(Offer offer) {
        this.offer = offer;
        // The menu has to be rebuilt now, because onCreateOptionsMenu inflates the offer menus
        // only once the offer is set.
        supportInvalidateOptionsMenu();

        viewHolder = new OfferHelper.ViewHolder(getWindow().getDecorView());
        OfferHelper.configure(this, viewHolder, offer, false);

        // The three setup calls below use injected fields such as moreOffersView and pickupButton,
        // so injection has to come before them.
        ButterKnife.inject(this);

        setUpDetailsPager();
        setupOffersList();
        setupPickupViews();

        // The click reads the pager's offer at click time and does nothing when that offer is
        // missing or has no zoom image.
        viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Offer offer = getOffer();
                if (offer == null || TextUtils.isEmpty(offer.imageZoom)) {
                    return;
                }
                imageZoomDialog.setImage(offer.imageZoom);
                imageZoomDialog.show();
            }
        });

        show(contentView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean response;
        MenuInflater inflater = getMenuInflater();

        // Until init sets offer, only the base menu appears. In preview the Done menu is inflated;
        // otherwise the details menu is inflated, with the favorite icon set from the offer's
        // place.
        if (offer != null) {
            if (isPreview()) {
                inflater.inflate(R.menu.menu_done, menu);
            } else {
                getMenuInflater().inflate(R.menu.menu_offer_details, menu);
                OfferHelper.applyFavoriteIcon(offer.place, menu.findItem(R.id.menu_favorite));
            }
            response = true;
        } else {
            response = super.onCreateOptionsMenu(menu);
        }

        return response;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // When nothing lies below this activity in its task, Up opens the main screen
                // before finishing; otherwise Up just finishes.
                if (isTaskRoot()) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                else {
                    finish();
                }
                break;
            case R.id.menu_favorite:
                OfferHelper.toggleFavorite(offer, item, this);
                break;
            case R.id.share:
                startActivity(new Intent(this, OfferShareActivity.class).putExtra("offer", offer)
                        .putExtra("type", OfferShareActivity.OfferShareType.None));
                break;
            case R.id.done:
                saveOffer();
                break;
            default:
                response = super.onOptionsItemSelected(item);
                break;
        }

        return response;
    }

    /**
     * Read from the intent on every call. It decides the menu, the save button, the pager setup,
     * and whether more offers are listed and picking up is allowed.
     */
    public boolean isPreview() {
        return getIntent().getBooleanExtra(IS_PREVIEW, false);
    }

    private void setupPickupViews() {
        // The pickup controls are switched in only when the current user already has a locally
        // stored pickup for this offer; otherwise their visibility is left as it is.
        if (User.getCurrentUser() != null && Pickup.get(User.getCurrentUser().remoteId, offer.remoteId) != null) {
            pickupButton.setVisibility(View.GONE);
            pickupViewsContainer.setVisibility(View.VISIBLE);
            reportOffer.setVisibility(View.VISIBLE);
        }
    }

    private void setUpDetailsPager() {
        FragmentPagerAdapter adapter = new OfferDetailsAdapter(getSupportFragmentManager(), offer, isLocal, isPreview());
        pager = (ViewPager) findViewById(R.id.tabs_pager);
        pager.setAdapter(adapter);
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.tabs);
        indicator.setViewPager(pager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // re-measure the pager for the newly selected page
                pager.requestLayout();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupOffersList(){
        // Previews skip the related-offers list, which is loaded by the offer's remote id and its
        // place's remote id.
        if (!isPreview()){
            moreOffersView.initMoreOffers(offer.remoteId, offer.place.remoteId);
        }
    }

    @OnClick(R.id.pickup_promotion)
    public void pickupOffer() {
        // In preview nothing happens. Otherwise startPickup is wrapped in an action handed to
        // executeActionWithAuthenticationRequired, which decides when to run it.
        if (!isPreview()) {
            PendingAction action = new PendingAction() {
                @Override
                public void execute() {
                    startPickup();
                }
            };
            executeActionWithAuthenticationRequired(action);
        }
    }

    private void startPickup() {
        progressDialog.show();

        ApiCallback<Pickup> callback = new ApiCallback<Pickup>(){
            @Override
            public void success(final Pickup pickup, Response response) {
                super.success(pickup, response);

                // The pager's offer is the one saved, not the field. When there is no pager offer,
                // the failure path runs with a null error.
                Offer offer = getOffer();
                if (offer == null) {
                    failure(null);
                    return;
                }
                completeSavePickup(offer, pickup);
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                handleAlertError(error, new PendingAction(){
                    @Override
                    public void execute() {
                        startPickup();
                    }
                });
            }
        };

        ApiClient.getDBuyServices().pickup(offer.remoteId, callback);
    }

    /**
     * The offer, its image, its place's image and the pickup are stored locally before
     * setupPickupViews runs, because that method finds the pickup in local storage. Afterwards the
     * change is announced, the dialog closes and the share screen opens in its pickup-success
     * mode.
     */
    public void completeSavePickup(Offer offer, Pickup pickup) {
        offer.saveOrUpdate();
        offer.trySaveImage(this);
        offer.place.trySaveImage(this);

        pickup.saveOrUpdate();
        setupPickupViews();
        EventsHelper.post(new EventsHelper.OfferPickChangedEvent());
        progressDialog.dismiss();

        startActivity(new Intent(this, OfferShareActivity.class).putExtra("offer", offer)
                .putExtra("type", OfferShareActivity.OfferShareType.SuccesPickup));
    }

    /**
     * Passes the pager's offer id and barcode number to the pickup code screen under string keys
     * that the code screen reads.
     */
    @OnClick(R.id.btn_use_pickup)
    public void useOffer() {
        Intent intent = new Intent(this, PickupCodeActivity.class);
        Offer offer = getOffer();
        intent.putExtra("offer_remote_id_key", offer.remoteId);
        intent.putExtra("offer_barcode_number", offer.barcodeNumber);
        startActivity(intent);
    }

    @OnClick(R.id.btn_release_pickup)
    public void releaseOffer() {
        // The release request runs only when the user confirms with the Yes button of the
        // confirmation dialog.
        DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestReleasePickup();
            }
        };
        String message = getString(R.string.activity_offer_details_confirm_release_message);
        dialog(R.string.activity_offer_details_confirm_release, message, callback, R.string.yes, R.string.no);
    }

    private void requestReleasePickup() {
        progressDialog.show();
        // On success the screen finishes, since the pickup it was showing no longer exists. A
        // failure goes to showError with a retry that sends the delete again.
        ApiClient.getDBuyServices().deletePickup(offer.remoteId, new ApiCallback<retrofit.client.Response>() {
            @Override
            public void success(retrofit.client.Response response, retrofit.client.Response response2) {
                super.success(response, response2);
                // The local pickup is deleted only after the server has confirmed the deletion.
                Pickup pickup = Pickup.get(User.getCurrentUser().remoteId, offer.remoteId);
                pickup.delete();
                EventsHelper.post(new EventsHelper.OfferPickChangedEvent());
                progressDialog.dismiss();
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                showError(error, new PendingAction() {
                    @Override
                    public void execute() {
                        requestReleasePickup();
                    }
                });
            }
        });
    }

    /**
     * A positive remoteId means the offer already exists on the server, so it is updated with the
     * place id added as local_id. Otherwise the offer is created under its place. Both requests
     * share offerCreateCallback.
     */
    @OnClick(R.id.btn_offer)
    public void saveOffer(){
        progressDialog.show();
        HashMap<String, Object> params = offer.createParamsRequest();
        if (offer.remoteId > 0) {
            params.put("local_id", offer.place.remoteId);
            ApiClient.getDBuyServices().updateOffer(offer.remoteId, params, offerCreateCallback);
        } else {
            ApiClient.getDBuyServices().createOffer(offer.place.remoteId, params, offerCreateCallback);
        }
    }

    /**
     * Shared by create and update. When the intent marks editing, the screen returns RESULT_OK at
     * once; otherwise the returned offer replaces the field and the groups question is shown.
     * OfferChangedEvent is posted in both cases.
     */
    ApiCallback<Offer> offerCreateCallback = new ApiCallback<Offer>(){
        @Override
        public void success(final Offer offer, Response response) {
            super.success(offer, response);
            progressDialog.dismiss();
            if (getIntent().getBooleanExtra("is_editing", false)) {
                setResult(RESULT_OK);
                finish();
            }
            else {
                // The groups are chosen for the offer just created, not for the preview (id 0).
                OfferDetailsActivity.this.offer = offer;
                showGroupDialog();
            }
            EventsHelper.post(new EventsHelper.OfferChangedEvent());
        }

        @Override
        public void failure(RetrofitError error) {
            progressDialog.dismiss();
            handleAlertError(error, new PendingAction() {
                @Override
                public void execute() {
                    saveOffer();
                }
            });
        }
    };

    /**
     * Yes opens group selection, whose result reaches onActivityResult and then the success
     * screen; No goes straight to the success screen.
     */
    public void showGroupDialog(){
        String message = getString(R.string.activity_offer_groups_help_message);
        String title = getString(R.string.activity_offer_choose_groups);
        AlertDialog groupsDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        GroupsActivity.startChooseGroups(OfferDetailsActivity.this, offer);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSucessActivity();
                    }
                })
                .create();

        groupsDialog.show();
    }

    public void showSucessActivity(){
        startActivityForResult(new Intent(this, OfferShareActivity.class).putExtra("offer", offer)
                .putExtra("type", OfferShareActivity.OfferShareType.SucessCreate), SHARE_SUCCESS_CREATE_REQUEST);
    }

    /**
     * The two checks are independent. Returning from group selection opens the share screen, and
     * returning from the share screen, with any result code, closes this activity with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SHARE_SUCCESS_CREATE_REQUEST){
            setResult(RESULT_OK);
            finish();
        }
        if (requestCode == GroupsActivity.REQUEST_CHOOSE_GROUPS){
            showSucessActivity();
        }
    }

    @Override
    public void onDestroy() {
        EventsHelper.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onCreatedComment(EventsHelper.CommentCreatedEvent newComment) {
        // Only events for this offer's id update the stored comment count and the comments label.
        if (newComment.offer.remoteId == offer.remoteId) {
            offer.comments = newComment.offer.comments;
            viewHolder.commentsView.setText(""+newComment.offer.comments);
        }

    }

    @OnClick(R.id.report_offer)
    public void reportOffer() {
        // Opens the contact form of the UserVoice SDK, identified by the current user's id, name
        // and email, with the offer id as a custom field.
        User user = User.getCurrentUser();
        Config config = new Config("feedback-site.example");
        config.identifyUser("" + user.remoteId, user.name, user.email);

        Map<String, String> customFields = new HashMap<String, String>();
        customFields.put("Offer Id", "" + offer.remoteId);
        config.setCustomFields(customFields);

        UserVoice.init(config, this);
        UserVoice.launchContactUs(this);
    }

    /**
     * Copies the number shown in the pickups label back into the offer and saves it. viewHolder is
     * null until init runs, so nothing is saved before an offer has been shown. The label must
     * hold a plain integer, or parseInt throws.
     */
    private void updatePickupNumbers() {
        if (viewHolder != null) {
            String pickups = viewHolder.pickedsView.getText().toString();
            offer.pickups = Integer.parseInt(pickups);
            offer.saveOrUpdate();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        updatePickupNumbers();
    }
}
