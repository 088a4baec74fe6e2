/*
 * Shows fee receipts for a date range in a WebView. After the login check, both date fields start
 * at today's date in dd-MM-yyyy form. Tapping either field opens a date picker that writes the
 * chosen day back into that field. The send button reads both fields and the user's session,
 * school and staff ids, builds the report address and loads it through renderWebPage, whose
 * clients drive the progress bar.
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PeriodicFeeReceiptActivity extends AppCompatActivity {

    private WebView webView;
    private FloatingActionButton fbsend;
    private String schoolid,sessid,staffid;
    private EditText etdatefrom,etdateto;
    private ProgressBar pgsbar;
    /**
     * Current year, month and day, set by openDatePicker as the picker's starting date.
     */
    private Integer mYear,mMonth,mDay,mHour,mMinute;
    /**
     * feerecdate is today's date text used to prefill both fields; whichdate names the field the
     * next picker will fill.
     */
    private String feerecdate,whichdate,weburl;
    private User cuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_periodic_fee_receipt);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Without a stored login the screen hands over to the login screen before any view is set
        // up.
        if(SharedPrefManager.getInstance(this).isLoggedIn()){
            cuser = SharedPrefManager.getInstance(this).getUser();
            String userstatus=cuser.getUserstatus();
            // Status "N" marks a deactivated account. The user is told, the stored login is
            // cleared and the screen closes.
            if (userstatus.equals("N")){
                showMessage("Result","Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
        }
        else{
            startActivity(new Intent(this,LoginActivity.class));
            finish();
            return;
        }



        etdatefrom = findViewById(R.id.editdatefrom);
        etdateto = findViewById(R.id.editdateto);
        webView = findViewById(R.id.webview);
        pgsbar = findViewById(R.id.pBar);
        fbsend = findViewById(R.id.fabsend);

        // Both fields start at today's date, so sending without picking gives a one-day range.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        feerecdate =df.format(new Date());
        etdatefrom.setText(feerecdate);
        etdateto.setText(feerecdate);

        etdatefrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whichdate = "from";
                openDatePicker(feerecdate,whichdate);
            }
        });


        etdateto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whichdate = "to";
                openDatePicker(feerecdate,whichdate);
            }
        });

        fbsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ids are read from cuser at click time. The dates go into the query as the
                // fields' text, unencoded, so with the defaults datefrom and dateto are both
                // today's date text.
                sessid=cuser.getSessionid();
                schoolid=cuser.getSchoolid();
                staffid=cuser.getStaffid();
                String datefrom=etdatefrom.getText().toString();
                String dateto=etdateto.getText().toString();
                weburl = URLs.SERVER + "/android/periodic_fee_receipt.php?" +
                        "sessid=" + sessid +
                        "&schoolid=" + schoolid +
                        "&staffid=" + staffid +
                        "&datefrom=" + datefrom +
                        "&dateto=" + dateto;

                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                renderWebPage(weburl);

            }

        });
    }

    /**
     * Back steps through the WebView's page history first and leaves the screen only when there is
     * none.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each call installs new clients. The progress bar becomes visible when a page starts and is
     * hidden once progress reaches 100.
     */
    protected void renderWebPage(String urlToRender) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView,
                                      String url, Bitmap favicon) {
                pgsbar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView webView, int newProgress) {
                pgsbar.setProgress(newProgress);
                if (newProgress == 100) {
                    pgsbar.setVisibility(View.GONE);
                }
            }
        });

        // this will load the url of the website
        webView.loadUrl(urlToRender);


    }

    private void showMessage(String title,String message)
    {
        // A cancelable alert whose OK button only closes it.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up (home) button goes to FeeReceiptListActivity and closes this screen. The toast
        // shows for every item, and the call still reaches the superclass.
        Toast.makeText(this,"Selected Item: "+item.getTitle(),Toast.LENGTH_SHORT).show();
        switch (item.getItemId()) {
            case android.R.id.home:
                this.startActivity(new Intent(this, FeeReceiptListActivity.class));
                finish();

        }
        return super.onOptionsItemSelected(item);
    }

    private void openDatePicker(String dt,String whichdate){
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // A final copy, so the listener that runs after a date is picked knows which field to
        // fill.
        final String wdate = whichdate;
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months start at 0, hence the +1. Picking day 5 of month index
                        // 2 builds "5-3-" plus the year, and the reformat below pads it to
                        // "05-03-" plus the year.
                        String inputdatestr=dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                        // Parsing and formatting with the same pattern only normalises the text.
                        // If parsing fails, the field is set to an empty string after the error
                        // dialog.
                        String outputdatestr=formateDateFromstring("dd-MM-yyyy","dd-MM-yyyy",inputdatestr);
                        if (wdate.equals("from")) {
                            etdatefrom.setText(outputdatestr);
                        }
                        if (wdate.equals("to")) {
                            etdateto.setText(outputdatestr);
                        }
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Parses inputDate with inputFormat and formats the result with outputFormat, both in the
     * device locale. Returns "" when parsing fails, after showing an error dialog.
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
            showMessage( "Result","Error in Parsing date");
        }
        return outputDate;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu is shown; the up button still reaches onOptionsItemSelected.
        return false;
    }
}
