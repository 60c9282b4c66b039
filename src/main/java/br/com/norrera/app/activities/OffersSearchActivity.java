package br.com.norrera.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.adapters.CategoryAdapter;
import br.com.norrera.app.fragments.OfferListSearchFragment;

import java.util.ArrayList;

/**
 * Searches the list type given in "list_type" by a term and by the toggled categories. The
 * results replace the categories until the term field is touched again.
 */
public class OffersSearchActivity extends LocationActivity {

    EditText term;
    GridView categories;
    View results;
    CategoryAdapter categoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers_search);

        DBuyApplication.sendToAnalytics(getTitle().toString());

        term = (EditText) findViewById(R.id.search_term);
        categories = (GridView) findViewById(R.id.search_categories);
        results = findViewById(R.id.search_results);

        categoryAdapter = new CategoryAdapter(this);
        categories.setAdapter(categoryAdapter);

        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        term.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategories(true);
            }
        });
    }

    public void search() {
        String text = term.getText().toString().trim();
        OfferListSearchFragment fragment = OfferListSearchFragment.newIntance(getIntent().getIntExtra("list_type", 0),
                new ArrayList<Integer>(categoryAdapter.getSelectedIds()), TextUtils.isEmpty(text) ? null : text);
        // Enables the fragment's map-mode menu.
        fragment.setHasOptionsMenu(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.search_results, fragment).commit();

        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(term.getWindowToken(), 0);
        showCategories(false);
    }

    private void showCategories(boolean show) {
        categories.setVisibility(show ? View.VISIBLE : View.GONE);
        results.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onDisconnected() {
    }
}
