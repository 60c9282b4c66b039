/*
 * Binds WebviewActivity's loading overlay and web view by id, both required; reset nulls them
 * again.
 */
package br.com.norrera.app.activities;

import android.view.View;
import android.webkit.WebView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class WebviewActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WebviewActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.loadingView = view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = (WebView) view;
  }

  public static void reset(WebviewActivity target) {
    target.loadingView = null;
    target.webview = null;
  }
}
