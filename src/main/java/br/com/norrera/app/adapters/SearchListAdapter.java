/*
 * Feeds an expandable list of search results built from up to four sections: a map header, groups,
 * places and, for the my-locals list type, shared places. addAll appends pages of results into
 * three lists and clear empties them; neither notifies the list, so the caller does that. Section
 * positions are not stored. getGroup works out which section a position is from which lists are
 * empty and whether the map is shown, and getChildrenCount, getChild, getGroupType and
 * getChildType all go through it. Place rows are bound by PlaceOffersHelper and group rows by
 * GroupsAdapter.
 */
package br.com.norrera.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.com.norrera.app.R;
import br.com.norrera.app.fragments.PlacesOffersFragment;
import br.com.norrera.app.helpers.PlaceOffersHelper;
import br.com.norrera.app.models.Group;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.Place;
import br.com.norrera.app.models.PlaceOffers;
import br.com.norrera.app.models.SearchListResult;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends BaseExpandableListAdapter {

    /**
     * Header kinds returned by getGroupType. getGroupTypeCount returns three to match, so a
     * recycled header view is only handed back for its own kind.
     */
    private static final int GROUP_TYPE_INVISIBLE = 0;
    private static final int GROUP_TYPE_VISIBLE = 1;
    private static final int GROUP_TYPE_MAP_BUTTON = 2;

    /**
     * Row kinds returned by getChildType; getChildTypeCount returns two to match.
     */
    public static final int CHILD_TYPE_OFFER_GROUP = 0;
    public static final int CHILD_TYPE_OFFER = 1;

    /**
     * The owning fragment. Its listType decides which sections exist, and it is passed on to each
     * place row.
     */
    PlacesOffersFragment parent;
    SearchListListener listener;

    private List<Group> groups = new ArrayList<>();
    private List<PlaceOffers> places = new ArrayList<>();
    private List<PlaceOffers> sharedPlaces = new ArrayList<>();

    public SearchListAdapter(PlacesOffersFragment parent) {
        this.parent = parent;
    }

    /**
     * Appends rather than replaces, so successive pages accumulate; call clear first when starting
     * a new result set.
     */
    public void addAll(SearchListResult offersPagination) {
        if (offersPagination.groups != null)
            groups.addAll(offersPagination.groups);
        if (offersPagination.items != null) {
            // Only the my-locals list type splits items by the shared flag. Every other type puts
            // all items into places, so sharedPlaces stays empty.
            if (parent.listType == PlacesOffersFragment.SEARCH_LIST_TYPE_MY_LOCALS) {
                for (PlaceOffers place : offersPagination.items) {
                    if (place.shared)
                        sharedPlaces.add(place);
                    else
                        places.add(place);
                }
            } else
                places.addAll(offersPagination.items);
        }
    }

    public void clear() {
        groups.clear();
        places.clear();
        sharedPlaces.clear();
    }

    /**
     * Section kinds; nameResource is the header text. MAP_BUTTON keeps 0 because its header is an
     * empty view whose text is never set.
     */
    public enum Groups {
        MAP_BUTTON(0),
        GROUPS(R.string.fragment_pickups_groups),
        OFFERS(R.string.offers_title),
        SHARED_PLACES(R.string.shared_places_header);

        public int nameResource;

        Groups(int nameResource) {
            this.nameResource = nameResource;
        }
    }

    /**
     * Tap callbacks. The adapter itself only calls onMapButtonClicked; the listener is handed on
     * to each place row.
     */
    public interface SearchListListener {
        void onMapButtonClicked();

        void onGroupSelected(Group group);

        void onPlaceSelected(Place place);

        void onOfferSelected(Offer offer);
    }

    /**
     * @param listener the listener to set
     */
    public void setListener(SearchListListener listener) {
        this.listener = listener;
    }

    public boolean isMapVisible() {
        // The my-offers and my-locals list types have no map header.
        return parent.listType != PlacesOffersFragment.SEARCH_LIST_TYPE_MY_OFFERS
                && parent.listType != PlacesOffersFragment.SEARCH_LIST_TYPE_MY_LOCALS;
    }

    @Override
    public int getGroupCount() {
        // Counts each non-empty list as a section, then adds the map header only if some section
        // exists. For example, groups and places filled, shared places empty and the map visible
        // give 3. With all three lists empty the count is 0, even when the map would be visible.
        int count = 0;
        if (!groups.isEmpty()) count++;
        if (!places.isEmpty()) count++;
        if (!sharedPlaces.isEmpty()) count++;
        if (count != 0 && isMapVisible()) count++;
        return count;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        Groups group = getGroup(groupPosition);
        // MAP_BUTTON has no children, so its count stays 0.
        switch (group) {
            case GROUPS:
                count = groups.size();
                break;
            case OFFERS:
                count = places.size();
                break;
            case SHARED_PLACES:
                count = sharedPlaces.size();
                break;
        }
        return count;
    }

    @Override
    public Groups getGroup(int groupPosition) {
        // Any position not matched below falls back to OFFERS. For example, with the map visible
        // and groups present, 0 is MAP_BUTTON, 1 is GROUPS and 2 is OFFERS. Shared places, when
        // present, are always the last section.
        Groups group = Groups.OFFERS;
        // With the map hidden, no groups, no places and some shared places, the count is 1.
        // Position 0 then fails the first three tests but is the last section, so it resolves to
        // SHARED_PLACES rather than OFFERS.
        if (groupPosition == 0 && isMapVisible())
            group = Groups.MAP_BUTTON;
        else if (groupPosition == 0 && !isMapVisible() && !groups.isEmpty())
            group = Groups.GROUPS;
        else if (groupPosition == 1 && isMapVisible() && !groups.isEmpty())
            group = Groups.GROUPS;
        else if (!sharedPlaces.isEmpty() && groupPosition == getGroupCount() - 1)
            group = Groups.SHARED_PLACES;

        return group;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object child;
        Groups group = getGroup(groupPosition);
        switch (group) {
            case GROUPS:
                child = groups.get(childPosition);
                break;
            case OFFERS:
                child = places.get(childPosition);
                break;
            case SHARED_PLACES:
                child = sharedPlaces.get(childPosition);
                break;
            default:
                child = 0;
                break;
        }
        return child;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id; for example, group 2 child 5 gives 2005.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions, which shift as sections appear or vanish.
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        return 3;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // GROUPS and SHARED_PLACES get a visible header. The places header is hidden when there is
        // no groups section, so a plain result list shows its places without a title.
        int type = GROUP_TYPE_VISIBLE;
        Groups group = getGroup(groupPosition);
        if (group == Groups.MAP_BUTTON) type = GROUP_TYPE_MAP_BUTTON;
        else if (group == Groups.OFFERS && groups.isEmpty()) type = GROUP_TYPE_INVISIBLE;

        return type;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        Groups group = getGroup(groupPosition);
        // getChildView treats CHILD_TYPE_OFFER as a PlaceOffers row and CHILD_TYPE_OFFER_GROUP as
        // a Group row.
        return group == Groups.GROUPS ? CHILD_TYPE_OFFER_GROUP : CHILD_TYPE_OFFER;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final int groupType = getGroupType(groupPosition);
        // Views are built only when none is recycled. A recycled view already matches groupType
        // and keeps the click listener it was given.
        if (convertView == null) {
            switch (groupType) {
                case GROUP_TYPE_VISIBLE:
                    convertView = View.inflate(parent.getContext(), R.layout.item_shared_place_header, null);
                    // The empty listener makes the header take the tap itself, so tapping a
                    // visible header does not collapse its section.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                case GROUP_TYPE_MAP_BUTTON:
                    // An empty view as tall as the map_heigth dimension; taps on it go to
                    // onMapButtonClicked.
                    convertView = new View(parent.getContext());
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) parent.getContext().getResources().getDimension(R.dimen.map_heigth));
                    convertView.setLayoutParams(params);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                                listener.onMapButtonClicked();
                        }
                    });
                    break;
                case GROUP_TYPE_INVISIBLE:
                default:
                    convertView = new View(parent.getContext());
                    break;
            }
        }

        // The cast relies on the header layout's root being a TextView. Every section is expanded
        // again each time its header is drawn, so no section stays collapsed.
        if (groupType == GROUP_TYPE_VISIBLE) {
            Groups group = getGroup(groupPosition);
            ((TextView) convertView).setText(group.nameResource);
        }
        ((ExpandableListView) parent).expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Rows of OFFERS and SHARED_PLACES are bound as places and rows of GROUPS as groups,
        // matching what getChild returns for that section.
        final Object item = getChild(groupPosition, childPosition);
        return getChildType(groupPosition, childPosition) == CHILD_TYPE_OFFER ?
                getPlaceView(convertView, parent.getContext(), (PlaceOffers) item, isLastChild) :
                getGroupView(convertView, parent.getContext(), (Group) item, isLastChild);
    }

    private View getGroupView(View convertView, Context context, Group group, boolean isLastChild) {
        // Binds a group row through GroupsAdapter.getOfferGroupView, passing convertView on for
        // reuse.
        return GroupsAdapter.getOfferGroupView(convertView, context, group, true);
    }

    private View getPlaceView(View convertView, Context context, PlaceOffers place, boolean isLastChild) {
        // The PlaceOffersHelper is created once per inflated row and kept in the view's tag, so
        // recycled rows skip the view lookups.
        PlaceOffersHelper viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_local_offers, null);
            viewHolder = new PlaceOffersHelper(convertView);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (PlaceOffersHelper) convertView.getTag();

        // parent here is the owning fragment field, not a ViewGroup, since this method has no
        // parent parameter.
        viewHolder.setPlace(parent, place, listener);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
