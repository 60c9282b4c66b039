/*
 * Binds OfferCommentsFragment's views after the FragmentApi binder has set the inherited ones, and
 * wires two click handlers: the load-more view calls loadingMore and the comment button calls
 * comment.
 */
package br.com.norrera.app.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;

public class OfferCommentsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.norrera.app.fragments.OfferCommentsFragment target, Object source) {
    FragmentApi$$ViewInjector.inject(finder, target, source);
    View view;
    // Each required lookup names its field in the message used when the id is absent from source.
    view = finder.findRequiredView(source, R.id.comments_number, "field 'commentsNumber'");
    target.commentsNumber = (TextView) view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.loadingMoreView, "field 'loadingMoreButton' and method 'loadingMore'");
    target.loadingMoreButton = view;
    // target is declared final so these anonymous listeners can capture it and forward each click
    // to the fragment.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        android.view.View v) {
        target.loadingMore();
      }
    });
    view = finder.findRequiredView(source, R.id.comment_button, "field 'commentButton' and method 'comment'");
    target.commentButton = view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        android.view.View v) {
        target.comment();
      }
    });
  }

  /**
   * Clears only the fields; the click listeners set by inject stay on the views.
   */
  public static void reset(br.com.norrera.app.fragments.OfferCommentsFragment target) {
    FragmentApi$$ViewInjector.reset(target);
    target.commentsNumber = null;
    target.listView = null;
    target.emptyView = null;
    target.loadingMoreButton = null;
    target.commentButton = null;
  }
}
