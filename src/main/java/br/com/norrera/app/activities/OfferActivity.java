/*
 * A form screen for creating or editing an offer for a place. onCreate sets the layout and binds
 * the views through ButterKnife, then builds the date, time and spinner helpers before initValues
 * fills them from intent extras, so that order must hold. Picking a date refreshes the used-days
 * and plan summary. Saving runs validate, builds an Offer from the form in getOffer, and opens a
 * preview screen for a result; a RESULT_OK from that preview finishes this screen with RESULT_OK.
 * Besides the views, the shared state is the chosen place, which the place picker can replace, and
 * the chosen image file, which is kept in the saved-state bundle.
 */
package br.com.norrera.app.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.helpers.forms.DateField;
import br.com.norrera.app.helpers.forms.FormUtils;
import br.com.norrera.app.helpers.forms.NumberUtils;
import br.com.norrera.app.helpers.forms.SpinnerField;
import br.com.norrera.app.helpers.forms.TimeField;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.OfferCategory;
import br.com.norrera.app.models.OfferType;
import br.com.norrera.app.models.Place;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.micromobs.android.floatlabel.FloatLabelEditText;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;

public class OfferActivity extends BaseActivity {
	/**
	 * Intent extra keys. The IS_EDITING_PARAM flag changes the title and is passed on to the place
	 * picker and the preview; OFFER_PARAM carries the Offer to prefill here and the built Offer to
	 * the preview.
	 */
	public static final String IS_EDITING_PARAM = "is_editing";
	public static final String OFFER_PARAM = "offer";

	/**
	 * The bundle key under which selectedImageFile is kept when the activity is recreated.
	 */
	private static final String KEY_SELECTED_IMAGE_FILE = "KEY_SELECTED_IMAGE_FILE";

	@InjectView(R.id.used_days_txt) TextView usedDays;
	@InjectView(R.id.place_plan_txt) TextView placePlan;
	@InjectView(R.id.image) ImageView imageView;

	@InjectView(R.id.offer_place) FloatLabelEditText placeField;
	@InjectView(R.id.offer_product) FloatLabelEditText product;
	@InjectView(R.id.offer_amount) FloatLabelEditText amount;
	@InjectView(R.id.offer_amount_checkBox) CheckBox amountCheckbox;
	@InjectView(R.id.offer_start_date) FloatLabelEditText startDate;
	@InjectView(R.id.offer_start_time) FloatLabelEditText startTime;
	@InjectView(R.id.offer_end_date) FloatLabelEditText endDate;
	@InjectView(R.id.offer_end_time) FloatLabelEditText endTime;
	@InjectView(R.id.offer_category) FloatLabelEditText category;
	@InjectView(R.id.offer_type) FloatLabelEditText type;
	@InjectView(R.id.offer_description) FloatLabelEditText description;
	@InjectView(R.id.offer_rules) FloatLabelEditText rules;
	@InjectView(R.id.offer_barcode_number) FloatLabelEditText barcodeNumber;
    @InjectView(R.id.barcode_checkbox) CheckBox barcodeCheckbox;

	@InjectView(R.id.term_of_use) Switch termsOfUse;

	@InjectView(R.id.offer_type_gift) FloatLabelEditText typeGift;
	@InjectView(R.id.offer_type_only) FloatLabelEditText typeOnly;
	@InjectView(R.id.offer_type_discount_percent) FloatLabelEditText typeDiscountPercent;
	@InjectView(R.id.offer_type_from) FloatLabelEditText typeFrom;
	@InjectView(R.id.offer_type_to) FloatLabelEditText typeTo;
	@InjectView(R.id.offer_type_buy) FloatLabelEditText typeBuy;
	@InjectView(R.id.offer_type_win) FloatLabelEditText typeWin;
	@InjectView(R.id.offer_type_discount_value) FloatLabelEditText typeDiscountValue;

	/**
	 * Dropdowns backed by the category and type text fields. The chosen type decides which of the
	 * type-specific fields are shown, validated and read into the Offer.
	 */
	private SpinnerField<OfferCategory> categorySpinner;
	private SpinnerField<OfferType> typeSpinner;

