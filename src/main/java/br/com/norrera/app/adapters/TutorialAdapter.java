/*
 * Pages through a tutorial, one fragment per image, passing the label and description at the same
 * index in its arguments. The page count comes from the image array, so both string arrays need at
 * least six entries. The strings are read from DBuyApplication.context when the adapter is built,
 * so that context must already be set.
 */
package br.com.norrera.app.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.fragments.TutorialFragment;

public class TutorialAdapter extends FragmentStatePagerAdapter {
	public static final String IMAGE_RESOURCE_KEY = "image_resource_key";
	public static final String TEXT_LABEL_VALUE = "text_label_value";
	public static final String TEXT_DESCRIPTION_VALUE = "text_description_value";

	private int[] listImageResource = {R.drawable.img_tour01, R.drawable.img_tour02,
                                       R.drawable.img_tour03, R.drawable.img_tour04,
                                       R.drawable.img_tour05, R.drawable.img_tour06};
	private String[] tutorialLabels = DBuyApplication.context.getResources().getStringArray(R.array.tutorial_labels);
	private String[] tutorialDescriptions = DBuyApplication.context.getResources().getStringArray(R.array.tutorial_descriptions);
	
	public TutorialAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a new fragment each time a page is requested. The page's content travels only in
		// these arguments, under the public keys the fragment reads back.
		Bundle args = new Bundle();
		args.putInt(IMAGE_RESOURCE_KEY, listImageResource[position]);
		args.putString(TEXT_LABEL_VALUE, tutorialLabels[position]);
		args.putString(TEXT_DESCRIPTION_VALUE, tutorialDescriptions[position]);
		TutorialFragment tutorialFragment = new TutorialFragment();
		tutorialFragment.setArguments(args);
		return tutorialFragment;
	}

	@Override
	public int getCount() {
		return listImageResource.length;
	}
}
