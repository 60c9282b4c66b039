/*
 * Loads the plan of one place and then the list of plans on offer, and fills the screen only after
 * both replies have arrived, with the loading view shown until then. retryAction starts the chain
 * getPlan, then loadPlans, then showPlans. The plan field carries the first reply through to the
 * last step. If either request fails, the failure goes to handleError and the content view is not
 * shown.
 */
package br.com.norrera.app.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.ApiClient;
import br.com.norrera.app.models.PlacePlan;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The plan of the place in the "place_id" extra (getPlan), above the plans on offer (getPlans).
 */
public class PlanActivity extends BaseApiActivity {

    /**
     * Set by getPlan's success before loadPlans is called. It stays null when the server returns
     * no plan, which showPlans shows as plan_none.
     */
    private PlacePlan plan;

    @Override
    public int getContentLayout() {
        return R.layout.activity_plan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBuyApplication.sendToAnalytics(getTitle().toString());
        // The first load goes through retryAction, so a retry and the first load take the same
        // path.
        retryAction();
    }

    @Override
    public void retryAction() {
        super.retryAction();
        show(loadingView);
        // A missing "place_id" extra sends 0 as the place id.
        ApiClient.getDBuyServices().getPlan(getIntent().getLongExtra("place_id", 0), new ApiCallback<PlacePlan>() {
            @Override
            public void success(PlacePlan data, Response response) {
                super.success(data, response);
                plan = data;
                // The plans are requested only after the plan has arrived, so showPlans always
                // sees plan already set.
                loadPlans();
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error);
            }
        });
    }

    private void loadPlans() {
        ApiClient.getDBuyServices().getPlans(new ApiCallback<ArrayList<PlacePlan>>() {
            @Override
            public void success(ArrayList<PlacePlan> plans, Response response) {
                super.success(plans, response);
                showPlans(plans);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error);
            }
        });
    }

    private void showPlans(ArrayList<PlacePlan> plans) {
        // An offers value of -1 shows the unlimited text. Any other count picks a plural form by
        // that count and also uses it as the format argument, e.g. offers 3 gives the "other" form
        // filled with 3.
        if (plan == null) {
            ((TextView) findViewById(R.id.plan_name)).setText(R.string.plan_none);
        } else {
            ((TextView) findViewById(R.id.plan_name)).setText(plan.name);
            ((TextView) findViewById(R.id.plan_description)).setText(plan.description);
            ((TextView) findViewById(R.id.plan_offers)).setText(plan.offers == -1
                    ? getString(R.string.place_plan_text_ilimited)
                    : getResources().getQuantityString(R.plurals.place_plan_text, plan.offers, plan.offers));
            ((TextView) findViewById(R.id.plan_price)).setText(plan.getPriceText());
        }

        ArrayList<String> rows = new ArrayList<String>();
        // A null list gives no rows, but the header is still filled and the content is still
        // shown.
        if (plans != null) {
            for (PlacePlan item : plans) {
                // Each row is "name - price" with the offers text on a second line.
                rows.add(String.format("%s - %s\n%s", item.name, item.getPriceText(), getOffersText(item)));
            }
        }
        ((ListView) findViewById(R.id.plans_list)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        // The content view is shown only here, at the end of both requests.
        show(contentView);
    }

    /**
     * -1 offers a day means unlimited, as in the offer form.
     */
    private String getOffersText(PlacePlan plan) {
        // getQuantityString chooses the plural form from plan.offers and formats it with the same
        // number.
        return plan.offers == -1 ? getString(R.string.plan_unlimited)
                : getResources().getQuantityString(R.plurals.plan_offers_per_day, plan.offers, plan.offers);
    }
}
