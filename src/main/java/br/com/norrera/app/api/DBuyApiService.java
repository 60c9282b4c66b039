/*
 * Declares the backend's REST endpoints as a Retrofit interface, which ApiClient.getDBuyServices
 * turns into a proxy. Every method returns void and takes a callback as its last parameter, so the
 * HTTP call runs asynchronously and its outcome arrives through that callback. @Path arguments
 * fill path placeholders, and @Query and @Field values become query or form parameters. Object
 * bodies other than multipart outputs are written as JSON by the Gson instance ApiClient
 * configures, including its enum-ordinal and date handling. The nested body classes fix the JSON
 * key names for two requests.
 */
package br.com.norrera.app.api;

import br.com.norrera.app.helpers.PaginateCallback;
import br.com.norrera.app.models.Beacon;
import br.com.norrera.app.models.Comment;
import br.com.norrera.app.models.FriendsDidDetails;
import br.com.norrera.app.models.Group;
import br.com.norrera.app.models.ListPagination;
import br.com.norrera.app.models.Notification;
import br.com.norrera.app.models.NotificationSettings;
import br.com.norrera.app.models.Offer;
import br.com.norrera.app.models.Pickup;
import br.com.norrera.app.models.Place;
import br.com.norrera.app.models.PlacePlan;
import br.com.norrera.app.models.QRCodeType;
import br.com.norrera.app.models.SearchListResult;
import br.com.norrera.app.models.User;
import br.com.norrera.app.models.Wish;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;

public interface DBuyApiService {
    /**
     * This is the endpoint unless the api.url system property overrides it in ApiClient; every
     * path below is appended to it.
     */
    public static final String API_URL = "https://shop-api.example/api/v2/";
    public static final String API_BASE_URL = "https://shop-api.example/";
    public static final String URL_BASE_URL = "https://www.offers-site.example/";

    //==OFFERS===
    @GET("/offers/map")
    void listOffersMap( @Query("northeast_latitude") double ne_lat,
                        @Query("northeast_longitude") double ne_lng,
                        @Query("southwest_latitude") double sw_lat,
                        @Query("southwest_longitude") double sw_lng,
                        @Query("type") int type,
                        @Query("term") String term,
                        @Query("category[]") List<Integer> category,
                        @Query("group_id") Long groupId,
                        @Query("page") int page,
                        ApiCallback<ListPagination<Offer>> cb);

    /**
     * A null latitude, longitude, term or groupId is left out of the query string. Each element of
     * category adds its own category[] parameter, so a list of 1 and 3 yields
     * category[]=1&category[]=3. The reply is read as SearchListResult, not as a paginated list.
     */
    @GET("/search")
    void listOffers(@Query("latitude") Double currentLatitude,
                    @Query("longitude") Double currentLongitude,
                    @Query("type") int type,
                    @Query("term") String term,
                    @Query("category[]") List<Integer> category,
                    @Query("group_id") Long groupId,
                    @Query("page") int page,
                    ApiCallback<SearchListResult> cb);


    @GET("/offers/{id}")
    void getOffer(@Path("id") long offerId, ApiCallback<Offer> cb);

    @GET("/users/offers/{id}")
    void getMyOffer(@Path("id") long offerId, ApiCallback<Offer> cb);


    //CREATE NEW OFFER
    @Multipart
    @POST("/users/locals/{local_id}/offers")
    void createOffer(@Path("local_id") long localId, @PartMap HashMap<String, Object> params, ApiCallback<Offer> cb);

    //UPDATE EXISTING OFFER
    @Multipart
    @PUT("/users/offers/{offer_id}")
    void updateOffer(@Path("offer_id") long offerId, @PartMap HashMap<String, Object> params, ApiCallback<Offer> cb);

    //ENDS_AT, in ApiClient.API_DATE_FORMAT
    @FormUrlEncoded
    @PUT("/users/offers/{offer_id}")
    void cancelOffer(@Path("offer_id") long offerId, @Field("ends_at") String endsAt, ApiCallback<Response> cb);

