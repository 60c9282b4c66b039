/*
 * Turns a TextView into a 24-hour time field that takes no typing: clicks and focus open a
 * TimePickerDialog preset to the given hour and minute. onTimeSet stores the choice, which
 * DateField.getCalendar(TimeField) reads back, shows it as text and passes it to the optional
 * listener.
 */
package br.com.norrera.app.helpers.forms;

import android.app.TimePickerDialog;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

public class TimeField implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
	TimePickerDialog timePickerDialog;
	TextView textView;

	TimePickerDialog.OnTimeSetListener listener;
	/**
	 * Until a time is picked these hold the constructor values, 0 and 0 for the one-argument form,
	 * while the text stays unchanged.
	 */
	int minutes, hour;

	public TimeField(TextView textView) {
		this(textView, 0, 0);
	}

	public TimeField(TextView textView, int hour, int minutes) {
		this.textView = textView;
		textView.setFreezesText(true);
		textView.setOnClickListener(this);
		textView.setInputType(InputType.TYPE_NULL);
		textView.setOnFocusChangeListener(new OnFocusChangeListener(textView.getOnFocusChangeListener()));
		this.hour = hour;
		this.minutes = minutes;
		timePickerDialog = new TimePickerDialog(textView.getContext(), this, hour, minutes, true);
	}

	public TimePickerDialog getTimePickerDialog() {
		return timePickerDialog;
	}

	public int getHour() {
		return hour;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setListener(TimePickerDialog.OnTimeSetListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		timePickerDialog.show();
	}

	@Override
	public void onTimeSet(TimePicker timePicker, int hour, int minutes) {
		this.hour = hour;
		this.minutes = minutes;
		// Hour 9 and minute 5 show as 09:05h.
		textView.setText(String.format("%02d:%02dh", hour, minutes));
		if (listener != null) {
			listener.onTimeSet(timePicker, hour, minutes);
		}
	}
}
