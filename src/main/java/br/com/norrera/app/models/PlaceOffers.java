package br.com.norrera.app.models;

import br.com.norrera.app.helpers.PaginateCallback;

import java.util.ArrayList;

/**
 * A place together with its first page of matching offers, as built by Pickup.getPlaces.
 */
public class PlaceOffers extends Place {
    private static final long serialVersionUID = 8272439223513839694L;
    public ArrayList<Offer> offers;
    /**
     * Paging of this place's further offers, kept here because PlaceOffersAdapter is rebuilt on
     * every bind.
     */
    public transient PaginateCallback<ListPagination<Offer>> offersPaging;
}
