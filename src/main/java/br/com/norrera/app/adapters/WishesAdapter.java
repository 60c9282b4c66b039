/*
 * Shows each wish in a two-line row: the description on the first line and the elapsed time since
 * creation on the second.
 */
package br.com.norrera.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.norrera.app.models.Wish;

import java.util.ArrayList;

/**
 * A place's wishes: what was asked for, and how long ago.
 */
public class WishesAdapter extends ArrayAdapter<Wish> {

    public WishesAdapter(Context context, ArrayList<Wish> wishes) {
        super(context, android.R.layout.simple_list_item_2, wishes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row.
        if (convertView == null)
            convertView = View.inflate(getContext(), android.R.layout.simple_list_item_2, null);
        // text2 gets the elapsed-time text that the Wish builds with this context.
        Wish wish = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(wish.description);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(wish.getCreationElapsedTime(getContext()));
        return convertView;
    }
}
