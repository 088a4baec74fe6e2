/*
 * Shows one student's details passed in from the student list screen and lets a logged-in staff
 * user set a new password for that student. onCreate reads the intent extras, checks the stored
 * login, shows a summary of the student and wires the button to updatePassword. updatePassword
 * checks that both password fields are filled and equal, then POSTs the session, school, staff and
 * student ids with the new password, and reports the server's JSON reply in a toast and a dialog.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetStudentPasswordActivity extends AppCompatActivity {


    private String school_id;
    private String session_id;
    private List<String> classitems;
    private ArrayAdapter<String> claa;

    private ArrayAdapter<String> secaa;
    private List<String> sectionitems;
    private EditText edpass, ednewpass;
    private Spinner spinclass;
    private Spinner spinsect;
    private ProgressDialog dialog;
    private String srno;
    private String msrno;
    private String rollno;
    private String admno;
    private String studentname;
    private String dob;
    private String fathername;
    private String mothername;
    private String adharno;
    private String classid;
    private String sectionid;
    private String classname;
    private String sectionname;
    private String mobileno;
    private String address;
    private String reqtype;
    private FloatingActionButton fbadd;
    private ProgressBar pgsBar;
    private String clname;
    private String secname;
    private TextView tvstudentinfo;
    private String studentinfo;
    private String password;
    private String studentid;


    private User cuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_student_password);
        ActionBar actionBar = getSupportActionBar();

        // Extras are read before the login check; if there are none, every field stays null and
        // the summary text shows "null" for each value.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            msrno = bundle.getString("srno");
            rollno = bundle.getString("rollno");
            admno = bundle.getString("admno");
            studentname = bundle.getString("studentname");
            studentid = bundle.getString("studentid");
            dob = bundle.getString("dob");
            fathername = bundle.getString("fathername");
            mothername = bundle.getString("mothername");
            adharno = bundle.getString("adharno");
            classid = bundle.getString("classid");
            sectionid = bundle.getString("sectionid");
            classname = bundle.getString("classname");
            sectionname = bundle.getString("sectionname");
            mobileno = bundle.getString("mobileno");
            address = bundle.getString("address");
            password=bundle.getString("password");
        }

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Like the list screen, this closes after a deactivated account's logout or without a login.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();

            String userstatus = cuser.getUserstatus();
            // A status of "N" logs the user out and closes the screen before any widget is wired.
            if (userstatus.equals("N")) {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
            // Stored so the session and school ids are available to this screen.
            school_id = cuser.getSchoolid();
            session_id = cuser.getSessionid();

        } else {
            //If user is not logged in we will move to login activity
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        edpass = findViewById(R.id.editpass);
        ednewpass = findViewById(R.id.editnewpass);

        tvstudentinfo=findViewById(R.id.txtstudentinfo);
        // Builds a multi-line summary from the extras; the class and section shown are names,
        // while the ids are kept only in fields.
        studentinfo="Student Name :"+studentname +"\nFather Name:"+fathername+"\nMother Name:"+mothername+"\nMobile No:"+mobileno+"\nAdmission No:"+admno+"\nRoll No:"+rollno+"\nClass:"+classname+"\nSection:"+sectionname;


        tvstudentinfo.setText(studentinfo);


        fbadd = findViewById(R.id.fabadd);

        pgsBar = findViewById(R.id.pBar);

        // Each tap sends a separate request; nothing stops repeated taps while a request is in
        // flight.
        fbadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePassword();
            }
        });

    }

    /**
     * Validates the two password fields, shows the progress bar and queues a POST to
     * URLs.URL_CHANGESTUDENTPASSWORD. The values are copied into locals first so the anonymous
     * request can read them in getParams when Volley builds the body.
     */
    private void updatePassword() {

        String staffid = cuser.getStaffid();
        String student_id = studentid;
        String sessid = cuser.getSessionid();
        String schoolid = cuser.getSchoolid();
        String classi= classid;
        String seci=sectionid;
        String secti =secname;
        String clasi = clname;
        String pass = edpass.getText().toString();
        String confirmpass = ednewpass.getText().toString();

        // Checks run in order: empty password, then empty confirmation, then mismatch; the first
        // failure marks its field, focuses it and stops without a request.
        if (pass.isEmpty()) {
            edpass.setError("Enter Password");
            edpass.requestFocus();
            return;
        }

        if (confirmpass.isEmpty()) {
            ednewpass.setError("Confirm New Password");
            ednewpass.requestFocus();
            return;
        }

        // The comparison is exact and case-sensitive; for example, "Abc1" and "abc1" are rejected.
        if (!pass.equals(confirmpass)) {
            edpass.setError("Password and Confirm Password not matching");
            edpass.requestFocus();
            return;
        }


        // Hidden again in every reply path below, unless the screen is already closing.
        pgsBar.setVisibility(View.VISIBLE);

        // Volley calls getParams for a POST and sends the map as a form-encoded body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_CHANGESTUDENTPASSWORD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;

                        try {
                            //converting response to json object
                            JSONObject obj = new JSONObject(response);

                            //if no error in response
                            if (!obj.getBoolean("error")) {
                                // On success, the server message appears both as a toast and in a
                                // dialog.
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();


                                String resultmsg = obj.getString("message");
                                showMessage("Result", resultmsg);
                            }
                            else {
                                // When "error" is true, the server message is shown under the
                                // "Error-1" title.
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                showMessage("Error-1", obj.getString("message"));
                            }
                            // Hiding the bar here covers both the success and the server-error
                            // branches.
                            pgsBar.setVisibility(View.GONE);
                        }

                        catch (JSONException e) {
                            // Covers a reply that isn't a JSON object or lacks the "error" or
                            // "message" keys.
                            showMessage("Error-2",e.getMessage());
                            pgsBar.setVisibility(View.GONE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures show Volley's message under "Error-3".
                        if (isFinishing() || isDestroyed()) return;
                        showMessage("Error-3", error.getMessage());

                        pgsBar.setVisibility(View.GONE);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sessid", sessid);
                params.put("schid", schoolid);

                params.put("staffid", staffid);
                params.put("studentid", student_id);

                params.put("password", pass);

                return params;
            }

        };

        //adding the request to volley
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Shows a cancelable alert whose OK button only closes it.
     */
    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home navigates to MainActivity and finishes this screen; every item first shows a toast.
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

}
