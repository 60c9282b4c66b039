/*
 * Binds the notification settings screen's list view. inject first runs the base activity's
 * injector and then looks up the required list by id and stores it in the activity. reset clears
 * both in the same order.
 */
package br.com.norrera.app.activities;

import android.view.View;
import android.widget.ListView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class NotificationsSettingsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.activities.NotificationsSettingsActivity target, Object source) {
    BaseApiActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.list_notification_settings, "field 'settingsList'");
    target.settingsList = (ListView) view;
  }

  public static void reset(br.com.norrera.app.activities.NotificationsSettingsActivity target) {
    BaseApiActivity$$ViewInjector.reset(target);
    target.settingsList = null;
  }
}
