/*
 * Staff give homework through three spinners (class, section, subject), a date field and a detail
 * field. Each spinner's first entry is a "Select ..." placeholder. onCreate requests the class
 * list, and parsing that reply triggers the subject-list request. Choosing a real class requests
 * its sections. getdatafromserver records the request kind in reqtype just before sending, and
 * parseJsonData reads it to decide which list a reply fills. The selection listeners copy each
 * choice into clname, secname and subname. addHomework rejects placeholders and then posts ids,
 * titles, date and detail.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Staff give homework to a class and section: pick the class, section and subject, type the date
 * and the detail, and send it with the FAB.
 */
public class GiveHomeworkActivity extends AppCompatActivity {
    /**
     * Taken from the stored user and placed in the class-list and subject-list query strings.
     */
    private String school_id;
    private String session_id;
    private User cuser;
    /**
     * "classlist", "sectionlist" or "subjectlist". Only one value is held, so it always reflects
     * the latest request sent.
     */
    private String reqtype;
    private EditText edhwdate, edhwdetail;
    private FloatingActionButton fbadd;
    /**
     * Adapters are rebuilt from the item lists each time the matching list is parsed.
     */
    private ArrayAdapter<String> claa;
    private ArrayAdapter<String> secaa;
    private ArrayAdapter<String> subaa;
    private Spinner spinclass;
    private Spinner spinsect;
    private Spinner spinsubject;
    /**
     * Each list is index-aligned with its spinner: position 0 is the placeholder, then server
     * titles in reply order.
     */
    private List<String> classitems;
    private List<String> sectionitems;
    private List<String> subjectitems;
    /**
     * Start as the placeholder text; addHomework compares against these exact strings to detect a
     * missing choice.
     */
    private String clname = "Select Class";
    private String secname = "Select Section";
    private String subname = "Select Subject";
    private ProgressDialog dialog;
    private ProgressBar pgsBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_homework);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeButtonEnabled(true);
        }
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            if (cuser.getUserstatus().equals("N")) {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
            school_id = cuser.getSchoolid();
            session_id = cuser.getSessionid();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        spinclass = findViewById(R.id.classspinner);
        spinsect = findViewById(R.id.sectionspinner);
        spinsubject = findViewById(R.id.subjectspinner);
        edhwdate = findViewById(R.id.ethwdate);
        edhwdetail = findViewById(R.id.ethwdetail);
        fbadd = findViewById(R.id.fabadd);
        pgsBar = findViewById(R.id.pBar);
        // Pre-filled with today's date in dd-MM-yyyy form, so day 5 of month 3 begins "05-03-".
        // The field is sent as typed and is never checked.
        edhwdate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()));
        fbadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addHomework();
            }
        });
        spinclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                // The spinner's adapter was built from classitems in the same order, so pos gives
                // the shown title.
                clname = classitems.get(pos);
                // Position 0 is the placeholder, so no request is made. Picking, for example,
                // position 2 requests sections for classitems[2], with that title placed in the
                // query string.
                if (pos > 0) {
                    String posturl = URLs.SERVER + "/android/registrationapi.php?apicall=getsectionlist&sessid=" + session_id + "&classtitle=" + clname + "&username=user01";
                    getdatafromserver(posturl, "sectionlist");
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinsect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                // Holds the chosen section text, or the placeholder while position 0 is shown.
                secname = sectionitems.get(pos);
            }
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinsubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                // Holds the chosen subject text, or the placeholder while position 0 is shown.
                subname = subjectitems.get(pos);
            }
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // First list request. The subject list follows from parseJsonData once this reply is
        // handled.
        String posturl = URLs.SERVER + "/android/registrationapi.php?apicall=getclasslist&sessid=" + session_id + "&schoolid=" + school_id + "&username=user01";
        getdatafromserver(posturl, "classlist");
    }

    /**
     * Copies every value into final locals when the button is tapped, because getParams runs later
     * when Volley sends the request. Checks run in order (class, section, subject, detail) and
     * stop at the first failure. The detail is not trimmed, so spaces alone pass.
     */
    private void addHomework() {
        final String staff_id = cuser.getStaffid();
        final String ses_id = cuser.getSessionid();
        final String sch_id = cuser.getSchoolid();
        final String cl_name = clname;
        final String sec_name = secname;
        final String sub_name = subname;
        final String hwdate = edhwdate.getText().toString();
        final String hwdetail = edhwdetail.getText().toString();
        // A choice still equal to its placeholder shows an error dialog and focuses that spinner.
        if (cl_name.equals("Select Class")) {
            showMessage("Error", "Select Class");
            spinclass.requestFocus();
            return;
        } else if (sec_name.equals("Select Section")) {
            showMessage("Error", "Select Section");
            spinsect.requestFocus();
            return;
        } else if (sub_name.equals("Select Subject")) {
            showMessage("Error", "Select Subject");
            spinsubject.requestFocus();
            return;
        } else if (TextUtils.isEmpty(hwdetail)) {
            edhwdetail.setError("Please Enter Homework Detail");
            edhwdetail.requestFocus();
            return;
        }

        // Hidden again by whichever listener runs.
        pgsBar.setVisibility(View.VISIBLE);

        // POST to the addhomework call; the form body comes from getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.SERVER + "/android/registrationapi.php?apicall=addhomework",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The server message appears both as a Toast and in a dialog, titled
                            // "Result" when error is false and "Error-1" otherwise. The progress
                            // bar is hidden after either path.
                            if (!obj.getBoolean("error")) {
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                showMessage("Result", obj.getString("message"));
                            } else {
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                showMessage("Error-1", obj.getString("message"));
                            }
                            pgsBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            // "Error-2" marks a reply that could not be parsed, and "Error-3" a
                            // failed request, so each of the three failures has a distinct title.
                            showMessage("Error-2", e.getMessage());
                            pgsBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing() || isDestroyed()) return;
                        showMessage("Error-3", error.getMessage());
                        pgsBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("sessid", ses_id);
                params.put("schid", sch_id);
                params.put("staffid", staff_id);
                params.put("classtitle", cl_name);
                params.put("sectiontitle", sec_name);
                params.put("subjecttitle", sub_name);
                params.put("hwdate", hwdate);
                params.put("hwdetail", hwdetail);
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * The parameter shadows the field, and the field is changed only for the three known kinds.
     * Each call stores a new ProgressDialog in dialog, replacing the reference to the previous
     * one.
     */
    private void getdatafromserver(String posturl, String reqtype) {
        dialog = new ProgressDialog(this);
        if (reqtype.equals("classlist")) {
            dialog.setMessage("Loading Classes List.....");
            this.reqtype = "classlist";
        }
        if (reqtype.equals("sectionlist")) {
            dialog.setMessage("Loading Section List.....");
            this.reqtype = "sectionlist";
        }
        if (reqtype.equals("subjectlist")) {
            dialog.setMessage("Loading Subject List.....");
            this.reqtype = "subjectlist";
        }

        dialog.show();

        // GET; the reply goes to parseJsonData, which dismisses the dialog.
        StringRequest stringRequest = new StringRequest(posturl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isFinishing() || isDestroyed()) return;
                parseJsonData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing() || isDestroyed()) return;
                dialog.dismiss();
                showMessage("Error", error.getMessage());
            }
        });

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * The class list comes first; once it is in, the subject list is asked for.
     */
    private void parseJsonData(String response) {
        // A class-list reply resets both the class list and the section list, leaving the section
        // list holding only its placeholder.
        if (reqtype.equals("classlist")) {
            classitems = new ArrayList<String>();
            classitems.add("Select Class");
            sectionitems = new ArrayList<String>();
            sectionitems.add("Select Section");
        }
        if (reqtype.equals("subjectlist")) {
            subjectitems = new ArrayList<String>();
            subjectitems.add("Select Subject");
        }

        try {
            // The reply must be a JSON array of objects carrying class_title, section_title or
            // subject_name, depending on the kind.
            JSONArray jsonarray = new JSONArray(response);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jobj = jsonarray.getJSONObject(i);
                if (reqtype.equals("classlist")) {
                    classitems.add(jobj.getString("class_title"));
                }
                if (reqtype.equals("sectionlist")) {
                    sectionitems.add(jobj.getString("section_title"));
                }
                if (reqtype.equals("subjectlist")) {
                    subjectitems.add(jobj.getString("subject_name"));
                }
            }
            // A class-list reply sets adapters on both the class and section spinners, the section
            // spinner showing only its placeholder.
            if (reqtype.equals("classlist")) {
                String[] classitemsor = classitems.toArray(new String[classitems.size()]);
                claa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, classitemsor);
                claa.setDropDownViewResource(R.layout.spinner_item);
                spinclass.setAdapter(claa);
                String[] sectionitemsor = sectionitems.toArray(new String[sectionitems.size()]);
                secaa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sectionitemsor);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);
            }
            if (reqtype.equals("sectionlist")) {
                String[] sectionitemsor = sectionitems.toArray(new String[sectionitems.size()]);
                secaa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sectionitemsor);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);
            }
            if (reqtype.equals("subjectlist")) {
                String[] subjectitemsor = subjectitems.toArray(new String[subjectitems.size()]);
                subaa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subjectitemsor);
                subaa.setDropDownViewResource(R.layout.spinner_item);
                spinsubject.setAdapter(subaa);
            }
        } catch (JSONException e) {
            // On a parse error the spinners keep their previous adapters.
            showMessage("Error", "Error in Loading Homework Lists!");
        }
        // Dismissed on every parse path, before the follow-up request opens a new dialog.
        dialog.dismiss();
        // Runs after a class-list reply even if it failed to parse. It sets reqtype to
        // "subjectlist", so opening the screen makes two requests in sequence.
        if (reqtype.equals("classlist")) {
            getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=getsubjectlist&sessid=" + session_id + "&schoolid=" + school_id + "&username=user01", "subjectlist");
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu; Up is handled in onOptionsItemSelected.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A Toast appears for every item. Up starts MainActivity and finishes this screen before
        // the superclass is called.
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a cancelable dialog whose OK button only closes it.
     */
    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).show();
    }
}
