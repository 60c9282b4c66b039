/*
 * Checks the Gson adapters ApiClient exposes, each registered on a bare Gson so it is tested
 * alone. Error bodies reduce to one message, dates parse with or without a time part, and
 * OfferCategory is written and read as its ordinal.
 */
package br.com.norrera.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import br.com.norrera.app.models.OfferCategory;

/** The adapters that give the API's errors, dates and enums their shape. */
public class ApiClientTest {
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new ApiClient.DateSerializer())
            .registerTypeAdapter(OfferCategory.class, new ApiClient.OfferCategorySerializer())
            .registerTypeAdapter(ApiError.class, new ApiClient.ApiErrorSerializer())
            .create();

    @Test
    public void errorsAreReadFromAListOrFromBase() {
        // From a list, the first message is taken. From an object, the first entry under base is
        // taken.
        assertEquals("Email inválido.", gson.fromJson("{\"errors\":[\"Email inválido.\",\"x\"]}", ApiError.class).error);
        assertEquals("Senha inválida.", gson.fromJson("{\"errors\":{\"base\":[\"Senha inválida.\"]}}", ApiError.class).error);
    }

    @Test(expected = JsonParseException.class)
    public void anErrorBodyOfAnotherShapeIsRefused() {
        // An empty list yields no message, so parsing fails instead of returning an empty error.
        gson.fromJson("{\"errors\":[]}", ApiError.class);
    }

    @Test
    public void datesAreReadWithAndWithoutTime() {
        // The full timestamp ends in Z, so it is checked in UTC, where hour 10 and 123 ms must
        // survive.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(gson.fromJson("\"2015-03-04T10:20:30.123Z\"", Date.class));
        assertEquals(10, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(123, c.get(Calendar.MILLISECOND));
        // A bare date is checked in the default zone, where it lands on the 4th at hour 0.
        Calendar day = Calendar.getInstance();
        day.setTime(gson.fromJson("\"2015-03-04\"", Date.class));
        assertEquals(4, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, day.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void enumsTravelAsOrdinals() {
        // values()[2] has ordinal 2, so it is written as "2" and read back from it. JSON null
        // reads as a null enum.
        OfferCategory third = OfferCategory.values()[2];
        assertEquals("2", gson.toJson(third));
        assertEquals(third, gson.fromJson("2", OfferCategory.class));
        assertNull(gson.fromJson("null", OfferCategory.class));
    }
}
