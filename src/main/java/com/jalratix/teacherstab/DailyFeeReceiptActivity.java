/*
 * Lets the user pick a receipt date and shows the server's daily fee receipt page for that date
 * inside a WebView. The date starts as today in dd-MM-yyyy, and the picker's choice overwrites
 * both feerecdate and the field text. The send button builds the page URL from the saved user's
 * session, school and staff ids plus feerecdate, then loads it while a progress bar follows the
 * load. The back key first steps back through the WebView's history before leaving the screen.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DailyFeeReceiptActivity extends AppCompatActivity {

    private ProgressBar pgsbar;
    private WebView webView;
    private FloatingActionButton fbsend;
    private EditText etreceiptdate;
    private Integer mDay;
    private Integer mMonth;
    private Integer mHour;
    private Integer mMinute;
    private Integer mYear;
    private User cuser;
    private String feerecdate;
    private String sessid;
    private String weburl;
    private String schoolid;
    private String staffid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_fee_receipt);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Same login gate as the other screens: status "N" shows a message, logs out and closes;
        // no login sends the user to LoginActivity.
        if(SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            if (cuser.getUserstatus().equals("N"))
            {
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
        etreceiptdate=findViewById(R.id.editreceiptdate);
        webView=findViewById(R.id.webview);
        pgsbar=findViewById(R.id.pBar);
        fbsend=findViewById(R.id.fabsend);
        // feerecdate is the value sent to the server, and every change keeps it equal to the
        // field's text.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        feerecdate = sdf.format(new Date());
        etreceiptdate.setText(feerecdate);

        etreceiptdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker(feerecdate);
            }
        });

        fbsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ids are read at tap time from the user loaded in onCreate, and the date is
                // whatever feerecdate holds at that moment.
                sessid = cuser.getSessionid();
                schoolid = cuser.getSchoolid();
                staffid = cuser.getStaffid();
                weburl = URLs.SERVER + "/android/daily_fee_receipt.php?sessid=" + sessid + "&schoolid=" + schoolid +
                        "&staffid=" + staffid + "&feerecdate=" + feerecdate;
                // A wide viewport with overview mode lets the server page fit the screen width.
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                renderWebPage(weburl);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back moves back through loaded pages while the WebView has history, and returns true so
        // the screen stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Installs both clients on each call, replacing the earlier ones, and then starts the load.
     */
    protected void renderWebPage(String urlToRender) {

        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //show the progress bar while the page loads
                pgsbar.setVisibility(View.VISIBLE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            // progress runs from 0 to 100; the bar hides at 100 and onPageStarted shows it again
            // for the next page.
            public void onProgressChanged(WebView view, int progress) {
                pgsbar.setProgress(progress);
                if (progress == 100) {
                    pgsbar.setVisibility(View.GONE);
                }
            }

        });
        webView.loadUrl(urlToRender);
    }

    private void showMessage(String mtitle,String mmessage){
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
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow opens FeeReceiptListActivity and closes this screen; other items only
        // show the toast.
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(DailyFeeReceiptActivity.this, FeeReceiptListActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void openDatePicker(String initdate) {
        // Calendar months are zero-based, and mMonth is passed to the picker unchanged because the
        // picker uses the same base.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // The +1 turns the picker's 0-11 month into 1-12; the string is unpadded,
                        // so day 5 with month index 2 gives "5-3-" plus the year.
                        monthOfYear=monthOfYear+1;
                        String idate = dayOfMonth + "-" + monthOfYear + "-" + year;
                        // Parsing and formatting with the same pattern pads the parts, turning
                        // "5-3-" plus the year into "05-03-" plus the year.
                        String odate=formateDateFromstring("dd-MM-yyyy","dd-MM-yyyy",idate);
                        feerecdate = odate;
                        etreceiptdate.setText(odate);
                    }
                }, mYear, mMonth, mDay);
        dpd.show();
    }

    /**
     * Parses inputDate with inputFormat and writes it out with outputFormat, both in the default
     * locale; on a parse failure it shows a message and returns an empty string.
     */
    private String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){
        Date parsed = null;
        String outputDate = "";

        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());

        try {
            parsed = df_input.parse(inputDate);
            outputDate = df_output.format(parsed);

        } catch (ParseException e) {
            showMessage("Result","Error in Parsing date");
        }
        return outputDate;
    }

}
