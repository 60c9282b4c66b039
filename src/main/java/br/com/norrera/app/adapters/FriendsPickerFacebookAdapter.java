/*
 * Lists Facebook profiles for multi-selection, with search by first name. The full list is kept in
 * friends and rows read filteredItems, which the filter swaps out. Positions given to getItem,
 * isSelected and tooglePosition therefore refer to the filtered list. Selections are a map keyed
 * by profile id, which keeps them across filtering and returns them in the order they were chosen.
 */
package br.com.norrera.app.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.sromku.simple.fb.entities.Profile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FriendsPickerFacebookAdapter extends BaseAdapter implements Filterable {

    List<Profile> friends;
    List<Profile> filteredItems;
    /**
     * Keyed by getId(), so selecting a friend again replaces the entry instead of adding a second
     * one.
     */
    LinkedHashMap<String, Profile> selectedFriends;

    public FriendsPickerFacebookAdapter(List<Profile> friends) {
        this(friends, null);
    }

    public FriendsPickerFacebookAdapter(List<Profile> friends, List<Profile> selectedFriends) {
        super();
        // A null list becomes empty, and filteredItems starts as a copy holding every friend.
        this.friends = friends == null ? new ArrayList<Profile>() : friends;
        this.filteredItems = new ArrayList<>(this.friends);
        this.selectedFriends = new LinkedHashMap<>();
        if (selectedFriends != null) {
            for (Profile profile : selectedFriends) {
                this.selectedFriends.put(profile.getId(), profile);
            }
        }
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Profile getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Profile> getSelectedFriends() {
        return new ArrayList<>(selectedFriends.values());
    }

    public List<Profile> getFriends() {
        return friends;
    }

    /**
     * Covers every friend, including those the current filter hides.
     */
    public void selectAll() {
        for (Profile item : friends) {
            selectedFriends.put(item.getId(), item);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        selectedFriends.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Profile profile = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(viewGroup.getContext(), R.layout.item_friend_facebook_picker, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Picasso drops any earlier request still loading into this ImageView, so a recycled row
        // cannot end up with the previous friend's photo.
        holder.photo.setImageDrawable(null);
        Picasso.with(viewGroup.getContext()).load(profile.getPicture()).placeholder(R.drawable.img_placeholder_profile).into(holder.photo);

        holder.name.setText(profile.getFirstName());
        // Selection shows as the checkbox view appearing or vanishing; GONE also frees its space
        // in the row.
        holder.checkbox.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * index is a position in the filtered list.
     */
    public boolean isSelected(int index) {
        return selectedFriends.containsKey(getItem(index).getId());
    }

    public void tooglePosition(int index) {
        if (isSelected(index)) {
            selectedFriends.remove(getItem(index).getId());
        } else {
            selectedFriends.put(getItem(index).getId(), getItem(index));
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
                // A null constraint returns null values and a zero count, so publishResults keeps
                // the current rows and invalidates the list.
                if (constraint != null) {
                    // Built apart on this worker thread; the list the rows read is swapped in
                    // publishResults, on the UI thread.
                    List<Profile> filtered = new ArrayList<>();

                    for (Profile c : friends) {
                        // Case-insensitive prefix match on the first name; friends without one
                        // never match. For "ma", "Maria" and "marcos" match but "Emma" does not,
                        // and an empty constraint matches every friend with a first name.
                        if (c.getFirstName() != null && c.getFirstName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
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
                    filteredItems = (List<Profile>) results.values;
                // No matches invalidates the list rather than notifying a change, though
                // filteredItems has already become the empty list.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * ButterKnife fills the fields from the annotated ids; inject fails if the row lacks any of
     * them.
     */
    public static class ViewHolder {
        @InjectView(R.id.friend_photo) ImageView photo;
        @InjectView(R.id.friend_name) TextView name;
        @InjectView(R.id.checkbox) View checkbox;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
