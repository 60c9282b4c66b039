/*
 * Binds the register-group screen's views and click handlers onto a RegisterGroupActivity, and
 * reset clears the bound fields again. Inherited views are bound and cleared first through
 * BaseApiActivity's injector. Each lookup passes a description naming the field or method that
 * needs the view.
 */
package br.com.norrera.app.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class RegisterGroupActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RegisterGroupActivity target, Object source) {
    // Parent fields are bound first, so the base activity's views are ready alongside this
    // screen's.
    BaseApiActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.group_name, "field 'groupName'");
    target.groupName = (EditText) view;
    view = finder.findRequiredView(source, R.id.place_supervisors, "field 'supervisors'");
    target.supervisors = (ListView) view;
    view = finder.findRequiredView(source, R.id.surpervisor_email, "field 'supervisorEmail'");
    target.supervisorEmail = (EditText) view;
    // The add-group button is not kept in a field; only its click listener holds on to it, and
    // that listener calls concluir.
    view = finder.findRequiredView(source, R.id.btn_addNovoGrupo, "method 'concluir'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.concluir();
        }
      });
    view = finder.findRequiredView(source, R.id.add_surpervisor, "method 'addSupervisor'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.addSupervisor();
        }
      });
  }

  /**
   * Only fields are nulled here; the click listeners set in inject stay on their views.
   */
  public static void reset(RegisterGroupActivity target) {
    BaseApiActivity$$ViewInjector.reset(target);
    target.groupName = null;
    target.supervisors = null;
    target.supervisorEmail = null;
  }
}
