/*
 * Binds the login screen's five buttons to LoginActivity. Each view is looked up by id and given a
 * click listener that calls the matching public method on the target.
 */
package br.com.norrera.app.activities;

import android.view.View;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class LoginActivity$$ViewInjector {
  /**
   * findRequiredView fails when an id is absent from source, and the quoted text names the method
   * in that error. The single view variable is reused for each lookup because only the listeners
   * are kept, not the views.
   */
  public static void inject(ButterKnife.Finder finder, final LoginActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.go_to_login_email, "method 'goToLoginEmail'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.goToLoginEmail();
        }
      });
    view = finder.findRequiredView(source, R.id.go_to_register, "method 'goToRegister'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.goToRegister();
        }
      });
    view = finder.findRequiredView(source, R.id.go_to_main, "method 'goToMain'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.goToMain();
        }
      });
    view = finder.findRequiredView(source, R.id.login_facebook_btn, "method 'facebookLogin'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.facebookLogin();
        }
      });
    view = finder.findRequiredView(source, R.id.login_google_btn, "method 'googleLogin'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.googleLogin();
        }
      });
  }

  /**
   * Empty because no fields were injected, so there is nothing to clear.
   */
  public static void reset(LoginActivity target) {
  }
}
