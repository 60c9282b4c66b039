/*
 * Wraps one process-wide Otto bus. Components register to receive events, and any code posts the
 * nested event types, which Otto routes to subscribers by class.
 */
package br.com.norrera.app.helpers;

import br.com.norrera.app.models.Comment;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.Place;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class EventsHelper {
    /**
     * ThreadEnforcer.ANY allows register, unregister and post on any thread. Otto delivers each
     * event to subscribers on the posting thread.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static void register(Object object) {
        BUS.register(object);
    }

    public static void unregister(Object object) {
        try {
            // Otto throws IllegalArgumentException when the object is not registered. Swallowing
            // it makes a repeated or unmatched unregister call harmless.
            BUS.unregister(object);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public static void post(Object event) {
        BUS.post(event);
    }

    public static void scheduleLocationChangeEvent() {
        BUS.post(new LocationChangeEvent());
    }

    /**
     * This event and the other empty event classes carry no data; they only signal that something
     * changed, so receivers must reload whatever they display.
     */
    public static final class LocationChangeEvent {}

    public static final class PlaceFavoriteChangeEvent {

    }

    public static final class UpdatePlaceOffers {
        public final Place place;

        public UpdatePlaceOffers(Place place) {
            this.place = place;
        }
    }

    public static class OfferPickChangedEvent {
    }


    public static class OfferChangedEvent {
    }

    public static class PlaceChangedEvent {
    }

    /**
     * OfferHelper sets offer.comments before posting this event, so subscribers read the new count
     * from the offer.
     */
    public static class CommentCountChangedEvent {

        public final Offer offer;

        public CommentCountChangedEvent(Offer offer) {

            this.offer = offer;

        }
    }

    public static class CommentCreatedEvent {

        public final Offer offer;
        public final Comment comment;

        public CommentCreatedEvent(Offer offer, Comment comment) {

            this.offer = offer;
            this.comment = comment;

        }
    }

    public static class NotificationsCountChanged {
    }

}
