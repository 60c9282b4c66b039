/*
 * Binds the three views of a PlacesOffersFragment layout to its fields and wires the search
 * button's click to onSearchBtClick; reset clears the same fields. Each lookup is required, so a
 * missing id fails at injection, with the quoted field text naming what was not found.
 */
package br.com.norrera.app.fragments;

import android.view.View;
import android.widget.ImageView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class PlacesOffersFragment$$ViewInjector {
    /**
     * target is final so the click listener below can capture it.
     */
    public static void inject(ButterKnife.Finder finder, final PlacesOffersFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field 'list'");
        target.list = view;
        view = finder.findRequiredView(source, R.id.map, "field 'map'");
        target.map = view;
        view = finder.findRequiredView(source, R.id.bt_search, "field 'btSearch' and method 'onSearchBtClick'");
        target.btSearch = (ImageView)view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(
                    View p0
                ) {
                    target.onSearchBtClick();
                }
            }
        );
    }

    public static void reset(PlacesOffersFragment target) {
        target.list = null;
        target.map = null;
        target.btSearch = null;
    }
}
