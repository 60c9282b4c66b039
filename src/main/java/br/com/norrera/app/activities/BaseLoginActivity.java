package br.com.norrera.app.activities;

/**
 * Base of the account forms opened from LoginActivity (email login, registration and profile).
 * They store the user and return RESULT_OK; LoginActivity then registers push and opens main.
 */
public abstract class BaseLoginActivity extends BaseActivity {
}