	/**
	 * Helpers wrapped around the start and end text fields. validate and getOffer combine each
	 * date with its matching time.
	 */
	private DateField dateStart, dateEnd;
	private TimeField timeStart, timeEnd;
	/**
	 * The image picked through ImageCropActivity. It stays null until a pick succeeds and is
	 * handed to the Offer as tempImageFile.
	 */
	private File selectedImageFile;
	/**
	 * The place from the intent or from the place picker. updatePlanValues, showPlan and getOffer
	 * all read it, so it must be set before any of them runs.
	 */
	private Place place;

    /**
     * Request codes matched in onActivityResult: REQUEST_NEW_OFFER for the preview that save
     * starts, REQUEST_CHANGE_PLACE for the place picker.
     */
    public static final int REQUEST_NEW_OFFER = 1004;
	public static final int REQUEST_EDIT_OFFER = 1005;
	public static final int REQUEST_CHANGE_PLACE = 1006;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_offer);
		// The views must be bound here, because every init call below reads the injected fields.
		ButterKnife.inject(this);

		DBuyApplication.sendToAnalytics(getTitle().toString());

		// initDates and initSpinners must run before initValues, which pushes stored values
		// through dateStart, timeStart and both spinners.
		initDates();
		initSpinners();

		// The amount listener is installed before initValues, so when initValues checks the box
		// for an offer without an amount, the listener also disables and clears the field.
		initAmountCheckbox();
		initValues();
		// This runs after initValues, so it sees the checkbox already checked when the offer has a
		// barcode number, and disables the field only otherwise.
		initBarcodeCheckbox();
		if (isEditing()) {
			setTitle("Editar oferta");
		}
	}

	/**
	 * Read from the intent on each call; when the extra is absent it returns false.
	 */
	public boolean isEditing() {
		return getIntent().getBooleanExtra(IS_EDITING_PARAM, false);
	}

	/**
	 * Stores the place and shows its name in the place field.
	 */
	public void setPlace(Place place) {
		this.place = place;
		placeField.getEditText().setText(place.name);
	}

    /**
     * Checked means no amount: the field is disabled and emptied, and getOffer then parses the
     * empty text with fallback -1. Unchecking enables the field again, focuses it and asks for the
     * soft keyboard.
     */
    public void initAmountCheckbox() {
        amountCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    amount.getEditText().setEnabled(false);
                    amount.getEditText().setText(null);
                } else {
                    amount.getEditText().setEnabled(true);
                    amount.getEditText().requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(amount.getEditText(), InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * The barcode number can be edited only while its checkbox is checked. The first check here
     * covers a state set before the listener existed.
     */
    public void initBarcodeCheckbox() {
        if (!barcodeCheckbox.isChecked()) {
            barcodeNumber.getEditText().setEnabled(false);
        }
        barcodeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    barcodeNumber.getEditText().setEnabled(true);
                } else {
                    barcodeNumber.getEditText().setEnabled(false);
                }
            }
        });
    }

	public void initDates() {
		dateStart = new DateField(startDate.getEditText());
		dateStart.getDatePickerDialog().setTitle("Escolha a data de início da oferta");

		// The start time defaults to 00:00 and the end time to 23:59, so an offer whose times were
		// never picked covers the whole of its first and last days.
		timeStart = new TimeField(startTime.getEditText(), 0, 0);
		timeStart.getTimePickerDialog().setTitle("Escolha o horário de início da oferta");

		dateEnd = new DateField(endDate.getEditText());
		dateEnd.getDatePickerDialog().setTitle("Escolha a data de fim da oferta");

		timeEnd = new TimeField(endTime.getEditText(), 23, 59);
		timeEnd.getTimePickerDialog().setTitle("Escolha o horário de fim da oferta");

		// Define a data mínima a partir de hoje.
		Calendar today = Calendar.getInstance();
		// Zeroing the hour and minute keeps today selectable as a date, not only moments after
		// now.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		// DatePicker.setMinDate exists only from Honeycomb (API 11), so older devices get no lower
		// bound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dateStart.getDatePickerDialog().getDatePicker().setMinDate(today.getTimeInMillis());
			dateEnd.getDatePickerDialog().getDatePicker().setMinDate(today.getTimeInMillis());
		}

		dateStart.setListener(new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				// When a date is picked while the time field is still empty, onTimeSet is called
				// with 00:00, so the start gets its default time.
				if(TextUtils.isEmpty(startTime.getText())){
					timeStart.onTimeSet(null, 0, 0);
				}
				
				// Refreshes the used-days text now that a date is set.
				updatePlanValues();
			}
		});
		dateEnd.setListener(new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				// Same as for the start, but with the 23:59 end default.
				if(TextUtils.isEmpty(endTime.getText())){
					timeEnd.onTimeSet(null, 23, 59);
				}
				
				updatePlanValues();
			}
		});
	}

	public void initSpinners() {
		categorySpinner = new SpinnerField<OfferCategory>(category.getEditText(), OfferCategory.values(), true);

		typeSpinner = new SpinnerField<OfferType>(type.getEditText(), OfferType.valuesList(), false);
		typeSpinner.setListener(new SpinnerField.OnItemSelectedListener() {
			// Hides all eight type fields first, then shows only those for the selected type, so
			// switching types never leaves another type's fields showing. A negative position
			// leaves them all hidden. For example, choosing FromTo shows typeFrom and typeTo.
			public void onItemSelected(int selectedPosition) {
				typeGift.setVisibility(View.GONE);
				typeOnly.setVisibility(View.GONE);
				typeDiscountPercent.setVisibility(View.GONE);
				typeFrom.setVisibility(View.GONE);
				typeTo.setVisibility(View.GONE);
				typeBuy.setVisibility(View.GONE);
				typeWin.setVisibility(View.GONE);
				typeDiscountValue.setVisibility(View.GONE);
				
				if(selectedPosition >= 0){				
					// The position indexes OfferType.valuesList(), the same list the spinner was
					// built from.
					switch (OfferType.valuesList().get(selectedPosition)) {
					case Gift:
						typeGift.setVisibility(View.VISIBLE);
						break;
					case Only:
						typeOnly.setVisibility(View.VISIBLE);
						break;
					case DiscountPercent:
						typeDiscountPercent.setVisibility(View.VISIBLE);
						break;
					case FromTo:
						typeFrom.setVisibility(View.VISIBLE);
						typeTo.setVisibility(View.VISIBLE);
						break;
					case BuyWin:
						typeBuy.setVisibility(View.VISIBLE);
						typeWin.setVisibility(View.VISIBLE);
						break;
					case DiscountValue:
						typeDiscountValue.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		});

		// Tapping the place field opens the place picker.
		placeField.getEditText().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changePlace();
			}
		});
	}

	/**
	 * The picker receives the current place and the editing flag. It answers under
	 * REQUEST_CHANGE_PLACE with the new place in the "place" extra.
	 */
	protected void changePlace() {
		startActivityForResult(new Intent(this, PlacePickerActivity.class)
						.putExtra(IS_EDITING_PARAM, true)
						.putExtra("place", place)
				, REQUEST_CHANGE_PLACE);
	}

	protected void initValues() {
		// The "place" extra is read and applied for new and edited offers alike; updatePlanValues
		// just below reads place.plan.
		Offer offer = getIntent().getParcelableExtra(OFFER_PARAM);
		setPlace((Place) getIntent().getParcelableExtra("place"));

		updatePlanValues();

		if (offer != null) {
            if (offer.image != null) {
                Picasso.with(this).load(offer.image).into(imageView);
            }

			product.getEditText().setText(offer.product);
			// An amount of zero or less is shown as the no-amount state by checking the checkbox.
			if (offer.amount > 0) {
				amount.getEditText().setText("" + offer.amount);
			} else {
                amountCheckbox.setChecked(true);
            }

            // One Calendar serves the start and then the end, and each block first sets it from
            // its own date. Each dialog is moved to the stored date and time, then the same
            // callbacks a pick would call are invoked with a null view.
            Calendar calendar = Calendar.getInstance();
			if (offer.startAt != null){
				calendar.setTime(offer.startAt);
				dateStart.getDatePickerDialog().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                timeStart.getTimePickerDialog().updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                dateStart.onDateSet(null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                timeStart.onTimeSet(null, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            }
			if (offer.expiresAt != null){
				calendar.setTime(offer.expiresAt);
				dateEnd.getDatePickerDialog().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                timeEnd.getTimePickerDialog().updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                dateEnd.onDateSet(null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                timeEnd.onTimeSet(null, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            }

			categorySpinner.setSelectedItem(offer.category);
			typeSpinner.setSelectedItem(offer.type);

			description.getEditText().setText(offer.description);
			rules.getEditText().setText(offer.rules);

			typeGift.getEditText().setText(offer.typeGift);

			// These numbers are written for every offer through string concatenation, not only for
			// the selected type; the type spinner listener keeps the other types' fields hidden.
			typeOnly.getEditText().setText("" + offer.typeOnly);
			typeDiscountPercent.getEditText().setText("" + offer.typeDiscountPercent);

			typeFrom.getEditText().setText("" + offer.typeFrom);
			typeTo.getEditText().setText("" + offer.typeTo);

			typeBuy.getEditText().setText("" + offer.typeBuy);
			typeWin.getEditText().setText("" + offer.typeWin);

			typeDiscountValue.getEditText().setText("" + offer.typeDiscountValue);

            // A stored barcode number checks the box and fills the field.
            if (offer.barcodeNumber != null) {
                barcodeCheckbox.setChecked(true);
                barcodeNumber.getEditText().setText(offer.barcodeNumber);
            }
		} else {
			// A new offer starts with the default rules text.
			rules.getEditText().setText(R.string.activity_offer_default_rules);
		}
	}

	/**
	 * Counts days from the start date to the end date by dividing the millisecond difference by
	 * 86,400,000 and rounding up. An end that is not after the start gives 0. For example, a
	 * difference of 36 hours is 1.5 days and yields 2.
	 */
	public int calculeUsedDays() {
		int days = 0;
		if (dateEnd.getCalendar().getTimeInMillis() > dateStart.getCalendar().getTimeInMillis()) {
			long diff = dateEnd.getCalendar().getTimeInMillis() - dateStart.getCalendar().getTimeInMillis();
			// The 1000.0 literal makes the division floating-point, so ceil can round a partial
			// day up instead of integer division dropping it.
			days = (int) Math.ceil(diff / (1000.0 * 60.0 * 60.0 * 24.0));
		}
		return days;
	}

	/**
	 * Shows the used-days line only when both date fields have text, then always sets the plan
	 * text from the place.
	 */
	public void updatePlanValues() {
		String message;

		if (TextUtils.isEmpty(startDate.getText()) || TextUtils.isEmpty(endDate.getText())) {
			usedDays.setVisibility(View.GONE);
		} else {
			int days = calculeUsedDays();
			message = getResources().getQuantityString(R.plurals.used_days_message, days, days);
			usedDays.setText(message);
			usedDays.setVisibility(View.VISIBLE);
		}

        // A missing plan or an offers value of -1 shows the unlimited text. Any other count picks
        // the plural form and fills in the number; for example, 3 gives the form for 3 offers.
        if (place.plan == null || place.plan.offers == -1) {
            message = getString(R.string.place_plan_text_ilimited);
        } else {
            message = getResources().getQuantityString(R.plurals.place_plan_text, place.plan.offers, place.plan.offers);
        }
		placePlan.setText(message);
	}

	@OnClick(R.id.image)
	public void chooseImage() {
		ImageCropActivity.pickImageAndStart(this);
	}

	@OnClick(R.id.termsOfUse)
	public void viewTermsOfUse() {
		Intent intent = new Intent(this, WebviewActivity.class);
		intent.putExtra("page", WebviewActivity.WebPage.TermsOfUseOffer);
		startActivity(intent);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-null path from the crop helper replaces the selected image and shows it. Other
		// results go on to the request-code checks below.
		String imagePath = ImageCropActivity.getImagePathFromActivityResult(requestCode, resultCode, data);
		if (imagePath != null) {
			selectedImageFile = new File(imagePath);
			onImageSelected();
		}

		// RESULT_OK from the preview started by save ends this screen with RESULT_OK as well,
		// passing the success back to the screen that opened it.
		if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CHANGE_PLACE) {
                setPlace((Place) data.getParcelableExtra("place"));
            } else if (requestCode == REQUEST_NEW_OFFER) {
				setResult(RESULT_OK);
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		// Only the image file is put in the bundle here.
		outState.putSerializable(KEY_SELECTED_IMAGE_FILE, selectedImageFile);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Restores the image file and loads it into the image view again, because the image view does
	 * not keep a loaded picture across recreation.
	 */
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Serializable sel = savedInstanceState.getSerializable(KEY_SELECTED_IMAGE_FILE);
			if (sel != null) {
				selectedImageFile = (File) sel;
				onImageSelected();
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_done, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The done menu item runs the same save as the add button.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.done:
			save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@OnClick(R.id.btn_addOffer)
	public void save() {
		if (validate()) {
			Offer offer = getOffer();
			Intent intent = new Intent(this, OfferDetailsActivity.class);
			intent.putExtra(OFFER_PARAM, offer);
			intent.putExtra("is_local", true);
			intent.putExtra("is_preview", true);
			intent.putExtra(IS_EDITING_PARAM, isEditing());
			startActivityForResult(intent, REQUEST_NEW_OFFER);
		}
	}

    /**
     * Checks the fields in form order and stops at the first problem, so only one error shows at a
     * time.
     */
    public boolean validate() {
		if (FormUtils.checkEmpty(product, getString(R.string.offer_product_empty))) return false;

        // The amount is optional. Text that parses to 0 with the fallback 0 is rejected; for
        // example, "0" fails and "5" passes.
        if (!TextUtils.isEmpty(amount.getText())) {
            if (NumberUtils.parseInt(amount.getText(), 0) == 0) {
                FormUtils.showError(amount, getString(R.string.offer_amount_invalid));
                return false;
            }
        }

		if (FormUtils.checkEmpty(startDate, getString(R.string.offer_start_empty))) return false;
		if (FormUtils.checkEmpty(endDate, getString(R.string.offer_end_empty))) return false;

		// Compares full moments, each date combined with its time. A same-day offer passes as long
		// as its start time is not after its end time.
		if (dateStart.getCalendar(timeStart).getTimeInMillis() > dateEnd.getCalendar(timeEnd).getTimeInMillis()) {
			FormUtils.showError(startDate, getString(R.string.activity_offer_validate_start));
			return false;
		}

		if (FormUtils.checkEmpty(category, getString(R.string.offer_category_empty))) return false;
		if (FormUtils.checkEmpty(type, getString(R.string.offer_type_empty))) return false;

		// Reached only when the type field has text; the selected position indexes
		// OfferType.valuesList().
		switch (OfferType.valuesList().get(typeSpinner.getSelectedPosition())) {
		case Gift:
			if (FormUtils.checkEmpty(typeGift, getString(R.string.offer_type_gift_empty))) return false;
			break;
		case Only:
			if (FormUtils.checkEmpty(typeOnly, getString(R.string.offer_type_only_empty))) return false;
			break;
		case DiscountPercent:
			if (FormUtils.checkEmpty(typeDiscountPercent, getString(R.string.offer_type_discount_percent_empty))) return false;
			int percent = NumberUtils.parseInt(typeDiscountPercent.getText(), 0);
			// The range is 1 to 100 inclusive; for example, 0 and 150 are rejected and 100 passes.
			if (percent < 1 || percent > 100) {
				FormUtils.showError(typeDiscountPercent, getString(R.string.offer_type_discount_invalid));
				return false;
			}
			break;
		case FromTo:
			if (FormUtils.checkEmpty(typeFrom, getString(R.string.offer_type_from_empty))) return false;
			if (FormUtils.checkEmpty(typeTo, getString(R.string.offer_type_to_empty))) return false;
			break;
		case BuyWin:
			if (FormUtils.checkEmpty(typeBuy, getString(R.string.offer_type_buy_empty))) return false;
			if (FormUtils.checkEmpty(typeWin, getString(R.string.offer_type_win_empty))) return false;
			break;
		case DiscountValue:
			if (FormUtils.checkEmpty(typeDiscountValue, getString(R.string.offer_type_discount_value_empty))) return false;
			break;
		}

		if (FormUtils.checkEmpty(description, getString(R.string.offer_description_empty))) return false;

		// Acceptance of the terms is checked last and reported with a toast instead of a field
		// error.
		if (!termsOfUse.isChecked()){
			toastLongMsg(getString(R.string.activity_offer_validate_accept_terms));
			return false;
		}
		
		return true;
    }

	/**
	 * When the intent carries an offer, this starts from that Offer, keeps the fields the form
	 * does not touch and overwrites the rest; otherwise it starts from a new Offer.
	 */
	public Offer getOffer() {
		Offer offer;
		if (getIntent().getExtras().containsKey(OFFER_PARAM)) {
			offer = getIntent().getParcelableExtra(OFFER_PARAM);
		} else {
			offer = new Offer();
		}

		offer.place = place;
		offer.product = product.getText();
		offer.amount = NumberUtils.parseInt(amount.getText(), -1);

		// The start is the picked date with the start time's hour and minute set on it; the end
		// below is built the same way.
		Calendar calendar = dateStart.getCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, timeStart.getHour());
		calendar.set(Calendar.MINUTE, timeStart.getMinutes());
		offer.startAt = calendar.getTime();

		calendar = dateEnd.getCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, timeEnd.getHour());
		calendar.set(Calendar.MINUTE, timeEnd.getMinutes());
		offer.expiresAt = calendar.getTime();

		offer.category = categorySpinner.getSelectedItem();

		offer.type = typeSpinner.getSelectedItem();

		offer.description = description.getText();
		offer.rules = rules.getText();
		offer.tempImageFile = selectedImageFile;
        offer.barcodeNumber = barcodeCheckbox.isChecked() ? barcodeNumber.getText() : null;

		// Only the selected type's values are written, and name is built from them. For example,
		// BuyWin with 2 and 1 gives "Compre 2 e ganhe 1". Commas become dots before float parsing,
		// so "12,50" is read as 12.5.
		switch (offer.type) {
		case Gift:
			offer.typeGift = typeGift.getText();
			offer.name = String.format("Brinde: %s", offer.typeGift);
			break;
		case Only:
			offer.typeOnly = NumberUtils.parseFloat(typeOnly.getText().replace(",", "."), 0f);
			offer.name = String.format("Apenas %s", NumberUtils.formatCurrency(offer.typeOnly));
			break;
		case DiscountPercent:
			offer.typeDiscountPercent = NumberUtils.parseInt(typeDiscountPercent.getText(), 0);
			offer.name = String.format("%d%% de desconto", offer.typeDiscountPercent);
			break;
		case FromTo:
			offer.typeFrom = NumberUtils.parseFloat(typeFrom.getText().replace(",", "."), 0f);
			offer.typeTo = NumberUtils.parseFloat(typeTo.getText().replace(",", "."), 0f);
			offer.name = String.format("De %s por %s", NumberUtils.formatCurrency(offer.typeFrom), NumberUtils.formatCurrency(offer.typeTo));
			break;
		case BuyWin:
			offer.typeBuy = NumberUtils.parseInt(typeBuy.getText(), 0);
			offer.typeWin = NumberUtils.parseInt(typeWin.getText(), 0);
			offer.name = String.format("Compre %d e ganhe %d", offer.typeBuy, offer.typeWin);
			break;
		case DiscountValue:
			offer.typeDiscountValue = NumberUtils.parseFloat(typeDiscountValue.getText().replace(",", "."), 0f);
			offer.name = String.format("%s de desconto", NumberUtils.formatCurrency(offer.typeDiscountValue));
			break;
		}
		return offer;
	}
	
	@OnClick(R.id.plan_frame)
	public void showPlan(){
		// Opens the plan screen for the current place by its remote id.
		startActivity(new Intent(this, PlanActivity.class).putExtra("place_id", place.remoteId));
	}

	/**
	 * Picasso loads the file into the image view asynchronously.
	 */
	private void onImageSelected() {
        Picasso.with(this).load(selectedImageFile).into(imageView);
	}

}
