/*
 * Turns a TextView into a date field that takes no typing: clicks, and focus through
 * OnFocusChangeListener, open a DatePickerDialog preset to the given date, and a Calendar holds
 * the chosen day. onDateSet stores a picked date, shows it in the device's date format, then
 * passes it on to the optional listener. getCalendar(TimeField) joins that day with a TimeField's
 * hour and minute.
 */
package br.com.norrera.app.helpers.forms;

import android.app.DatePickerDialog;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateField implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	DatePickerDialog datePickerDialog;
	Calendar calendar;
	TextView textView;

	DatePickerDialog.OnDateSetListener listener;

	public DateField(TextView textView) {
		this(textView, new Date());
	}

	public DateField(TextView textView, Date date) {
		this.textView = textView;
		textView.setFreezesText(true);
		textView.setOnClickListener(this);
		textView.setInputType(InputType.TYPE_NULL);
		// Wraps any focus listener already set on the view, so it still runs after focus opens the
		// picker.
		textView.setOnFocusChangeListener(new OnFocusChangeListener(textView.getOnFocusChangeListener()));
		calendar = Calendar.getInstance();
		calendar.setTime(date);
		datePickerDialog = new DatePickerDialog(textView.getContext(), this, calendar.get(Calendar.YEAR), calendar
				.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	public DatePickerDialog getDatePickerDialog() {
		return datePickerDialog;
	}

	public void setListener(DatePickerDialog.OnDateSetListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		datePickerDialog.show();
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public Calendar getCalendar(TimeField timeField) {
		Calendar formattedCalendar = Calendar.getInstance();
		// Works on a copy so the held calendar keeps its own time of day.
		formattedCalendar.setTimeInMillis(calendar.getTimeInMillis());
		formattedCalendar.set(Calendar.HOUR_OF_DAY, timeField.getHour());
		formattedCalendar.set(Calendar.MINUTE, timeField.getMinutes());
		return formattedCalendar;
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day) {
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(textView.getContext());
		// Only year, month and day change, so the time of day from the construction Date stays;
		// month is zero-based, as Calendar expects.
		calendar.set(year, month, day);
		textView.setText(dateFormat.format(calendar.getTime()));

		if (listener != null) {
			listener.onDateSet(datePicker, year, month, day);
		}
	}
}
