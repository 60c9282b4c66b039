/*
 * Binds and unbinds the two views of a notification setting row holder. inject finds the
 * description text and the switch by id in source and stores them on target, and reset nulls both
 * fields.
 */
package br.com.norrera.app.adapters;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class NotificationsSettingsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.adapters.NotificationsSettingsAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_description, "field 'settingDescription'");
    target.settingDescription = (TextView) view;
    view = finder.findRequiredView(source, R.id.switch_setting, "field 'settingSwitch'");
    target.settingSwitch = (Switch) view;
  }

  public static void reset(br.com.norrera.app.adapters.NotificationsSettingsAdapter.ViewHolder target) {
    target.settingDescription = null;
    target.settingSwitch = null;
  }
}
