/*
 * Loads the logged-in student's attendance, one date and status per row, from the server and lists
 * it. onCreate checks the stored login first. Without one it opens LoginActivity; with a
 * deactivated one it logs out. In both cases it finishes before any request is sent. Otherwise the
 * session, school and student ids of the stored User form one GET, queued on the shared Volley
 * queue. A reply goes to parseJsonData, which builds the models and the adapter; a failure shows
 * Volley's message. A progress dialog is up from the request until one of those two paths closes
 * it.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in student's own attendance: one row per day with its status.
 */
public class StudentAttendanceActivity extends AppCompatActivity {
    ListView listView;
    ArrayList<StudentAttendanceModel> attModels;
    private StudentAttendanceAdapter adapter;
    ProgressDialog dialog;
    /**
     * reqtype holds the kind of request in flight; getdatafromserver sets it and parseJsonData
     * reads it to decide how each array element becomes a row, so it must be set before the reply
     * arrives.
     */
    String schoolID, sessionID, reqtype, studentID;
    User cuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_attendance);

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        // The early returns matter: everything after this block reads cuser, which is set only on
        // the logged-in path.
        if (SharedPrefManager.getInstance(StudentAttendanceActivity.this).isLoggedIn()) {
            //if user is logged in
            cuser = SharedPrefManager.getInstance(StudentAttendanceActivity.this).getUser();
            if (cuser.getUserstatus().equals("N")) {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
        } else {
            //go to LoginActivity
            startActivity(new Intent(StudentAttendanceActivity.this, LoginActivity.class));
            finish();
            return;
        }

        sessionID = cuser.getSessionid();
        schoolID = cuser.getSchoolid();
        studentID = cuser.getStudentID();

        //initialize the listview
        listView = findViewById(R.id.listview);

        // "itemtype" is the only kind this screen requests; it picks the loading text here and the
        // row mapping in parseJsonData.
        getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=studentattendance&sessid=" + sessionID + "&schoolid=" + schoolID + "&studentid=" + studentID, "itemtype");
    }

    /**
     * Each call makes a new progress dialog and queues one GET. Only parseJsonData, on a reply, or
     * the error listener, on a failure, dismisses it.
     */
    public void getdatafromserver(String curl, String reqtypeval) {
        dialog = new ProgressDialog(this);
        if (reqtypeval.equals("itemtype")) {
            dialog.setMessage("Loading Attendance.....");
            reqtype = "itemtype";
        }
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, curl,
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
                        // Dismissed here because parseJsonData, which dismisses it otherwise,
                        // never runs on an error.
                        dialog.dismiss();
                        showMessage("Error", error.getMessage());
                    }
                });
        VolleySingleton.getInstance(StudentAttendanceActivity.this).addToRequestQueue(stringRequest);
    }

    // The answer is a JSON array of {"attendance_date", "attendance_status"}, shown as given.
    public void parseJsonData(String strjson) {
        // A fresh list on each parse means a reload shows only the new rows. For example, a reply
        // of "[]" gives an empty list and no message.
        attModels = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(strjson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                if (reqtype.equals("itemtype")) {
                    attModels.add(new StudentAttendanceModel(json.getString("attendance_date"),
                            json.getString("attendance_status")));
                }
            }
            // The adapter is set only after the whole loop. A missing key or a malformed element
            // jumps to the catch, so no partial list is ever shown.
            adapter = new StudentAttendanceAdapter(attModels, getApplicationContext());
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            showMessage("Error", "Error in Loading Attendance!");
        }
        // Reached after both the success path and the catch, so the dialog closes either way.
        dialog.dismiss();
    }

    /**
     * The box can be cancelled, and OK only closes it. The caller's flow goes on at once and
     * doesn't wait for the user.
     */
    public void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //dismiss the dialog
            }
        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu; the Up button still reaches
        // onOptionsItemSelected.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toast appears for every item, Up included.
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();

        if (item.getItemId() == android.R.id.home) {
            // Up opens MainStudentActivity explicitly and finishes this screen. The result still
            // comes from the superclass.
            startActivity(new Intent(StudentAttendanceActivity.this, MainStudentActivity.class));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
