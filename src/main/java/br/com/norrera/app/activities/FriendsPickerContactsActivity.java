/*
 * Lets the user pick phone contacts by email address and sends them an invite through the API.
 * loadContacts reads the contacts provider on a worker thread, then on the UI thread builds the
 * ContactsAdapter, fills the count label and runs toogleCheckAll. Selection changes through item
 * clicks and the select-all button, and each change is followed by updateToggleCheckAllButton so
 * the label matches the state. Text in the filter field narrows the adapter. The done menu item
 * posts the selected emails, and success returns RESULT_OK and closes the screen.
 */
package br.com.norrera.app.activities;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.adapters.ContactsAdapter;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.api.DBuyApiService;
import br.com.norrera.app.models.Contact;

import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("deprecation")
public class FriendsPickerContactsActivity extends BaseApiActivity implements AdapterView.OnItemClickListener

{
    public final static int REQUEST_FRIENDS = 1008;
    public final static String FRIENDS_PARAM = "friends";

    /**
     * Shown when the invite request starts and dismissed in either inviteCallback branch.
     */
    ProgressDialog progressDialog;
    /**
     * Null until the UI-thread runnable in loadContacts creates it.
     */
    ContactsAdapter adapter;

    /**
     * onCreate uses these views right after super.onCreate, so they must already be bound by then.
     */
    @InjectView(R.id.friends_list) ListView listView;
    @InjectView(R.id.num_friends) TextView numFriends;
    @InjectView(R.id.button_check) Button toogleCheckAllButton;

    @InjectView(R.id.filter) EditText filter;





    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        DBuyApplication.sendToAnalytics(getTitle().toString());

        loadContacts();

        listView.setOnItemClickListener(this);

        filter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Each keystroke passes the whole current text to the adapter's filter.
                adapter.getFilter().filter(s);
            }
        });

    }

    @Override
    public int getContentLayout()
    {
        // The base class inflates this layout, so this activity never calls setContentView itself.
        return R.layout.activity_contacts_picker;
    }

    @OnClick(R.id.button_check) public void toogleCheckAll()
    {
        // For example, with 5 contacts and 5 selected, all are deselected; with 3 selected, all
        // are selected. With no contacts, 0 == 0, so deselectAll runs.
        if (adapter.getSelectedContacts().size() == adapter.getContacts().size()) {
            adapter.deselectAll();
        } else {
            adapter.selectAll();
        }

        updateToggleCheckAllButton();
    }

    public void onError(String msg)
    {
        toasShortMsg(msg);
        finish();
    }

    public void loadContacts()
    {
        // The loading view stays up until the UI runnable switches to contentView.
        show(loadingView);
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                // The contacts queries run on this worker thread, away from the UI thread.
                final ArrayList<Contact> contacts = getContacts();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new ContactsAdapter(contacts);
                        numFriends.setText(String.format("%d contatos", adapter.getCount()));
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(FriendsPickerContactsActivity.this);
                        // Sets the initial selection and label: unless every contact already
                        // starts selected, everything becomes selected.
                        toogleCheckAll();
                        show(contentView);
                    }
                });
            }
        };

        thread.start();
    }

    /**
     * Picks DISPLAY_NAME_PRIMARY on Honeycomb and later and DISPLAY_NAME before that; the same
     * column is used for sorting and for reading names.
     */
    static final public String DISPLAY_NAME = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME;

    public ArrayList<Contact> getContacts()
    {
        // Keyed by email, so an address shared by several contacts appears once.
        LinkedHashMap<String,Contact> contacts = new LinkedHashMap<String, Contact>();
        String sortOrder = DISPLAY_NAME + " ASC";
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(Contacts.CONTENT_URI, null,null,null,sortOrder);

        if (cur.getCount() > 0){
            while (cur.moveToNext()) {
                long id = cur.getLong(cur.getColumnIndex(Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(DISPLAY_NAME));

                // Get all e-mail addresses.
                Cursor emailCur = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[] {id+""}, null);
                // One Contact is built per email row, so a person with two addresses becomes two
                // entries, and a person with no address is left out.
                while (emailCur.moveToNext()) {
                    String email = emailCur.getString(emailCur.getColumnIndex(Email.DATA));
                    Contact contact = new Contact();
                    contact.id = id;
                    contact.name = name;
                    contact.email = email;
                    // A repeated email replaces the stored contact but keeps the first insertion
                    // position. For example, if A and then B both have x@y, one entry remains in
                    // A's position, holding B's id and name.
                    contacts.put(contact.email, contact);
                }
                emailCur.close();
            }
        }
        cur.close();

        // The order follows the name-sorted query by first occurrence of each email.
        return new ArrayList<Contact>(contacts.values());
    }

     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
         getMenuInflater().inflate(R.menu.menu_done, menu);
         return super.onCreateOptionsMenu(menu);
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item)
     {
         boolean retorno;

        switch (item.getItemId()) {
            case R.id.done: {
                // If contacts have not finished loading, tapping done does nothing but still
                // consumes the event.
                if(adapter != null)
                {
                    List<Contact> contacts = adapter.getSelectedContacts();
                    if(!contacts.isEmpty())
                    {
                        // Indeterminate and not cancelable, so the screen stays blocked until
                        // inviteCallback dismisses the dialog.
                        progressDialog = ProgressDialog.show(this, null, getString(R.string.sending), true, false);
                        DBuyApiService.InviteByEmailBody body = new DBuyApiService.InviteByEmailBody();
                        // Only email addresses are sent; ids and names are left behind.
                        body.emails = new ArrayList<String>(contacts.size());
                        for (Contact contact : contacts) {
                            body.emails.add(contact.email);
                        }
                        ApiClient.getDBuyServices().inviteByEmail(body, inviteCallback);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.share_dbuy_error_validate, Toast.LENGTH_SHORT).show();
                    }
                }
                retorno = true;
                break;
            }

            default: {
                retorno = super.onOptionsItemSelected(item);
                break;
            }
        }

        return retorno;
    }


    protected void updateToggleCheckAllButton()
    {
        // Uses the same all-selected test as toogleCheckAll, so the label always names the action
        // the next press will take.
        if (adapter.getSelectedContacts().size() == adapter.getContacts().size())
        {
            toogleCheckAllButton.setText("Desmarcar todos");
            toogleCheckAllButton.setBackgroundResource(R.drawable.gray_btn_selector);
            toogleCheckAllButton.setTextColor(getResources().getColor(R.color.dark_text));
        }
        else
        {
            toogleCheckAllButton.setText("Selecionar todos");
            toogleCheckAllButton.setBackgroundResource(R.drawable.green_btn_selector);
            toogleCheckAllButton.setTextColor(Color.WHITE);
        }
    }

    ApiCallback<Response> inviteCallback = new ApiCallback<Response>() {
        @Override
        public void success(Response o, Response response) {
            super.success(o, response);
            progressDialog.dismiss();
            toasShortMsg("Convites enviados");
            // Tells a caller that started this screen for a result that the invites were sent.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void failure(RetrofitError error) {
            progressDialog.dismiss();
            toastLongMsg("Não foi possivel concluir o envio dos convites");
        }


    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Toggles one row, then refreshes the select-all label to match.
        adapter.tooglePosition(position);
        updateToggleCheckAllButton();
    }
}
