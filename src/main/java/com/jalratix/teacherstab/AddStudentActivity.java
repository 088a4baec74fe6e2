/*
 * Presents a form for adding or editing a student and posts it to the server. Intent extras switch
 * it to edit mode: fields are filled from them and the class and section spinners are hidden.
 * Without extras the fields start empty and the spinners are filled from server lists. A saved
 * user from SharedPrefManager must be present and not deactivated, or the screen closes. Picking a
 * class fetches its sections; both list fetches go through getdatafromserver, which records the
 * request kind in reqtype so that parseJsonData knows which list to build. addStudent validates
 * the form, then sends a Volley POST and shows the server's message in a dialog.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddStudentActivity extends AppCompatActivity {
    private String mothername;
    private String adharno;
    private String rollno;
    private String admno;
    private String mobileno;
    private String address;
    private String fathername;
    private String dob;
    private String studentname;
    private String school_id;
    private String session_id;
    private String studentid;
    private User cuser;
    private String password;
    private String classname;
    private String sectionname;
    private String msrno;
    /**
     * Kind of the most recently started list request ("classlist" or "sectionlist"), written by
     * getdatafromserver before queuing and read by parseJsonData when the reply arrives.
     */
    private String reqtype;
    /**
     * Form inputs; all but edpassword are bound in onCreate and read by addStudent.
     */
    private EditText edsname,edfname,edmname,edaddress,edrollno,edadmno,edadhar,eddob,edmobile,edpassword;
    private FloatingActionButton fbadd;
    private ArrayAdapter<String> claa;
    private ArrayAdapter<String> secaa;
    private Spinner spinclass;
    private Spinner spinsect;
    /**
     * Spinner contents, each with a placeholder at index 0 that the selection listeners and
     * addStudent treat as "nothing chosen".
     */
    private List<String> classitems;
    private List<String> sectionitems;
    /**
     * Ids come only from the launching extras; in add mode they stay empty strings and are sent
     * that way.
     */
    private String classid;
    private String sectionid;
    private String secname;
    /**
     * clname and secname hold the titles addStudent sends: the passed names in edit mode,
     * otherwise whatever the spinners last reported.
     */
    private String clname;
    private String srno;
    private ProgressDialog dialog;
    private ProgressBar pgsBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);
         ActionBar actionbar = getSupportActionBar();
        spinclass=findViewById(R.id.classspinner);
        spinsect=findViewById(R.id.sectionspinner);
        // Any extras at all mean edit mode; the keys below are read without checking, so a missing
        // key yields null.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
             msrno =bundle.getString("srno");
             rollno =bundle.getString("rollno");
             admno =bundle.getString("admno");
             studentname =bundle.getString("studentname");
             studentid =bundle.getString("studentid");
             dob =bundle.getString("dob");
             fathername =bundle.getString("fathername");
             mothername =bundle.getString("mothername");
             adharno =bundle.getString("adharno");
             classid =bundle.getString("classid");
            sectionid =bundle.getString("sectionid");
             classname =bundle.getString("classname");
             sectionname =bundle.getString("sectionname");
             mobileno =bundle.getString("mobileno");
             address =bundle.getString("address");
             password=bundle.getString("password");
             // In edit mode class and section come from the extras, so the spinners are hidden and
             // no class list is fetched (see the bundle check before the class-list request).
             spinclass.setVisibility(View.INVISIBLE);
             spinsect.setVisibility(View.INVISIBLE);
             clname = classname;
             secname = sectionname;
        }
        else {
            // Add mode: empty strings let setText and the request parameters work without null
            // checks for these fields.
            msrno = "";
            rollno = "";
            admno = "";
            studentname = "";
            studentid = "";
            dob = "";
            fathername = "";
            mothername = "";
            adharno =  "";
            classid =  "";
            sectionid =  "";
            classname =  "";
            sectionname =  "";
            mobileno =  "";
            address =  "";
            password = "";
             spinclass.setVisibility(View.VISIBLE);
            spinsect.setVisibility(View.VISIBLE);
        }

        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeButtonEnabled(true);
        }
        // The user record is needed for school, session and staff ids; without a login the screen
        // hands over to LoginActivity.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            // A status of "N" marks a deactivated account: it is logged out and the screen closes
            // before any view is wired.
            if(cuser.getUserstatus().equals("N")){
                showMessage("Result","Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
            school_id = cuser.getSchoolid();
            session_id = cuser.getSessionid();
        }else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        edsname =  findViewById(R.id.etsname);
        edfname =  findViewById(R.id.etfname);
        edmname =  findViewById(R.id.etmname);
        eddob =  findViewById(R.id.etdob);
        edrollno =  findViewById(R.id.etrollno);
        edadmno =  findViewById(R.id.etadmno);
        edmobile =  findViewById(R.id.etmobile);
        edadhar =  findViewById(R.id.etadharno);
        edaddress =  findViewById(R.id.etaddress);
        // Prefill from the extras; in add mode each field is set to an empty string.
        edsname.setText(studentname);
        edfname.setText(fathername);
        edmname.setText(mothername);
        eddob.setText(dob);
        edrollno.setText(rollno);
        edadmno.setText(admno);
        edmobile.setText(mobileno);
        edadhar.setText(adharno);
        edaddress.setText(address);
        fbadd=findViewById(R.id.fabadd);
        pgsBar = findViewById(R.id.pBar);
        spinclass=findViewById(R.id.classspinner);
        spinsect=findViewById(R.id.sectionspinner);
        fbadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addStudent();
            }
        });
        spinclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Restyles the closed spinner's first child view, which shows the current choice.
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                // Position 0 is the "Select Class" placeholder; choosing it still stores that
                // title, which addStudent then rejects, but no section list is requested.
                clname =classitems.get(pos);
                if(pos>0) {
                    // The class title is passed through URLs.encode before it goes into the query
                    // string; sections are looked up by session and class title.
                    String posturl = URLs.SERVER + "/android/registrationapi.php?apicall=getsectionlist&sessid="+session_id+"&classtitle="+URLs.encode(clname)+"&username=user01";
                    getdatafromserver(posturl, "sectionlist");
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinsect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                // Each section choice, placeholder included, overwrites secname; addStudent
                // rejects the placeholder.
                secname = sectionitems.get(pos);
            }
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The class list is keyed by session and school; it is loaded only in add mode, since edit
        // mode hides the spinners.
        String posturl = URLs.SERVER + "/android/registrationapi.php?apicall=getclasslist&sessid="+session_id+"&schoolid="+school_id+"&username=user01";
        if (bundle == null) getdatafromserver(posturl,"classlist");
    }
   /**
    * Copies every value into final locals so the anonymous request and its getParams capture a
    * fixed snapshot. Checks run in order (class, section, name, admission number, mobile) and the
    * first failure shows a dialog or field error and returns without sending anything.
    */
   private void addStudent() {
        final  String staff_id = cuser.getStaffid();
        final String student_id = studentid;
        final String ses_id = cuser.getSessionid();
        final String sch_id = cuser.getSchoolid();
       final String  class_id = classid;
       final String  section_id = sectionid;
       final String sec_name = secname;
       final String cl_name = clname;
       final  String studentname = edsname.getText().toString();
               final String  fathername = edfname.getText().toString();
               final String  mothername = edmname.getText().toString();
               final String  rollno = edrollno.getText().toString();
               final String  dob = eddob.getText().toString();
               final String   admno = edadmno.getText().toString();
               final String adharno = edadhar.getText().toString();
               final        String    address = edaddress.getText().toString();
               final String mobileno = edmobile.getText().toString();
        // cl_name is null in add mode until the class spinner reports a selection.
        if (cl_name == null || cl_name.equals("Select Class")) {
            showMessage("Error", "Select Class");
            spinclass.requestFocus();
            return ;
        }
       else if (sec_name.equals("Select Section")) {
            showMessage("Error", "Select Section");
            spinsect.requestFocus();
            return ;
        }
        else if (TextUtils.isEmpty(studentname)) {
                edsname.setError("Please Student Name");
                edsname.requestFocus();
                return ;
            }
        else if (TextUtils.isEmpty(admno)) {
            edadmno.setError("Enter Student Admission Number");
            edadmno.requestFocus();
            return ;
        }

        else if (TextUtils.isEmpty(mobileno)) {
            edmobile.setError("Please enter  mobile number");
            edmobile.requestFocus();
            return;
        }

                 String posturl="sessid="+ses_id+"&schid="+sch_id+"&staffid="+staff_id+"&studentid="+student_id+"&classid="+class_id+"&sectionid="+section_id+"&classtitle="+cl_name+"&secttitle="+sec_name+"&studentname="+studentname+"&fathername="+fathername+"&mothername="+mothername+"&rollno="+rollno+"&admno="+admno+"&mobile="+mobileno+"&dob="+dob+"&adhar="+adharno+"&address"+address;

        // The bar is hidden again in every response path below: success, server error, JSON
        // failure and network error.
        pgsBar.setVisibility(View.VISIBLE);

        // POST to URLs.URL_ADDSTUDENT; Volley builds the form body from getParams, and its
        // listeners run on the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_ADDSTUDENT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;
                        // The reply must be a JSON object with a boolean "error" and a string
                        // "message"; a missing key or non-JSON body throws and lands in the catch.
                        try {
                            //converting response to json object
                            JSONObject obj = new JSONObject(response);

                            //if no error in response
                            if (!obj.getBoolean("error")) {
                                // On success the same message is shown twice, as a toast and in a
                                // dialog.
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();

                                String resultmsg=obj.getString("message");
                                showMessage("Result",resultmsg);
                           }
                            else {
                                Toast.makeText(getApplicationContext(),obj.getString("message"), Toast.LENGTH_SHORT).show();
                                showMessage("Error-1",obj.getString("message"));
                            }
                            pgsBar.setVisibility(View.GONE);
                        }
                        catch (JSONException e) {
                            // Parse failures show the exception text, and the progress bar is
                            // still hidden so the form stays usable.
                            showMessage("Error-2",e.getMessage());
                            pgsBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing() || isDestroyed()) return;
                        // Network or HTTP failures show Volley's error message.
                        showMessage("Error-3",error.getMessage());
                        pgsBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Adding parameters to request
                Map<String, String>    params = new HashMap<>();
                // Keys here are what the server reads; in add mode studentid, classid and
                // sectionid are the empty strings set in onCreate.
                params.put("sessid", ses_id);
                params.put("schid", sch_id);
                params.put("staffid", staff_id);
                params.put("studentid", student_id);
                params.put("classid", class_id);
                params.put("sectionid", section_id);
                params.put("classtitle", cl_name);
                params.put("secttitle", sec_name);
                params.put("studentname", studentname);
                params.put("fathername", fathername);
                params.put("mothername", mothername);
                params.put("rollno", rollno);
                params.put("admno", admno);
                params.put("mobile", mobileno);
                params.put("dob", dob);
                params.put("adhar", adharno);
                params.put("address", address);
                //returning parameter
                return params;
            }
        };

        // Queued on the app-wide Volley queue; nothing blocks the UI while it runs.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Issues a GET for a class or section list. A new ProgressDialog replaces the field on each
     * call and is dismissed either in parseJsonData or in the error listener. A "studentlist" kind
     * gets its own message, but parseJsonData builds no list for it.
     */
    private void getdatafromserver(String posturl,String reqtype) {
        dialog = new ProgressDialog(this);
        if(reqtype.equals("classlist")) {
            dialog.setMessage("Loading Classes List.....");
            this.reqtype="classlist";
        }
        if(reqtype.equals("sectionlist")) {
            dialog.setMessage("Loading Section List.....");
            this.reqtype="sectionlist";
        }
        if(reqtype.equals("studentlist")) {
            dialog.setMessage("Loading Student List.....");
            this.reqtype="studentlist";
        }

        // The dialog shows before the request is queued, so it is visible for the whole round
        // trip.
        dialog.show();

        StringRequest stringRequest = new StringRequest(posturl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply after the screen was left has no window to show lists or dialogs in.
                if (isFinishing() || isDestroyed()) return;
                parseJsonData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing() || isDestroyed()) return;
                dialog.dismiss();
                showMessage("Error",error.getMessage());
            }
        });

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void parseJsonData(String json) {
        // A fresh class list also resets sections to just the placeholder, since old sections
        // belong to a previously chosen class.
        if(reqtype.equals("classlist")) {
            classitems = new ArrayList<String>();
            classitems.add("Select Class");
            sectionitems = new ArrayList<String>();
            sectionitems.add("Select Section");
        }
        // A section list resets only the sections, keeping the placeholder at index 0 to match the
        // pos>0 check.
        if(reqtype.equals("sectionlist")) {
            sectionitems = new ArrayList<String>();
            sectionitems.add("Select Section");
        }

        try {
            // Expects a JSON array of objects. For example
            // [{"class_title":"V"},{"class_title":"VI"}] becomes ["Select Class","V","VI"].
            JSONArray jsonarray = new JSONArray(json);
            ArrayList<String> mylist = new ArrayList<String>();
            Integer i=1;
            for (i = 0; i < jsonarray.length(); i++) {
                JSONObject jobj = jsonarray.getJSONObject(i);
                if(reqtype.equals("classlist")) {
                   String  classtitle = jobj.getString("class_title");
                    classitems.add(classtitle);
                }
                if(reqtype.equals("sectionlist")) {
                    String  section = jobj.getString("section_title");
                    sectionitems.add(section);
                }
            }
            // After a class list both spinners get new adapters, so the section spinner falls back
            // to its placeholder.
            if(reqtype.equals("classlist")) {
                String[] classitemsor=classitems.toArray(new String[classitems.size()]);
                claa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, classitemsor );
                claa.setDropDownViewResource(R.layout.spinner_item);
                spinclass.setAdapter(claa);
                String[] sectionitemsor=sectionitems.toArray(new String[sectionitems.size()]);
                secaa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sectionitemsor );
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);
            }
            // Only the section spinner is rebuilt; the class choice stays as is.
            if(reqtype.equals("sectionlist")) {
                String[] sectionitemsor=sectionitems.toArray(new String[sectionitems.size()]);
                secaa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sectionitemsor );
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);
            }
        } catch (JSONException e) {
            showMessage("Error","Error in Loading Attendance!");
        }
        // Dismisses after both a parsed list and a parse failure.
        dialog.dismiss();
    }
    /**
     * Returning false means no options menu is shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When user taps the back button, navigate back to MainActivity
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        // Up goes straight to MainActivity and closes this screen; every item first shows its
        // title in a toast, and all items are still passed to the superclass.
        if(item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Cancelable alert whose OK button does nothing but close it.
     */
    private void showMessage(String title,String message)
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {

            }
        }).show();
    }
}