    //DELETE EXISTING OFFER
    @DELETE("/users/offers/{offer_id}")
    void deleteOffer(@Path("offer_id") long offerId, ApiCallback<Response> cb);

    //PICKUP
    @POST("/offers/{id}/pickup")
    void pickup(@Path("id") long offerId, ApiCallback<Pickup> cb);

    //PICKUP DETAILS
    @GET("/offers/{offer_id}/{friends_did_type}_details")
    void getFriendsDidDetails(@Path("friends_did_type") String action, @Path("offer_id") long offerId, ApiCallback<FriendsDidDetails> cb);

    //DELETE PICKUP
    @DELETE("/users/pickups/{id}")
    void deletePickup(@Path("id") long offerId, ApiCallback<Response> cb);

    //==COMMENTS===
    @GET("/offers/{offer_id}/comments")
    void getOfferComments(@Path("offer_id") long offerId, @Query("page") int page, ApiCallback<ListPagination<Comment>> cb);

    @FormUrlEncoded
    @POST("/offers/{offer_id}/comments")
    void createComment(@Path("offer_id") long offerId, @Field("message") String message, ApiCallback<Comment> cb);

    /**
     * Takes the same message form field as createComment, but posts it under /users/offers instead
     * of /offers.
     */
    @FormUrlEncoded
    @POST("/users/offers/{offer_id}/comments")
    void createCommentByPlace(@Path("offer_id") long offerId, @Field("message") String message, ApiCallback<Comment> cb);

    @DELETE("/offers/{offer_id}/comments/{comment_id}")
    void deleteComment(@Path("offer_id") long offerId, @Path("comment_id") long commentId, ApiCallback<Response> cb);



    //==OFFERS BY USER===

    @GET("/users/offers")
    void getMyOffers(@Query("by_product") String listBy,@Query("page") int page, ApiCallback<SearchListResult> cb);

    /**
     * Shares GET /users/offers with getMyOffers. It also sends group_id, and the reply is read as
     * ListPagination<Offer> instead of SearchListResult.
     */
    @GET("/users/offers")
    void getOffersGroup(@Query("by_product") String listBy, @Query("page") int page, @Query("group_id") long idGrupo, ApiCallback<ListPagination<Offer>> cb);

    /**
     * Takes a plain Retrofit Callback rather than an ApiCallback. Its type, term, category[] and
     * group_id filters are sent the same way as in listOffers, with null ones omitted.
     */
    @GET("/locals/{local_id}/offers")
    void getOffersPlace( @Path("local_id") long placeId, @Query("type") int listBy, @Query("term") String term, @Query("category[]") List<Integer> categories,@Query("group_id") Long idGrupo, @Query("page") int page, Callback<ListPagination<Offer>> cb);

    //===PLACES===
    @GET("/locals/{local_id}")
    void getPlace(@Path("local_id") long placeId, ApiCallback<Place> cb);

    @POST("/users/locals")
    void createPlace(@Body MultipartTypedOutput obj, ApiCallback<Place> cb);

    /**
     * Sends the same kind of caller-built multipart body as createPlace, but as a PUT to the
     * place's own path.
     */
    @PUT("/users/locals/{place_id}")
    void updatePlace(@Path("place_id") long placeId,@Body MultipartTypedOutput obj, ApiCallback<Place> cb);

    @DELETE("/users/locals/{place_id}")
    void deletePlace(@Path("place_id") long placeId, ApiCallback<Response> cb);


    @GET("/users/locals")
    void getPlaces(@Query("page") int page, ApiCallback<ListPagination<Place>> cb);

    /**
     * The Beacon is written as the JSON request body, and the place in the reply comes back
     * through a plain Callback.
     */
    @POST("/ibeacon")
    void getPlaceByBeacon(@Body Beacon beacon, Callback<Place> cb);

    /**
     * Pages through offers from the place's similar route, passing the current offer as offer_id.
     */
    @GET("/locals/{local_id}/similar")
    void getSimilars(@Path("local_id") long placeId, @Query("offer_id") long offerId, @Query("page") int page, Callback<ListPagination<Offer>> cb);

