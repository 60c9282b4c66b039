/*
 * Binds each view field of OfferActivity to its layout view and wires four click targets, using
 * ButterKnife's Finder to look each view up in the given source. inject casts each found view to
 * the field's declared type and stores it on the target. For the image, the terms-of-use link, the
 * add button and the plan frame, it installs listeners that call the matching activity method.
 * reset sets every field that inject assigned back to null. inject must run only after the layout
 * holding these ids is present in source, because every lookup is required.
 */
package br.com.norrera.app.activities;

import android.view.View;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class OfferActivity$$ViewInjector {
  /**
   * Each findRequiredView call must find its id in source; the text argument names the field or
   * method the view serves, for the error raised when the id is missing. A missing id never leaves
   * a field silently null. Each found view is then cast to the field's type, so the layout must
   * hold a view of that class under the id.
   */
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.activities.OfferActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.used_days_txt, "field 'usedDays'");
    target.usedDays = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.place_plan_txt, "field 'placePlan'");
    target.placePlan = (android.widget.TextView) view;
    // The image view is stored in imageView and is also made clickable, so a tap on the picture
    // starts image choice through chooseImage.
    view = finder.findRequiredView(source, R.id.image, "field 'imageView' and method 'chooseImage'");
    target.imageView = (android.widget.ImageView) view;
    // The anonymous listener captures the final target, so the view keeps the activity referenced
    // for as long as the listener stays attached.
    view.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.chooseImage();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.offer_place, "field 'placeField'");
    target.placeField = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_product, "field 'product'");
    target.product = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_amount, "field 'amount'");
    target.amount = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_amount_checkBox, "field 'amountCheckbox'");
    target.amountCheckbox = (android.widget.CheckBox) view;
    view = finder.findRequiredView(source, R.id.offer_start_date, "field 'startDate'");
    target.startDate = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_start_time, "field 'startTime'");
    target.startTime = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_end_date, "field 'endDate'");
    target.endDate = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_end_time, "field 'endTime'");
    target.endTime = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_category, "field 'category'");
    target.category = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_type, "field 'type'");
    target.type = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_description, "field 'description'");
    target.description = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_rules, "field 'rules'");
    target.rules = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_barcode_number, "field 'barcodeNumber'");
    target.barcodeNumber = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.barcode_checkbox, "field 'barcodeCheckbox'");
    target.barcodeCheckbox = (android.widget.CheckBox) view;
    view = finder.findRequiredView(source, R.id.term_of_use, "field 'termsOfUse'");
    target.termsOfUse = (android.widget.Switch) view;
    view = finder.findRequiredView(source, R.id.offer_type_gift, "field 'typeGift'");
    target.typeGift = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_type_only, "field 'typeOnly'");
    target.typeOnly = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_type_discount_percent, "field 'typeDiscountPercent'");
    target.typeDiscountPercent = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_type_from, "field 'typeFrom'");
    target.typeFrom = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_type_to, "field 'typeTo'");
    target.typeTo = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_type_buy, "field 'typeBuy'");
    target.typeBuy = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_type_win, "field 'typeWin'");
    target.typeWin = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    view = finder.findRequiredView(source, R.id.offer_type_discount_value, "field 'typeDiscountValue'");
    target.typeDiscountValue = (com.micromobs.android.floatlabel.FloatLabelEditText) view;
    // R.id.termsOfUse is a different id from R.id.term_of_use, which is bound to the termsOfUse
    // Switch field above. This view is only given a click listener and is not stored on the
    // target.
    view = finder.findRequiredView(source, R.id.termsOfUse, "method 'viewTermsOfUse'");
    view.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.viewTermsOfUse();
        }
      }
    );
    // The add button runs save, the same method the activity's done menu item calls.
    view = finder.findRequiredView(source, R.id.btn_addOffer, "method 'save'");
    view.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.save();
        }
      }
    );
    // The plan frame has no field; a tap on it opens the plan screen through showPlan.
    view = finder.findRequiredView(source, R.id.plan_frame, "method 'showPlan'");
    view.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.showPlan();
        }
      }
    );
  }

  /**
   * Nulls the same fields that inject assigns, in the same order. The click listeners attached in
   * inject stay on their views.
   */
  public static void reset(br.com.norrera.app.activities.OfferActivity target) {
    target.usedDays = null;
    target.placePlan = null;
    target.imageView = null;
    target.placeField = null;
    target.product = null;
    target.amount = null;
    target.amountCheckbox = null;
    target.startDate = null;
    target.startTime = null;
    target.endDate = null;
    target.endTime = null;
    target.category = null;
    target.type = null;
    target.description = null;
    target.rules = null;
    target.barcodeNumber = null;
    target.barcodeCheckbox = null;
    target.termsOfUse = null;
    target.typeGift = null;
    target.typeOnly = null;
    target.typeDiscountPercent = null;
    target.typeFrom = null;
    target.typeTo = null;
    target.typeBuy = null;
    target.typeWin = null;
    target.typeDiscountValue = null;
  }
}
