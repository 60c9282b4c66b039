/*
 * Shows one of a fixed set of web pages chosen by a WebPage extra, with a loading view covering it
 * until a page finishes loading. The page's title resource either sets the action bar title or
 * hides the bar, and the done menu item closes the screen.
 */
package br.com.norrera.app.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.norrera.app.R;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class WebviewActivity extends BaseActivity {
    public static final String KEY_WEB_PAGE = "page";
    @InjectView(R.id.loadingView)
    View loadingView;
    @InjectView(R.id.webview)
    WebView webview;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra must be present, because page is dereferenced right away; UserActivity, for
        // one, puts it under KEY_WEB_PAGE.
        WebPage page = (WebPage) getIntent().getSerializableExtra(KEY_WEB_PAGE);

        //Caso nao tenha o title na constante remover a actionbar

        if (page.title == 0) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().setTitle(page.title);
        }
        setContentView(R.layout.activity_webview);
        ButterKnife.inject(this);

        webview.setWebViewClient(new WebViewClient() {
            // Fires for every finished load, including later navigations; hiding a view that is
            // already gone changes nothing.
            @Override public void onPageFinished(WebView view, String url) {
                hideLoading();
            }
        });

        WebSettings webSettings = webview.getSettings();
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport with overview mode opens pages zoomed out to the screen width, and
        // built-in zoom lets the user enlarge them.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);

        webview.loadUrl(page.path);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.done:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each constant pairs a page URL with a string resource for the title; 0 means no title, which
     * hides the action bar.
     */
    public enum WebPage {
        TermsOfUseUser("http://shopapp.example/termos-de-uso", R.string.activity_webview_terms),
        TermsOfUseOffer("http://shopapp.example/termos-de-uso-oferta", R.string.activity_webview_terms),
        PrivacyPolice("http://shopapp.example/politica-de-privacidade", R.string.activity_webview_privacity_police),
        SecurityHints("http://shopapp.example/dicas-de-seguranca", R.string.activity_webview_security_hints),
        Jera("http://studio.example", 0);

        public String path;
        public int title;

        WebPage(String path, int title) {
            this.path = path;
            this.title = title;
        }
    }
}