    @GET("/users/locals/{place_id}")
    void getMyPlace(@Path("place_id") long placeId, ApiCallback<Place> cb);

    //===PLACE FAVORITES===
    @GET("/users/favorites")
    void favorites( ApiCallback<ArrayList<Place>> cb);

    @POST("/users/locals/{id}/favorite")
    void favorite(@Path("id") long placeId, ApiCallback<Response> cb);

    /**
     * Removal is a DELETE on its own unfavorite path, not on the favorite path used above.
     */
    @DELETE("/users/locals/{id}/unfavorite")
    void unfavorite(@Path("id") long placeId, ApiCallback<Response> cb);

    @GET("/users/locals/{id}/plan")
    void getPlan(@Path("id") long placeId, ApiCallback<PlacePlan> cb);

    @GET("/users/locals/plans")
    void getPlans(ApiCallback<ArrayList<PlacePlan>> cb);


    //===WISHES===
    @GET("/users/locals/{id}/wishes")
    void getWishes(@Path("id") long placeId, ApiCallback<ArrayList<Wish>> cb);

    /**
     * latitude and longitude are boxed, so a null coordinate is left out of the form body rather
     * than sent empty.
     */
    @FormUrlEncoded
    @POST("/users/locals/wishes")
    void createWish(@Field("name") String name, @Field("latitude") Double latitude, @Field("longitude") Double longitude, ApiCallback<Response> cb);

    //USERS
    //LOGIN UP USER WITH EMAIL
    @FormUrlEncoded
    @POST("/users/authenticate")
    void loginEmail(@Field("email") String email, @Field("password") String password, ApiCallback<User> cb);

    //LOGIN UP USER WITH FACEBOOK TOKEN
    @FormUrlEncoded
    @POST("/users/authenticate")
    void loginFacebook(@Field("facebook_token") String facebookToken, ApiCallback<User> cb);

    //LOGIN UP USER WITH GPLUS TOKEN
    @FormUrlEncoded
    @POST("/users/authenticate")
    void loginGPlus(@Field("gplus_token") String googleplusToken, ApiCallback<User> cb);

    //CREATE A USER
    @Multipart
    @POST("/users")
    void createUser(@PartMap HashMap<String, Object> params, ApiCallback<User> cb);

    //UPDATE A USER
    @Multipart
    @PUT("/users")
    void updateUser(@PartMap HashMap<String, Object> params, ApiCallback<User> cb);

    //RECOVER PASSWORD
    @FormUrlEncoded
    @POST("/users/reset_password")
    void recoverPassword(@Field("email") String email, ApiCallback<Response> cb);

    //FRIENDS METHODS

    @POST("/offers/{offer_id}/share")
    void shareByDbuy(@Path("offer_id") long offerId, @Body ShareByDbuyBody body, ApiCallback<Response> cb);

    /**
     * The body is written as a JSON object with a friend_emails array. ApiClient's Gson does not
     * enable null serialization, so a null list produces an empty object.
     */
    @POST("/users/invite_friends")
    void inviteByEmail(@Body InviteByEmailBody body, ApiCallback<Response> cb);

    //PUSH NOTIFICATIONS METHODS

    @GET("/users/notifications")
    void getNotifications(@Query("page") int page, ApiCallback<ListPagination<Notification>> cb);

    @GET("/users/notifications/options")
    void getNotificationSettings(ApiCallback<ArrayList<NotificationSettings>> cb);

    /**
     * key selects the setting in the path, and enabled travels as the form text true or false.
     */
    @FormUrlEncoded
    @PUT("/users/notifications/options/{key}")
    void updateNotificationSetting(@Path("key") String key, @Field("enabled") boolean enabled,
                                   ApiCallback<NotificationSettings> cb);

