/*
 * Wraps an auto-complete text field and a cancel button, inflated from a layout, into a
 * collapsible action-bar view. Typing, submitting and picking a suggestion are all forwarded to
 * one OnQueryTextListener. Expanding the menu item clears and focuses the field and shows the
 * keyboard, and collapsing hides the keyboard; each then notifies the OnActionExpandListener.
 * setup connects a menu item's action view to a query listener and swaps the action bar icon on
 * expand and collapse. Neither listener is required, since every callback that uses one checks it
 * for null first.
 */
package br.com.norrera.app.views;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.view.CollapsibleActionView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.norrera.app.R;

public class SearchView extends LinearLayout implements CollapsibleActionView {

    AutoCompleteTextView autoCompleteTextView;
    OnQueryTextListener listener;

    public SearchView(Context context) {
        this(context, null);
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this LinearLayout
     * and findViewById below can find them. The layout must hold an AutoCompleteTextView with id
     * editText and a view with id cancel, or the cast or the setOnClickListener call fails.
     */
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_search, this, true);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.editText);
        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any editor action counts as a submit, because the action id is not checked, and
                // returning true consumes the event even when no listener is set.
                if (listener != null) {
                    listener.onQueryTextSubmit(textView.getText().toString());
                }
                closeKeyboard();
                return true;
            }
        });
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // charSequence is the whole current text, not only the changed span, so the
                // listener gets the full query on every edit, including the empty text set by
                // cancel or by expanding.
                if (listener != null) {
                    listener.onQueryTextChange(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String selected = adapterView.getItemAtPosition(position).toString();
                // setText fires onTextChanged first, so the listener receives onQueryTextChange
                // with the picked text before onClickItemAutoComplete with its position.
                SearchView.this.autoCompleteTextView.setText(selected);
                if (listener != null) {
                    listener.onClickItemAutoComplete(position);
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only clears the field; the view stays expanded, and the listener sees this as a
                // change to empty text.
                autoCompleteTextView.setText("");
            }
        });
    }

    public interface OnActionExpandListener {
        public boolean onMenuItemActionExpand(SearchView searchView);

        public boolean onMenuItemActionCollapse(SearchView searchView);
    }

    /**
     * This class ignores the boolean results of all three methods.
     */
    public static interface OnQueryTextListener {

        public boolean onQueryTextSubmit(String query);

        public boolean onQueryTextChange(String newText);

        public boolean onClickItemAutoComplete(int position);

    }

    OnActionExpandListener onActionExpandListener;

    public void setOnActionExpandListener(OnActionExpandListener onActionExpandListener) {
        this.onActionExpandListener = onActionExpandListener;
    }

    // Actions
    public void closeKeyboard() {
        // Focus is cleared before the keyboard is hidden so the field does not keep its cursor;
        // the keyboard is hidden through the field's window token with no flags.
        autoCompleteTextView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
    }

    @Override
    public void onActionViewExpanded() {
        autoCompleteTextView.requestFocus();
        // Each expansion starts from an empty query and fires onQueryTextChange with empty text;
        // requestFocus comes first so showSoftInput targets the focused field.
        autoCompleteTextView.setText("");
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline to
        // show it.
        imm.showSoftInput(autoCompleteTextView, InputMethodManager.SHOW_IMPLICIT);
        if (onActionExpandListener != null) {
            onActionExpandListener.onMenuItemActionExpand(this);
        }
    }

    @Override
    public void onActionViewCollapsed() {
        closeKeyboard();
        if (onActionExpandListener != null) {
            onActionExpandListener.onMenuItemActionCollapse(this);
        }
    }

    // Others
    public AutoCompleteTextView getAutoCompleteTextView() {
        return autoCompleteTextView;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    /**
     * The two bounds match what AutoCompleteTextView.setAdapter needs: a list adapter that can
     * also filter its suggestions as the user types.
     */
    public <T extends BaseAdapter & Filterable> void setAutoCompleteAdapter(T adapter) {
        autoCompleteTextView.setAdapter(adapter);
    }

    // Static
    public static SearchView setup(final MenuItem searchItem, final ActionBar actionBar,
                                   OnQueryTextListener listener) {
        // The menu item's action view must be a SearchView, or this cast throws
        // ClassCastException.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(listener);
        searchView.getAutoCompleteTextView().setHint("Buscar");
        // Replaces any expand listener set earlier; the icon swap runs only when the framework
        // calls onActionViewExpanded or onActionViewCollapsed on this view.
        searchView.setOnActionExpandListener(new OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(SearchView searchView) {
                // Set the logo of the action bar
                actionBar.setIcon(R.drawable.ac_icon_search_white);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(SearchView searchView) {
                // Set the logo of the action bar
                actionBar.setIcon(R.drawable.ac_app_icon);
                return true;
            }
        });
        return searchView;
    }
}
