/*
 * Looks up each view that PlaceHelper uses by resource id in source through the ButterKnife
 * Finder, stores it in the matching field, and attaches click listeners to five row containers
 * that call the helper's action methods. Required lookups pass a description of the field, and
 * where relevant the method, for the Finder to use when the id is absent. The cnpj and supervisors
 * views and their containers are looked up as optional, so those fields may end up null;
 * PlaceHelper checks for null before touching them. inject must run before PlaceHelper reads any
 * view, and reset clears the same fields afterwards.
 */
package br.com.norrera.app.helpers;

import android.view.View;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class PlaceHelper$$ViewInjector {
  /**
   * target is final so the anonymous click listeners below can keep calling back into the same
   * helper after inject returns; source is whatever object the Finder searches for the ids.
   */
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.helpers.PlaceHelper target, Object source) {
    View view;
    // The third argument is only the text the Finder uses to name the field when offer_description
    // is missing from source.
    view = finder.findRequiredView(source, R.id.offer_description, "field 'descriptionView'");
    target.descriptionView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.offer_rules, "field 'rulesView'");
    target.rulesView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.offer_place_phone, "field 'placePhoneView'");
    target.placePhoneView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.offer_place_email, "field 'placeEmailView'");
    target.placeEmailView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.offer_place_site, "field 'placeSiteView'");
    target.placeSiteView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.offer_place_address, "field 'placeAddressView'");
    target.placeAddressView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.offer_place_time, "field 'placeTimeView'");
    target.placeTimeView = (android.widget.TextView) view;
    // Optional lookup: a layout without place_cnpj leaves placeCnpjView null instead of failing,
    // and PlaceHelper.setText then skips this row.
    view = finder.findOptionalView(source, R.id.place_cnpj);
    target.placeCnpjView = (android.widget.TextView) view;
    view = finder.findOptionalView(source, R.id.place_supervisors);
    // The cast requires place_supervisors, when present, to be a ListView; another widget type
    // there raises ClassCastException.
    target.placeSupervisorsView = (android.widget.ListView) view;
    view = finder.findRequiredView(source, R.id.offer_place_facebook, "field 'facebookView'");
    target.facebookView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.offer_description_container, "field 'descriptionContainer'");
    target.descriptionContainer = view;
    view = finder.findRequiredView(source, R.id.offer_rules_container, "field 'rulesContainer'");
    target.rulesContainer = view;
    // The description names both the field and the click method because this container also gets a
    // listener.
    view = finder.findRequiredView(source, R.id.offer_place_phone_container, "field 'placePhoneContainer' and method 'callPhone'");
    target.placePhoneContainer = view;
    // The listener is on the container, so a tap anywhere on the phone row calls callPhone; the
    // clicked view p0 is ignored.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.callPhone();
        }
      });
    view = finder.findRequiredView(source, R.id.offer_place_email_container, "field 'placeEmailContainer' and method 'sendEmail'");
    target.placeEmailContainer = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.sendEmail();
        }
      });
    view = finder.findRequiredView(source, R.id.offer_place_site_container, "field 'placeSiteContainer' and method 'openSite'");
    target.placeSiteContainer = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.openSite();
        }
      });
    view = finder.findRequiredView(source, R.id.offer_place_address_container, "field 'placeAddressContainer' and method 'openMap'");
    target.placeAddressContainer = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.openMap();
        }
      });
    view = finder.findRequiredView(source, R.id.offer_place_time_container, "field 'placeTimeContainer'");
    target.placeTimeContainer = view;
    // Optional like the cnpj text view; PlaceHelper.setText needs both the view and its container
    // to be non-null before it acts on the row.
    view = finder.findOptionalView(source, R.id.place_cnpj_container);
    target.placeCnpjContainer = view;
    // Stored in placeSupervisorContainer (singular), the field PlaceHelper.setPlace checks
    // together with placeSupervisorsView.
    view = finder.findOptionalView(source, R.id.place_supervisors_container);
    target.placeSupervisorContainer = view;
    // The Facebook row follows the phone row's pattern: the container is required and a tap calls
    // openFacebook.
    view = finder.findRequiredView(source, R.id.offer_place_facebook_container, "field 'facebookContainer' and method 'openFacebook'");
    target.facebookContainer = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.openFacebook();
        }
      });
  }

  /**
   * Sets every field that inject assigns back to null, optional ones included; the click listeners
   * stay attached to the views themselves.
   */
  public static void reset(br.com.norrera.app.helpers.PlaceHelper target) {
    target.descriptionView = null;
    target.rulesView = null;
    target.placePhoneView = null;
    target.placeEmailView = null;
    target.placeSiteView = null;
    target.placeAddressView = null;
    target.placeTimeView = null;
    target.placeCnpjView = null;
    target.placeSupervisorsView = null;
    target.facebookView = null;
    target.descriptionContainer = null;
    target.rulesContainer = null;
    target.placePhoneContainer = null;
    target.placeEmailContainer = null;
    target.placeSiteContainer = null;
    target.placeAddressContainer = null;
    target.placeTimeContainer = null;
    target.placeCnpjContainer = null;
    target.placeSupervisorContainer = null;
    target.facebookContainer = null;
  }
}
