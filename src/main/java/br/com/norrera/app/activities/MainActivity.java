package br.com.norrera.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.adapters.DrawerItem;
import br.com.norrera.app.adapters.NavigationDrawerAdapter;
import br.com.norrera.app.fragments.FavoritesFragment;
import br.com.norrera.app.fragments.GroupsFragment;
import br.com.norrera.app.fragments.MyOffersListFragment;
import br.com.norrera.app.fragments.NotificationsFragment;
import br.com.norrera.app.fragments.PickupsFragment;
import br.com.norrera.app.fragments.PlaceListFragment;
import br.com.norrera.app.fragments.PlacesOffersFragment;
import br.com.norrera.app.gcm.GcmHelper;
import br.com.norrera.app.helpers.EventsHelper;
import br.com.norrera.app.models.User;
import br.com.selnolio.beacon.SelnolioBackgroundService;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Main screen: a navigation drawer whose items swap the hosted fragment or open other screens.
 * Visitors (no current user) see the client items only.
 */
public class MainActivity extends LocationActivity implements AdapterView.OnItemClickListener {
    private static final String KEY_CURRENT_ITEM = "current_item";

    /**
     * Badge of the drawer's notifications row; NotificationsCountChanged redraws it.
     */
    public static int newNotificationsCount = 0;

    DrawerLayout drawerLayout;
    ListView drawerList;
    ActionBarDrawerToggle drawerToggle;
    NavigationDrawerAdapter drawerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerAdapter = new NavigationDrawerAdapter(this);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(this);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.main_drawer_open, R.string.main_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        EventsHelper.register(this);
        // The beacon heartbeat is armed (or left off, on a low battery) once the app is in use.
        startService(new Intent(this, SelnolioBackgroundService.class));

        // A recreated activity keeps its fragment; only the highlight and the title are restored.
        if (savedInstanceState == null) {
            selectItem(DrawerItem.OFFERS);
        } else {
            DrawerItem item = DrawerItem.values()[savedInstanceState.getInt(KEY_CURRENT_ITEM)];
            drawerAdapter.setCurrentItem(item);
            setTitle(item.titleRes);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_ITEM, drawerAdapter.getCurrentItem().ordinal());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A login or logout elsewhere changes the profile row, the item count and the menu.
        drawerAdapter.notifyDataSetChanged();
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        EventsHelper.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectItem(drawerAdapter.getItem(position));
    }

    /**
     * PROFILE, CREATE_OFFER and QRCODE open screens; the other items replace the hosted fragment.
     * A visitor's own lists (pickups, favourites, notifications) and the place picker open after a login.
     */
    void selectItem(final DrawerItem item) {
        drawerLayout.closeDrawer(drawerList);

        if (User.getCurrentUser() == null && (item == DrawerItem.PICKUPS || item == DrawerItem.FAVORITES
                || item == DrawerItem.NOTIFICATIONS || item == DrawerItem.CREATE_OFFER)) {
            executeActionWithAuthenticationRequired(new PendingAction() {
                @Override
                public void execute() {
                    selectItem(item);
                }
            });
            return;
        }

        Fragment fragment;
        switch (item) {
            case PROFILE:
                if (User.getCurrentUser() == null) {
                    requestLogin(this);
                } else {
                    startActivity(new Intent(this, UserActivity.class)
                            .putExtra(UserActivity.USER_PARAM, User.getCurrentUser()));
                }
                return;
            case CREATE_OFFER:
                startActivity(new Intent(this, PlacePickerActivity.class));
                return;
            case QRCODE:
                startActivity(new Intent(this, QRCodeActivity.class));
                return;
            case PICKUPS:
                fragment = new PickupsFragment();
                break;
            case FAVORITES:
                fragment = new FavoritesFragment();
                break;
            case NOTIFICATIONS:
                newNotificationsCount = 0;
                fragment = new NotificationsFragment();
                break;
            case MY_OFFERS:
                fragment = new MyOffersListFragment();
                break;
            case GROUPS:
                fragment = new GroupsFragment();
                break;
            case MY_PLACES:
                fragment = new PlaceListFragment();
                break;
            default:
                fragment = new PlacesOffersFragment();
                break;
        }

        // The fragments' own menus (new, map/list) only show when the host enables them. The
        // title is set first, since the fragments send it to analytics when their view is made.
        fragment.setHasOptionsMenu(true);
        setTitle(item.titleRes);
        drawerAdapter.setCurrentItem(item);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Subscribe
    public void onNotificationsCountChanged(EventsHelper.NotificationsCountChanged event) {
        // The bus may post from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Stores the last known location; DBuyApplication posts the change to the offer lists.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Location location = locationClient.getLastLocation();
        if (location != null) {
            DBuyApplication.setUserLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Settings, invitations and logout need a signed-in user.
        boolean signedIn = User.getCurrentUser() != null;
        menu.findItem(R.id.main_notifications_settings).setVisible(signedIn);
        menu.findItem(R.id.main_invite_friends).setVisible(signedIn);
        menu.findItem(R.id.main_logout).setVisible(signedIn);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.main_notifications_settings:
                startActivity(new Intent(this, NotificationsSettingsActivity.class));
                return true;
            case R.id.main_invite_friends:
                startActivity(new Intent(this, FriendsInviteActivity.class));
                return true;
            case R.id.main_tutorial:
                startActivity(new Intent(this, TutorialActivity.class));
                return true;
            case R.id.main_privacy_police:
                openWebPage(WebviewActivity.WebPage.PrivacyPolice);
                return true;
            case R.id.main_security_hints:
                openWebPage(WebviewActivity.WebPage.SecurityHints);
                return true;
            case R.id.main_about:
                openWebPage(WebviewActivity.WebPage.Jera);
                return true;
            case R.id.main_logout:
                logout();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openWebPage(WebviewActivity.WebPage page) {
        startActivity(new Intent(this, WebviewActivity.class).putExtra(WebviewActivity.KEY_WEB_PAGE, page));
    }

    /**
     * The push token is unregistered while the user's credentials are still sent; the user is
     * cleared afterwards, whatever the outcome, and the login screen starts a new task.
     */
    void logout() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.main_logout_loading), true, false);
        new GcmHelper(this).unregister(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                onLogoutComplete(progressDialog);
            }

            @Override
            public void failure(RetrofitError error) {
                onLogoutComplete(progressDialog);
            }
        });
    }

    private void onLogoutComplete(ProgressDialog progressDialog) {
        progressDialog.dismiss();
        User.setCurrentUser(null);
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
