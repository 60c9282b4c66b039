/*
 * A base fragment that wraps a subclass's content in a shared layout with loading, error and
 * content panels, and shows one panel at a time through show. onCreateView inflates the shell,
 * inserts the view from onCreateContentView into the content frame, and then binds the fields. The
 * visible panel's id is kept in currentVisibleViewId and saved with the instance state, so a
 * recreated view shows the same panel. Subclasses override retryAction, which the retry button
 * calls.
 */
package br.com.norrera.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

public abstract class FragmentApi extends Fragment{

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

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_api, null);

        DBuyApplication.sendToAnalytics(getActivity().getTitle().toString());
        
        FrameLayout contentView = (FrameLayout) view.findViewById(R.id.contentView);
        // The content is added before binding so that the subclass's own views, such as listView,
        // are found by the same inject call.
        contentView.addView(onCreateContentView(inflater, container, savedInstanceState));

        ButterKnife.inject(this, view);

        // The saved id is looked up in the new layout. show ignores null, so an id that is not
        // found leaves the layout's default visibility.
        if(savedInstanceState != null){
            currentVisibleViewId = savedInstanceState.getInt(CURRENT_VISIBLE_VIEW);
            show(view.findViewById(currentVisibleViewId));
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_VISIBLE_VIEW, currentVisibleViewId);
    }

    /**
     * Hides all three panels and then shows the given view. The view is expected to be one of
     * them, because its id is what gets saved and restored.
     */
    public void show(View view){
        if(view != null) {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);

            view.setVisibility(View.VISIBLE);

            currentVisibleViewId = view.getId();
        }
    }

    @OnClick(R.id.retryButton)
    public void retryAction(View v){

    }

    public void toastMsg(CharSequence msg) {
        if(getActivity() != null)
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A visible loading panel is taken to mean that a request is in progress.
     */
    public boolean isRequestingStuff(){
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }
}
