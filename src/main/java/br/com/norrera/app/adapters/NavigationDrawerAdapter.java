/*
 * Builds the navigation drawer list from the DrawerItem values. Position 0 is always drawn as a
 * profile row showing the current user or a visitor placeholder. Every other position is drawn as
 * a menu row whose title, highlight, background and notification badge come from its item, its
 * index and currentItem. getCount shortens the list when the current user is not an advertiser,
 * and setCurrentItem moves the highlight by redrawing the list.
 */
package br.com.norrera.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.models.User;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

public class NavigationDrawerAdapter extends ArrayAdapter<DrawerItem> {
    private DrawerItem currentItem = DrawerItem.OFFERS;

    public NavigationDrawerAdapter(Context context) {
        super(context, R.layout.item_menu_profile, DrawerItem.values());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // getViewTypeCount returns 2 and this dispatch follows getItemViewType, so a recycled
        // convertView always has the holder type that the chosen branch casts its tag to.
        return (getItemViewType(position) == 0) ?
                getProfileItem(convertView, viewGroup) :
                getDrawerItem(position, convertView, viewGroup);
    }

    private View getProfileItem(View convertView, ViewGroup viewGroup) {
        ItemProfileViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_menu_profile, null);
            viewHolder = new ItemProfileViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemProfileViewHolder) convertView.getTag();
        }

        // With no signed-in user, fixed visitor strings and the placeholder image replace the
        // user's name and photo. Otherwise Picasso shows the placeholder until user.photo loads.
        User user = User.getCurrentUser();
        if (user == null) {
            viewHolder.userName.setText(R.string.user_name_visitor);
            viewHolder.action.setText(R.string.user_action_visitor);
            viewHolder.userPhoto.setImageResource(R.drawable.img_placeholder_profile);
        } else {
            viewHolder.userName.setText(user.name);
            viewHolder.action.setText(R.string.user_action);
            Picasso.with(getContext()).
                    load(user.photo).
                    placeholder(R.drawable.img_placeholder_profile).
                    into(viewHolder.userPhoto);
        }

        return convertView;
    }

    private View getDrawerItem(int position, View convertView, ViewGroup viewGroup) {
        ItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_menu_default, null);
            viewHolder = new ItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        DrawerItem item = getItem(position);
        viewHolder.title.setText(item.titleRes);

        // Every style property is set in both states so a recycled row cannot keep the highlight
        // of the row it showed before.
        boolean isSelected = (item == currentItem);

        viewHolder.selectedIndicator.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        viewHolder.title.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        viewHolder.title.setTextColor(isSelected ? Color.WHITE : Color.LTGRAY);

        // Rows past index 4 take the tradesman background and indices 1 to 4 the client one; for
        // example, position 5 is tradesman-coloured and position 3 client-coloured.
        convertView.setBackgroundResource((position > 4) ? R.color.menu_bg_tradesman : R.color.menu_bg_client);

        // Only the row at index 4 shows the badge, read from the static
        // MainActivity.newNotificationsCount. With a count of 3 it shows "3"; with 0 it is hidden.
        if (position == 4 && MainActivity.newNotificationsCount > 0) {
            viewHolder.numberIndicator.setVisibility(View.VISIBLE);
            viewHolder.numberIndicator.setText(MainActivity.newNotificationsCount + "");
        }
        else {
            viewHolder.numberIndicator.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 ? 0 : 1);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // Positions beyond the returned count are never drawn. Visitors and non-advertisers
        // therefore see only the first getItemCountForNonAdvertiser values, with the profile row
        // counted among them.
        return isAdvertiser() ? super.getCount() : DrawerItem.getItemCountForNonAdvertiser();
    }

    public DrawerItem getCurrentItem() {
        return currentItem;
    }

    /**
     * notifyDataSetChanged makes visible rows rebind, so the old and new items swap their
     * highlight.
     */
    public void setCurrentItem(DrawerItem currentItem) {
        this.currentItem = currentItem;
        notifyDataSetChanged();
    }

    private boolean isAdvertiser() {
        return User.getCurrentUser() != null && User.getCurrentUser().isAdvertiser();
    }


    static class ItemViewHolder {
        @InjectView(R.id.selected_indicator) View selectedIndicator;
        @InjectView(R.id.title) TextView title;
        @InjectView(R.id.number_indicator) TextView numberIndicator;

        public ItemViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    static class ItemProfileViewHolder {
        @InjectView(R.id.user_photo) ImageView userPhoto;
        @InjectView(R.id.user_name) TextView userName;
        @InjectView(R.id.action_text) TextView action;

        public ItemProfileViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
