package br.com.norrera.app.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class BaseApiActivity$$ViewInjector {
  /**
   * Binds the shared state views; findRequiredView fails if an id is absent. The retry button
   * forwards clicks to retryAction, so a subclass override is what runs.
   */
  public static void inject(ButterKnife.Finder finder, final BaseApiActivity target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.loadingView = view;
    view = finder.findRequiredView(source, R.id.errorView, "field 'errorView'");
    target.errorView = view;
    view = finder.findRequiredView(source, R.id.contentView, "field 'contentView'");
    target.contentView = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.errorMessage, "field 'errorMessage'");
    target.errorMessage = (TextView) view;
    view = finder.findRequiredView(source, R.id.retryButton, "field 'retryButton' and method 'retryAction'");
    target.retryButton = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.retryAction();
        }
      });
  }

  public static void reset(BaseApiActivity target) {
    target.loadingView = null;
    target.errorView = null;
    target.contentView = null;
    target.errorMessage = null;
    target.retryButton = null;
  }
}
