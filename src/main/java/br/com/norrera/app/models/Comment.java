/*
 * Gson model of an offer comment, which reads the JSON fields "id" and "local" into remoteId and
 * place.
 */
package br.com.norrera.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on an offer, written either by a user or by the place (then user is null). owner is
 * true for the signed-in user's own comments, which may be deleted.
 */
public class Comment {

    @SerializedName("id")
    public long remoteId;

    public String message;

    public User user;

    @SerializedName("local")
    public Place place;

    public boolean owner;
}
