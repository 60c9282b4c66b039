/*
 * A page of places with their offers, plus a list of groups.
 */
package br.com.norrera.app.models;

import java.util.ArrayList;

public class SearchListResult extends ListPagination<PlaceOffers> {
    public ArrayList<Group> groups;
}
