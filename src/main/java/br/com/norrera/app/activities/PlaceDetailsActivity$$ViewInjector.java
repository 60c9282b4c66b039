/*
 * Binds PlaceDetailsActivity's admin options view and groups list button from the layout, and
 * wires the plan and wishlist text views to the activity's showPlan and showWishlist. reset clears
 * the two bound fields. Both methods first run the BaseApiActivity injector, so the inherited
 * views are bound and cleared in the same pass.
 */
package br.com.norrera.app.activities;

import android.view.View;
import android.widget.Button;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class PlaceDetailsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PlaceDetailsActivity target, Object source) {
    BaseApiActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.view_admin_options, "field 'adminOptions'");
    target.adminOptions = view;
    view = finder.findRequiredView(source, R.id.btn_groups_list, "field 'listGroupsButton'");
    target.listGroupsButton = (Button) view;
    // The label string only describes this binding in the error raised when the view is missing.
    // The listeners capture target, which is why the parameter is final.
    view = finder.findRequiredView(source, R.id.txt_plan, "method 'showPlan'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.showPlan();
        }
      });
    view = finder.findRequiredView(source, R.id.txt_wishlist, "method 'showWishlist'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.showWishlist();
        }
      });
  }

  public static void reset(PlaceDetailsActivity target) {
    BaseApiActivity$$ViewInjector.reset(target);

    target.adminOptions = null;
    target.listGroupsButton = null;
  }
}
