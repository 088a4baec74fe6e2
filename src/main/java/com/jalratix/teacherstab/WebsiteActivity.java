/*
 * Loads the server's gallery page, for the gallery id in the starting Intent, into a WebView, and
 * shows a progress bar while each page loads. The page address depends only on that extra.
 */
package com.jalratix.teacherstab;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows the pictures of the gallery GalleryActivity passed in (GalleryActivity.GALLERY_KEY) as the
 * server's gallery page in a WebView. Up and Back close it, back to the gallery list.
 */
public class WebsiteActivity extends AppCompatActivity {

    private ProgressBar pgsbar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        webView = findViewById(R.id.webview);
        pgsbar = findViewById(R.id.pBar);
        // A missing extra gives null, and string concatenation writes that into the query as
        // "null".
        String galleryid = getIntent().getStringExtra(GalleryActivity.GALLERY_KEY);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        renderWebPage(URLs.SERVER + "/android/view_gallery.php?galleryid=" + galleryid);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves through the WebView's own history; it leaves the screen only when there
        // is no page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void renderWebPage(String urlToRender) {
        // No onPageFinished override is set; the bar is hidden only when the progress reaches 100.
        webView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //show the progress bar while the page loads
                pgsbar.setVisibility(View.VISIBLE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            // The progress runs from 0 to 100. Each value moves the bar, and 100 hides it until
            // the next page starts.
            public void onProgressChanged(WebView view, int progress) {
                pgsbar.setProgress(progress);
                if (progress == 100) {
                    pgsbar.setVisibility(View.GONE);
                }
            }

        });
        webView.loadUrl(urlToRender);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // GalleryActivity stays open under this screen, so Up only closes it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true marks Up as handled here, so the superclass does not process it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
