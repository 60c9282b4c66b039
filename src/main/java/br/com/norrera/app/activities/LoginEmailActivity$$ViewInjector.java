/*
 * Binds LoginEmailActivity's email and password fields and its two click targets by id, and clears
 * the fields again on reset.
 */
package br.com.norrera.app.activities;

import android.view.View;
import android.widget.EditText;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class LoginEmailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LoginEmailActivity target, Object source) {
    View view;
    // Each required view is cast to EditText and stored straight into the package-visible field. A
    // missing id fails the lookup with the quoted text.
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = (EditText) view;
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = (EditText) view;
    view = finder.findRequiredView(source, R.id.login_email_btn, "method 'loginEmail'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.loginEmail();
        }
      });
    view = finder.findRequiredView(source, R.id.recover_password_link, "method 'goToRecoverPassword'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.goToRecoverPassword();
        }
      });
  }

  /**
   * Only the two fields are cleared; the listeners stay on the views.
   */
  public static void reset(LoginEmailActivity target) {
    target.email = null;
    target.password = null;
  }
}
