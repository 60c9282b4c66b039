/*
 * Builds a TextWatcher that rewrites an EditText to fit a digit mask each time its text changes,
 * and puts the caret at the end.
 */
package br.com.norrera.app.helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextMaskHelper {

    /**
     * Keeps the field in the mask's shape: each '#' takes the next digit typed, other mask
     * characters are inserted before the digit that follows them. For "(##) #########", "11987"
     * shows as "(11) 987". Non-digits are dropped, digits beyond the mask are cut, and deleting
     * back over a literal works because trailing literals are never added.
     */
    public static TextWatcher insert(final String mask, final EditText editText) {
        return new TextWatcher() {
            // Set while the watcher writes the field itself, because setText calls
            // afterTextChanged again on this same watcher.
            boolean updating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updating)
                    return;
                String digits = s.toString().replaceAll("[^0-9]", "");
                StringBuilder masked = new StringBuilder();
                int i = 0;
                // The loop stops as soon as the digits run out, so for "(##) ####" and "11987" it
                // writes "(", "1", "1", ")", " ", "9", "8", "7" and stops before the fourth '#'.
                for (int m = 0; m < mask.length() && i < digits.length(); m++) {
                    char c = mask.charAt(m);
                    masked.append(c == '#' ? digits.charAt(i++) : c);
                }
                // Skipping setText when the text already fits leaves the caret where the user put
                // it.
                if (!masked.toString().equals(s.toString())) {
                    updating = true;
                    editText.setText(masked);
                    editText.setSelection(masked.length());
                    updating = false;
                }
            }
        };
    }
}
