package br.com.norrera.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.fragments.GroupsFragment;
import br.com.norrera.app.models.Offer;

/**
 * Hosts GroupsFragment. The fragment reads its mode from this intent: KEY_IS_CHOOSE_GROUPS_LIST
 * with KEY_OFFER chooses the offer's groups, KEY_OFFER alone lists the groups the offer is in, and
 * no extra lists all the user's groups.
 */
public class GroupsActivity extends BaseActivity {

    public static final int REQUEST_CHOOSE_GROUPS = 5474;

    /**
     * OfferDetailsActivity waits for REQUEST_CHOOSE_GROUPS. The fragment finishes without a result.
     */
    public static void startChooseGroups(Activity activity, Offer offer) {
        Intent intent = new Intent(activity, GroupsActivity.class)
                .putExtra("KEY_IS_CHOOSE_GROUPS_LIST", true)
                .putExtra("KEY_OFFER", offer);
        activity.startActivityForResult(intent, REQUEST_CHOOSE_GROUPS);
    }

    public static void startOfferGroups(Activity activity, Offer offer) {
        activity.startActivity(new Intent(activity, GroupsActivity.class).putExtra("KEY_OFFER", offer));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Choose mode replaces this title from the fragment.
        setTitle(R.string.side_menu_groups);
        DBuyApplication.sendToAnalytics(getTitle().toString());

        if (savedInstanceState == null) {
            GroupsFragment fragment = new GroupsFragment();
            // Only the list of all groups offers the new-group item; choose mode turns on its own menu.
            if (!getIntent().hasExtra("KEY_OFFER")) {
                fragment.setHasOptionsMenu(true);
            }
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
