/*
 * Shows Group rows with an optional checkbox image and carries each group's selected state across
 * a reload. buildIdArrays records the remote ids of selected and unselected groups, and
 * add(ArrayList) then replaces the contents. getView forces each bound group's flag back to the
 * recorded state and uses each recorded id at most once. Subclasses supply onLastGroupReached,
 * which getView calls when the final row is bound.
 */
package br.com.norrera.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;
import br.com.norrera.app.models.Group;

import java.util.ArrayList;

public abstract class GroupsAdapter extends ArrayAdapter<Group> {

    private final boolean hideCheckboxes;
    private ArrayList<Long> selectedIds;
    private ArrayList<Long> unselectedIds;

    public GroupsAdapter(Context context) {
        this(context, true);
    }

    public GroupsAdapter(Context context, boolean hideCheckboxes) {
        super(context, R.layout.item_groups, new ArrayList<Group>());
        this.hideCheckboxes = hideCheckboxes;
        this.selectedIds = new ArrayList<>();
        this.unselectedIds = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fires on every bind of the last row, not once: with 20 groups, binding position 19 calls
        // it, and scrolling back there calls it again.
        if (position == getCount() - 1) {
            onLastGroupReached();
        }
        Group group = getItem(position);

        checkAndOverrideSelectedAttribute(group);

        return getOfferGroupView(convertView, getContext(), group, hideCheckboxes);
    }

    /**
     * selectedIds is checked first, and the matched id is removed. The override therefore applies
     * once, and later rebinds keep whatever group.selected then holds.
     */
    private void checkAndOverrideSelectedAttribute(Group group) {
        if (selectedIds != null && selectedIds.contains(group.remoteId)) {
            group.selected = true;
            selectedIds.remove(group.remoteId);
        } else if (unselectedIds != null && unselectedIds.contains(group.remoteId)) {
            group.selected = false;
            unselectedIds.remove(group.remoteId);
        }
    }

    public abstract void onLastGroupReached();

    public static View getOfferGroupView(View convertView, Context context, Group group, boolean hideCheckboxes) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_groups, null);
        }

        final TextView name = ((TextView) convertView.findViewById(R.id.group_name_value));
        name.setText(group.name);

        final ImageView imgCheck = ((ImageView) convertView.findViewById(R.id.img_checkbox));
        if (hideCheckboxes) {
            imgCheck.setVisibility(View.GONE);
        } else {
            imgCheck.setVisibility(View.VISIBLE);
            imgCheck.setImageResource(group.selected ?
                    R.drawable.icon_check_checked :
                    R.drawable.icon_check_unchecked);
        }

        return convertView;
    }

    /**
     * Clears before adding, so call buildIdArrays first if the old selection must survive.
     */
    public void add(ArrayList<Group> items) {
        clear();
        for (Group item : items) {
            add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Each id enters at most one list and never twice. A selected group whose id is already in
     * unselectedIds stays there.
     */
    public void buildIdArrays() {
        if (selectedIds == null) {
            selectedIds = new ArrayList<Long>();
        }
        if (unselectedIds == null) {
            unselectedIds = new ArrayList<Long>();
        }
        for (int i = 0; i < getCount(); i++) {
            Group group = getItem(i);
            if (!selectedIds.contains(group.remoteId) && group.selected) {
                selectedIds.add(group.remoteId);
            } else if (!unselectedIds.contains(group.remoteId) && !group.selected) {
                unselectedIds.add(group.remoteId);
            }
        }
    }

    /**
     * Returns the live list, which getView shrinks as matching rows are bound.
     */
    public ArrayList<Long> getSelectedIds() {
        return selectedIds;
    }

    public ArrayList<Long> getUnselectedIds() {
        return unselectedIds;
    }
}
