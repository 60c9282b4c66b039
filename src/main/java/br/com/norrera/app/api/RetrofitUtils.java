/*
 * Turns a Retrofit response into text for messages: the body when it is held as a byte array,
 * otherwise the status code and reason.
 */
package br.com.norrera.app.api;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class RetrofitUtils {

    /**
     * The body text when it can still be read (Retrofit keeps bodies in memory when it logs them
     * in full, and for error replies), else the status line; "" for no response. Never throws.
     */
    public static String getResponseString(Response response) {
        if (response == null)
            return "";
        try {
            // A streamed body is not a TypedByteArray and falls through to the status line, and so
            // does a body that fails to decode.
            if (response.getBody() instanceof TypedByteArray)
                return new String(((TypedByteArray) response.getBody()).getBytes(), "UTF-8");
        } catch (Exception e) {
        }
        return response.getStatus() + " " + response.getReason();
    }
}
