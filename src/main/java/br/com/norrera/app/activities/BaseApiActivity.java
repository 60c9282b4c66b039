package br.com.norrera.app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.norrera.app.R;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import retrofit.RetrofitError;

/**
 * Activity twin of FragmentApi: wraps the subclass's content layout in a shared layout with
 * loading, error and content views, and show() keeps exactly one of them visible. Views are bound
 * when onCreate returns.
 */
public abstract class BaseApiActivity extends BaseActivity {

    @InjectView(R.id.loadingView)
    View loadingView;
    @InjectView(R.id.errorView)
    View errorView;
    @InjectView(R.id.contentView)
    FrameLayout contentView;
    @InjectView(R.id.errorMessage)
    TextView errorMessage;
    @InjectView(R.id.retryButton)
    TextView retryButton;

    int currentVisibleViewId;

    private static final String CURRENT_VISIBLE_VIEW = "current_visible_view";

    public abstract int getContentLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_api);

        // Content must be attached before ButterKnife.inject so that subclass views inside it can
        // be bound.
        getLayoutInflater().inflate(getContentLayout(), (FrameLayout) findViewById(R.id.contentView), true);
        ButterKnife.inject(this);

        if (savedInstanceState != null) {
            currentVisibleViewId = savedInstanceState.getInt(CURRENT_VISIBLE_VIEW);
            show(findViewById(currentVisibleViewId));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_VISIBLE_VIEW, currentVisibleViewId);
    }

    public void show(View view) {
        if (view != null) {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);

            view.setVisibility(View.VISIBLE);

            currentVisibleViewId = view.getId();
        }
    }

    @OnClick(R.id.retryButton)
    public void retryAction() {
    }

    /**
     * Shows the error view with the error's message and the retry button. error may be null.
     */
    public void handleError(RetrofitError error) {
        errorMessage.setText(getErrorMessage(this, error));
        retryButton.setVisibility(View.VISIBLE);
        show(errorView);
    }
}
