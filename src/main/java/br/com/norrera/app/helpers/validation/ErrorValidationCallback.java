/*
 * An empty class that declares no fields or methods.
 */
package br.com.norrera.app.helpers.validation;

public class ErrorValidationCallback {
}
