/*
 * Renders a list of Notification rows, each with a message, a relative creation time, a remote
 * avatar and a look that depends on whether the notification is new. Callers fill the list through
 * getItems and must call notifyDataSetChanged themselves, since the adapter never does.
 */
package br.com.norrera.app.adapters;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;
import br.com.norrera.app.models.Notification;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
    ArrayList<Notification> items = new ArrayList<>();

    /**
     * Returns the backing list itself, so changes made by the caller are what getCount and getItem
     * read.
     */
    public ArrayList<Notification> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Notification getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow a notification if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(viewGroup.getContext(), R.layout.item_notification, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Notification notification = getItem(position);
        viewHolder.messageView.setText(notification.message);
        if (notification.createdAt != null) {
            // Uses minute resolution: a notification created 90 seconds ago counts as 1 minute,
            // since 90000 / 60000 rounds down to 1.
            CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(notification.createdAt.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, 0);
            viewHolder.createdTimeView.setText(timeAgo);
        } else {
            // Cleared explicitly so a recycled row does not keep the previous notification's time.
            viewHolder.createdTimeView.setText("");
        }
        Picasso.with(viewGroup.getContext()).
                load(notification.image).
                placeholder(R.drawable.img_placeholder_profile).
                into(viewHolder.imageView);

        // Mask and background are both set for new and seen notifications, so recycled rows never
        // carry over the other state.
        viewHolder.maskView.setImageResource(notification.isNew ? R.drawable.mask_notification_avatar : R.drawable.mask_detalhe_oferta);

        convertView.setBackgroundResource(notification.isNew ? android.R.color.white : R.color.notification_viewed);

        return convertView;
    }

    protected class ViewHolder {
        @InjectView(R.id.image) ImageView imageView;
        @InjectView(R.id.mask) ImageView maskView;
        @InjectView(R.id.message) TextView messageView;
        @InjectView(R.id.createdTime) TextView createdTimeView;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
