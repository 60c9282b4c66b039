// Stands in for the app's REST backend (DBuyApiService, under /api/v2/) and for the reverse-geocoding
// service (MapsApiService, under /maps/api): an in-memory HTTP server on 127.0.0.1 that keeps uploaded
// files and serves them back under /files/. It starts empty; state comes from API calls or a seed file.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiStubServer implements HttpHandler {
    private final HttpServer http;
    private final Map<String, byte[]> files = new HashMap<>();
    private ApiStubApi api = new ApiStubApi(this);

    private ApiStubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        // One thread per exchange, so a client that never sends a request line (e.g. TLS) blocks no other.
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts on the given port, 0 for any free one. */
    public static ApiStubServer start(int port) {
        try {
            return new ApiStubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Usage: ApiStubServer [port, default 8089] [seed.json] */
    public static void main(String[] args) throws IOException {
        ApiStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        if (args.length > 1) {
            server.load(new String(Files.readAllBytes(Paths.get(args[1])), "UTF-8"));
        }
        System.out.println(server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The value for the system property api.url. */
    public String apiUrl() {
        return url() + "api/v2/";
    }

    /** The value for the system property maps.url. */
    public String mapsUrl() {
        return url() + "maps/api";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void reset() {
        files.clear();
        api = new ApiStubApi(this);
    }

    /** Adds users, places and offers given as {"users":[…],"places":[…],"offers":[…]} (see ApiStubApi.load). */
    public synchronized void load(String json) {
        api.load(new JsonParser().parse(json).getAsJsonObject());
    }

    public synchronized void makeAdvertiser(String email) {
        api.user(email).addProperty("_advertiser", true);
    }

    public synchronized void addBeacon(long placeId, String name) {
        api.beacons.put(name, placeId);
    }

    /** Moves a place to another plan of the catalogue (nothing in the API does). */
    public synchronized void setPlan(long placeId, long planId) {
        api.places.get(placeId).addProperty("_plan", planId);
    }

    /** What the social network tells about a token: network is "facebook" or "gplus". */
    public synchronized void addSocialProfile(String network, String token, String socialId, String name, String email, String avatar) {
        JsonObject profile = new JsonObject();
        profile.addProperty(network + "_id", socialId);
        profile.addProperty("name", name);
        profile.addProperty("email", email);
        profile.addProperty("avatar", avatar);
        api.social.put(network + ":" + token, profile);
    }

    public synchronized void addNotification(String email, String type, String message, long offerId, long placeId, boolean advertiser) {
        api.notify(ApiStubApi.id(api.user(email)), type, message, offerId, placeId, null, advertiser);
    }

    public synchronized List<String> pushTokens(String email) {
        return copy(api.pushTokens.get(ApiStubApi.id(api.user(email))));
    }

    public synchronized List<String> invitedEmails(String email) {
        return copy(api.invites.get(ApiStubApi.id(api.user(email))));
    }

    private static List<String> copy(List<String> list) {
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /** Keeps an uploaded part and answers the URL it is served at. */
    String saveFile(StubRequest r, String part) {
        String name = r.fileNames.get(part);
        String file = (files.size() + 1) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png");
        files.put(file, r.files.get(part));
        return url() + "files/" + file;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            JsonElement answer;
            try {
                StubRequest r = new StubRequest(ex);
                if (r.path.startsWith("/files/")) {
                    body = files.get(r.path.substring(7));
                    if (body == null) {
                        throw new ApiStubApi.Fail(404, "Arquivo não encontrado.");
                    }
                    type = r.path.endsWith(".jpg") || r.path.endsWith(".jpeg") ? "image/jpeg" : "image/png";
                    send(ex, status, type, body);
                    return;
                }
                answer = r.path.startsWith("/maps/api/") ? api.geocode(r)
                        : api.handle(r, r.path.replaceFirst("^/(api/v2/)?", ""));
            } catch (ApiStubApi.Fail f) {
                status = f.status;
                answer = errors(f.getMessage());
            } catch (RuntimeException e) {
                status = 400;
                answer = errors("Requisição inválida: " + e);
            }
            body = answer.toString().getBytes("UTF-8");
        }
        send(ex, status, type, body);
    }

    private static JsonObject errors(String message) {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(new JsonPrimitive(message));
        o.add("errors", list);
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
