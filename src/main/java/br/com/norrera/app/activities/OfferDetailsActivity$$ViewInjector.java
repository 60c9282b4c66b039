/*
 * Binds OfferDetailsActivity's widgets and click handlers from the given source. inject first runs
 * the base activity's injector, then looks up each required view by id and stores it in the
 * matching field. It also wires the pickup, report, save, use and release views to the activity
 * methods of the same purpose; the use and release buttons get only a listener and no field. reset
 * clears the base bindings and then every field set here, while the listeners stay attached to
 * their views.
 */
package br.com.norrera.app.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import br.com.norrera.app.R;
import br.com.norrera.app.views.MoreOffersView;

import butterknife.ButterKnife;

public class OfferDetailsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.activities.OfferDetailsActivity target, Object source) {
    BaseApiActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView fails when the id is absent from the source. The quoted text names the
    // field or method, for that failure's message.
    view = finder.findRequiredView(source, R.id.more_offers, "field 'moreOffersView'");
    target.moreOffersView = (MoreOffersView) view;
    view = finder.findRequiredView(source, R.id.pickup_promotion, "field 'pickupButton' and method 'pickupOffer'");
    target.pickupButton = (Button) view;
    // Each listener captures target, which is why the parameter is final; a click calls straight
    // into the activity method.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.pickupOffer();
        }
      });
    view = finder.findRequiredView(source, R.id.pickup_views_container, "field 'pickupViewsContainer'");
    target.pickupViewsContainer = view;
    // The report view is stored as a plain View and also made clickable; the activity later
    // switches its visibility.
    view = finder.findRequiredView(source, R.id.report_offer, "field 'reportOffer' and method 'reportOffer'");
    target.reportOffer = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.reportOffer();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_offer, "field 'btnOffer' and method 'saveOffer'");
    target.btnOffer = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.saveOffer();
        }
      });
    view = finder.findRequiredView(source, R.id.scrollOfferDetails, "field 'offerScroll'");
    target.offerScroll = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.btn_use_pickup, "method 'useOffer'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.useOffer();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_release_pickup, "method 'releaseOffer'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.releaseOffer();
        }
      });
  }

  public static void reset(br.com.norrera.app.activities.OfferDetailsActivity target) {
    BaseApiActivity$$ViewInjector.reset(target);
    target.moreOffersView = null;
    target.pickupButton = null;
    target.pickupViewsContainer = null;
    target.reportOffer = null;
    target.btnOffer = null;
    target.offerScroll = null;
  }
}
