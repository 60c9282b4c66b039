/*
 * Turns a TextView into a single-choice field that takes no typing: clicks and focus open an
 * AlertDialog listing each item's toString(), sorted case-insensitively first when asked. A row
 * choice and setSelectedPosition or setSelectedItem all run onClick(DialogInterface, int), which
 * stores the position, writes the item's text or clears it when out of range, and notifies the
 * optional listener. The labels are built once in the constructor, so later changes to the list do
 * not reach the dialog.
 */
package br.com.norrera.app.helpers.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpinnerField<T> implements View.OnClickListener, DialogInterface.OnClickListener {
	AlertDialog dialog;
	TextView textView;
	OnItemSelectedListener listener;

	List<T> items;
	int selectedPosition;

	public SpinnerField(TextView textView, T[] values, boolean sort) {
		// Arrays.asList is backed by the array, so sorting also reorders the caller's array.
		this(textView, Arrays.asList(values), sort);
	}

	public SpinnerField(TextView textView, List<T> values, boolean sort) {
		this.textView = textView;
		textView.setFreezesText(true);
		textView.setOnClickListener(this);
		textView.setInputType(InputType.TYPE_NULL);
		textView.setOnFocusChangeListener(new OnFocusChangeListener(textView.getOnFocusChangeListener()));
		// The caller's list is kept, not copied, and sortItems reorders it in place.
		items = values;
		if (sort) {
			sortItems();
		}
		CharSequence[] labels = valuesTextList();
		AlertDialog.Builder builder = new AlertDialog.Builder(textView.getContext()).setItems(labels, this);
		dialog = builder.create();
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.show();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public T getSelectedItem() {
		return items.get(selectedPosition);
	}

	public void setSelectedPosition(int position) {
		onClick(dialog, position);
	}

	public void setSelectedItem(T item) {
		// An item not in the list gives indexOf -1, which clears the text and is stored as the
		// selected position.
		setSelectedPosition(items.indexOf(item));
	}

	public void setListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int position) {
		selectedPosition = position;
		// With three items, position 3 or -1 clears the text, yet the listener still receives that
		// raw position.
		if (selectedPosition >= 0 && selectedPosition < items.size()) {
			textView.setText(items.get(position).toString());
		} else {
			textView.setText(null);
		}
		if (listener != null) {
			listener.onItemSelected(position);
		}
	}

	public CharSequence[] valuesTextList() {
		CharSequence[] values = new CharSequence[items.size()];
		int i = 0;
		for (T value : items) {
			values[i++] = value.toString();
		}
		return values;
	}

	protected void sortItems() {
		Collections.sort(items, new Comparator<T>() {
			@Override
			public int compare(T s1, T s2) {
				return s1.toString().compareToIgnoreCase(s2.toString());
			}
		});
	}

	public interface OnItemSelectedListener {
		void onItemSelected(int position);
	}
}
