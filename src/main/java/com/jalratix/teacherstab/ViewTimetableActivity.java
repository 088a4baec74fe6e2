/*
 * Loads the server's timetable page into a WebView for the stored login. onCreate first checks the
 * login and closes the screen if there is none or it is deactivated. It then builds the URL from
 * the session and school ids. A student adds class and section; any other user type adds its staff
 * id. A progress bar follows each page load. Back moves through the WebView's history before
 * leaving, and Up returns to the student or the staff home screen, chosen by user type.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

/**
 * Shows the timetable page in a WebView: a student's class and section, or a teacher's own
 * periods.
 */
public class ViewTimetableActivity extends AppCompatActivity {

    private ProgressBar pgsbar;
    private WebView webView;
    private User cuser;
    private String weburl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_timetable);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            // A deactivated login shows the message, logs out and finishes before the WebView is
            // looked up or any page loads.
            if (cuser.getUserstatus().equals("N")) {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        webView = findViewById(R.id.webview);
        pgsbar = findViewById(R.id.pBar);

        // For example, session "5", school "2" and a student in class "7", section "1" give
        // .../android/view_timetable.php?sessid=5&schoolid=2&classid=7&sectionid=1.
        weburl = URLs.SERVER + "/android/view_timetable.php?sessid=" + cuser.getSessionid() + "&schoolid=" + cuser.getSchoolid();
        // Any usertype other than exactly "student", such as "A", "T" or "C", takes the staffid
        // branch.
        if (cuser.getUsertype().equals("student")) {
            weburl = weburl + "&classid=" + cuser.getClassID() + "&sectionid=" + cuser.getSectionID();
        } else {
            weburl = weburl + "&staffid=" + cuser.getStaffid();
        }
        // A wide viewport with overview mode lays the page out at its own width and then zooms it
        // out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        renderWebPage(weburl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, Back returns to the previous page inside it; only at the
        // first page does the activity handle Back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void renderWebPage(String urlToRender) {
        // Both clients are set before loadUrl so that the first page's start and progress are
        // reported too.
        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown again at every page start, including pages reached from links.
                pgsbar.setVisibility(View.VISIBLE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
                pgsbar.setProgress(progress);
                // The bar is hidden only when progress reaches 100; until then it stays visible
                // and tracks the value.
                if (progress == 100) {
                    pgsbar.setVisibility(View.GONE);
                }
            }

        });
        webView.loadUrl(urlToRender);
    }

    private void showMessage(String mtitle, String mmessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setTitle(mtitle);
        alertDialogBuilder
                .setMessage(mmessage)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
        ;
        alertDialogBuilder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        if (item.getItemId() == android.R.id.home) {
            // The user type is read again from SharedPrefManager here rather than from the cuser
            // field.
            if (SharedPrefManager.getInstance(this).getUser().getUsertype().equals("student")) {
                startActivity(new Intent(this, MainStudentActivity.class));
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
            // Finishing after the start means the home screen replaces this one instead of
            // stacking on top of it.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
