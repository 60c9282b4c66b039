/*
 * Shows each NotificationSettings as a row with its name and a switch set from its enabled flag,
 * and reports switch toggles to an optional listener. Each bind replaces the switch's listener
 * with one bound to the row's current item, so the callback names the setting actually shown.
 */
package br.com.norrera.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import br.com.norrera.app.R;
import br.com.norrera.app.models.NotificationSettings;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

public class NotificationsSettingsAdapter extends ArrayAdapter<NotificationSettings> {

    /**
     * May stay null, and toggles are then ignored.
     */
    NotificationsSettingsListener listener;

    public NotificationsSettingsAdapter(Context context, ArrayList<NotificationSettings> items) {
        super(context, R.layout.item_notification_settings, items);
    }

    public void setListener(NotificationsSettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_notification_settings, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final NotificationSettings item = getItem(position);

        viewHolder.settingDescription.setText(item.name);
        // Detaching the listener first keeps setChecked from firing the previous listener, which
        // on a recycled row would report a different setting.
        viewHolder.settingSwitch.setOnCheckedChangeListener(null);
        viewHolder.settingSwitch.setChecked(item.enabled);
        viewHolder.settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (listener != null) {
                    listener.onChangedNotificationSetting(item);
                }
            }
        });

        return convertView;
    }

    protected class ViewHolder {
        @InjectView(R.id.txt_description)
        TextView settingDescription;

        @InjectView(R.id.switch_setting)
        Switch settingSwitch;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    public interface NotificationsSettingsListener {
        public void onChangedNotificationSetting(NotificationSettings setting);
    }
}
