package br.com.norrera.app.helpers.forms;

import android.view.View;
import android.widget.TextView;

/**
 * Opens the field's picker when it gains focus, then forwards to the previous listener.
 */
public class OnFocusChangeListener implements android.view.View.OnFocusChangeListener {
	android.view.View.OnFocusChangeListener listener;
	
	public OnFocusChangeListener(android.view.View.OnFocusChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Skipped while the field shows an error, so the requestFocus in FormUtils.showError does
		// not cover the message with a picker.
		if (hasFocus && view instanceof TextView && ((TextView) view).getError() == null)  {
			view.performClick();
		}
		if (listener != null) {
			listener.onFocusChange(view, hasFocus);
		}
	}
}
