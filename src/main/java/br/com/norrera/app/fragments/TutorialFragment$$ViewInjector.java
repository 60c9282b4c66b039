/*
 * Assigns the tutorial page's image, label and description views from the source to
 * TutorialFragment's fields, casting each to its widget type; reset sets them back to null. Each
 * view is required, so a missing id makes injection fail with the quoted field text.
 */
package br.com.norrera.app.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class TutorialFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, TutorialFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tutorial_image, "field 'tutorialImage'");
        target.tutorialImage = (ImageView)view;
        view = finder.findRequiredView(source, R.id.tutorial_label, "field 'tutorialLabel'");
        target.tutorialLabel = (TextView)view;
        view = finder.findRequiredView(source, R.id.tutorial_description, "field 'tutorialDescription'");
        target.tutorialDescription = (TextView)view;
    }

    public static void reset(TutorialFragment target) {
        target.tutorialImage = null;
        target.tutorialLabel = null;
        target.tutorialDescription = null;
    }
}
