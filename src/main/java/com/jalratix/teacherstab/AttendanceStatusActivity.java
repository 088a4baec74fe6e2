/*
 * Shows a server-built attendance report for a chosen class, section and date. After the stored
 * login is checked, onCreate requests the class list. getdatafromserver records the request kind
 * in reqtype, and parseJsonData uses that field to fill the class and section spinners from the
 * JSON reply. Picking a class requests its sections. Picking a section builds a report address
 * from the session, school and staff ids, the class, an optional section and the date field, and
 * renderWebPage loads it into the WebView.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceStatusActivity extends AppCompatActivity {


    private String sessid;
    private String schoolid;
    private String staffid;
    /**
     * Spinner labels in display order: index 0 is "Select Class" and index 1 the all-classes
     * entry. The class adapter is built from this list in the same order, so a spinner position
     * indexes it directly.
     */
    private List<String> classitems;
    private ArrayAdapter<String> adapter;
    private Spinner spinclass ;
    private Integer mYear,mMonth,mDay,mHour,mMinute;
    private EditText etattdate;
    FloatingActionButton fbsend;
    private LinearLayout mll1,mll3;
    private ArrayAdapter<String> classAdapter;
    private ArrayAdapter<String> sectionAdapter;
    private ArrayAdapter<String> examAdapter;
    /**
     * Created by a classlist reply, then cleared and refilled by each sectionlist reply; its order
     * matches the section spinner's positions.
     */
    private List<String> sectionitems;
    private AlertDialog alertDialog1;
    /**
     * Progress dialog of the latest request; each request replaces it, and the reply handlers
     * dismiss whichever one is current.
     */
    private ProgressDialog dialog;
    /**
     * Kind of the most recent request, set in getdatafromserver and read by parseJsonData when any
     * reply arrives, so a reply is parsed as whatever kind was requested last.
     */
    private String reqtype;
    /**
     * datefield holds the tag "attdate", which is the only tag openDatePicker acts on. The other
     * three hold the default labels until a spinner selection replaces them.
     */
    private String datefield = "attdate", examname = "All Months", clname = "All Classes", secname = "All Sections";
    private String url;
    private String ans;
    private Spinner spinsect;
    private Spinner spinexam;
    private User cuser;
    private WebView webView;
    private ProgressBar pgsBar;
    /**
     * Report address last built by the section spinner's listener.
     */
    private String weburl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_status);

        // This show going back button in action bar
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }

        //first we will check if user is already logged in
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser =  SharedPrefManager.getInstance(this).getUser();
            String userstatus = cuser.getUserstatus();

            // These three ids go into every server query and report address built below.
            sessid =  cuser.getSessionid();
            schoolid = cuser.getSchoolid();
            staffid = cuser.getStaffid();
            // A deactivated account gets a message, is logged out and the screen closes.
            if (userstatus.equals("N")) {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
        } else {
            //If user not logged in than start Login activity
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        //Initializing Views
        spinclass = findViewById(R.id.classspinner);
        spinsect = findViewById(R.id.sectionspinner);
        spinexam = findViewById(R.id.examspinner);

        etattdate = findViewById(R.id.editattdate);

        mll1 = findViewById(R.id.ll1) ;
        mll3 = findViewById(R.id.ll3) ;


        // The field starts at today in the same dd/MM/yyyy form the date picker writes, and its
        // text is sent as attendancedate exactly as it appears.
        String todaydate = (new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())).format(new Date());
        etattdate.setText(todaydate);

        pgsBar = findViewById(R.id.progressBar);


        webView = findViewById(R.id.webview);
        MyWebChromeClient myWebChromeClient = new MyWebChromeClient();
        // renderWebPage installs its own chrome client, replacing this one once the first report
        // loads.
        webView.setWebChromeClient(myWebChromeClient);

        etattdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker(datefield);
            }
        });


        spinclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
             @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                clname = classitems.get(position) ;
                // Position 0 is the "Select Class" prompt and fetches nothing. Any later entry,
                // the all-classes one included, requests that title's sections, and the reply
                // rebuilds the section spinner.
                if (position > 0 ) {
                    getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=getsectionlist"+
                            "&sessid="+sessid+
                            "&classtitle="+ URLs.encode(clname)+
                            "&username=demo01",  "sectionlist");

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
                secname = sectionitems.get(position) ;
                // Without a date no report loads: the error shows on the date field, though
                // secname has already been updated.
                String attdate = etattdate.getText().toString();
                if (attdate.isEmpty()){
                    etattdate.setError("Please Enter Atteandance date");
                    etattdate.requestFocus();
                    return;
                }
                // Position 0 is the prompt and loads nothing. Class and section titles pass
                // through URLs.encode before joining the query.
                if (position > 0 ) {
                    // A specific section adds its title to the report; "All Sections" leaves it out
                    if (!secname.equals("Select Section") && !secname.equals("All Sections")) {
                        weburl = URLs.SERVER + "/android/attendance_status.php?" +
                                "sessid=" + sessid +
                                "&schoolid=" + schoolid +
                                "&staffid=" + staffid +
                                "&classtitle=" + URLs.encode(clname) +
                                "&sectiontitle=" + URLs.encode(secname) +
                                "&attendancedate=" + attdate;
                    }else{
                        weburl = URLs.SERVER + "/android/attendance_status.php?" +
                                "sessid=" + sessid +
                                "&schoolid=" + schoolid +
                                "&staffid=" + staffid +
                                "&classtitle=" + URLs.encode(clname) +
                                "&attendancedate=" + attdate;

                    }
                    // Wide viewport plus overview mode zooms the page out to fit the screen width.
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    renderWebPage(weburl);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The class list is requested after both listeners are attached. When its reply sets the
        // adapters, each spinner reports position 0, which both listeners pass over.
        getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=getclasslist"+
                "&sessid="+sessid+
                "&schoolid="+schoolid+
                "&username=demo01", "classlist");



    }

    /**
     * Shows a progress dialog and queues a Volley GET. Only rtype "classlist" or "sectionlist"
     * sets the dialog message and reqtype; any other value leaves reqtype at its previous kind. On
     * success, parseJsonData dismisses the dialog; on error, the error listener dismisses it and
     * shows the message.
     */
    private void getdatafromserver(String url, String rtype){
        dialog = new ProgressDialog(this);
        if (rtype.equals("classlist")) {
            dialog.setMessage("Loading Classes List.....");
            reqtype = "classlist";
        }
        if (rtype.equals("sectionlist")) {
            dialog.setMessage("Loading Section List.....");
            reqtype = "sectionlist";
        }
        dialog.show();

        StringRequest stringRequest = new StringRequest(url,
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
                        dialog.dismiss();
                        showMessage("Error", error.getMessage());
                    }
                });
        //Adding request to the app's shared queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * A classlist reply rebuilds both lists, each starting with two fixed entries. A sectionlist
     * reply rebuilds the section list from its two fixed entries and its titles.
     */
    private void parseJsonData(String response) {
        if (reqtype.equals("classlist")) {
            SimpleDateFormat dformat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            Date date = new Date();
            String cdate = dformat.format(date);
            String[] cdparts = cdate.split("-");
            Integer current_year = Integer.parseInt(cdparts[cdparts.length - 1]);
            int last_year = current_year - 1;
            int next_year = current_year + 1;
            classitems = new ArrayList<>();
            classitems.add("Select Class");
            classitems.add("ALL Classes");
            sectionitems = new ArrayList<>();
            sectionitems.add("Select Section");
            sectionitems.add("All Sections");
        }
        if (reqtype.equals("sectionlist")) {
            // sectionitems exists here only because a classlist reply created it. That same reply
            // fills the class spinner whose selection sends this request.
            sectionitems.clear();
            sectionitems.add("Select Section");
            sectionitems.add("All Sections");
        }

        try {
            // The reply must be a JSON array of objects carrying class_title or section_title.
            // Titles follow the two fixed entries: a classlist reply of two objects titled "6" and
            // "7" gives Select Class, ALL Classes, 6, 7.
            JSONArray myjson = new JSONArray(response);
            Integer it = 1;
            for (int i = 0; i < myjson.length(); i++) {
                JSONObject jsonObject = myjson.getJSONObject(i);
                if (reqtype.equals("classlist")) {
                    String classtitle = jsonObject.getString("class_title");
                    classitems.add(classtitle);

                }
                if (reqtype.equals("sectionlist")) {
                    String sectiontitle = jsonObject.getString("section_title");
                    sectionitems.add(sectiontitle);

                }

                it++;

            }

            if (reqtype.equals("classlist")) {
                // The adapters get array copies, so later changes to the lists reach the spinners
                // only when a new adapter is built.
                String clarry[] = classitems.toArray(new String[classitems.size()]);
                classAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,clarry);
                classAdapter.setDropDownViewResource(R.layout.spinner_item);
                spinclass.setAdapter(classAdapter);

                String secarry[] = sectionitems.toArray(new String[sectionitems.size()]);
                sectionAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,secarry);
                sectionAdapter.setDropDownViewResource(R.layout.spinner_item);
                // A class-list reply also resets the section spinner to its two fixed entries, so
                // an earlier section choice does not outlive a new class list.
                spinsect.setAdapter(sectionAdapter);
            }

            if (reqtype.equals("sectionlist")) {

                String secarry[] = sectionitems.toArray(new String[sectionitems.size()]);
                sectionAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,secarry);
                sectionAdapter.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(sectionAdapter);
            }



        } catch (JSONException e) {
            // A malformed reply or a missing title key stops the loop. Entries appended before it
            // stay in the list, but the spinners keep their old adapters because the rebuild above
            // is skipped.
            showMessage("Error","Error in Loading Attendance!");
        }
        // The dialog is dismissed on both the success and the parse-error path.
        dialog.dismiss();

    }

    /**
     * Builds a cancelable alert whose OK button only closes it.
     */
    private void showMessage(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu; the action-bar home button still reaches
        // onOptionsItemSelected.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Toast.makeText(this, "Selected Item: " +item.getTitle(), Toast.LENGTH_SHORT).show();

        switch (item.getItemId()) {
            // Home starts MainActivity and closes this screen.
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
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
     * Installs fresh clients on every call, replacing earlier ones, then loads the address. The
     * progress bar appears when a page starts and hides once progress reaches 100.
     */
    private void renderWebPage(String urlToRender) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pgsBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                pgsBar.setProgress(progress);
                if (progress == 100) {
                    pgsBar.setVisibility(View.GONE);
                }
            }
        });

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.loadUrl(urlToRender);
    }

    /**
     * The picker opens on today's date, not on the date already in the field. Only dtype "attdate"
     * writes the chosen date back.
     */
    private void openDatePicker(final String dtype) {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        if (dtype.equals("attdate")) {
                            // monthOfYear is zero-based, hence the +1, and the string is unpadded:
                            // day 5 with month index 2 gives "5/3/" plus the year. Reparsing with
                            // dd/MM/yyyy and formatting pads it to "05/03/" plus the year, the
                            // same form onCreate writes.
                            String tdate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                            String rdate = formateDateFromstring("dd/MM/yyyy", "dd/MM/yyyy", tdate);
                            etattdate.setText(rdate);
                        }
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Parses inputDate with inputFormat and reformats it with outputFormat, both in the default
     * locale. On a parse failure it shows an error and returns an empty string, which the caller
     * then puts into the date field.
     */
    private String formateDateFromstring(String inputFormat, String outputFormat, String inputDate) {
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
