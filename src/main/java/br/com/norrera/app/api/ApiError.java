/*
 * Holds the first error message that ApiErrorSerializer extracts from an error response; toString
 * returns that message.
 */
package br.com.norrera.app.api;

public class ApiError {
    public String error;

    @Override
    public String toString() {
        return error;
    }
}
