/*
 * Shows each OfferCategory as a toggle button labeled with the category and topped by its icon,
 * and records which ones are on. Selections are kept as positions, which match the order of
 * OfferCategory.values(). Each bind rebuilds the button's checked state from them, so recycled
 * rows stay correct.
 */
package br.com.norrera.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import br.com.norrera.app.R;
import br.com.norrera.app.models.OfferCategory;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<OfferCategory> {

    /**
     * Positions of toggled-on categories, in the order they were turned on, with no duplicates.
     */
    ArrayList<Integer> selectedIds = new ArrayList<>();

    public CategoryAdapter(Context context) {
        // The row layout's root must be a ToggleButton, because getView casts the view to one.
        super(context, R.layout.item_offer_category, OfferCategory.values());
    }

    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ToggleButton checkbox = (ToggleButton) super.getView(position, convertView, parent);
        checkbox.setTextOn(getItem(position).toString());
        checkbox.setTextOff(getItem(position).toString());
        checkbox.setCompoundDrawablesWithIntrinsicBounds(0, getItem(position).resourceIcon, 0, 0);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !selectedIds.contains(position)) {
                    selectedIds.add(position);
                } else if (!isChecked && selectedIds.contains(position)) {
                    selectedIds.remove(Integer.valueOf(position)); // boxed so the value is removed, not the element at that index
                }
            }
        });
        // Runs after the listener is swapped, so the change it fires reaches this position's
        // listener, which finds selectedIds already matching and does nothing. Done before the
        // swap, the recycled button's old listener would add or remove its own position instead.
        checkbox.setChecked(selectedIds.contains(position));
        return checkbox;
    }
}
