/*
 * Splits places by their shared flag into two lists and shows them as up to two expandable groups,
 * each with a header. An empty list has no group, so group 0 is whichever list is non-empty first.
 * When selectable, rows are single-choice items. The selection is held in selectedPlace and
 * compared by remoteId on each bind, and every change notifies the list so that only one row is
 * checked.
 */
package br.com.norrera.app.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.com.norrera.app.R;
import br.com.norrera.app.models.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's places, split into own places and places shared with the user, each section with its
 * header and kept expanded. When selectable, a tap on a place selects it (one at a time).
 */
public class PlaceAdapter extends BaseExpandableListAdapter {

    /**
     * Chooses both the row layout and whether rows react to taps.
     */
    private final boolean selectable;
    private final ArrayList<Place> myPlaces = new ArrayList<>();
    private final ArrayList<Place> sharedPlaces = new ArrayList<>();
    /**
     * Need not be an object from the lists, since matching uses remoteId.
     */
    private Place selectedPlace;

    public PlaceAdapter(boolean selectable) {
        this.selectable = selectable;
    }

    public void addAll(List<Place> places) {
        // The order within each list is the input order. This does not notify; setPlaceList does.
        for (Place place : places)
            (place.shared ? sharedPlaces : myPlaces).add(place);
    }

    public ArrayList<Place> getPlaceList() {
        // A new list with own places first, then shared ones. Adding to or removing from it leaves
        // the adapter's lists as they are.
        ArrayList<Place> places = new ArrayList<>(myPlaces);
        places.addAll(sharedPlaces);
        return places;
    }

    /**
     * Replaces both lists, then redraws.
     */
    public void setPlaceList(ArrayList<Place> places) {
        myPlaces.clear();
        sharedPlaces.clear();
        addAll(places);
        notifyDataSetChanged();
    }

    /**
     * The live list of own places; call notifyDataSetChanged (or setSelectedPlace) after a change.
     */
    public List<Place> getMyPlaces() {
        return myPlaces;
    }

    public Place getSelectedPlace() {
        return selectedPlace;
    }

    /**
     * Null clears the selection. A place is matched by remoteId, so a copy selects it too.
     */
    public void setSelectedPlace(Place place) {
        selectedPlace = place;
        notifyDataSetChanged();
    }

    private boolean isSelected(Place place) {
        return selectedPlace != null && selectedPlace.remoteId == place.remoteId;
    }

    @Override
    public int getGroupCount() {
        // Gives 0, 1 or 2 groups. For example, no own places and 3 shared places give 1 group, and
        // that group is the shared list.
        return (myPlaces.isEmpty() ? 0 : 1) + (sharedPlaces.isEmpty() ? 0 : 1);
    }

    @Override
    public List<Place> getGroup(int groupPosition) {
        // Position 0 is the own list only when it has items; every other case, including position
        // 1, maps to the shared list.
        return groupPosition == 0 && !myPlaces.isEmpty() ? myPlaces : sharedPlaces;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).size();
    }

    @Override
    public Place getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the places' remoteIds.
        return getChild(groupPosition, childPosition).remoteId;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The header title is chosen by which list the group is. expandGroup runs on every bind,
        // so the sections stay open.
        if (convertView == null)
            convertView = View.inflate(parent.getContext(), R.layout.item_shared_place_header, null);
        ((TextView) convertView).setText(getGroup(groupPosition) == myPlaces ? R.string.side_menu_places : R.string.shared_places_header);
        ((ExpandableListView) parent).expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled view already has the layout for this adapter's mode, since selectable never
        // changes.
        if (convertView == null)
            convertView = View.inflate(parent.getContext(), selectable
                    ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, null);
        final Place place = getChild(groupPosition, childPosition);
        ((TextView) convertView).setText(place.name);
        // The listener is set on every bind because recycled views must point at their current
        // place.
        if (selectable) {
            ((CheckedTextView) convertView).setChecked(isSelected(place));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setSelectedPlace notifies, so the old row is redrawn unchecked and the new
                    // one checked.
                    setSelectedPlace(place);
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True only when the adapter was built as selectable.
        return selectable;
    }
}
