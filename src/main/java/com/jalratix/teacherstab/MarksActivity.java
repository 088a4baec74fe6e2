/*
 * Shows one class section's exam marks for a chosen subject and term, picked through four
 * cascading spinners. onCreate checks the stored login, wires the spinners and requests the
 * subject list. Each selection makes getdatafromserver fetch the next list, and parseJsonData
 * fills the matching spinners, branching on the reqtype field. Choosing a real section builds a
 * marks-page URL from the session, school, staff ids and the chosen names, and renderWebPage loads
 * it into the WebView. Index 0 of every list is a placeholder, and selection handlers skip it.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarksActivity extends AppCompatActivity {

    /**
     * Progress dialog for the latest request, replaced on each getdatafromserver call and
     * dismissed by parseJsonData or the error listener.
     */
    private ProgressDialog dialog;
    private ListView listView;
    private ArrayList<Term1MarksModel> term1Models;
    private FloatingActionButton fbsend;
    /**
     * Date and time fields not read by the code shown here.
     */
    private Integer mYear, mMonth, mHour, mMinute, mDay;
    private List<String> classitems;
    private List<String> sectionitems;
    private Spinner spinclass,spinsect,spinsubject,spinterm;
    private ArrayAdapter<String> adapter,claa,secaa,subaa,termaa;
    private Term1MarksAdapter attadapter;
    private List<String> subjectitems,studentitems,termitems;
    private List<String> testitems;
    private EditText etclass,etsection,etattdate;
    private TextView tvrq;
    /**
     * Holds the last term spinner entry, which is appended to the marks-page URL; stays empty
     * until the term spinner reports a selection.
     */
    private String url,termname;
    private ProgressBar pgsBar;
    private WebView wbview;

    private AlertDialog alertDialog1;

    /**
     * reqtype records which list the most recent request asked for, and parseJsonData branches on
     * it. Because it is a field and not carried with the response, a reply is parsed as whatever
     * type was requested last.
     */
    private String clname,secname,subname,attendancedate,reqtype,ans,weburl;
    private String todate="attdate";
    /**
     * Identity values copied from the logged-in User in onCreate and sent in every server URL;
     * they start empty so string concatenation never meets null.
     */
    private String sessid="";
    private String schoolid="";
    private String staffid="";
    private String subjectid="";
    private String termchoice="";
    private User cuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marks);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
        }

        // A logged-out user is sent to LoginActivity and this screen closes.
        if(SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser= SharedPrefManager.getInstance(this).getUser();
            String userstatus=cuser.getUserstatus();
            sessid=cuser.getSessionid();
            schoolid=cuser.getSchoolid();
            staffid=cuser.getStaffid();
            // Status "N" shows a notice, logs out and closes the activity.
            if (userstatus.equals("N")) {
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

        pgsBar = findViewById(R.id.progressBar);
        spinclass=findViewById(R.id.classspinner);
        spinsect=findViewById(R.id.sectionspinner);
        spinsubject=findViewById(R.id.subjectspinner);
        spinterm=findViewById(R.id.termspinner);
        wbview = findViewById(R.id.webview);

        // Term choice only stores the label; the value takes effect the next time a section is
        // picked and the URL is rebuilt.
        spinterm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) adapterView.getChildAt(0)).setTextSize(20);
                termchoice=termitems.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A real subject (position above 0) requests the class list. That request is keyed by
        // session and school only, so the subject itself does not filter the classes.
        spinsubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                ((TextView) arg0.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) arg0.getChildAt(0)).setTextSize(20);
                subname=subjectitems.get(position);
                if(position>0) {
                    getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=getclasslist&sessid="+sessid+"&schoolid="+schoolid+"&username=user01","classlist");
                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // A real class requests its sections; the title is URL-encoded because class names may
        // contain spaces or symbols.
        spinclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                ((TextView) arg0.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) arg0.getChildAt(0)).setTextSize(20);
                clname=classitems.get(position);
                if(position>0) {
                    getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=getsectionlist&sessid="+sessid+"&classtitle="+URLs.encode(clname)+"&username=user01","sectionlist");
                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spinsect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                ((TextView) arg0.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) arg0.getChildAt(0)).setTextSize(20);
                secname=sectionitems.get(position);
                // Loads marks only when a real class and a real section are both chosen. For
                // example, class "Select Class" with section position 2 does nothing.
                if(!clname.equals("Select Class")&&position>0) {

                    weburl=URLs.SERVER + "/android/view_marklist.php?sessid="+sessid+"&schoolid="+schoolid+"&&staffid="+staffid+"&classtitle="+URLs.encode(clname)+"&sectiontitle="+URLs.encode(secname)+"&subjecttitle="+URLs.encode(subname)+"&termchoice="+termchoice;
                    // Wide viewport plus overview mode makes the WebView zoom out so a wide marks
                    // table fits the screen width.
                    wbview.getSettings().setUseWideViewPort(true);
                    wbview.getSettings().setLoadWithOverviewMode(true);

                    renderWebPage(weburl);
                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Starts the chain: the subject list arrives first and seeds all four spinners, and later
        // lists are fetched only after user choices.
        getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=getsubjectlist&sessid="+sessid+"&schoolid="+schoolid+"&username=user01","subjectlist");

    }

    /**
     * Issues a Volley GET and shows a loading dialog whose message depends on reqtype. An
     * unrecognised type leaves the field unchanged and the dialog without a message. A successful
     * reply goes to parseJsonData, which dismisses the dialog. A failure dismisses it here and
     * shows the Volley error message.
     */
    private void getdatafromserver(String url, final String reqtype) {

        dialog = new ProgressDialog(this);
        if(reqtype.equals("classlist")) { dialog.setMessage("Loading Classes List....."); this.reqtype="classlist"; }
        if(reqtype.equals("sectionlist")) { dialog.setMessage("Loading Section List....."); this.reqtype="sectionlist"; }
        if(reqtype.equals("subjectlist")) { dialog.setMessage("Loading Subject List....."); this.reqtype="subjectlist"; }
        if(reqtype.equals("studentlist")) { dialog.setMessage("Loading Student List....."); this.reqtype="studentlist"; }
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
                        showMessage("Error",error.getMessage());
                    }
                });
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Expects a top-level JSON array of objects and reads one named field per object according to
     * reqtype. A missing key or malformed body raises JSONException. That path shows an error,
     * leaves the spinners with their old adapters and still dismisses the dialog.
     */
    private void parseJsonData(String jsondata) {
        term1Models = new ArrayList<>();
        testitems = new ArrayList<>();
        // The subject load resets all three lists, each with its placeholder at index 0. The class
        // load resets the class and section lists, the section load the section list.
        if(reqtype.equals("subjectlist")) {
            subjectitems = new ArrayList<>();
            subjectitems.add("Select Subject");

            classitems = new ArrayList<>();
            classitems.add("Select Class");

            sectionitems = new ArrayList<>();
            sectionitems.add("Select Section");
        }
        if(reqtype.equals("classlist")) {
            classitems = new ArrayList<>();
            classitems.add("Select Class");
        }
        if(reqtype.equals("classlist") || reqtype.equals("sectionlist")) {
            sectionitems = new ArrayList<>();
            sectionitems.add("Select Section");
        }
        // Student rows build Term1MarksModel entries for the list view in place of a spinner.
        if(reqtype.equals("studentlist")) {
            studentitems = new ArrayList<>();
        }
        try {
            JSONArray mainarr = new JSONArray(jsondata);
            ArrayList<Integer> listdata = new ArrayList<Integer>();
            // Serial counter starting at 1 and bumped once per array element, so the third student
            // gets serial "3".
            Integer scnt=1;
            for (int i=0;i<mainarr.length();i++) {
                JSONObject jobj = mainarr.getJSONObject(i);
                if(reqtype.equals("classlist")) {
                    String class_title = jobj.getString("class_title");
                    classitems.add(class_title);
                    testitems.add(class_title);
                }
                if(reqtype.equals("subjectlist")) {
                    String subject_name = jobj.getString("subject_name");
                    subjectitems.add(subject_name);
                    testitems.add(subject_name);
                }

                if(reqtype.equals("sectionlist")) {
                    String section_title = jobj.getString("section_title");
                    sectionitems.add(section_title);
                    testitems.add(section_title);
                }

                if(reqtype.equals("studentlist")) {
                    String student_name = jobj.getString("student_name");
                    studentitems.add(student_name);
                    testitems.add(student_name);

                    String student_srno = Integer.toString(scnt);
                    String student_rollno = jobj.getString("student_rollno");
                    String enroll_no = jobj.getString("student_enroll_no");
                    String student_str = jobj.getString("student_name");
                    String student_id = jobj.getString("student_id");
                    String class_id = jobj.getString("class_id");
                    String section_id = jobj.getString("section_id");
                    String ptmarks2 = jobj.getString("ptmarks2");
                    String nbmarks2 = jobj.getString("nbmarks2");
                    String semarks2 = jobj.getString("semarks2");
                    String wrmarks2 = jobj.getString("wrmarks2");
                    String totalmarks2 = jobj.getString("totalmarks2");

                    // A stored mark of exactly "0" is shown as an empty field; any other string,
                    // such as "15", passes through unchanged.
                    if(ptmarks2.equals("0")) { ptmarks2=""; }
                    if(nbmarks2.equals("0")) { nbmarks2=""; }
                    if(semarks2.equals("0")) { semarks2=""; }
                    if(wrmarks2.equals("0")) { wrmarks2=""; }
                    if(totalmarks2.equals("0")) { totalmarks2=""; }

                    Boolean doubleattend=false;

                    // The sixth constructor argument is passed as an empty string.
                    term1Models.add(new Term1MarksModel(student_srno, student_str, student_rollno,enroll_no,student_id,"",class_id,section_id,ptmarks2,nbmarks2,semarks2,wrmarks2,totalmarks2));

                }

                scnt=scnt+1;
            }
            // The marks adapter is built only after the loop, so a JSON error partway through
            // leaves the list view untouched.
            if(reqtype.equals("studentlist")) {
                attadapter = new Term1MarksAdapter(term1Models, getApplicationContext());
                listView.setAdapter(attadapter);
            }

            // A class reply also resets the section spinner to just its placeholder, so a section
            // belonging to the previous class cannot stay selected.
            if(reqtype.equals("classlist")) {
                String[] clarr = classitems.toArray(new String[classitems.size()]);
                claa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, clarr);
                claa.setDropDownViewResource(R.layout.spinner_item);
                spinclass.setAdapter(claa);

                String[] secarr = sectionitems.toArray(new String[sectionitems.size()]);
                secaa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, secarr);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);
            }

            if(reqtype.equals("sectionlist")) {
                String[] secarr = sectionitems.toArray(new String[sectionitems.size()]);
                secaa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, secarr);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);
            }

            // The subject reply fills the subject spinner and gives the class and section spinners
            // placeholder-only adapters until later replies arrive.
            if(reqtype.equals("subjectlist")) {
                String[] subarr = subjectitems.toArray(new String[subjectitems.size()]);
                subaa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, subarr);
                subaa.setDropDownViewResource(R.layout.spinner_item);
                spinsubject.setAdapter(subaa);

                String[] clarr = classitems.toArray(new String[classitems.size()]);
                claa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, clarr);
                claa.setDropDownViewResource(R.layout.spinner_item);
                spinclass.setAdapter(claa);

                String[] secarr = sectionitems.toArray(new String[sectionitems.size()]);
                secaa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, secarr);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);

                // The term options are fixed locally, not fetched: a placeholder plus three
                // choices, so spinner position 1 maps to "Term-1 Exam Marks".
                termitems = new ArrayList<String>();
                termitems.add("Select Exam Term");
                termitems.add("Term-1 Exam Marks");
                termitems.add("Term-2 Exam Marks");
                termitems.add("Both Terms Marks");

                String[] termarr = termitems.toArray(new String[termitems.size()]);
                termaa =new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, termarr);
                termaa.setDropDownViewResource(R.layout.spinner_item);
                spinterm.setAdapter(termaa);

            }

        } catch (JSONException e) {
            showMessage("Error","Error in Loading Student Exam marks List!");
        }
        // Runs after both success and JSONException, so the loading dialog closes either way.
        dialog.dismiss();
    }

    /**
     * Modal notice with a single OK button that only closes it; tapping outside also dismisses it
     * because the dialog is cancelable.
     */
    private void showMessage(String msgtitle, String msgtext) {
        AlertDialog.Builder myAlert = new AlertDialog.Builder(this);
        myAlert.setCancelable(true);
        myAlert.setTitle(msgtitle);
        myAlert.setMessage(msgtext);
        myAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown; the home arrow in the action bar still
        // reaches onOptionsItemSelected.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's page history, so links followed inside the marks page can
        // be undone before the screen closes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wbview.canGoBack()) {
            wbview.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item shows a toast with its title. Home opens MainActivity and finishes this screen,
        // and the call then still falls through to the superclass.
        Toast.makeText(this, "Selected Item: " +item.getTitle(), Toast.LENGTH_SHORT).show();
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            default:
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Installs fresh page and progress clients on each call, then loads the URL. The progress bar
     * appears when a page starts and tracks the 0 to 100 progress value. It hides at 100, so a
     * load that never reaches 100 leaves it visible.
     */
    protected void renderWebPage(String urlToRender) {

        wbview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pgsBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        wbview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                pgsBar.setProgress(progress);
                if(progress == 100) {
                    pgsBar.setVisibility(View.GONE);
                }
            }

        });

        wbview.loadUrl(urlToRender);
    }

}
