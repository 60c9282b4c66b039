/*
 * Fills a detail layout for a place or an offer and turns taps on its contact rows into Android
 * intents. The constructor binds the views. setPlace or setOffer then writes each text into its
 * TextView, hiding the row's container when the text is empty. They also store the Place that
 * every click handler reads, and each handler does nothing while that Place is still null.
 * setOffer runs setPlace first and then overwrites the description and rules rows with the offer's
 * own values.
 */
package br.com.norrera.app.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.norrera.app.R;
import br.com.norrera.app.adapters.SupervisorsAdapter;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.Place;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

public class PlaceHelper {

    @InjectView(R.id.offer_description)
    TextView descriptionView;
    @InjectView(R.id.offer_rules)
    TextView rulesView;
    @InjectView(R.id.offer_place_address)
    TextView placeAddressView;
    @InjectView(R.id.offer_place_time)
    TextView placeTimeView;
    /**
     * Optional in the layout: null when the bound view has no place_cnpj.
     */
    @InjectView(R.id.place_cnpj)
    @Optional
    TextView placeCnpjView;
    @InjectView(R.id.place_supervisors)
    @Optional
    ListView placeSupervisorsView;
    @InjectView(R.id.offer_place_facebook)
    TextView facebookView;
    @InjectView(R.id.offer_description_container)
    View descriptionContainer;
    @InjectView(R.id.offer_rules_container)
    View rulesContainer;
    @InjectView(R.id.offer_place_address_container)
    View placeAddressContainer;
    @InjectView(R.id.offer_place_time_container)
    View placeTimeContainer;
    @InjectView(R.id.place_cnpj_container)
    @Optional
    View placeCnpjContainer;
    @InjectView(R.id.place_supervisors_container)
    @Optional
    View placeSupervisorContainer;
    @InjectView(R.id.offer_place_facebook_container)
    View facebookContainer;
    @InjectView(R.id.offer_place_phone)
    TextView placePhoneView;
    @InjectView(R.id.offer_place_email)
    TextView placeEmailView;
    @InjectView(R.id.offer_place_site)
    TextView placeSiteView;
    @InjectView(R.id.offer_place_phone_container)
    View placePhoneContainer;
    @InjectView(R.id.offer_place_email_container)
    View placeEmailContainer;
    @InjectView(R.id.offer_place_site_container)
    View placeSiteContainer;
    /**
     * Null until setPlace runs; every click handler checks it before building an intent.
     */
    Place place;


    /**
     * Binds every annotated field from view; a missing required id makes this fail, while missing
     * optional ids leave their fields null.
     */
    public PlaceHelper(View view) {
        ButterKnife.inject(this, view);
    }

    public void setPlace(Place place) {
        this.place = place;
        setText(descriptionView, descriptionContainer, place.description);
        // A bare place has no rules, so passing null always hides the rules row here; setOffer
        // fills it afterwards.
        setText(rulesView, rulesContainer, null);
        // The row shows getCompletePhone, while callPhone dials from the raw phone field.
        setText(placePhoneView, placePhoneContainer, place.getCompletePhone());
        setText(placeEmailView, placeEmailContainer, place.email);
        setText(placeSiteView, placeSiteContainer, place.site);
        setText(placeAddressView, placeAddressContainer, place.getCompleteAddress());
        setText(placeTimeView, placeTimeContainer, place.openingTime);
        setText(placeCnpjView, placeCnpjContainer, place.cnpj);
        setText(facebookView, facebookContainer, place.getFacebookLink());
        // The supervisors section is optional in the layout; if either view is missing, it is left
        // untouched. A null or empty list hides the container, otherwise a new adapter is set on
        // each call.
        if (placeSupervisorsView != null && placeSupervisorContainer != null) {
            if (place.supervisors != null && !place.supervisors.isEmpty()) {
                placeSupervisorsView.setAdapter(new SupervisorsAdapter(place.supervisors));
                placeSupervisorContainer.setVisibility(View.VISIBLE);
            } else {
                placeSupervisorContainer.setVisibility(View.GONE);
            }
        }
    }

    public Place getPlace() {
        return place;
    }

    /**
     * Does nothing when either view is null, which is how rows absent from the layout are skipped.
     * Null or empty text hides the container and keeps the old text, for example "" gives GONE;
     * "abc" is written to the view and shows the container.
     */
    public static void setText(TextView view, View container, String text) {
        if (view != null && container != null) {
            if (TextUtils.isEmpty(text))
                container.setVisibility(View.GONE);
            else {
                view.setText(text);
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Order matters: setPlace writes the place description first and these two calls then replace
     * it. offer.place must be non-null because setPlace reads its fields.
     */
    public void setOffer(Offer offer) {
        setPlace(offer.place);
        setText(descriptionView, descriptionContainer, offer.description);
        setText(rulesView, rulesContainer, offer.rules);
    }

    protected Context getContext() {
        // descriptionView is a required binding, so it is non-null after construction and supplies
        // the context for startActivity.
        return descriptionView.getContext();
    }

    @OnClick(R.id.offer_place_phone_container)
    public void callPhone() {
        if (place != null) {
            // Only parentheses and dashes are removed, for example "(11) 5555-1234" becomes
            // "tel:11 5555-1234" with the space kept. ACTION_CALL dials directly and needs the
            // CALL_PHONE permission.
            String phone = "tel:" + place.phone.replace("(", "").replace(")", "").replace("-", "");

            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
            getContext().startActivity(callIntent);
        }
    }

    @OnClick(R.id.offer_place_site_container)
    public void openSite() {
        if (place != null) {
            String url = place.site.startsWith("https://") ? place.site : "http://" + formatPlaceSite(place.site);
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(browse);
        }
    }

    @OnClick(R.id.offer_place_facebook_container)
    public void openFacebook() {
        if (place != null) {
            String url = place.getFacebookLink();
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(browse);
        }
    }

    @OnClick(R.id.offer_place_email_container)
    public void sendEmail() {
        if (place != null) {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("plain/text");
            // EXTRA_EMAIL takes an array of recipients; here it holds just the place's address.
            email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{place.email});
            this.getContext().startActivity(email);
        }
    }

    @OnClick(R.id.offer_place_address_container)
    public void openMap() {
        if (place != null) {
            // Builds a map query from the raw coordinates, for example latitude -23.5 and
            // longitude -46.6 give "...maps?q=-23.5,-46.6".
            String url = String.format("http://maps.google.com/maps?q=%s,%s", formatCoordinate(place.latitude), formatCoordinate(place.longitude));
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(browse);
        }
    }

    /**
     * Converts the double through string concatenation and replaces any comma with a dot, so the
     * query uses a dot as the decimal separator.
     */
    private String formatCoordinate(double val){
        return ("" + val).replace(",", ".");
    }

    private String formatPlaceSite(String site) {
        return site.replaceAll("http://", "");
    }
}
