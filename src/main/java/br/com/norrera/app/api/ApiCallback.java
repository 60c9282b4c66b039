/*
 * Implements Retrofit's Callback and optionally forwards to another Callback. Failures are logged
 * in debug builds before being forwarded.
 */
package br.com.norrera.app.api;

import android.util.Log;

import br.com.norrera.app.DBuyApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base callback of the API calls. It forwards both results to the wrapped callback, when there is
 * one; subclasses override success and failure and may call super, which is always safe.
 */
public class ApiCallback<T> implements Callback<T> {

    /**
     * Null after the no-argument constructor, and then nothing is forwarded.
     */
    private Callback<T> callback;

    public ApiCallback() {
    }

    public ApiCallback(Callback<T> callback) {
        this.callback = callback;
    }

    /**
     * response may be null, e.g. for results read from the local database.
     */
    @Override
    public void success(T t, Response response) {
        // Passes the response through unchanged, null included.
        if (callback != null)
            callback.success(t, response);
    }

    @Override
    public void failure(RetrofitError error) {
        // Logging happens before forwarding, and only in debug builds.
        if (DBuyApplication.DEBUG)
            Log.e("ApiCallback", "API failure", error);
        if (callback != null)
            callback.failure(error);
    }
}
