/*
 * Helpers for checking FloatLabelEditText fields: checkEmpty returns true and shows the message
 * when the field has no text, and showError sets the message on the inner EditText, moves focus
 * there and clears it on the next edit.
 */
package br.com.norrera.app.helpers.forms;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.micromobs.android.floatlabel.FloatLabelEditText;

public class FormUtils {
	public static boolean checkEmpty(final FloatLabelEditText floatLabelEditText, String errorMessage) {
		// TextUtils.isEmpty counts null and zero-length text as empty, while text made only of
		// spaces counts as filled.
		if (TextUtils.isEmpty(floatLabelEditText.getText())) {
			showError(floatLabelEditText, errorMessage);
			return true;
		}
		return false;
	}

	public static void showError(final FloatLabelEditText floatLabelEditText, String errorMessage) {
		floatLabelEditText.getEditText().setError(errorMessage);
		floatLabelEditText.getEditText().requestFocus();
		// Clears the error as soon as the user edits the field
		floatLabelEditText.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				floatLabelEditText.getEditText().setError(null);
			}
		});
	}
}
