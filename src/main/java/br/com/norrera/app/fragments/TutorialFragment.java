/*
 * Shows one tutorial page whose image and two texts come entirely from the fragment's arguments.
 */
package br.com.norrera.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class TutorialFragment extends Fragment {
    @InjectView(R.id.tutorial_image)
    ImageView tutorialImage;
    @InjectView(R.id.tutorial_label)
    TextView tutorialLabel;
    @InjectView(R.id.tutorial_description)
    TextView tutorialDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial, container, false);
        // Fields must be injected before the setters below touch them.
        ButterKnife.inject(this, rootView);

        setImageTutorialPage();
        setTextTutorialPage();

        return rootView;
    }

    /**
     * Requires arguments carrying image_resource_key as a drawable resource id, and
     * text_label_value and text_description_value as strings.
     */
    private void setImageTutorialPage() {
        tutorialImage.setImageResource(getArguments().getInt("image_resource_key"));
    }

    private void setTextTutorialPage() {
        tutorialLabel.setText(getArguments().getString("text_label_value"));

        tutorialDescription.setText(getArguments().getString("text_description_value"));
    }

}
