/*
 * Builds and caches the Retrofit REST adapters for the backend and for the maps reverse-geocoding
 * service, and supplies the Gson adapters that shape the backend's JSON. getDBuyServices wires
 * into one adapter a Gson instance carrying enum-ordinal mapping, a two-pattern date reader and an
 * error-body reader, plus the ApiHeaders interceptor. getMapsServices builds a plain adapter. Each
 * keeps its proxy in a public static field and builds it only while that field is null, so later
 * calls share one instance. The api.url and maps.url system properties can override the endpoints.
 */
package br.com.norrera.app.api;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.models.OfferCategory;
import br.com.norrera.app.models.OfferType;
import br.com.norrera.app.models.User;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class ApiClient {
	/**
	 * Server timestamp pattern. Gson writes Dates with it, and DateSerializer tries it first on
	 * input. Its Z part reads offsets written as +hhmm with no colon, which is why DateSerializer
	 * strips the colon before parsing.
	 */
	public final static  String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * Cached backend proxy. It is null until getDBuyServices first runs, and setting it back to
     * null makes the next call build a fresh one.
     */
    public static DBuyApiService service;
    public static MapsApiService mapsService;

    /**
     * Builds the proxy on first use only. The Gson adapters, endpoint, log level and interceptor
     * are fixed at that moment, so a later change to DEBUG or api.url does not reach the cached
     * proxy.
     */
    public static DBuyApiService getDBuyServices(){
        if (service == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // The date adapter registered here only deserializes, so outgoing Dates still go
            // through the pattern set on the GsonBuilder below.
            gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
            gsonBuilder.registerTypeAdapter(OfferCategory.class, new OfferCategorySerializer());
            gsonBuilder.registerTypeAdapter(OfferType.class, new OfferTypeSerializer());
            gsonBuilder.registerTypeAdapter(ApiError.class, new ApiErrorSerializer());
            gsonBuilder.setDateFormat(API_DATE_FORMAT);

            // When the api.url system property is set, it replaces the compiled-in endpoint. Full
            // request and response logging is on only while DBuyApplication.DEBUG is true.
            RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty("api.url", DBuyApiService.API_URL))
                    .setConverter(new GsonConverter(gsonBuilder.create()))
                    .setLogLevel(DBuyApplication.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                    .setRequestInterceptor(new ApiHeaders());

            RestAdapter restAdapter = restAdapterBuilder.build();
            service = restAdapter.create(DBuyApiService.class);
        }

        return service;
    }
    /**
     * Built without the custom Gson and without ApiHeaders. Responses therefore go through
     * RestAdapter's default converter, and the user's email and token are not added to maps
     * requests.
     */
    public static MapsApiService getMapsServices(){
        if (mapsService == null) {
            RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty("maps.url", MapsApiService.API_URL))
                    .setLogLevel(DBuyApplication.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE);

            RestAdapter restAdapter = restAdapterBuilder.build();
            mapsService = restAdapter.create(MapsApiService.class);
        }

        return mapsService;
    }

    /**
     * Runs before every backend request and attaches the current user's email and auth token as
     * headers; when getCurrentUser returns null, the request goes out without them.
     */
    public static class ApiHeaders implements RequestInterceptor {
        @Override public void intercept(RequestFacade request) {
            if (User.getCurrentUser()!=null){
                request.addHeader("user_email", User.getCurrentUser().email);
                request.addHeader("user_token", User.getCurrentUser().authToken);
            }
        }
    }

    /**
     * Maps OfferCategory to its enum ordinal on the wire and reads it back by index. The JSON
     * number therefore follows the declaration order of the constants: the third constant is sent
     * as 2, and reordering the constants changes what the server sees.
     */
    public static class OfferCategorySerializer implements JsonDeserializer<OfferCategory>, JsonSerializer<OfferCategory> {
        @Override
        public JsonElement serialize(OfferCategory src, Type typeOfSrc,  JsonSerializationContext context) {
            return new JsonPrimitive(src.ordinal());
        }

        @Override
        public OfferCategory deserialize(JsonElement jsonElement, Type typeOF,  JsonDeserializationContext context) throws JsonParseException {
            try{
                // An index outside values(), such as 7 for a five-constant enum, throws here and
                // is rethrown as JsonParseException.
                return OfferCategory.values()[jsonElement.getAsInt()];
            }catch (Exception e){
                throw new JsonParseException("Unparseable OfferCategory: "+jsonElement.getAsInt());
            }
        }
    }

    /**
     * Uses the same ordinal scheme as OfferCategorySerializer, applied to OfferType, so
     * OfferType's constant order is its wire format.
     */
    public static class OfferTypeSerializer implements JsonDeserializer<OfferType>, JsonSerializer<OfferType> {
        @Override
        public JsonElement serialize(OfferType src, Type typeOfSrc,  JsonSerializationContext context) {
            return new JsonPrimitive(src.ordinal());
        }

        @Override
        public OfferType deserialize(JsonElement jsonElement, Type typeOF,  JsonDeserializationContext context) throws JsonParseException {
            try{
                // A number outside the range of OfferType.values() fails here and surfaces as
                // JsonParseException.
                return OfferType.values()[jsonElement.getAsInt()];
            }catch (Exception e){
                throw new JsonParseException("Unparseable OfferType: "+jsonElement.getAsInt());
            }
        }
    }


    /**
     * Reads Dates by trying each pattern in DATE_FORMATS in order and returning the first
     * successful parse. If none matches, Gson receives a JsonParseException that lists the
     * patterns.
     */
    public static class DateSerializer implements JsonDeserializer<Date> {
        private static final String[] DATE_FORMATS = new String[] {
            ApiClient.API_DATE_FORMAT,
            "yyyy-MM-dd",
        };

        @Override public Date deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
            String dateString;
            SimpleDateFormat format;
            int i;
            for (i = 0; i < DATE_FORMATS.length; i++) {
                try {
                    // The raw string is re-read on every pass, so the date-only pattern sees the
                    // original text rather than the first pass's edits.
                    dateString = jsonElement.getAsString();
                    if(i == 0){
                        // Turns a UTC Z suffix into +00:00, then removes the character at index
                        // 26. After the 23 characters of date, time and milliseconds, an offset
                        // like +03:00 fills indices 23 to 28, so index 26 is its colon and the
                        // result ends in +0300. A string shorter than 27 characters makes
                        // substring throw, which moves on to the date-only pattern.
                        dateString = dateString.replace("Z", "+00:00");
                        dateString = dateString.substring(0, 26) + dateString.substring(27);
                    }
                    // A new SimpleDateFormat is built for each attempt, using the default time
                    // zone. A date-only value is therefore read as midnight in that zone.
                    format = new SimpleDateFormat(DATE_FORMATS[i]);
                    return format.parse(dateString);
                }catch(Exception e){
                    // try the next format
                }
            }
            throw new JsonParseException("Unparseable date: \"" + jsonElement.getAsString() + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
        }
    }


    /**
     * Reduces an error response to its first message. It accepts an errors array and takes element
     * 0, or an errors object whose base array supplies element 0. A missing errors key, an empty
     * array or a non-object body all end in the catch below.
     */
    public static class ApiErrorSerializer  implements JsonDeserializer<ApiError>  {

        @Override
        public ApiError deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
            try {
                if (jsonElement.isJsonObject()) {
                    final JsonElement element = jsonElement.getAsJsonObject().get("errors");

                    JsonArray errors  = null;
                    final ApiError error = new ApiError();

                    if (element.isJsonArray()) {
                        errors = element.getAsJsonArray();
                    } else if(element.isJsonObject()) {
                        errors = element.getAsJsonObject().get("base").getAsJsonArray(); // TRY BASE ERROR
                    }

                    // errors is still null when the errors value is neither an array nor an
                    // object, so this line throws and the catch reports the body.
                    error.error = errors.get(0).getAsString();
                    return error;
                }
                throw new JsonParseException("the ApiError Object is not a JsonObject");
            } catch (Exception e) {
                // Every failure is replaced by one message carrying the raw JSON, including the
                // not-an-object exception thrown just above.
                throw new JsonParseException("Unparseable ApiErrors: " + jsonElement.toString());
            }
        }
    }
}
