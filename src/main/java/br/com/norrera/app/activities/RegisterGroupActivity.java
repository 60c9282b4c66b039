/*
 * This form screen creates a new group, or edits one passed in the launching intent under
 * "KEY_GROUP", collecting a name and supervisor emails for the API. The done menu item and the
 * add-group button both validate the name, copy the form into group through updateGroup, then call
 * save. save shows the loading view and calls createGroup or updateGroup with one callback.
 * Success returns the group as the activity result and finishes; failure shows the error view,
 * whose retry calls save again.
 */
package br.com.norrera.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.adapters.SupervisorsAdapter;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.models.Group;

import butterknife.InjectView;
import butterknife.OnClick;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterGroupActivity extends BaseApiActivity {

    @InjectView(R.id.group_name)
    EditText groupName;

    @InjectView(R.id.place_supervisors)
    ListView supervisors;

    @InjectView(R.id.surpervisor_email)
    EditText supervisorEmail;

    private SupervisorsAdapter adapter;
    /**
     * The group being created or edited; form values are copied into it only on submit, by
     * updateGroup.
     */
    private Group group;
    /**
     * A new callback is built on every save, including retries.
     */
    private Callback<Group> callbackGroup;

    @Override
    public int getContentLayout() {
        return R.layout.activity_register_group;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before updateForm, which reads it back from the list view to fill
        // in existing supervisors.
        setupSupervisorsAdapter();
        DBuyApplication.sendToAnalytics(getTitle().toString());
        if (isEditing()) {
            // In edit mode the group comes from the intent, so its remoteId is available later for
            // the update call.
            group = (Group) getIntent().getSerializableExtra("KEY_GROUP");
            updateForm();
        } else {
            group = new Group();
        }
        // The form is only shown once it has been set up and, when editing, filled in.
        show(contentView);
    }

    /**
     * Prepara a lista de supervisores
     */
    private void setupSupervisorsAdapter() {
        adapter = new SupervisorsAdapter();
        adapter.setRemoveEnable(true);
        supervisors.setAdapter(adapter);
        supervisorEmail.setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the keyboard's done action adds the email; other actions return false
                    // so their default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        addSupervisor();
                        handled = true;
                    }
                    return handled;
                }
            });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.done:
                // Blank or whitespace-only names are rejected: "  " trims to length 0, so the
                // error is set and nothing is sent.
                if (groupName.getText().toString() == null || TextUtils.isEmpty(groupName.getText().toString()) || groupName.getText().toString().trim().length() == 0) {
                    groupName.setError(getString(R.string.activity_register_group_name_error));
                } else {
                    updateGroup();
                    save();
                }
                // Both branches report the item as handled, even when validation fails.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Valida o nome e salva o grupo
     */
    @OnClick(R.id.btn_addNovoGrupo)
    public void concluir() {
        // Same name check as the done menu item, so both entry points save under the same rule.
        if (groupName.getText().toString() == null || TextUtils.isEmpty(groupName.getText().toString()) || groupName.getText().toString().trim().length() == 0) {
            groupName.setError(getString(R.string.activity_register_group_name_error));
        } else {
            updateGroup();
            save();
        }
    }

    /**
     * Valida e adiciona o e-mail do supervisor na lista
     */
    @OnClick(R.id.add_surpervisor)
    public void addSupervisor() {
        // Validation and insertion are left to the adapter, which is given the field and this
        // activity along with the typed text.
        adapter.addAndValidateSupervisor(supervisorEmail.getText().toString(),
                supervisorEmail,
                this);
    }

    /**
     * Verifica a lógica para decidir se vai atualizar o grupo existente ou criar um novo
     */
    private void save() {
        show(loadingView);
        callbackGroup = new Callback<Group>() {
            @Override
            public void success(Group grupo, Response response) {
                // The message depends on whether the screen was opened with an existing group.
                toasShortMsg(getString(isEditing() ? R.string.group_successfully_update : R.string.group_successfully_created));
                // If the response carries no group, the locally built one is returned instead, so
                // the caller always gets a group back.
                setResult(RESULT_OK, new Intent().putExtra("KEY_GROUP",
                        grupo == null ? group : grupo));
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                errorMessage.setText(getErrorMessage(RegisterGroupActivity.this, error));
                // The retry button is revealed so retryAction can resend the request.
                retryButton.setVisibility(View.VISIBLE);
                show(errorView);
            }
        };

        // Edit mode updates by the remote id of the group received in the intent; otherwise a new
        // group is created.
        if (isEditing()) {
            ApiClient.getDBuyServices()
                    .updateGroup(group.remoteId,
                        group,
                        callbackGroup);
        } else {
            ApiClient.getDBuyServices()
                    .createGroup(group,
                            callbackGroup);
        }
    }


    /**
     * Atualiza os dados do grupo
     */
    private void updateGroup() {
        // The name is stored as typed, with any surrounding spaces; trimming is only used for the
        // check.
        group.name = groupName.getText().toString();
        group.supervisorEmails = adapter.getSupervisors();
    }

    private void updateForm() {
        groupName.setText(group.name);
        // The action bar title shows the group being edited.
        getSupportActionBar().setTitle(group.name);
        ((SupervisorsAdapter) supervisors.getAdapter()).setSupervisors(group.supervisorEmails);
    }

    public boolean isEditing() {
        // Edit mode depends only on the key being present in the extras, not on its value.
        return getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_GROUP");
    }

    /**
     * Tenta cadastrar após clicar em tentar novamente, no erro
     */
    @Override
    public void retryAction() {
        super.retryAction();
        // Resends the group as it was last copied from the form; updateGroup is not run again.
        save();
    }
}
