/*
 * Binds an Offer to a reusable card ViewHolder and manages favorites. configure fills in text,
 * colors and photo, and restarts the holder's expiry countdown, with formatTime rendering each
 * tick. For layouts with friend views it also starts requestActionsDetails, whose later replies
 * update the counts. The holder's offer field links those late replies to the offer the card shows
 * now. toggleFavorite changes a place's favorite state on the server, switching the menu icon
 * before the reply and restoring it with applyFavoriteIcon on failure.
 */
package br.com.norrera.app.helpers;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.BaseActivity;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.models.ApiModel;
import br.com.norrera.app.models.FriendsDidDetails;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.Place;
import br.com.norrera.app.models.User;
import br.com.norrera.app.views.FriendsDidView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class OfferHelper {
    /**
     * Holds one card's views plus the state of its current binding: the running countdown and the
     * last offer bound. Each configure call replaces both.
     */
    public static class ViewHolder {
        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

        @InjectView(R.id.photo)
        public ImageView photoView;
        @InjectView(R.id.product)
        public TextView productView;
        @InjectView(R.id.name)
        public TextView nameView;
        @InjectView(R.id.number_pickeds)
        public TextView pickedsView;
        @InjectView(R.id.expires_text)
        public TextView expiresView;
        @InjectView(R.id.number_comments)
        public TextView commentsView;
        @InjectView(R.id.place_name)
        @Optional
        public TextView placeNameView;
        @InjectView(R.id.place_distance)
        @Optional
        public TextView placeDistanceView;
        @InjectView(R.id.card_container)
        @Optional
        public View cardContainer;
        @InjectView(R.id.friends_did_pickup)
        @Optional
        FriendsDidView friendsDidPickupView;
        @InjectView(R.id.friends_did_comment)
        @Optional
        FriendsDidView friendsDidCommentView;
        @InjectView(R.id.offersGroupSelectable)
        @Optional
        ImageView checkboxImage;
        /**
         * Kept on the holder so the next configure can cancel it. Otherwise an old timer would
         * keep writing the previous offer's time into the reused view.
         */
        public CountDownTimer timeCounter;
        /**
         * The friends-details callbacks compare against this to ignore replies meant for an
         * earlier binding.
         */
        Offer offer;
    }

    public static void configure(Context context, final ViewHolder viewHolder, final Offer offer, boolean isSelectable) {
        // Set first, so every request started below compares against this offer.
        viewHolder.offer = offer;
        viewHolder.productView.setText(offer.product);
        viewHolder.nameView.setText(offer.name);
        viewHolder.pickedsView.setText("" + offer.pickups);

        // With neither a remote image nor a local temp file, the category icon is shown centered
        // and Picasso is not used.
        if (TextUtils.isEmpty(offer.image) && offer.tempImageFile == null) {
            viewHolder.photoView.setImageResource(offer.category.resourceIcon);
            viewHolder.photoView.setScaleType(ImageView.ScaleType.CENTER);
            viewHolder.photoView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Hidden while loading, so a reused view does not show the previous offer's photo; the
            // callback makes it visible again.
            viewHolder.photoView.setVisibility(View.INVISIBLE);

            Picasso picasso = Picasso.with(context);
            RequestCreator picassoRequest;
            // A local temp file takes precedence over the remote URL.
            if (offer.tempImageFile == null) {
                picassoRequest = picasso.load(offer.image);
            } else {
                picassoRequest = picasso.load(offer.tempImageFile);
            }
            // Inactive offers have their photo passed through GrayscaleTransformation.
            if (!offer.isActive()) {
                picassoRequest.transform(new GrayscaleTransformation(picasso));
            }

            // On error Picasso shows the category icon. onError switches to CENTER so the icon is
            // not cropped like a photo.
            picassoRequest.error(offer.category.resourceIcon).into(viewHolder.photoView, new Callback() {
                @Override
                public void onSuccess() {
                    viewHolder.photoView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    viewHolder.photoView.setScaleType(ImageView.ScaleType.CENTER);
                    viewHolder.photoView.setVisibility(View.VISIBLE);
                }
            });
        }


        // The type color and card background are applied first, so the inactive branch below can
        // override them with grey.
        if (offer.type != null) {
            viewHolder.nameView.setTextColor(context.getResources().getColor(offer.type.resourceColor));
            if (viewHolder.cardContainer != null) {
                viewHolder.cardContainer.setBackgroundResource(offer.type.resourceCardBg);
            }
        }

        // Colors are set in both branches because a reused view may still hold the colors of a
        // previous offer.
        if (offer.isActive()) {
            viewHolder.pickedsView.setTextColor(context.getResources().getColor(R.color.nave_bar));
            viewHolder.commentsView.setTextColor(context.getResources().getColor(R.color.nave_bar));
        } else {
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.menu_text));
            viewHolder.productView.setTextColor(context.getResources().getColor(R.color.menu_text));

            viewHolder.pickedsView.setTextColor(context.getResources().getColor(R.color.menu_text));
            viewHolder.commentsView.setTextColor(context.getResources().getColor(R.color.menu_text));
            if (viewHolder.cardContainer != null) {
                viewHolder.cardContainer.setBackgroundResource(R.drawable.bg_card_grey);
            }
        }

        viewHolder.commentsView.setText("" + offer.comments);

        // Called on every bind, even when expiresAt is null, so a timer from an earlier offer is
        // always cancelled.
        startTimeCounter(viewHolder, offer);

        // Friend details are fetched only when the layout has the pickup view and the offer's
        // remoteId is positive. The comment callback also uses friendsDidCommentView, so such
        // layouts need both views.
        if (viewHolder.friendsDidPickupView != null && offer.remoteId > 0) {
            OfferHelper.requestActionsDetails(viewHolder, offer);
        }

        // When isSelectable is true, the layout must contain checkboxImage. Otherwise the checkbox
        // is hidden, but only if it exists.
        if (isSelectable) {
            int resource = offer.selected ? R.drawable.icon_check_checked : R.drawable.icon_check_unchecked;
            viewHolder.checkboxImage.setImageResource(resource);
            viewHolder.checkboxImage.setVisibility(View.VISIBLE);
        } else if (viewHolder.checkboxImage != null) {
            viewHolder.checkboxImage.setVisibility(View.GONE);
        }

        // Place name and distance are optional in the layout, and they are left as they were when
        // the offer has no place.
        if (offer.place != null) {
            if (viewHolder.placeNameView != null) {
                viewHolder.placeNameView.setText(offer.place.name);
            }
            if (viewHolder.placeDistanceView != null) {
                PlaceOffersHelper.configureDistance(viewHolder.placeDistanceView, offer.place);
            }
        }
    }

    final static private void startTimeCounter(ViewHolder viewHolder, Offer offer) {
        // The holder may still be running the timer of the offer it showed before, so that timer
        // is cancelled before being replaced.
        if (viewHolder.timeCounter != null) viewHolder.timeCounter.cancel();

        final TextView expiresView = viewHolder.expiresView;
        if (offer.expiresAt != null) {
            long millisNow = System.currentTimeMillis();

            // An expiresAt already in the past gives a non-positive duration. CountDownTimer then
            // calls onFinish at once, which shows "Finalizada".
            final long millisLeft = offer.expiresAt.getTime() - millisNow;
            // Ticks every 1000 ms, and each tick reformats the remaining time. The text therefore
            // changes from a date, to hours and minutes, to minutes and seconds as the deadline
            // nears.
            viewHolder.timeCounter = new CountDownTimer(millisLeft, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    expiresView.setText(formatTime(expiresView.getContext(), millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    expiresView.setText("Finalizada");
                }
            }.start();
        } else {
            // Clears any countdown text left in this view by a previous offer.
            expiresView.setText("");
        }
    }

    private static String formatTime(Context context, long millisUntilFinished) {
        StringBuilder text = new StringBuilder();
        // Integer division truncates. 3,723,000 ms gives 3723 s, 62 min, 1 h and 0 days, and
        // seconds then becomes 3, so the hours branch prints "encerra em 01h02m". 125,000 ms gives
        // 2 min and 5 s, printed as "encerra em 02m05s".
        int seconds = (int) (millisUntilFinished / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        int days = hours / 24;

        seconds = seconds % 60;

        if (days >= 1) {
            text.append("válido até ");
            SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format));
            // With a day or more left, the text shows the expiry moment in R.string.date_format
            // instead of a countdown.
            text.append(dateFormat.format(new Date(System.currentTimeMillis() + millisUntilFinished)));
        } else if (hours >= 1) {
            text.append("encerra em ");
            text.append(String.format("%02d", hours)).append("h");
            // minutes holds total minutes, so subtracting the whole hours leaves the remainder.
            text.append(String.format("%02d", minutes - (hours * 60))).append("m");
        } else {
            text.append("encerra em ");
            text.append(String.format("%02d", minutes)).append("m");
            text.append(String.format("%02d", seconds)).append("s");
        }

        return text.toString();
    }

    public static void toggleFavorite(ApiModel model, final MenuItem item, final Context context) {
        // Without a signed-in user, the login flow starts and nothing is sent.
        User user = User.getCurrentUser();
        if (user == null) {
            BaseActivity.requestLogin(context);
        } else {
            // An Offer's favorite state belongs to its place; any other model is cast to Place.
            final Place place = model instanceof Offer ? ((Offer) model).place : (Place) model;
            // The item stays disabled until the request returns, so a second tap cannot send a
            // conflicting request.
            item.setEnabled(false);

            ApiCallback<Response> request = new ApiCallback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    super.success(response, response2);
                    item.setEnabled(true);

                    EventsHelper.post(new EventsHelper.PlaceFavoriteChangeEvent());
                    // The local flag changes only after the server accepts the change.
                    // PlaceFavoriteChangeEvent is posted before the flag changes, and
                    // UpdatePlaceOffers after it, carrying the updated place.
                    place.favorite = !place.favorite;
                    EventsHelper.post(new EventsHelper.UpdatePlaceOffers(place));

                    // The place is saved locally only when it already has a stored copy.
                    if (place.isPersisted()) {
                        place.saveOrUpdate();
                    }
                    if (place.favorite) {
                        Toast.makeText(context, R.string.favorite_sucess_msg, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    item.setEnabled(true);
                    // The icon was switched before the request and favorite was never flipped, so
                    // this restores the icon for the unchanged state.
                    applyFavoriteIcon(place, item);
                    Toast.makeText(context, R.string.activity_offer_details_error_favorite, Toast.LENGTH_SHORT).show();
                }
            };

            // The icon switches to the new state before the server replies. The current flag
            // decides whether unfavorite or favorite is called.
            if (place.favorite) {
                item.setIcon(R.drawable.ac_icon_unfaved);
                ApiClient.getDBuyServices().unfavorite(place.remoteId, request);
            } else {
                item.setIcon(R.drawable.ac_icon_faved);
                ApiClient.getDBuyServices().favorite(place.remoteId, request);
            }
        }
    }

    public static void applyFavoriteIcon(Place place, MenuItem item) {
        item.setIcon(place.favorite ? R.drawable.ac_icon_faved : R.drawable.ac_icon_unfaved);
    }

    /**
     * Two independent requests that report back in any order; failures are ignored and the counts
     * from configure remain. Only the comment count is written back to the offer and broadcast.
     * A reply that arrives after the card was bound to another offer leaves the card alone.
     */
    private static void requestActionsDetails(final ViewHolder viewHolder, final Offer offer) {
        // The pickup reply replaces the picked count set in configure and fills the pickup friends
        // view, but only while the holder still shows this offer.
        ApiClient.getDBuyServices().getFriendsDidDetails(FriendsDidView.FriendsDidType.Pickup.action, offer.remoteId, new ApiCallback<FriendsDidDetails>() {
            @Override
            public void success(FriendsDidDetails friendsDidDetails, Response response) {
                super.success(friendsDidDetails, response);
                if (viewHolder.offer != offer) return;
                viewHolder.pickedsView.setText("" + friendsDidDetails.count);
                viewHolder.friendsDidPickupView.init(FriendsDidView.FriendsDidType.Pickup, friendsDidDetails.friends);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        ApiClient.getDBuyServices().getFriendsDidDetails(FriendsDidView.FriendsDidType.Comment.action, offer.remoteId, new ApiCallback<FriendsDidDetails>() {
            @Override
            public void success(FriendsDidDetails friendsDidDetails, Response response) {
                super.success(friendsDidDetails, response);
                if (viewHolder.offer == offer) {
                    viewHolder.commentsView.setText("" + friendsDidDetails.count);
                    viewHolder.friendsDidCommentView.init(FriendsDidView.FriendsDidType.Comment, friendsDidDetails.friends);
                }

                // The count is stored on the offer before the event is posted, so subscribers that
                // read event.offer see the new value.
                offer.comments = friendsDidDetails.count;
                EventsHelper.post(new EventsHelper.CommentCountChangedEvent(offer));
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}
