/*
 * Binds the tutorial pager and the next-page label onto a TutorialActivity. The label also gets a
 * click listener that calls skipTutorial. reset nulls both fields, with no parent injector
 * involved.
 */
package br.com.norrera.app.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class TutorialActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TutorialActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tutorial_pager, "field 'tutorialPager'");
    target.tutorialPager = (ViewPager) view;
    // One lookup serves both the field and the click handler, so a single view is stored and
    // wired.
    view = finder.findRequiredView(source, R.id.view_pager_next_page, "field 'pagerNextPager' and method 'skipTutorial'");
    target.pagerNextPager = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.skipTutorial();
        }
      });
  }

  public static void reset(TutorialActivity target) {
    target.tutorialPager = null;
    target.pagerNextPager = null;
  }
}
