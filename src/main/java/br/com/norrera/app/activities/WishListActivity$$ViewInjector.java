/*
 * Binds the inherited BaseApiActivity views first, then the wish list, so base and subclass fields
 * are all set; reset clears them in the same order.
 */
package br.com.norrera.app.activities;

import android.view.View;
import android.widget.ListView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class WishListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WishListActivity target, Object source) {
    BaseApiActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.listWishes, "field 'listWishes'");
    target.listWishes = (ListView) view;
  }

  public static void reset(WishListActivity target) {
    BaseApiActivity$$ViewInjector.reset(target);

    target.listWishes = null;
  }
}
