/*
 * Shows a marks update status report for a chosen class, section and exam inside a WebView. After
 * the login check, onCreate wires three spinners and requests the class list. getdatafromserver
 * queues each list request on the shared Volley queue and stores its kind in reqtype, and
 * parseJsonData reads reqtype to decide which spinner adapters to rebuild. Choosing a class
 * fetches its sections and choosing a section only records it. Choosing an exam builds the report
 * URL from the recorded class and section and loads it through renderWebPage. The fields clname,
 * secname and examname carry the current choices between these callbacks.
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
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

public class MarksUpdationStatusActivity extends AppCompatActivity {
    /**
     * reqtype names the list request started last and is read by parseJsonData to interpret the
     * reply; weburl holds the last report address built.
     */
    private String ans,reqtype,sessid,staffid,schoolid,weburl,url;
    private String todate = "attdate";
    /**
     * Defaults used in the report URL until the class and section listeners record a choice.
     */
    private String clname = "All Classes";
    private String secname = "All Sections";
    private String examname = "All Months";
    /**
     * Backing lists for the three spinners, in the same order as their adapters. The listeners map
     * a selected position back to its text through these lists. They stay null until the first
     * class list reply is parsed.
     */
    private List<String> classitems,sectionitems,examitems;
    private Spinner spinclass,spinsect,spinexam;
    private ArrayAdapter<String> claa,secaa,examaa,adapter;
    /**
     * Progress dialog of the most recent list request. Each request replaces it, and parseJsonData
     * or the error listener dismisses it.
     */
    private ProgressDialog dialog;
    private WebView webView;
    private AlertDialog alertDialog1;
    private ProgressBar pgsBar;
    private LinearLayout mll1,mll3;
    private FloatingActionButton fbsend;
    private User cuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marks_updation_status);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Only a stored login reaches the spinner setup. Otherwise the login screen opens and this
        // one closes before any view is looked up.
        if(SharedPrefManager.getInstance(this).isLoggedIn()){
            cuser = SharedPrefManager.getInstance(this).getUser();
            String userstatus=cuser.getUserstatus();
            sessid=cuser.getSessionid();
            schoolid=cuser.getSchoolid();
            staffid=cuser.getStaffid();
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


        spinclass =findViewById(R.id.classspinner);
        spinsect =findViewById(R.id.sectionspinner);
        spinexam =findViewById(R.id.examspinner);
        mll1 =findViewById(R.id.ll1);
        mll3 =findViewById(R.id.ll3);
        pgsBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webview);
        // Handles JavaScript alerts from the report page with a native dialog. renderWebPage later
        // installs its own chrome client in place of this one.
        MyWebChromeClient webChromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(webChromeClient);

        spinexam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Runs on each selection, including the one a spinner reports after its adapter is
            // set. parent.getChildAt(0) is the shown item, which is restyled white at size 20
            // before the choice is read.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                examname=examitems.get(position);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int height = metrics.heightPixels;
                int width = metrics.widthPixels;

                // the first entry is only a prompt
                if (position > 0 ) {
                    // a specific exam adds the exam name to the report
                    if(examname.equals("Select Exam name") || examname.equals("All Exams")){
                        // Example: with "All Exams" chosen, the query ends with the encoded class
                        // and section titles only. Choosing "ANNUAL" takes the else branch and
                        // also appends &examname= with the encoded exam name.
                        weburl = URLs.SERVER + "/android/marks_updation_status.php?" +
                                "sessid=" + sessid +
                                "&schoolid=" + schoolid +
                                "&staffid=" + staffid +
                                "&classtitle=" + URLs.encode(clname) +
                                "&sectiontitle=" + URLs.encode(secname);
                    }
                    else{
                        weburl = URLs.SERVER + "/android/marks_updation_status.php?" +
                                "sessid=" + sessid +
                                "&schoolid=" + schoolid +
                                "&staffid=" + staffid +
                                "&classtitle=" + URLs.encode(clname) +
                                "&sectiontitle=" + URLs.encode(secname) +
                                "&examname=" + URLs.encode(examname);
                    }

                    // Wide viewport plus overview mode lays the report out at page width and zooms
                    // it out to fit the screen.
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    renderWebPage(weburl);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Any entry after the prompt, "ALL Classes" included, requests that class's sections.
            // The reply replaces the section spinner's adapter.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                clname=classitems.get(position);
                // the first entry is only a prompt
                if (position > 0 ) {
                    String url = URLs.SERVER + "/android/registrationapi.php?" +
                            "apicall=getsectionlist" +
                            "&sessid=" + sessid +
                            "&classtitle=" + URLs.encode(clname) +
                            "&username=demo01";

                    getdatafromserver(url, "sectionlist");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spinsect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                // Recording the section loads nothing. The report is only requested from the exam
                // listener, so the exam must be picked after class and section for them to count.
                secname=sectionitems.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The first request of the screen; its reply fills all three spinners.
        String url = URLs.SERVER + "/android/registrationapi.php?" +
                "apicall=getclasslist" +
                "&sessid=" + sessid +
                "&schoolid=" + schoolid +
                "&username=demo01";
        getdatafromserver(url, "classlist");
    }

    /**
     * Shows a progress dialog, sets reqtype and queues a GET for urlstr. Only "classlist" and
     * "sectionlist" set a message and reqtype. Because reqtype is a field rather than part of the
     * request, parseJsonData handles any reply according to the request started last.
     */
    private void getdatafromserver(String urlstr, String req) {
        dialog= new ProgressDialog(this);
        if (req.equals( "classlist" )) {
            dialog.setMessage("Loading Classes List.....");
            reqtype="classlist";
        }
        if (req.equals( "sectionlist" )) {
            dialog.setMessage("Loading Section List.....");
            reqtype="sectionlist";
        }

        dialog.show();
        StringRequest stringRequest=
                new StringRequest(
                        urlstr,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // A reply after the screen was left has no window to update.
                                if (isFinishing() || isDestroyed()) return;
                                parseJsonData(response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (isFinishing() || isDestroyed()) return;
                                // On failure the dialog is dismissed here; on success
                                // parseJsonData dismisses it.
                                dialog.dismiss();
                                MarksUpdationStatusActivity.this.showMessage("Error",error.getMessage());
                            }
                        });
        //register the request in queue

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * The response is a JSON array of objects. A class list rebuilds all three spinner lists from
     * scratch. A section list rebuilds the section list from its two fixed entries and adds its
     * "section_title" values.
     */
    private void parseJsonData(String response) {

        // For a class list, all three lists restart with fixed leading entries: index 0 of each is
        // a prompt that the listeners skip, and index 1 is an "all" choice. Example: the reply
        // [{"class_title":"VI"}] gives Select Class, ALL Classes, VI.
        if (reqtype.equals("classlist")) {
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String currentdate = df.format(new Date());
            String[] cdt = currentdate.split("-");
            Integer yr = Integer.parseInt(cdt[cdt.length - 1]);
            Integer yr1 = yr - 1;
            Integer yr2 = yr + 1;

            classitems = new ArrayList<>();
            classitems.add("Select Class");
            classitems.add("ALL Classes");
            sectionitems = new ArrayList<>();
            sectionitems.add("Select Section");
            sectionitems.add("All Sections");
            examitems = new ArrayList<>();
            examitems.add("Select Exam name");
            examitems.add("All Exams");
            // The exam entries are fixed here and are not taken from the reply.
            examitems.add("ANNUAL");
            examitems.add("HALF YEARLY");
        }
        // For a section list, only the section list is rebuilt, so the class and exam spinners
        // keep their adapters and selections.
        if (reqtype.equals("sectionlist")) {
            sectionitems = new ArrayList<>();
            sectionitems.add("Select Section");
            sectionitems.add("All Sections");
        }

        try {
            // A reply that is not a JSON array, or an element without the expected title key,
            // throws JSONException. In that case the adapters are not replaced, and any list
            // rebuilt above keeps only its fixed entries and the titles read before the failure.
            JSONArray jsonArray = new JSONArray(response);
            JSONObject jsonObject;
            List<String> au = new ArrayList<>();

            Integer id=1;
            for(int i=0; i<jsonArray.length(); i++){
                jsonObject = jsonArray.getJSONObject(i);
                if (reqtype.equals("classlist")) {
                    String clsn=jsonObject.getString("class_title");
                    classitems.add(clsn);
                }
                if (reqtype.equals("sectionlist")) {
                    String secn=jsonObject.getString("section_title");
                    sectionitems.add(secn);
                }

                id = id + 1;
            }
            if (reqtype.equals("classlist")) {
                // Each adapter is built from an array copy of its list. The list stays in its
                // field so the listener can read the selected text by position.
                String[] itemsArray = classitems.toArray(new String[classitems.size()]);
                claa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemsArray);
                claa.setDropDownViewResource(R.layout.spinner_item);
                spinclass.setAdapter(claa);
                String[] itemsArray1 = sectionitems.toArray(new String[sectionitems.size()]);
                secaa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemsArray1);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);
                String[] itemsArray2 = examitems.toArray(new String[examitems.size()]);
                examaa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemsArray2);
                examaa.setDropDownViewResource(R.layout.spinner_item);
                spinexam.setAdapter(examaa);

            }
            if (reqtype.equals("sectionlist")) {
                String[] itemsArray = sectionitems.toArray(new String[sectionitems.size()]);
                secaa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemsArray);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);
            }
        } catch (JSONException e) {
            showMessage( "Error","Error in Loading Attendance!");
        }
        // Reached after both a successful parse and a parse error, so the dialog always closes
        // once a reply arrives.
        dialog.dismiss();
    }
    //action dialog boxes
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toast appears for every item. Only the up (home) button also starts MainActivity and
        // closes this screen, and the call still reaches the superclass.
        Toast.makeText(this,"Selected Item: "+item.getTitle(),Toast.LENGTH_SHORT).show();
        switch (item.getItemId()) {
            case android.R.id.home:
                this.startActivity(new Intent(this, MainActivity.class));
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's page history first and leaves the screen only when
        // there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each call installs fresh clients before loading. The view client shows the progress bar as a
     * page starts, and the chrome client advances it and hides it at 100. This chrome client
     * replaces the MyWebChromeClient set in onCreate.
     */
    protected void renderWebPage(String urlToRender) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView,
                                      String url, Bitmap favicon) {
                pgsBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {

                pgsBar.setProgress(newProgress);
                if (newProgress == 100) {
                    pgsBar.setVisibility(View.GONE);
                }
            }

        });

        //to open new browser windows
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // this will load the url of the website
        webView.loadUrl(urlToRender);


    }
}
