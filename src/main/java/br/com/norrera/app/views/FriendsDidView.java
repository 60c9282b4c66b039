/*
 * A frame layout showing up to three friends' photos and a message about how many friends
 * performed an action, either a pickup or a comment. Each constructor inflates the layout into
 * this view and injects the fields. init must be called afterwards to fill the photo slots and
 * pick the message wording from the number of friends. Slots without a friend are collapsed.
 */
package br.com.norrera.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;
import br.com.norrera.app.models.User;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FriendsDidView extends FrameLayout {

    @InjectView(R.id.friend_photo1)
    ImageView friendPhoto1;
    @InjectView(R.id.friend_photo2)
    ImageView friendPhoto2;
    @InjectView(R.id.friend_photo3)
    ImageView friendPhoto3;
    @InjectView(R.id.message)
    TextView messageTextView;
    @InjectView(R.id.friend_photo_container1)
    View friendPhotoContainer1;
    @InjectView(R.id.friend_photo_container2)
    View friendPhotoContainer2;
    @InjectView(R.id.friend_photo_container3)
    View friendPhotoContainer3;

	/**
	 * Each action carries a key string plus singular and plural message resources, which init
	 * picks between by count.
	 */
	public enum FriendsDidType {
		Pickup ("pickups", R.string.pickup_action_message_singular, R.string.pickup_action_message_plural),
		Comment ("comments", R.string.comment_action_message_singular, R.string.comment_action_message_plural);

        public final String action;
		final int resourceSingular;
		final int resourcePlural;

		private FriendsDidType(String action, int resourceSingular, int resourcePlural) {
            this.action = action;
			this.resourceSingular = resourceSingular;
			this.resourcePlural = resourcePlural;
		}
	}

    public FriendsDidView(Context context) {
        super(context);
        initViews();
    }

    public FriendsDidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FriendsDidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * Inflates with attachToRoot true, so the layout becomes this view's child. ButterKnife.inject
     * must come after inflation, because it looks the ids up in the inflated children.
     */
    public void initViews() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_friends_did, this, true);
        ButterKnife.inject(this);
    }

    /**
     * friendsDid must be non-null. Slot i gets the friend at index i, or null when the list is
     * shorter, which hides that slot. Wording by count: 0 gives the empty text plus the singular
     * form, 1 gives the singular, 2 or 3 the plural, and 4 or more the "many" text plus the
     * plural.
     */
    public void init(FriendsDidType did, ArrayList<User> friendsDid) {
        int count = friendsDid.size();
        setImage(friendPhoto1, friendPhotoContainer1, count > 0 ? friendsDid.get(0) : null);
        setImage(friendPhoto2, friendPhotoContainer2, count > 1 ? friendsDid.get(1) : null);
        setImage(friendPhoto3, friendPhotoContainer3, count > 2 ? friendsDid.get(2) : null);

        String message;
        if (count == 0)
            message = String.format("%s %s", getContext().getString(R.string.friends_did_empty), getContext().getString(did.resourceSingular));

        else if (count == 1)
            message = getContext().getString(did.resourceSingular);

        else if (count < 4)
            message = getContext().getString(did.resourcePlural);

        else {
            // Counts friends beyond the three shown photos. For example, 5 friends passes 2 into
            // the format string.
            String middle = getContext().getString(R.string.friends_did_many, (count - 3));
            message = String.format("%s %s", middle, getContext().getString(did.resourcePlural));
        }

        messageTextView.setText(message);
    }

    /**
     * When user is non-null, user.photo must be non-null. Picasso shows the placeholder until the
     * photo arrives.
     */
    public void setImage(ImageView imageView, View imageContainer, User user) {

        if (user != null) {
            String photoUrl = user.photo.replace("http://", "https://");
            Picasso.with(getContext())
                    .load(photoUrl)
                    .placeholder(R.drawable.img_placeholder_profile)
                    .into(imageView);

            imageContainer.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so an empty slot takes no space in the row.
            imageContainer.setVisibility(View.GONE);
        }
    }
}
