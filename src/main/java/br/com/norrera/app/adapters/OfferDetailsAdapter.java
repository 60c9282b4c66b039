/*
 * Supplies a two-page pager for an offer: a description fragment and a comments fragment, both
 * created once with the adapter. The constructor hands both the same Bundle with the offer and its
 * is_local and is_preview flags, and getItem returns those same instances.
 */
package br.com.norrera.app.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.norrera.app.fragments.OfferCommentsFragment;
import br.com.norrera.app.fragments.OfferDescriptionFragment;
import br.com.norrera.app.models.Offer;

public class OfferDetailsAdapter extends FragmentPagerAdapter {
    /**
     * Indexed in parallel with FRAGMENTS, so both arrays must keep the same order and length.
     * Position 1 titles the comments page.
     */
    private static final String[] TITLES = {"DESCRIÇÃO", "COMENTÁRIOS"};

    private Fragment[] FRAGMENTS = {
            new OfferDescriptionFragment(),
            new OfferCommentsFragment(),
    };

    public OfferDetailsAdapter(FragmentManager fm, Offer offer, boolean isLocal, boolean isPreview) {
        super(fm);

        final Bundle bundle = new Bundle();
        bundle.putParcelable("offer", offer);
        bundle.putBoolean("is_local", isLocal);
        bundle.putBoolean("is_preview", isPreview);

        for (Fragment fragment : FRAGMENTS) {
            fragment.setArguments(bundle);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return FRAGMENTS[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return FRAGMENTS.length;
    }
}
