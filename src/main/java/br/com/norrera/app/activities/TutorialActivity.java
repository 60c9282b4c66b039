/*
 * Pages through the tutorial in a ViewPager with a circle indicator, under a label that reads skip
 * on early pages and exit on the last. Page changes arrive through the indicator and update that
 * label. Tapping the label calls skipTutorial, which, the first time only, records the tutorial as
 * seen and opens LoginActivity. The activity finishes in both cases.
 */
package br.com.norrera.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;
import br.com.norrera.app.adapters.TutorialAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.viewpagerindicator.CirclePageIndicator;

public class TutorialActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @InjectView(R.id.tutorial_pager)
    ViewPager tutorialPager;

    @InjectView(R.id.view_pager_next_page)
    TextView pagerNextPager;

    private int position;

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        DBuyApplication.sendToAnalytics(getTitle().toString());
        // Injection has to follow setContentView, since the bound views only exist once the layout
        // is inflated.
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        tutorialPager.setAdapter(new TutorialAdapter(getSupportFragmentManager()));
        CirclePageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(tutorialPager);
        // The radius is 4 density-independent pixels; for example, density 2.0 gives an 8-pixel
        // radius.
        final float density = getResources().getDisplayMetrics().density;
        mIndicator.setRadius(4 * density);
        // The listener is set on the indicator, which is attached to the pager, so page changes
        // reach onPageSelected through it.
        mIndicator.setOnPageChangeListener(this);
        mIndicator.setFillColor(getResources().getColor(android.R.color.white));
        mIndicator.setPageColor(getResources().getColor(R.color.bg_view_pager));
        mIndicator.setStrokeColor(getResources().getColor(R.color.bg_view_pager));
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        // The last page is at index count - 1; with 4 pages, position 3 shows the exit text.
        if (position == tutorialPager.getAdapter().getCount() - 1) {
            pagerNextPager.setText(R.string.activity_tutorial_exit_tutorial);
        } else {
            pagerNextPager.setText(R.string.activity_tutorial_skip_tutorial);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Ao sair do tutorial, define que o tutorial já foi exibido para o usuario e, na primeira vez, abre o login
     */
    @OnClick(R.id.view_pager_next_page)
    public void skipTutorial() {
        // Login opens only on the first exit; later visits just close the tutorial.
        if (!DBuyApplication.getTutorialDisplayed()) {
            DBuyApplication.setTutorialDisplayed(true);
            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity in the
            // task instead of stacking another one.
            Intent intent = new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
