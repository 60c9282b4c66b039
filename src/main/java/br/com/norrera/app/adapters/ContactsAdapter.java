/*
 * Lists device contacts for multi-selection, with search by name. The full list stays in items,
 * while rows read filteredItems, which the name filter replaces. Positions passed to getItem,
 * isSelected and tooglePosition therefore refer to the filtered list. Selections live in a map
 * keyed by email, so they survive filtering, and getSelectedContacts returns them in the order
 * they were chosen.
 */
package br.com.norrera.app.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;
import br.com.norrera.app.models.Contact;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ContactsAdapter extends BaseAdapter implements Filterable {

    List<Contact> items;
    ArrayList<Contact> filteredItems;
    /**
     * Keyed by email, so two contacts with the same address count as one selection, and putting
     * the later one replaces the earlier one's value.
     */
    LinkedHashMap<String, Contact> selectedItems;

    public ContactsAdapter(List<Contact> items) {
        this(items, null);
    }

    public ContactsAdapter(List<Contact> items, List<Contact> selectedItems) {
        super();
        // A null list becomes empty, so later code need not check for it.
        this.items = items == null ? new ArrayList<Contact>() : items;
        // Starts as a copy of every contact, so all rows show before any filter runs.
        this.filteredItems = new ArrayList<>(this.items);
        this.selectedItems = new LinkedHashMap<>();
        if (selectedItems != null) {
            for (Contact contact : selectedItems) {
                this.selectedItems.put(contact.email, contact);
            }
        }
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Contact getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new list on each call, in the map's insertion order.
     */
    public List<Contact> getSelectedContacts() {
        return new ArrayList<>(selectedItems.values());
    }

    public List<Contact> getContacts() {
        return items;
    }

    /**
     * Selects every contact in items, including those hidden by the current filter.
     */
    public void selectAll() {
        for (Contact item : items) {
            selectedItems.put(item.email, item);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Contact contact = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(viewGroup.getContext(), R.layout.item_contact_picker, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The photo is decoded on the UI thread each time the row is bound, then scaled to 200 by
        // 200 pixels without bitmap filtering.
        InputStream photoStream = contact.openDisplayPhoto(viewGroup.getContext());
        if (photoStream != null) {
            Bitmap full = BitmapFactory.decodeStream(photoStream);
            try {
                // Closed right after decoding; a failure to close is ignored, since the bitmap has
                // already been read.
                photoStream.close();
            } catch (IOException ignored) {
            }
            full = Bitmap.createScaledBitmap(full, 200, 200, false);
            holder.photo.setImageBitmap(full);
        } else {
            holder.photo.setImageResource(R.drawable.img_placeholder_profile);
        }

        holder.name.setText(contact.name);
        holder.email.setText(contact.email);
        holder.checkbox.setImageResource(isSelected(position) ? R.drawable.icon_check_checked : R.drawable.icon_check_unchecked);

        return convertView;
    }

    /**
     * index is a position in the filtered list, not in items.
     */
    public boolean isSelected(int index) {
        return selectedItems.containsKey(getItem(index).email);
    }

    public void tooglePosition(int index) {
        if (isSelected(index)) {
            selectedItems.remove(getItem(index).email);
        } else {
            selectedItems.put(getItem(index).email, getItem(index));
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count zero, so publishResults keeps the
                // current rows and invalidates the list.
                if (constraint != null) {
                    // Built apart on this worker thread; the list the rows read is swapped in
                    // publishResults, on the UI thread.
                    ArrayList<Contact> filtered = new ArrayList<>();

                    for (Contact c : items) {
                        // Case-insensitive prefix match on the name; contacts without a name never
                        // match. With the constraint "an", "Ana" and "andre" match but "Joana"
                        // does not, and an empty constraint matches every named contact.
                        if (c.name != null && c.name.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            filtered.add(c);
                        }
                    }

                    filterResults.values = filtered;
                    filterResults.count = filtered.size();
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.values != null)
                    filteredItems = (ArrayList<Contact>) results.values;
                // A filter that matched nothing invalidates the list instead of notifying a
                // change; by then filteredItems has already been set to the empty list.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    public static class ViewHolder {
        @InjectView(R.id.contact_photo) ImageView photo;
        @InjectView(R.id.contact_name) TextView name;
        @InjectView(R.id.contact_email) TextView email;
        @InjectView(R.id.checkbox) ImageView checkbox;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
