/*
 * Binds and unbinds the four views of a notification row holder. inject finds the avatar image,
 * its mask overlay, the message and the time text by id in source, casts each to its field type
 * and stores it on target. A missing id makes findRequiredView fail with the quoted field name in
 * its message. reset sets all four fields back to null.
 */
package br.com.norrera.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class NotificationAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.adapters.NotificationAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.mask, "field 'maskView'");
    target.maskView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.message, "field 'messageView'");
    target.messageView = (TextView) view;
    view = finder.findRequiredView(source, R.id.createdTime, "field 'createdTimeView'");
    target.createdTimeView = (TextView) view;
  }

  public static void reset(br.com.norrera.app.adapters.NotificationAdapter.ViewHolder target) {
    target.imageView = null;
    target.maskView = null;
    target.messageView = null;
    target.createdTimeView = null;
  }
}
