/*
 * Shows the user's notification settings as a list and sends each toggle to the server. onCreate
 * prepares a blocking progress dialog and calls requestSettings, which shows the loading view and
 * fetches the list. On success the adapter is built, this activity becomes its listener and the
 * content is shown; on failure the error goes to handleError, and a retry comes back through
 * retryAction. A toggle sends the inverted enabled flag and copies the server's answer into the
 * setting object. If the update fails, the user can retry it or cancel, and cancelling redraws the
 * list from the unchanged objects.
 */
package br.com.norrera.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.adapters.NotificationsSettingsAdapter;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.models.NotificationSettings;

import butterknife.InjectView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationsSettingsActivity extends BaseApiActivity implements Callback<ArrayList<NotificationSettings>>, NotificationsSettingsAdapter.NotificationsSettingsListener {

    @InjectView(R.id.list_notification_settings) ListView settingsList;
    NotificationsSettingsAdapter adapter;
    ProgressDialog progressDialog;

    @Override
    public int getContentLayout() {
        return R.layout.activity_notifications_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBuyApplication.sendToAnalytics(getTitle().toString());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.sending));
        // The dialog is not cancelable, so the user cannot dismiss it while an update is running;
        // both update callbacks dismiss it themselves.
        progressDialog.setCancelable(false);

        requestSettings();
    }

    private void requestSettings() {
        show(loadingView);
        ApiClient.getDBuyServices().getNotificationSettings(new ApiCallback<ArrayList<NotificationSettings>>(this));
    }

    @Override
    public void success(ArrayList<NotificationSettings> notificationSettings, Response response) {
        this.adapter = new NotificationsSettingsAdapter(this, notificationSettings);
        this.settingsList.setAdapter(this.adapter);
        // The listener is attached right after the adapter is created, so toggles from the list
        // reach onChangedNotificationSetting.
        this.adapter.setListener(this);
        show(contentView);
    }

    @Override
    public void failure(RetrofitError error) {
        handleError(error);
    }

    @Override
    public void retryAction() {
        requestSettings();
    }

    @Override
    public void onChangedNotificationSetting(final NotificationSettings setting) {
        progressDialog.show();

        ApiCallback<NotificationSettings> callback = new ApiCallback<NotificationSettings>(){
            @Override
            public void success(NotificationSettings settings, Response response) {
                super.success(settings, response);
                progressDialog.dismiss();
                // The value the server returns is written back into the object the listener passed
                // in, rather than assuming the requested inverted value was applied.
                setting.enabled = settings.enabled;
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                // Retry repeats the whole toggle for the same setting. Cancel only redraws the
                // list, so the rows show the enabled values again, which were never changed.
                handleAlertError(error, new PendingAction(){
                    @Override
                    public void execute() {
                        onChangedNotificationSetting(setting);
                    }
                    @Override
                    public void cancel() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };

        // The request asks for the opposite of the current flag. setting.enabled changes only in
        // success, so a retry after a failure sends the same inverted value again.
        ApiClient.getDBuyServices().updateNotificationSetting(setting.key, !setting.enabled, callback);
    }
}
