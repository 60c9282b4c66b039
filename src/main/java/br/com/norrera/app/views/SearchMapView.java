/*
 * Search box whose editor action first offers the typed text to the listener and, when the
 * listener declines, fills in and reports the first suggestion.
 */
package br.com.norrera.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The address search box of the maps. A submit the listener does not handle (it returns false)
 * picks the first address suggestion, as a tap on it would.
 */
public class SearchMapView extends SearchView {

    public SearchMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The submit call runs first, and only a false result goes on to the adapter
                // checks, so a missing or empty suggestion list selects nothing.
                if (listener != null && !listener.onQueryTextSubmit(textView.getText().toString())
                        && autoCompleteTextView.getAdapter() != null && autoCompleteTextView.getAdapter().getCount() > 0) {
                    autoCompleteTextView.setText(autoCompleteTextView.getAdapter().getItem(0).toString());
                    listener.onClickItemAutoComplete(0);
                }
                closeKeyboard();
                // Returning true consumes the action in every case, after the keyboard is closed.
                return true;
            }
        });
    }
}
