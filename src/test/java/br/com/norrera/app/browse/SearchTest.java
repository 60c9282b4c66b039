/*
 * Exercises OffersSearchActivity. openSearch opens it from the offers list's search button and
 * checks the intent's list_type, then builds the activity from that intent. search types a term,
 * presses search and returns the PlacesOffersFragment held in R.id.search_results, whose places
 * the tests count. An empty result shows a suggestion button whose sending goes through the
 * network, so both its failure and its success are checked through toasts.
 */
package br.com.norrera.app.browse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import br.com.norrera.app.R;
import br.com.norrera.app.activities.MainActivity;
import br.com.norrera.app.activities.OffersSearchActivity;
import br.com.norrera.app.fragments.PlacesOffersFragment;

/** Search from the offers list, and the product suggestion of an empty search. */
public class SearchTest extends BrowseTestBase {

    /** The search screen the offers list's search button opens. */
    static OffersSearchActivity openSearch() {
        MainActivity main = openMain();
        // The list must have loaded its first page before the search button is pressed.
        waitUntil("list", () -> places(shown(main)) > 0);
        main.findViewById(R.id.bt_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OffersSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("list_type", -1));
        // open starts the search screen from the captured intent, so it receives the same extras
        // MainActivity sent.
        return open(OffersSearchActivity.class, intent);
    }

    static PlacesOffersFragment search(OffersSearchActivity activity, String term) {
        ((EditText) activity.findViewById(R.id.search_term)).setText(term);
        activity.findViewById(R.id.search_button).performClick();
        // settle lets the results fragment be attached before it is looked up. Each call returns
        // whatever fragment then sits in that container, so tests keep one reference per search.
        settle();
        return (PlacesOffersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_results);
    }

    @Test
    public void searchByTermAndByCategories() {
        server.load(seed(4));
        OffersSearchActivity activity = openSearch();
        PlacesOffersFragment byTerm = search(activity, "Pão");
        // "Pão" matches offers at two of the four seeded places, and the category grid stays
        // hidden after a term search.
        waitUntil("offers of the term", () -> places(byTerm) == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.search_categories).getVisibility());

        // Tapping the term field is what reveals the category grid.
        activity.findViewById(R.id.search_term).performClick();
        GridView categories = (GridView) activity.findViewById(R.id.search_categories);
        assertEquals(View.VISIBLE, categories.getVisibility());
        // The second category cell is chosen. The following search with an empty term then filters
        // by that category alone, and the first offer it shows is "Bolo 1".
        categories.getChildAt(1).performClick();
        PlacesOffersFragment byCategory = search(activity, "");
        waitUntil("offers of the category", () -> places(byCategory) == 2);
        assertEquals("Bolo 1", ((TextView) byCategory.getView().findViewById(R.id.place_offers).findViewById(R.id.product)).getText().toString());
    }

    @Test
    public void emptySearchSuggestsTheProduct() throws Exception {
        server.load(seed(1));
        OffersSearchActivity activity = openSearch();
        // "Sorvete" matches nothing, which brings up the empty view with its suggestion button.
        PlacesOffersFragment empty = search(activity, "Sorvete");
        View suggest = empty.getView().findViewById(R.id.suggestion_button);
        waitUntil("empty view", () -> empty.getView().findViewById(R.id.emptyContainer).getVisibility() == View.VISIBLE);
        assertTrue(suggest.isShown());

        // With the network off, the suggestion fails with a toast and the screen stays open. Once
        // the network is back, the same button succeeds and the activity finishes.
        network(false);
        suggest.performClick();
        waitUntil("failure", () -> "Sua sugestão não pôde ser enviada".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        network(true);
        suggest.performClick();
        waitUntil("sent", () -> "Sugestão enviada com sucesso".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
    }
}
