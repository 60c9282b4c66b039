// Stand-in for FloatLabelEditText (com.micromobs.android.floatlabel): an EditText with its hint
// shown as a small label above it once the field holds text. In a layout it takes the EditText's
// android:hint, android:inputType and android:imeOptions.
package com.micromobs.android.floatlabel;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FloatLabelEditText extends LinearLayout {
    /** android.R.attr ids in ascending order, as obtainStyledAttributes needs them. */
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType,
            android.R.attr.imeOptions};

    private final TextView mLabel;
    private final EditText mEditText;

    public FloatLabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLabel = new TextView(context);
        mEditText = new EditText(context);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mEditText.setHint(a.getText(0));
        mEditText.setInputType(a.getInt(1, mEditText.getInputType()));
        mEditText.setImeOptions(a.getInt(2, mEditText.getImeOptions()));
        a.recycle();
        mLabel.setText(mEditText.getHint());
        addView(mLabel);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showLabel();
            }
        });
        showLabel();
    }

    public EditText getEditText() {
        return mEditText;
    }

    /** The field's text, "" when empty. */
    public String getText() {
        return mEditText.getText().toString();
    }

    private void showLabel() {
        mLabel.setVisibility(TextUtils.isEmpty(mEditText.getText()) ? INVISIBLE : VISIBLE);
    }
}
