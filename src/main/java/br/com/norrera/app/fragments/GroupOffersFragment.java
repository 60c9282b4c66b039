/*
 * Opens a group's offer list from an intent extra or from a viewed link. onActivityCreated first
 * checks whether the link's path has an "offers" segment; if so, it forwards to
 * OfferDetailsActivity and closes. Otherwise a viewed link is sent to the scan service, and the
 * fragment, as its Callback, receives the group in success; any other intent gives the group
 * through an extra. setGroup stores the group, copies its remote id into the inherited groupId and
 * titles the action bar, and after a scan refresh loads the offers.
 */
package br.com.norrera.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.GroupOffersActivity;
import br.com.norrera.app.activities.OfferDetailsActivity;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.models.Group;
import br.com.norrera.app.models.QRCodeType;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupOffersFragment extends PlacesOffersFragment implements Callback<QRCodeType> {
    public static final String KEY_OFFER = "offers";

    private Group group;
    /**
     * addAll appends and the list is never cleared, so segments from every call build up here.
     */
    private ArrayList<String> pathSegments = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listType = SEARCH_LIST_TYPE_BY_GROUP;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = getActivity().getIntent();
        if(!intentFilterIsAnOffer()) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                // The authority and path are joined, so an authority "a.b" and a path "/g/1" give
                // "a.b/g/1". The two replaceFirst calls below remove the first occurrence of each
                // scheme prefix.
                String groupPath = intent.getData().getAuthority() + intent.getData().getPath();
                groupPath = groupPath.replaceFirst("http://", ""); /* cleaning group path to send it to scan and etc */
                groupPath = groupPath.replaceFirst("https://", "");
                ApiClient.getDBuyServices().scan(groupPath, this);
            } else {
                // setGroup dereferences the group, so this branch needs the extra to be present.
                setGroup((Group) intent.getSerializableExtra("KEY_GROUP"));
            }
        }
    }

    private boolean intentFilterIsAnOffer(){
        if(getActivity().getIntent().getData() != null) {
            String offerData = getActivity().getIntent().getData().getPath();
            // Segments are appended to pathSegments. For the path "/offers/12" the list gains "",
            // "offers" and "12".
            pathSegments.addAll(Arrays.asList(offerData.split("/")));
            // Any segment equal to "offers" matches, wherever it appears in the path, so
            // "/x/offers" also forwards.
            if (pathSegments.contains(KEY_OFFER)) {
                Intent intent = new Intent(getActivity(), OfferDetailsActivity.class);
                intent.putExtra("", "");
                intent.setData(Uri.parse(offerData));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
                // Finishing here means Back does not return to an empty group screen.
                getActivity().finish();
                return true;
            }
        }
        return false;
    }

    /**
     * An answer that comes after the screen closed or was rebuilt is dropped; a rebuilt screen
     * sends its own scan.
     */
    @Override
    public void success(QRCodeType qrCodeType, Response response) {
        if (getActivity() == null)
            return;
        setGroup(qrCodeType.group);
        refresh();
    }

    @Override
    public void failure(RetrofitError error) {
        if (getActivity() == null)
            return;
        // A network failure and any other failure, such as an unknown token, get different
        // messages before the screen closes.
        int messageRes = error.isNetworkError() ? R.string.error_network : R.string.error_group_token;

        Toast.makeText(getActivity(), messageRes, Toast.LENGTH_LONG).show();
        getActivity().finish();
    }

    private void setGroup(Group group){
        this.group = group;
        // groupId is inherited from PlacesOffersFragment and is set before refresh runs after a
        // scan.
        groupId = group.remoteId;
        
        ((GroupOffersActivity) getActivity()).getSupportActionBar().setTitle(group.name);
    }
}
