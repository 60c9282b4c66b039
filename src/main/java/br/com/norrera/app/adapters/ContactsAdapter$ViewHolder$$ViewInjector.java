/*
 * Binds the four ContactsAdapter.ViewHolder fields to a contact row's views through
 * findRequiredView, which throws with the quoted field name when an id is missing.
 */
package br.com.norrera.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class ContactsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ContactsAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_photo, "field 'photo'");
    target.photo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.contact_name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.contact_email, "field 'email'");
    target.email = (TextView) view;
    // The checkbox is an ImageView; the adapter swaps its checked and unchecked icons.
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkbox'");
    target.checkbox = (ImageView) view;
  }

  /**
   * Releases the bound views by nulling each field.
   */
  public static void reset(ContactsAdapter.ViewHolder target) {
    target.photo = null;
    target.name = null;
    target.email = null;
    target.checkbox = null;
  }
}
