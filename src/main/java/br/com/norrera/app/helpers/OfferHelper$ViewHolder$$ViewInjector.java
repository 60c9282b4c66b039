/*
 * Binds the views of an offer card to the fields of OfferHelper.ViewHolder by resource id, and
 * clears them again in reset. ButterKnife.inject, called in the ViewHolder constructor, finds this
 * class by its name and calls inject.
 */
package br.com.norrera.app.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;
import br.com.norrera.app.views.FriendsDidView;

import butterknife.ButterKnife;

public class OfferHelper$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final OfferHelper.ViewHolder target, Object source) {
        View view;
        // The first six lookups are required and fail with the quoted field description when the
        // layout lacks the id. Every card layout must therefore contain photo, product, name,
        // number_pickeds, expires_text and number_comments.
        view = finder.findRequiredView(source, R.id.photo, "field 'photoView'");
        target.photoView = (ImageView) view;
        view = finder.findRequiredView(source, R.id.product, "field 'productView'");
        target.productView = (TextView) view;
        view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
        target.nameView = (TextView) view;
        view = finder.findRequiredView(source, R.id.number_pickeds, "field 'pickedsView'");
        target.pickedsView = (TextView) view;
        view = finder.findRequiredView(source, R.id.expires_text, "field 'expiresView'");
        target.expiresView = (TextView) view;
        view = finder.findRequiredView(source, R.id.number_comments, "field 'commentsView'");
        target.commentsView = (TextView) view;
        // The remaining six lookups are optional and leave their field null when the layout lacks
        // the id. This lets layouts omit the place, friends and checkbox views.
        view = finder.findOptionalView(source, R.id.place_name);
        target.placeNameView = (TextView) view;
        view = finder.findOptionalView(source, R.id.place_distance);
        target.placeDistanceView = (TextView) view;
        view = finder.findOptionalView(source, R.id.card_container);
        target.cardContainer = view;
        view = finder.findOptionalView(source, R.id.friends_did_pickup);
        target.friendsDidPickupView = (FriendsDidView) view;
        view = finder.findOptionalView(source, R.id.friends_did_comment);
        target.friendsDidCommentView = (FriendsDidView) view;
        view = finder.findOptionalView(source, R.id.offersGroupSelectable);
        target.checkboxImage = (ImageView) view;
    }

    /**
     * Nulls all twelve bound fields so the holder no longer keeps those views reachable. It does
     * not touch timeCounter or offer.
     */
    public static void reset(OfferHelper.ViewHolder target) {
        target.photoView = null;
        target.productView = null;
        target.nameView = null;
        target.pickedsView = null;
        target.expiresView = null;
        target.commentsView = null;
        target.placeNameView = null;
        target.placeDistanceView = null;
        target.cardContainer = null;
        target.friendsDidPickupView = null;
        target.friendsDidCommentView = null;
        target.checkboxImage = null;
    }
}
