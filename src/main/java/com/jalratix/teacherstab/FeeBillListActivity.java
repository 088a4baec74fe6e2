/*
 * Lets a logged-in staff user narrow a fee report by class, section, month and fee status, then
 * shows the server's report page in a WebView. onCreate checks the stored login, wires the spinner
 * listeners and requests the class list. getdatafromserver records the kind of request in reqtype,
 * and parseJsonData reads it when the reply arrives to decide which lists and spinners to rebuild.
 * The selection listeners keep clname, secname, monthname and feestatus current. A status pick
 * builds the report URL from those fields and hands it to renderWebPage.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class-list reply fills every spinner, so the other spinners stay empty until the first
 * request succeeds.
 */
public class FeeBillListActivity extends AppCompatActivity {
    private WebView webView;
    private EditText etfeeamount,etfeedate,etclass,etsection;
    private Spinner spinclass,spinsect,spinyear,spinmonth,spinstatus;
    private ArrayAdapter<String> claa,secaa,yearaa,monthaa,statusaa;
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private ArrayList<FeeBillModel> feeModels;
    private FeeBillAdapter feeadapter;
    private List<String> classitems,sectionitems,yearitems,studentitems,monthitems,statusitems;
    private List<String> testitems;
    private User cuser;
    /**
     * reqtype is shared between getdatafromserver and parseJsonData and always holds the kind of
     * the latest request sent. url is reused for every list request.
     */
    private String sessid,schoolid,staffid,weburl,reqtype,url,feedate,feestatus,ans;
    private String todate ="attdate";
    private TextView tvrq;
    private FloatingActionButton fbsend;
    private AlertDialog alertDialog1;
    /**
     * These defaults go into the report query for any spinner left at its prompt, and for the
     * year, which has no spinner on this screen.
     */
    private String clname="All Classes";
    private String secname="All Sections";
    private String monthname="All Months";
    private String yearname="All Years";
    private Integer mYear, mMonth,mHour,mDay,mMinute;
    private ProgressDialog dialog; // Progress Dialog
    private ProgressBar pgsBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_bill_list);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enable the Up button
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Without a stored login nothing below can build its queries, since sessid, schoolid and
        // staffid come from the saved user.
        if (SharedPrefManager.getInstance(this).isLoggedIn()){
            cuser = SharedPrefManager.getInstance(this).getUser();
            String userstatus =cuser.getUserstatus();
            sessid = cuser.getSessionid();
            schoolid = cuser.getSchoolid();
            staffid =cuser.getStaffid();
            // A user status of "N" shows a notice, clears the stored login and closes the screen.
            if(userstatus.equals("N")){
                showMessage("Result","Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }

        }

        else{
            // The early return skips view binding and listener setup, because the screen is
            // closing anyway.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        spinmonth =findViewById(R.id.monthspinner);
        spinclass =findViewById(R.id.classspinner);
        spinsect =findViewById(R.id.sectionspinner);
        spinstatus =findViewById(R.id.statusspinner);
        pgsBar = findViewById(R.id.progressBar);


        webView = findViewById(R.id.webview);

        // Each spinner listener turns its selection into a query value. Position 0 is always the
        // prompt entry and maps back to the field's default.
        spinmonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                (( TextView ) parent.getChildAt(0)).setTextColor(Color.WHITE);
                (( TextView ) parent.getChildAt(0)).setTextSize(20);

                // Position 1 is also "All Months", so both the prompt and that entry send the same
                // value.
                monthname = position > 0 ? monthitems.get(position) : "All Months";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        spinclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                (( TextView ) parent.getChildAt(0)).setTextColor(Color.WHITE);
                (( TextView ) parent.getChildAt(0)).setTextSize(20);

                // Position 1 sends the list text "ALL Classes", whose spelling differs from the
                // "All Classes" default used for the prompt.
                clname = position > 0 ? classitems.get(position) : "All Classes";

                // Only a real pick asks the server for that class's sections; the reply rebuilds
                // the section spinner through parseJsonData.
                if(position>0) {
                    url = URLs.SERVER + "/android/registrationapi.php?apicall=getsectionlist&sessid=" + sessid + "&classtitle=" + clname+"&username=user01";
                    getdatafromserver(url,"sectionlist");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        spinsect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                (( TextView ) parent.getChildAt(0)).setTextColor(Color.WHITE);
                (( TextView ) parent.getChildAt(0)).setTextSize(20);

                secname = position > 0 ? sectionitems.get(position) : "All Sections";

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Choosing a status is what loads the report, so class, section and month should be picked
        // before it. A later change to them alone does not reload the page.
        spinstatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                (( TextView ) parent.getChildAt(0)).setTextColor(Color.WHITE);
                (( TextView ) parent.getChildAt(0)).setTextSize(20);

                // The status text goes into the query as shown, for example "PAID" or "ALL".
                feestatus = statusitems.get(position);

                if(!feestatus.equals("Select Fee Status"))
                    if(position>0){
                    // The values are joined into the query without encoding. A class title
                    // containing spaces or "&" reaches the server exactly as stored in the
                    // spinner.
                    weburl = URLs.SERVER + "/android/view_fee.php?sessid=" + sessid + "&schoolid=" + schoolid + "&staffid=" + staffid + "&classtitle=" + clname + "&sectiontitle=" + secname +
                            "&feemonth=" + monthname + "&feeyear=" + yearname + "&termchoice=1&feestatus=" + feestatus;

                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLoadWithOverviewMode(true);

                    renderWebPage(weburl);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // The first request of the screen. Its reply builds the class, section, month and status
        // spinners together.
        url = URLs.SERVER + "/android/registrationapi.php?apicall=getclasslist&sessid=" + sessid + "&schoolid="+schoolid+"&username=user01";

        getdatafromserver(url,"classlist");
    }

    /**
     * Starts one GET request and records its kind in reqtype for the reply handler. For example,
     * reqtyp "sectionlist" sets the section message and reqtype "sectionlist". Any other value
     * keeps the old reqtype, and the dialog then has no message. A new ProgressDialog replaces the
     * field on each call; the reply or the error listener dismisses it.
     */
    private void getdatafromserver(String url, String reqtyp){
        /**
         * Progress Dialog for User Interaction
         */

        dialog = new ProgressDialog(FeeBillListActivity.this);

        if(reqtyp.equals("classlist")){
            dialog.setMessage("Loading Classes List.....");
            reqtype = "classlist";
        }
        if(reqtyp.equals("sectionlist")){
            dialog.setMessage("Loading Section List.....");
            reqtype = "sectionlist";
        }

        dialog.show();

        StringRequest stringRequest = new StringRequest(url ,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;
                        // parseJsonData dismisses the dialog itself, on success and on JSON
                        // failure alike.
                        parseJsonData(response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing() || isDestroyed()) return;
                        dialog.dismiss(); // dismiss dialog
                        // Only the error path here closes the dialog before the message shows.
                        showMessage("Error", error.getMessage());
                    }
                });

        // Every call goes through the app's one shared request queue.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);


    }




    /**
     * Rebuilds spinner contents from a reply of the kind named in reqtype. The reply must be a
     * JSON array of objects. A class list reads "class_title" from each object and a section list
     * reads "section_title".
     */
    private void parseJsonData(String response){

         // feeModels is only reset here; nothing in this method adds to it.
         feeModels = new ArrayList<>();
        testitems = new ArrayList<>();


        // A class list resets all lists, each starting with its prompt and an "All" entry. The
        // year list is built from today's year Y as Y-1, Y, Y+1, after "Select Year" and "All
        // Years".
        if(reqtype.equals("classlist")) {
            DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

            String currentDate = outputFormat.format(new Date());
            // The format is dd-MM-yyyy, so the last chunk after splitting on "-" is always the
            // four-digit year.
            String[] datchunk = currentDate.split("-");
            Integer yrr = Integer.parseInt(datchunk[datchunk.length-1]);
            Integer prevyr = Integer.parseInt(datchunk[datchunk.length-1]) - 1;
            Integer nextyr = Integer.parseInt(datchunk[datchunk.length-1]) + 1;

            classitems = new ArrayList<>();
            classitems.add("Select Class");
            classitems.add("ALL Classes");

            sectionitems = new ArrayList<>();
            sectionitems.add("Select Section");
            sectionitems.add("All Sections");

            yearitems = new ArrayList<>();
            yearitems.add("Select Year");
            yearitems.add("All Years");
            yearitems.add(String.valueOf(prevyr));
            yearitems.add(String.valueOf(yrr));
            yearitems.add(String.valueOf(nextyr));

            monthitems = new ArrayList<>();
            monthitems.add("Select Month");
            monthitems.add("All Months");
            monthitems.add("JAN");
            monthitems.add("FEB");
            monthitems.add("MAR");
            monthitems.add("APR");
            monthitems.add("MAY");
            monthitems.add("JUN");
            monthitems.add("JUL");
            monthitems.add("AUG");
            monthitems.add("SEP");
            monthitems.add("OCT");
            monthitems.add("NOV");
            monthitems.add("DEC");

            statusitems = new ArrayList<>();
            statusitems.add("Select Fee Status");
            statusitems.add("ALL");
            statusitems.add("PAID");
            statusitems.add("UNPAID");

        }
        // A section list starts again from its two prompts, so no section of an earlier class
        // stays.
        if(reqtype.equals("sectionlist")) {
            sectionitems = new ArrayList<>();
            sectionitems.add("Select Section");
            sectionitems.add("All Sections");
        }

        try {
            // A reply that is not an array, or an object missing the expected key, throws
            // JSONException. Control then jumps to the catch, and the matching spinner adapters
            // below are not replaced.
            JSONArray jsonArray = new JSONArray(response);
            ArrayList<JSONObject> jsonObjects = new ArrayList<>();
            // j counts entries but is never read.
            Integer i,j=1;
            for( i=0;i<jsonArray.length();i++){

                JSONObject resObj = jsonArray.getJSONObject(i);

                if(reqtype.equals("classlist")) {
                    String clstitle = resObj.getString("class_title");
                    classitems.add(clstitle);
                    testitems.add(clstitle);
                }
                if(reqtype.equals("sectionlist")) {
                    String sectitle = resObj.getString("section_title");
                    sectionitems.add(sectitle);
                    testitems.add(sectitle);
                }


                j++;
            }

            // After a class list, the section spinner gets only its two prompt entries until a
            // class is chosen.
            if(reqtype.equals("classlist")) {
                String[] str_arrone = classitems.toArray(new String[classitems.size()]);
                claa = new ArrayAdapter<String>(FeeBillListActivity.this, android.R.layout.simple_spinner_item, str_arrone);
                claa.setDropDownViewResource(R.layout.spinner_item);
                spinclass.setAdapter(claa);
                String[] str_arrtwo = sectionitems.toArray(new String[sectionitems.size()]);
                secaa = new ArrayAdapter<String>(FeeBillListActivity.this, android.R.layout.simple_spinner_item, str_arrtwo);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);

                String[] str_arr = monthitems.toArray(new String[monthitems.size()]);
                monthaa = new ArrayAdapter<String>(FeeBillListActivity.this, android.R.layout.simple_spinner_item, str_arr);
                monthaa.setDropDownViewResource(R.layout.spinner_item);
                spinmonth.setAdapter(monthaa);

                String[] str_arr1 = statusitems.toArray(new String[statusitems.size()]);
                statusaa = new ArrayAdapter<String>(FeeBillListActivity.this, android.R.layout.simple_spinner_item, str_arr1);
                statusaa.setDropDownViewResource(R.layout.spinner_item);
                spinstatus.setAdapter(statusaa);
            }

            // Replacing the adapter clears any section picked for an earlier class.
            if(reqtype.equals("sectionlist")) {
                String[] str_arrtwo = sectionitems.toArray(new String[sectionitems.size()]);
                secaa = new ArrayAdapter<String>(FeeBillListActivity.this, android.R.layout.simple_spinner_item, str_arrtwo);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);
            }
        } catch (JSONException e) {
            // The same message is shown for both class and section lists.
            showMessage("Error","Error in Loading Attendance!");
        }
        // Reached after success and after a JSON error, so the dialog never stays open once a
        // reply arrives.
        dialog.dismiss(); // dismiss dialog
    }


    /**
     * Shows a cancelable alert whose OK button only closes it.
     */
    private void showMessage(String title,String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown; the Up button still reaches
        // onOptionsItemSelected.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        // The toast appears for every item, including the Up button.
        Toast.makeText(this,"Selected Item: " +menuitem.getTitle(), Toast.LENGTH_SHORT).show();
        switch (menuitem.getItemId()) {
            // Respond to the action bar's Up/Home button clicks
            case android.R.id.home:
                // Up opens MainActivity and closes this screen. With no break, control still falls
                // through to the superclass call.
                startActivity(new Intent(this, MainActivity.class));
                finish();
        }




        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each call installs new clients, replacing those from an earlier report. The progress bar
     * shows when a page starts and hides once the reported progress reaches 100.
     */
    protected void renderWebPage(String urlToRender){
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pgsBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                pgsBar.setProgress(progress);
                if(progress == 100) {
                    pgsBar.setVisibility(View.GONE);
                }
            }
        });
        webView.loadUrl(urlToRender);
    }
}
