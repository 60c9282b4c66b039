// Stands in for the logic of the app's REST backend behind ApiStubServer: in-memory users, places,
// offers, pickups, comments, favourites, groups, wishes and notifications, answered in the JSON shapes
// the app's models read, with the per-user flags computed for the caller.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ApiStubApi {
    static final int PAGE = 10;
    static final double NEAR_KM = 50, WISH_KM = 10, ADDRESS_KM = 0.5;
    static final String NO_USER = "Usuário não autenticado.", DENIED = "Acesso negado.", NO_OFFER = "Oferta não encontrada.",
            NO_PLACE = "Local não encontrado.", NO_GROUP = "Grupo não encontrado.";
    // Configuration: nothing in the API creates plans. New places start on the first one.
    static final String PLANS = "[{\"id\":1,\"name\":\"Básico\",\"offers_per_day\":3,\"total_price\":0,"
            + "\"description\":\"Até 3 ofertas por dia\"},{\"id\":2,\"name\":\"Ilimitado\",\"offers_per_day\":-1,"
            + "\"total_price\":99.9,\"description\":\"Ofertas sem limite por dia\"}]";
    // The notifications this server sends, which a user may switch off.
    static final String[][] SETTINGS = {
            {"new_offer_by_favorite", "Novas ofertas dos meus favoritos"},
            {"client_pickup", "Clientes que pegaram ofertas"},
            {"client_favorite", "Clientes que favoritaram meus locais"},
            {"client_comment", "Clientes que comentaram ofertas"},
            {"client_share", "Clientes que compartilharam ofertas"},
            {"friend_share", "Amigos que compartilharam ofertas comigo"}};
    static final String[] USER_KEYS = {"name", "treatment", "born_date", "cellphone"};
    static final String[] PLACE_KEYS = {"trade_name", "address", "address_number", "address_additional", "latitude",
            "longitude", "cpf_cnpj", "supervisor_emails", "ddd", "phone", "email", "zip_code", "website", "complement",
            "business_hours", "facebook_page", "description"};
    static final String[] OFFER_KEYS = {"product", "quantity", "name", "description", "rules", "category", "offer_type",
            "offer_type_gift", "offer_type_only", "offer_type_discount", "offer_type_from", "offer_type_to",
            "offer_type_buy", "offer_type_win", "offer_type_discount_price", "barcode", "starts_at", "ends_at"};
    static final Set<String> INTS = new HashSet<>(Arrays.asList("quantity", "category", "offer_type",
            "offer_type_discount", "offer_type_buy", "offer_type_win"));
    static final Set<String> FLOATS = new HashSet<>(Arrays.asList("latitude", "longitude", "offer_type_only",
            "offer_type_from", "offer_type_to", "offer_type_discount_price"));
    static final Set<String> DATES = new HashSet<>(Arrays.asList("starts_at", "ends_at", "born_date"));

    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Rows of one kind by id, in creation order. Ids are never reused. */
    static class Table extends LinkedHashMap<Long, JsonObject> {
        long last;

        JsonObject add(JsonObject o) {
            long id = lng(o, "id") > 0 ? lng(o, "id") : last + 1;
            last = Math.max(last, id);
            o.addProperty("id", id);
            put(id, o);
            return o;
        }
    }

    final ApiStubServer server;
    final Table users = new Table(), places = new Table(), offers = new Table(), pickups = new Table(),
            comments = new Table(), groups = new Table(), wishes = new Table(), notifications = new Table();
    final Map<Long, Set<Long>> favorites = new HashMap<>(), scanned = new HashMap<>(), groupOffers = new HashMap<>();
    final Map<Long, Set<String>> disabled = new HashMap<>();
    final Map<Long, List<String>> pushTokens = new HashMap<>(), invites = new HashMap<>();
    final Map<String, Long> beacons = new HashMap<>();
    final Map<String, JsonObject> social = new HashMap<>();
    final JsonArray plans = new JsonParser().parse(PLANS).getAsJsonArray();

    ApiStubApi(ApiStubServer server) {
        this.server = server;
    }

    /** Routes by method and path, numbers in the path standing as "#" (e.g. "GET offers/#"). */
    JsonElement handle(StubRequest r, String path) {
        String[] segs = path.split("/");
        StringBuilder key = new StringBuilder(r.method);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < segs.length; i++) {
            boolean number = segs[i].matches("\\d+");
            if (number)
                ids.add(Long.parseLong(segs[i]));
            key.append(i == 0 ? " " : "/").append(number ? "#" : segs[i]);
        }
        String k = key.toString();
        long id = ids.isEmpty() ? 0 : ids.get(0);
        JsonObject me = caller(r), o;
        JsonObject done = new JsonObject();
        boolean open = k.equals("POST users/authenticate") || k.equals("POST users")
                || k.equals("POST users/reset_password") || k.equals("POST users/locals/wishes");
        if (me == null && (k.startsWith(r.method + " users") && !open || k.startsWith("POST offers") || k.startsWith("DELETE offers")))
            throw new Fail(401, NO_USER);
        if (k.startsWith("PUT users/notifications/options/"))
            return setting(me, segs[3], Boolean.parseBoolean(r.param("enabled")));
        List<JsonElement> list = new ArrayList<>();
        switch (k) {
            // users
            case "POST users/authenticate":
                return authenticate(r);
            case "POST users":
                return register(r);
            case "PUT users":
                saveUser(r, me);
                return userJson(me, true);
            case "GET users/me":
                return userJson(me, true);
            case "POST users/reset_password":
                found(user(r.param("email")), "Email não encontrado.");
                return done;
            case "GET users/locals/supervisors":
                return userJson(found(user(r.q("email")), "Usuário não encontrado."), false);
            // offers
            case "GET search":
                return search(r, me, r.intq("type", 0), r.q("term"));
            case "GET offers/map":
                return map(r, me);
            case "GET offers/#":
                return offerJson(found(offers.get(id), NO_OFFER), me, true);
            case "GET users/offers/#":
                return offerJson(myOffer(id, me), me, true);
            case "POST users/locals/#/offers":
                return createOffer(r, myPlace(id, me), me);
            case "PUT users/offers/#":
                saveOffer(r, o = myOffer(id, me), me);
                return offerJson(o, me, true);
            case "DELETE users/offers/#":
                deleteOffer(myOffer(id, me));
                return done;
            case "GET users/offers":
                if (r.q("group_id") == null)
                    return search(r, me, 3, r.q("by_product"));
                long group = id(myGroup(Long.parseLong(r.q("group_id")), me));
                return page(offerList(candidates(r.q("by_product"), null, me, 3, null), 0, 0, me, group), r);
            case "GET locals/#/offers":
                return page(offerList(candidates(r, me, r.intq("type", 0)), id, 0, me, null), r);
            case "GET locals/#/similar":
                found(places.get(id), NO_PLACE);
                return page(offerList(candidates(null, null, me, 0, null), id, r.intq("offer_id", 0), me, null), r);
            case "GET offers/#/pickups_details":
            case "GET offers/#/comments_details":
                return friendsDid(found(offers.get(id), NO_OFFER), k.contains("pickups") ? pickups : comments, me);
            // pickups and comments
            case "POST offers/#/pickup":
                return pickup(found(offers.get(id), NO_OFFER), me);
            case "DELETE users/pickups/#":
                pickups.remove(id(found(pickupOf(me, id), "Retirada não encontrada.")));
                return done;
            case "GET offers/#/comments":
                found(offers.get(id), NO_OFFER);
                for (JsonObject c : newestFirst(comments))
                    if (lng(c, "_offer") == id)
                        list.add(commentJson(c, me));
                return page(list, r);
            case "POST offers/#/comments":
                return comment(found(offers.get(id), NO_OFFER), r, me, false);
            case "POST users/offers/#/comments":
                return comment(myOffer(id, me), r, me, true);
            case "DELETE offers/#/comments/#":
                o = found(comments.get(ids.get(1)), "Comentário não encontrado.");
                if (lng(o, "_offer") != id || lng(o, "_user") != id(me))
                    throw new Fail(403, DENIED);
                comments.remove(id(o));
                return done;
            // places, favourites, plans, wishes, beacons
            case "GET locals/#":
                return placeJson(found(places.get(id), NO_PLACE), me);
            case "GET users/locals/#":
                return placeJson(myPlace(id, me), me);
            case "GET users/locals":
                for (JsonObject p : places.values())
                    if (manages(p, me))
                        list.add(placeJson(p, me));
                return page(list, r);
            case "POST users/locals":
                o = new JsonObject();
                o.addProperty("_owner", id(me));
                o.addProperty("_plan", 1);
                savePlace(r, o);
                return placeJson(places.add(o), me);
            case "PUT users/locals/#":
                savePlace(r, o = myPlace(id, me));
                return placeJson(o, me);
            case "DELETE users/locals/#":
                deletePlace(myPlace(id, me), me);
                return done;
            case "POST users/locals/#/favorite":
                o = found(places.get(id), NO_PLACE);
                if (favorites(me).add(id))
                    notify(lng(o, "_owner"), "client_favorite", name(me) + " favoritou " + str(o, "trade_name"), 0, id, null, true);
                return done;
            case "DELETE users/locals/#/unfavorite":
                favorites(me).remove(id);
                return done;
            case "GET users/favorites":
                JsonArray favs = new JsonArray();
                for (Long placeId : favorites(me))
                    if (places.containsKey(placeId))
                        favs.add(placeJson(places.get(placeId), me));
                return favs;
            case "GET users/locals/#/plan":
                return plan(myPlace(id, me));
            case "GET users/locals/plans":
                return plans;
            case "GET users/locals/#/wishes":
                return wishes(myPlace(id, me));
            case "POST users/locals/wishes":
                o = new JsonObject();
                o.addProperty("name", r.param("name"));
                o.addProperty("created_at", format(new Date()));
                o.addProperty("updated_at", format(new Date()));
                o.addProperty("_latitude", r.param("latitude"));
                o.addProperty("_longitude", r.param("longitude"));
                wishes.add(o);
                return done;
            case "POST ibeacon":
                Long beaconPlace = beacons.get(str(r.json.getAsJsonObject(), "beacon"));
                return placeJson(found(beaconPlace == null ? null : places.get(beaconPlace), "Beacon não encontrado."), me);
            // groups and QR codes
            case "GET users/groups":
                for (JsonObject g : groups.values())
                    if (manages(g, me))
                        list.add(groupJson(g, me, r.q("offer_id") != null && groupOffers.get(id(g)).contains(Long.valueOf(r.q("offer_id")))));
                return onePage(list, r);
            case "GET offers/#/groups":
                found(offers.get(id), NO_OFFER);
                for (JsonObject g : groups.values())
                    if (groupOffers.get(id(g)).contains(id))
                        list.add(groupJson(g, me, false));
                return onePage(list, r);
            case "GET users/groups/#":
                return groupJson(found(groups.get(id), NO_GROUP), me, false);
            case "POST users/groups":
                o = new JsonObject();
                o.addProperty("_owner", id(me));
                o.addProperty("qrcode_views", 0);
                groupOffers.put(id(groups.add(o)), new LinkedHashSet<Long>());
                saveGroup(r.json.getAsJsonObject(), o, me);
                return groupJson(o, me, false);
            case "PUT users/groups/#":
                saveGroup(r.json.getAsJsonObject(), o = myGroup(id, me), me);
                return groupJson(o, me, false);
            case "DELETE users/groups/#":
                if (lng(myGroup(id, me), "_owner") != id(me))
                    throw new Fail(403, DENIED);
                groups.remove(id);
                groupOffers.remove(id);
                return done;
            case "POST users/groups/#/add_offers":
                members(r.json.getAsJsonObject(), o = myGroup(id, me), me);
                return groupJson(o, me, false);
            case "GET users/groups/#/offers":
                found(groups.get(id), NO_GROUP);
                return page(offerList(candidates(null, null, me, 5, id), 0, 0, me, null), r);
            case "POST users/qrcodes/scan":
                return scan(r.param("qrcode_token"), me);
            // notifications, push and friends
            case "GET users/notifications":
                for (JsonObject n : newestFirst(notifications))
                    if (lng(n, "_user") == id(me))
                        list.add(pub(n));
                JsonObject answer = page(list, r);
                for (JsonElement n : answer.getAsJsonArray("items"))
                    notifications.get(id(n.getAsJsonObject())).addProperty("is_new", false);
                return answer;
            case "GET users/notifications/options":
                JsonArray settings = new JsonArray();
                for (String[] setting : SETTINGS)
                    settings.add(settingJson(setting, me));
                return settings;
            case "POST users/register_token":
            case "POST users/unregister_token":
                List<String> tokens = listOf(pushTokens, id(me));
                tokens.remove(r.param("token"));
                if (k.contains("/register"))
                    tokens.add(r.param("token"));
                return done;
            case "POST users/invite_friends":
                for (JsonElement email : r.json.getAsJsonObject().getAsJsonArray("friend_emails"))
                    listOf(invites, id(me)).add(email.getAsString());
                return done;
            case "POST offers/#/share":
                return share(found(offers.get(id), NO_OFFER), r.json.getAsJsonObject().getAsJsonArray("facebook_ids"), me);
            default:
                throw new Fail(404, "Não encontrado: " + r.method + " " + path);
        }
    }

    // ---- users

    JsonObject caller(StubRequest r) {
        JsonObject u = user(r.email);
        return u != null && r.token != null && r.token.equals(str(u, "authentication_token")) ? u : null;
    }

    JsonObject user(String email) {
        for (JsonObject u : users.values())
            if (email != null && email.equalsIgnoreCase(str(u, "email")))
                return u;
        return null;
    }

    JsonElement authenticate(StubRequest r) {
        String facebook = r.param("facebook_token"), gplus = r.param("gplus_token");
        if (facebook != null || gplus != null)
            return socialLogin(facebook != null ? "facebook" : "gplus", facebook != null ? facebook : gplus);
        JsonObject u = user(r.param("email"));
        // 422, not 401: the host JVM's HttpURLConnection drops a 401's body on a POST, and the app shows its text.
        if (u == null)
            throw new Fail(422, "Email inválido.");
        if (str(u, "_password") == null || !str(u, "_password").equals(r.param("password")))
            throw new Fail(422, "Senha inválida.");
        return userJson(u, true);
    }

    /** A known social account logs in; an unknown one comes back with id 0 and what is known to prefill. */
    JsonElement socialLogin(String network, String token) {
        JsonObject profile = social.get(network + ":" + token);
        String socialId = profile == null ? null : str(profile, network + "_id");
        for (JsonObject u : users.values()) {
            if (token.equals(str(u, network + "_token")) || socialId != null && socialId.equals(str(u, network + "_id"))) {
                u.addProperty(network + "_token", token);
                return userJson(u, true);
            }
        }
        JsonObject fresh = profile == null ? new JsonObject() : pub(profile);
        fresh.addProperty("id", 0);
        fresh.addProperty(network + "_token", token);
        return fresh;
    }

    JsonElement register(StubRequest r) {
        String email = r.param("email"), password = r.param("password");
        if (email == null || !email.contains("@"))
            throw new Fail(422, "Email inválido.");
        if (user(email) != null)
            throw new Fail(422, "Email já está em uso.");
        if (password == null || password.length() < 6)
            throw new Fail(422, "Senha inválida.");
        JsonObject u = new JsonObject();
        u.addProperty("email", email.toLowerCase(Locale.US));
        u.addProperty("_password", password);
        u.addProperty("authentication_token", newToken());
        copy(r, u, "facebook_id", "gplus_id", "facebook_token", "gplus_token");
        saveUser(r, u);
        return userJson(users.add(u), true);
    }

    void saveUser(StubRequest r, JsonObject u) {
        copy(r, u, USER_KEYS);
        if (r.files.containsKey("avatar"))
            u.addProperty("avatar", server.saveFile(r, "avatar"));
    }

    /** Advertisers are users who were made so or who own or supervise a place. */
    JsonObject userJson(JsonObject u, boolean self) {
        JsonObject o = pub(u);
        boolean advertiser = u.has("_advertiser");
        for (JsonObject p : places.values())
            advertiser |= manages(p, u);
        o.addProperty("advertiser", advertiser);
        if (!self) {
            o.remove("authentication_token");
            o.remove("facebook_token");
            o.remove("gplus_token");
        }
        return o;
    }

    static String name(JsonObject u) {
        return str(u, "name") != null ? str(u, "name") : str(u, "email");
    }

    // ---- places

    /** Owner or supervisor of a place or group. */
    static boolean manages(JsonObject o, JsonObject u) {
        if (o == null || u == null)
            return false;
        boolean supervisor = false;
        for (JsonElement email : array(o, "supervisor_emails"))
            supervisor |= email.getAsString().equalsIgnoreCase(str(u, "email"));
        return supervisor || lng(o, "_owner") == id(u);
    }

    JsonObject myPlace(long id, JsonObject me) {
        JsonObject p = found(places.get(id), NO_PLACE);
        if (!manages(p, me))
            throw new Fail(403, DENIED);
        return p;
    }

    void savePlace(StubRequest r, JsonObject p) {
        copy(r, p, PLACE_KEYS);
        if (r.files.containsKey("image"))
            p.addProperty("image", server.saveFile(r, "image"));
    }

    void deletePlace(JsonObject p, JsonObject me) {
        if (lng(p, "_owner") != id(me))
            throw new Fail(403, DENIED);
        for (JsonObject o : new ArrayList<>(offers.values()))
            if (lng(o, "_place") == id(p))
                deleteOffer(o);
        for (Set<Long> favs : favorites.values())
            favs.remove(id(p));
        beacons.values().removeAll(Collections.singleton(id(p)));
        places.remove(id(p));
    }

    JsonObject placeJson(JsonObject p, JsonObject me) {
        JsonObject o = pub(p);
        o.addProperty("favorite", favorites(me).contains(id(p)));
        o.addProperty("shared", manages(p, me) && lng(p, "_owner") != id(me));
        o.add("local_plan", plan(p));
        return o;
    }

    JsonObject plan(JsonObject p) {
        for (JsonElement plan : plans)
            if (lng(plan.getAsJsonObject(), "id") == lng(p, "_plan"))
                return plan.getAsJsonObject();
        return plans.get(0).getAsJsonObject();
    }

    Set<Long> favorites(JsonObject me) {
        return setOf(favorites, id(me));
    }

    /** Wishes made near the place, or made without a location. */
    JsonArray wishes(JsonObject p) {
        JsonArray list = new JsonArray();
        for (JsonObject w : newestFirst(wishes)) {
            String lat = str(w, "_latitude"), lng = str(w, "_longitude");
            if (lat == null || lng == null || km(Double.parseDouble(lat), Double.parseDouble(lng), p) <= WISH_KM) {
                JsonObject o = pub(w);
                o.addProperty("local_id", id(p));
                list.add(o);
            }
        }
        return list;
    }

    // ---- offers

    JsonObject myOffer(long id, JsonObject me) {
        JsonObject o = found(offers.get(id), NO_OFFER);
        myPlace(lng(o, "_place"), me);
        return o;
    }

    /** Within the plan's offers per day; original_offer lends its image. Favouriters of the place are told. */
    JsonElement createOffer(StubRequest r, JsonObject p, JsonObject me) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int count = 0;
        for (JsonObject o : offers.values())
            count += lng(o, "_place") == id(p) && today.equals(str(o, "_day")) ? 1 : 0;
        long perDay = lng(plan(p), "offers_per_day");
        if (perDay >= 0 && count >= perDay)
            throw new Fail(422, "Limite de ofertas do plano atingido.");
        JsonObject o = new JsonObject();
        o.addProperty("_place", id(p));
        o.addProperty("_day", today);
        JsonObject original = r.param("original_offer") == null ? null : offers.get(Long.valueOf(r.param("original_offer")));
        if (original != null && original.has("image")) {
            o.add("image", original.get("image"));
            o.add("image_zoom", original.get("image"));
        }
        saveOffer(r, o, me);
        offers.add(o);
        for (Map.Entry<Long, Set<Long>> favs : favorites.entrySet())
            if (favs.getValue().contains(id(p)))
                notify(favs.getKey(), "new_offer_by_favorite", str(p, "trade_name") + " tem uma nova oferta: " + str(o, "product"),
                        id(o), id(p), str(o, "image"), false);
        return offerJson(o, me, true);
    }

    /** Fields (multipart or form), a new image, a move to another place (local_id) and the groups chosen. */
    void saveOffer(StubRequest r, JsonObject o, JsonObject me) {
        copy(r, o, OFFER_KEYS);
        if (r.files.containsKey("image")) {
            o.addProperty("image", server.saveFile(r, "image"));
            o.add("image_zoom", o.get("image"));
        }
        if (r.param("local_id") != null)
            o.addProperty("_place", id(myPlace(Long.parseLong(unquote(r.param("local_id"))), me)));
        for (Long groupId : ids(r.params.get("selected_ids")))
            groupOffers.get(id(myGroup(groupId, me))).add(id(o));
        for (Long groupId : ids(r.params.get("unselected_ids")))
            groupOffers.get(id(myGroup(groupId, me))).remove(id(o));
    }

    void deleteOffer(JsonObject o) {
        for (Table t : Arrays.asList(pickups, comments))
            for (JsonObject row : new ArrayList<>(t.values()))
                if (lng(row, "offer_id") == id(o) || lng(row, "_offer") == id(o))
                    t.remove(id(row));
        for (Set<Long> members : groupOffers.values())
            members.remove(id(o));
        offers.remove(id(o));
    }

    JsonObject offerJson(JsonObject o, JsonObject me, boolean withPlace) {
        JsonObject j = pub(o);
        j.addProperty("pickups", count(pickups, "offer_id", id(o)));
        j.addProperty("comments", count(comments, "_offer", id(o)));
        if (withPlace)
            j.add("local", placeJson(places.get(lng(o, "_place")), me));
        return j;
    }

    static boolean active(JsonObject o) {
        return o.has("ends_at") && !parseDate(str(o, "ends_at")).before(new Date());
    }

    List<JsonObject> candidates(StubRequest r, JsonObject me, int type) {
        String group = r.q("group_id");
        return candidates(r.q("term"), r.qs("category[]"), me, type, group == null ? null : Long.valueOf(group));
    }

    /**
     * Offers by list type, newest first: 0 all active, 1 picked up by the caller, 2 active ones of the
     * caller's favourite places, 3 and 4 of the caller's places, 5 active ones of the group.
     */
    List<JsonObject> candidates(String term, List<String> categories, JsonObject me, int type, Long groupId) {
        if (type >= 1 && type <= 4 && me == null)
            throw new Fail(401, NO_USER);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : newestFirst(offers)) {
            JsonObject p = places.get(lng(o, "_place"));
            boolean ok = type == 1 ? pickupOf(me, id(o)) != null
                    : type == 2 ? active(o) && favorites(me).contains(id(p))
                    : type == 3 || type == 4 ? manages(p, me) : active(o);
            ok &= groupId == null || groupOffers.containsKey(groupId) && groupOffers.get(groupId).contains(id(o));
            ok &= term == null || str(o, "product") != null && str(o, "product").toLowerCase().contains(term.toLowerCase());
            ok &= categories == null || categories.isEmpty() || categories.contains(String.valueOf(lng(o, "category")));
            if (ok && p != null)
                list.add(o);
        }
        return list;
    }

    /** Offers with their place, of one place (placeId 0: any) but one offer; is_selected tells group membership. */
    List<JsonElement> offerList(List<JsonObject> list, long placeId, long exceptOffer, JsonObject me, Long selectedGroup) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject o : list) {
            if ((placeId == 0 || lng(o, "_place") == placeId) && id(o) != exceptOffer) {
                JsonObject j = offerJson(o, me, true);
                j.addProperty("is_selected", selectedGroup != null && groupOffers.get(selectedGroup).contains(id(o)));
                out.add(j);
            }
        }
        return out;
    }

    /**
     * The places of the offers, each with its offers, nearest first when coordinates are given (type 0:
     * within NEAR_KM), the first page of them (the app pages the rest by place). Types 2 and 4 also list places without offers; type 0 adds the groups the caller scanned.
     */
    JsonObject search(StubRequest r, JsonObject me, int type, String term) {
        final Double lat = r.dblq("latitude"), lng = r.dblq("longitude");
        Map<Long, JsonObject> byPlace = new LinkedHashMap<>();
        if ((type == 2 || type == 4) && term == null && r.qs("category[]").isEmpty())
            for (JsonObject p : places.values())
                if (type == 2 ? favorites(me).contains(id(p)) : manages(p, me))
                    byPlace.put(id(p), placeOffers(p, me));
        String group = r.q("group_id");
        for (JsonObject o : candidates(term, r.qs("category[]"), me, type, group == null ? null : Long.valueOf(group))) {
            JsonObject p = places.get(lng(o, "_place"));
            if (type != 0 || lat == null || lng == null || km(lat, lng, p) <= NEAR_KM) {
                if (!byPlace.containsKey(id(p)))
                    byPlace.put(id(p), placeOffers(p, me));
                JsonArray firstPage = byPlace.get(id(p)).getAsJsonArray("offers");
                if (firstPage.size() < PAGE)
                    firstPage.add(offerJson(o, me, false));
            }
        }
        List<JsonObject> items = new ArrayList<>(byPlace.values());
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return lat == null || lng == null ? Long.compare(id(b), id(a)) : Double.compare(km(lat, lng, a), km(lat, lng, b));
            }
        });
        JsonObject answer = page(new ArrayList<JsonElement>(items), r);
        if (type == 0 && me != null && r.intq("page", 1) <= 1) {
            JsonArray visited = new JsonArray();
            for (Long groupId : setOf(scanned, id(me))) {
                JsonObject g = groups.get(groupId);
                if (g != null && (term == null || String.valueOf(str(g, "name")).toLowerCase().contains(term.toLowerCase())))
                    visited.add(groupJson(g, me, false));
            }
            answer.add("groups", visited);
        }
        return answer;
    }

    JsonObject placeOffers(JsonObject p, JsonObject me) {
        JsonObject o = placeJson(p, me);
        o.add("offers", new JsonArray());
        return o;
    }

    JsonObject map(StubRequest r, JsonObject me) {
        List<JsonObject> inside = new ArrayList<>();
        for (JsonObject o : candidates(r, me, r.intq("type", 0))) {
            JsonObject p = places.get(lng(o, "_place"));
            double lat = dbl(p, "latitude"), lng = dbl(p, "longitude");
            if (lat >= r.dblq("southwest_latitude") && lat <= r.dblq("northeast_latitude")
                    && lng >= r.dblq("southwest_longitude") && lng <= r.dblq("northeast_longitude"))
                inside.add(o);
        }
        return page(offerList(inside, 0, 0, me, null), r);
    }

    // ---- pickups and comments

    JsonObject pickupOf(JsonObject me, long offerId) {
        for (JsonObject p : pickups.values())
            if (lng(p, "offer_id") == offerId && lng(p, "user_id") == id(me))
                return p;
        return null;
    }

    JsonElement pickup(JsonObject o, JsonObject me) {
        if (!active(o))
            throw new Fail(422, "Oferta encerrada.");
        if (pickupOf(me, id(o)) != null)
            throw new Fail(422, "Você já pegou esta oferta.");
        if (lng(o, "quantity") > 0 && count(pickups, "offer_id", id(o)) >= lng(o, "quantity"))
            throw new Fail(422, "Oferta esgotada.");
        String token;
        do {
            token = newToken().substring(0, 12).toUpperCase(Locale.US);
        } while (count(pickups, "qrcode_token", token) > 0);
        JsonObject p = new JsonObject();
        p.addProperty("user_id", id(me));
        p.addProperty("offer_id", id(o));
        p.addProperty("qrcode_token", token);
        notifyOwner(o, me, "client_pickup", name(me) + " pegou a oferta " + str(o, "product"));
        return pickups.add(p);
    }

    /** How many did it, and who (the caller and people without a photo left out, since the app shows photos). */
    JsonObject friendsDid(JsonObject o, Table table, JsonObject me) {
        JsonObject answer = new JsonObject();
        JsonArray friends = new JsonArray();
        Set<Long> seen = new HashSet<>(Collections.singleton(id(me)));
        int count = 0;
        for (JsonObject row : table.values()) {
            if (lng(row, "offer_id") == id(o) || lng(row, "_offer") == id(o)) {
                count++;
                JsonObject u = row.has("_place") ? null : users.get(row.has("user_id") ? lng(row, "user_id") : lng(row, "_user"));
                if (u != null && u.has("avatar") && seen.add(id(u)))
                    friends.add(userJson(u, false));
            }
        }
        answer.addProperty("count", count);
        answer.add("friends", friends);
        return answer;
    }

    JsonElement comment(JsonObject o, StubRequest r, JsonObject me, boolean asPlace) {
        JsonObject c = new JsonObject();
        c.addProperty("message", r.param("message"));
        c.addProperty("created_at", format(new Date()));
        c.addProperty("_offer", id(o));
        c.addProperty("_user", id(me));
        if (asPlace)
            c.addProperty("_place", lng(o, "_place"));
        else
            notifyOwner(o, me, "client_comment", name(me) + " comentou a oferta " + str(o, "product"));
        return commentJson(comments.add(c), me);
    }

    /** A comment by a user has "user"; one made as the place has "local". */
    JsonObject commentJson(JsonObject c, JsonObject me) {
        JsonObject j = pub(c);
        j.addProperty("owner", me != null && lng(c, "_user") == id(me));
        if (c.has("_place"))
            j.add("local", placeJson(places.get(lng(c, "_place")), me));
        else if (users.containsKey(lng(c, "_user")))
            j.add("user", userJson(users.get(lng(c, "_user")), false));
        return j;
    }

    // ---- groups, QR codes, notifications

    JsonObject myGroup(long id, JsonObject me) {
        JsonObject g = found(groups.get(id), NO_GROUP);
        if (!manages(g, me))
            throw new Fail(403, DENIED);
        return g;
    }

    void saveGroup(JsonObject body, JsonObject g, JsonObject me) {
        g.add("name", body.get("name"));
        g.add("supervisor_emails", array(body, "supervisor_emails"));
        members(body, g, me);
    }

    /** Adds the offers in selected_ids to the group and takes out those in unselected_ids. */
    void members(JsonObject body, JsonObject g, JsonObject me) {
        for (JsonElement offerId : array(body, "selected_ids"))
            groupOffers.get(id(g)).add(id(myOffer(offerId.getAsLong(), me)));
        for (JsonElement offerId : array(body, "unselected_ids"))
            groupOffers.get(id(g)).remove(id(myOffer(offerId.getAsLong(), me)));
    }

    JsonObject groupJson(JsonObject g, JsonObject me, boolean selected) {
        JsonObject j = pub(g);
        j.addProperty("shared", manages(g, me) && lng(g, "_owner") != id(me));
        j.addProperty("is_selected", selected);
        return j;
    }

    /** A pickup's token (valid for whoever manages the offer's place), or a link ending in groups/ID or locals/ID. */
    JsonObject scan(String token, JsonObject me) {
        JsonObject answer = new JsonObject();
        for (JsonObject p : pickups.values()) {
            if (str(p, "qrcode_token").equals(token) && manages(places.get(lng(offers.get(lng(p, "offer_id")), "_place")), me)) {
                answer.addProperty("qrcode_type", "pickup");
                return answer;
            }
        }
        Matcher m = Pattern.compile("(^|/)(groups|locals)/(\\d+)/?$").matcher(token == null ? "" : token);
        long id = m.find() ? Long.parseLong(m.group(3)) : 0;
        if (id > 0 && m.group(2).equals("groups") && groups.containsKey(id)) {
            JsonObject g = groups.get(id);
            g.addProperty("qrcode_views", lng(g, "qrcode_views") + 1);
            setOf(scanned, id(me)).add(id);
            answer.addProperty("qrcode_type", "group");
            answer.add("group", groupJson(g, me, false));
            return answer;
        }
        if (id > 0 && m.group(2).equals("locals") && places.containsKey(id)) {
            answer.addProperty("qrcode_type", "local");
            return answer;
        }
        throw new Fail(404, "QR Code inválido.");
    }

    /** Tells the users with those Facebook ids, and the place's owner. */
    JsonElement share(JsonObject o, JsonArray facebookIds, JsonObject me) {
        for (JsonObject u : users.values())
            if (u.has("facebook_id") && facebookIds.contains(u.get("facebook_id")))
                notify(id(u), "friend_share", name(me) + " compartilhou a oferta " + str(o, "product"), id(o), lng(o, "_place"), str(o, "image"), false);
        notifyOwner(o, me, "client_share", name(me) + " compartilhou a oferta " + str(o, "product"));
        return new JsonObject();
    }

    void notifyOwner(JsonObject o, JsonObject me, String type, String message) {
        long owner = lng(places.get(lng(o, "_place")), "_owner");
        if (owner != id(me))
            notify(owner, type, message, id(o), lng(o, "_place"), str(o, "image"), true);
    }

    /** Adds a notification unless the user switched its type off. */
    void notify(long userId, String type, String message, long offerId, long placeId, String image, boolean advertiser) {
        if (!users.containsKey(userId) || setOf(disabled, userId).contains(type))
            return;
        JsonObject n = new JsonObject();
        n.addProperty("notification_type", type);
        n.addProperty("message", message);
        n.addProperty("offer_id", offerId);
        n.addProperty("local_id", placeId);
        n.addProperty("image", image);
        n.addProperty("is_new", true);
        n.addProperty("advertiser", advertiser);
        n.addProperty("created_at", format(new Date()));
        n.addProperty("_user", userId);
        notifications.add(n);
    }

    JsonObject setting(JsonObject me, String key, boolean enabled) {
        for (String[] setting : SETTINGS) {
            if (setting[0].equals(key)) {
                if (enabled)
                    setOf(disabled, id(me)).remove(key);
                else
                    setOf(disabled, id(me)).add(key);
                return settingJson(setting, me);
            }
        }
        throw new Fail(404, "Opção não encontrada.");
    }

    JsonObject settingJson(String[] setting, JsonObject me) {
        JsonObject o = new JsonObject();
        o.addProperty("key", setting[0]);
        o.addProperty("name", setting[1]);
        o.addProperty("enabled", !setOf(disabled, id(me)).contains(setting[0]));
        return o;
    }

    /** Reverse geocoding: the address of the nearest place the server holds, if it is close enough. */
    JsonElement geocode(StubRequest r) {
        String[] latlng = r.q("latlng").split(",");
        double lat = Double.parseDouble(latlng[0].trim()), lng = Double.parseDouble(latlng[1].trim());
        JsonObject nearest = null;
        for (JsonObject p : places.values())
            if (str(p, "address") != null && km(lat, lng, p) <= ADDRESS_KM && (nearest == null || km(lat, lng, p) < km(lat, lng, nearest)))
                nearest = p;
        JsonArray results = new JsonArray();
        if (nearest != null) {
            StringBuilder address = new StringBuilder(str(nearest, "address"));
            for (String key : new String[] {"address_number", "zip_code"})
                if (str(nearest, key) != null && !str(nearest, key).isEmpty())
                    address.append(", ").append(str(nearest, key));
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", address.toString());
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        // The Google Geocoding API resolves most coordinates to a real street address. This stub
        // answers only with the address of a held place within ADDRESS_KM and gives ZERO_RESULTS
        // everywhere else.
        answer.addProperty("status", nearest == null ? "ZERO_RESULTS" : "OK");
        return answer;
    }

    // ---- seed data

    /** Users (with "password"), places (with "owner_email" and optional "beacons":[names]) and offers (with "local":{"id"} or "local_id"). */
    void load(JsonObject seed) {
        for (JsonElement e : array(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            u.add("_password", u.remove("password"));
            if (u.has("advertiser") && u.remove("advertiser").getAsBoolean())
                u.addProperty("_advertiser", true);
            if (!u.has("authentication_token"))
                u.addProperty("authentication_token", newToken());
            users.add(dates(u));
        }
        for (JsonElement e : array(seed, "places")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("_owner", p.has("owner_email") ? id(user(p.remove("owner_email").getAsString())) : 0);
            p.addProperty("_plan", p.has("local_plan") ? lng(p.remove("local_plan").getAsJsonObject(), "id") : 1);
            places.add(p);
            for (JsonElement beacon : array(p, "beacons"))
                beacons.put(beacon.getAsString(), id(p));
            p.remove("beacons");
        }
        for (JsonElement e : array(seed, "offers")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("_place", o.has("local") ? lng(o.remove("local").getAsJsonObject(), "id") : lng(o, "local_id"));
            o.remove("local_id");
            offers.add(dates(o));
        }
    }

    static JsonObject dates(JsonObject o) {
        for (String key : DATES)
            if (o.has(key))
                o.addProperty(key, format(parseDate(o.get(key).getAsString())));
        return o;
    }

    // ---- helpers

    /** Copies request fields into a row, typed as the app's models read them; an empty value clears the field. */
    static void copy(StubRequest r, JsonObject to, String... keys) {
        for (String key : keys) {
            List<String> values = r.params.get(key);
            if (values == null)
                continue;
            String v = unquote(values.get(0));
            if (key.equals("supervisor_emails")) {
                JsonArray list = new JsonArray();
                for (String email : v.startsWith("[") ? strings(v) : values)
                    if (!email.isEmpty() && !email.equals("null"))
                        list.add(new JsonPrimitive(email));
                to.add(key, list);
            } else if (v.isEmpty()) {
                to.remove(key);
            } else if (DATES.contains(key)) {
                to.addProperty(key, format(parseDate(v)));
            } else if (INTS.contains(key)) {
                to.addProperty(key, Math.round(Double.parseDouble(v)));
            } else if (FLOATS.contains(key)) {
                to.addProperty(key, Double.parseDouble(v));
            } else {
                to.addProperty(key, v);
            }
        }
    }

    static List<String> strings(String json) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray())
            out.add(e.getAsString());
        return out;
    }

    /** Ids sent as a JSON array part ("[1,2]") or as repeated form fields. */
    static List<Long> ids(List<String> values) {
        List<Long> out = new ArrayList<>();
        if (values != null)
            for (String v : values.size() == 1 && values.get(0).trim().startsWith("[") ? strings(values.get(0)) : values)
                out.add(Long.valueOf(v.trim()));
        return out;
    }

    static String unquote(String v) {
        return v.length() > 1 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
    }

    /** Dates as the app's DateSerializer reads them, e.g. 2015-03-04T10:20:30.123Z. */
    static String format(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    /** What the app sends (API_DATE_FORMAT, the birth date form) or what we write. */
    static Date parseDate(String v) {
        for (String pattern : new String[] {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"}) {
            ParsePosition pos = new ParsePosition(0);
            Date date = new SimpleDateFormat(pattern, Locale.US).parse(v, pos);
            if (date != null && pos.getIndex() == v.length())
                return date;
        }
        throw new Fail(422, "Data inválida: " + v);
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static double km(double lat, double lng, JsonObject p) {
        double dLat = Math.toRadians(dbl(p, "latitude") - lat), dLng = Math.toRadians(dbl(p, "longitude") - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(dbl(p, "latitude"))) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static JsonObject page(List<JsonElement> all, StubRequest r) {
        int page = Math.max(1, r.intq("page", 1));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++)
            items.add(all.get(i));
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("total_pages", (all.size() + PAGE - 1) / PAGE);
        return o;
    }

    /** Groups come in a single page: the app's groups list replaces its rows with every page. */
    static JsonObject onePage(List<JsonElement> all, StubRequest r) {
        JsonObject o = page(new ArrayList<JsonElement>(), r);
        for (JsonElement e : r.intq("page", 1) <= 1 ? all : new ArrayList<JsonElement>())
            o.getAsJsonArray("items").add(e);
        o.addProperty("total_pages", 1);
        return o;
    }

    static List<JsonObject> newestFirst(Table t) {
        List<JsonObject> list = new ArrayList<>(t.values());
        Collections.reverse(list);
        return list;
    }

    static int count(Table t, String key, Object value) {
        int n = 0;
        for (JsonObject row : t.values())
            n += row.has(key) && row.get(key).getAsString().equals(String.valueOf(value)) ? 1 : 0;
        return n;
    }

    static <T> Set<T> setOf(Map<Long, Set<T>> map, long key) {
        if (!map.containsKey(key))
            map.put(key, new LinkedHashSet<T>());
        return map.get(key);
    }

    static List<String> listOf(Map<Long, List<String>> map, long key) {
        if (!map.containsKey(key))
            map.put(key, new ArrayList<String>());
        return map.get(key);
    }

    static <T> T found(T o, String message) {
        if (o == null)
            throw new Fail(404, message);
        return o;
    }

    static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** The row without its internal ("_") fields. */
    static JsonObject pub(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (!e.getKey().startsWith("_"))
                copy.add(e.getKey(), e.getValue());
        return copy;
    }

    static long id(JsonObject o) {
        return lng(o, "id");
    }

    static long lng(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    static double dbl(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