    /**
     * The form carries only the token. The user is identified solely by the headers ApiHeaders
     * adds, and those are absent when nobody is logged in.
     */
    @FormUrlEncoded
    @POST("/users/register_token")
    void registerPushToken(@Field("token") String token, Callback<Response> cb);

    /**
     * Mirrors registerPushToken with the same single token field, posted to the unregister route.
     */
    @FormUrlEncoded
    @POST("/users/unregister_token")
    void unregisterPushToken(@Field("token") String token, Callback<Response> cb);


    /**
     * Reads back the user that the request headers identify, as a User through a plain Callback.
     */
    @GET("/users/me")
    void getCurrentUser( Callback<User> cb);

    //GRUPOS
    @GET("/users/groups/{group_id}")
    void getGroup(@Path("group_id") long groupId, Callback<Group> cb);

    @GET("/users/groups")
    void getGroups(@Query("page") int page, Callback<ListPagination<Group>> cb);

    /**
     * The Group is written as the JSON body, and the stored Group is read back.
     */
    @POST("/users/groups")
    void createGroup(@Body Group group, Callback<Group> cb);

    /**
     * Writes the same Group JSON body as createGroup, but also names the target group in the path.
     */
    @PUT("/users/groups/{group_id}")
    void updateGroup(@Path("group_id") long groupId, @Body Group group, Callback<Group> cb);

    @DELETE("/users/groups/{group_id}")
    void deleteGroup(@Path("group_id") long groupId, Callback<Response> cb);

    @GET("/users/groups/{group_id}/offers")
    void getGroupOffers(@Path("group_id") long groupId, @Query("page") int page, Callback<ListPagination<Offer>> cb);

    /**
     * Shares PUT /users/offers/{offer_id} with updateOffer and cancelOffer, but sends form fields.
     * Each list element becomes a separate field, so ids 4 and 9 give
     * selected_ids=4&selected_ids=9.
     */
    @FormUrlEncoded
    @PUT("/users/offers/{offer_id}")
    void updateGroupsOffer(@Path("offer_id") long offerId, @Field("selected_ids") List<Long> selectedIds, @Field("unselected_ids") List<Long> unselectedIds, ApiCallback<Offer> cb);

    /**
     * Parameter order does not matter to Retrofit, because page and the offer id go to the query
     * and path by their annotations. The results are delivered to a PaginateCallback.
     */
    @GET("/offers/{id}/groups")
    void getOfferGroups(@Query("page") int page, @Path("id") long offerId, PaginateCallback<ListPagination<Group>> cb);

    /**
     * Posts a Group body to the group's add_offers route and reads the resulting Group back.
     */
    @POST("/users/groups/{group_id}/add_offers")
    void setOffersGroup(@Path("group_id") long groupId, @Body Group group, Callback<Group> cb);

    /**
     * The scanned token is posted as a form field, and the reply is read as QRCodeType.
     */
    @FormUrlEncoded
    @POST("/users/qrcodes/scan")
    void scan(@Field("qrcode_token") String tokenQrCode, Callback<QRCodeType> cb);

    /**
     * Uses the same path as getGroups but adds an offer_id query parameter next to page.
     */
    @GET("/users/groups")
    void getGroupsBasedOnOffer( @Query("page") int page, @Query("offer_id") long offerId, Callback<ListPagination<Group>> cb);

    /**
     * Looks up a user by email on the supervisors route; the fully qualified User is the same
     * class imported above.
     */
    @GET("/users/locals/supervisors")
    void getSupervisor(@Query("email") String email, ApiCallback<br.com.norrera.app.models.User> cb);

    /**
     * Request body for inviteByEmail; its list is written under the key friend_emails.
     */
    static class InviteByEmailBody {
        @SerializedName("friend_emails")
        public ArrayList<String> emails;
    }

    /**
     * Request body for shareByDbuy; its ids are written as a facebook_ids JSON array.
     */
    static class ShareByDbuyBody {
        @SerializedName("facebook_ids")
        public String[] ids;

        public ShareByDbuyBody(String[] ids) {
            this.ids = ids;
        }
    }
}
