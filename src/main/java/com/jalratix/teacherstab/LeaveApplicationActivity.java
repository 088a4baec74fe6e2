/*
 * Lets a logged-in user request leave for a date range, with a reason picked from a radio group,
 * by posting it to the server and showing the reply in a dialog. onCreate first checks the stored
 * login. A user with status "N" is logged out and the screen closes, and with no login
 * LoginActivity opens instead. Both date fields start at today and are changed only through
 * openDatePicker, which writes the picked day into the field named by datefield. The submit button
 * needs a checked reason, then calls the student or staff request according to the user type. Each
 * request reads the two date texts and the checked button's text, shows the progress bar and
 * queues a Volley POST whose listeners hide the bar and report the server's message.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveApplicationActivity extends AppCompatActivity {
    private FloatingActionButton fbsubmit;
    private ProgressBar pgsBar;
    private EditText editdatefrom, editdateto, editreason;
    private String[] listItem;
    private TextView tvreason;
    private ListView lv;
    /**
     * Set by openDatePicker from the current calendar each time the dialog opens; mMonth is
     * zero-based, as Calendar returns it.
     */
    private Integer mYear, mMonth, mDay, mHour, mMinute;
    /**
     * Holds "datefrom" or "dateto", set by whichever field was clicked just before openDatePicker
     * is called.
     */
    private String datefield;
    /**
     * The stored user, loaded in onCreate; both request methods read their ids from it, so they
     * rely on the login check having passed.
     */
    private User cuser;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private RadioGroup radioleaveGroup;
    private RadioButton radioleaveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_application);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        //User Checking Start...
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            String userstatus = cuser.getUserstatus();
            // Only status "N" triggers the deactivation message, logout and close.
            if (userstatus.equals("N")) {
                //User Is InActive, Display Alert Message....
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                // Returning here skips the rest of onCreate, so no fields or buttons are wired on
                // a screen that is closing.
                return;
            }
        }  else {
            //Not Logged in, Open Login Window...
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            // Same early return as above, after handing off to the login screen.
            return;
        }
        //User Checking END...

        pgsBar = findViewById(R.id.progressBar);
        editdatefrom = findViewById(R.id.etdatefrom);
        editdateto = findViewById(R.id.etdateto);
        // Uses a zero-padded day and month, e.g. day 5 of month 3 gives "05-03-" followed by the
        // four-digit year; dates picked later are written without padding.
        String todaydate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        editdatefrom.setText(todaydate);
        editdateto.setText(todaydate);
        radioleaveGroup = findViewById(R.id.radioGroup);
        editdatefrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datefield="datefrom";
                //Open Date Picker
                openDatePicker(datefield);
            }
        });
        editdateto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datefield="dateto";
                //Open Date Picker
                openDatePicker(datefield);
            }
        });
        fbsubmit = findViewById(R.id.fabsubmit);
        fbsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get selected radio button from radioGroup
                int selectedId = radioleaveGroup.getCheckedRadioButtonId();
                // find the radiobutton by returned id
                radioleaveButton = findViewById(selectedId);
                // getCheckedRadioButtonId returns -1 when no reason is checked, so findViewById
                // above can return null; this check keeps both send methods from reading text from
                // a missing button.
                if (selectedId==-1){
                    showMessage("Error","Please Select Leave reason!");
                } else {
                    // Any user type other than "student" takes the staff path.
                    if (cuser.getUsertype().equals("student")){
                        sendStudentLeaveRequest();
                    } else {
                        sendStaffLeaveRequest();
                    }
                }
            }


        });
    }

    private void sendStaffLeaveRequest() {
        // Every value is copied into a final local because getParams runs later, when Volley
        // builds the request body, and reads these captured copies.
        final String staff_id=cuser.getStaffid();
        final String session_id=cuser.getSessionid();
        final String school_id=cuser.getSchoolid();
        final String datefrom = editdatefrom.getText().toString();
        final String dateto = editdateto.getText().toString();
        // The button is looked up again from the group rather than taken from the submit handler,
        // which passes nothing in.
        radioleaveButton = findViewById(radioleaveGroup.getCheckedRadioButtonId());
        // loads radio button text using selected radio button
        final String leavereason = radioleaveButton.getText().toString();
        // An empty date field stops the send, puts an error on that field and focuses it; no
        // request is queued.
        if (TextUtils.isEmpty(datefrom)) {
            editdatefrom.setError("Please enter your username");
            editdatefrom.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(dateto)) {
            editdateto.setError("Please enter your password");
            editdateto.requestFocus();
            return;
        }
        // Each listener path below hides the bar again, except when the screen has already closed.
        pgsBar.setVisibility(View.VISIBLE);

        // Volley sends the map from getParams as a form-encoded body of this POST.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URLs.SERVER + "/android/registrationapi.php?apicall=staffleaverequest",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;
                        try {
                            //converting response to json object
                            JSONObject obj = new JSONObject(response);
                            // The reply must be a JSON object with a boolean "error" flag and a
                            // "message" string; the flag only picks the dialog title, and the
                            // message is shown as a toast and in the dialog. A missing key raises
                            // JSONException and ends in Error-2.
                            if (!obj.getBoolean("error")) {
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                String srt = obj.getString("message");
                                showMessage("Result", srt);
                            } else {
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                showMessage("Error-1", obj.getString("message"));
                            }

                            pgsBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            // A body that is not valid JSON lands here too, with the parser's
                            // message as the dialog text.
                            showMessage("Error-2", e.getMessage());
                            pgsBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing() || isDestroyed()) return;
                        // Network failures and non-success HTTP statuses arrive here instead of
                        // onResponse.
                        showMessage("Error-3", error.getMessage());
                        pgsBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams()  {
                Map<String, String> params = new HashMap<>();
                params.put("sessid", session_id);
                params.put("schid", school_id);
                params.put("staffid", staff_id);
                params.put("datefrom",datefrom);
                params.put("dateto",dateto);
                params.put("leavereason",leavereason);
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Same flow as sendStaffLeaveRequest, but it sends the student, class and section ids in place
     * of the staff id, to studentleaverequest.
     */
    private  void sendStudentLeaveRequest(){
        // All five ids come from cuser as stored at login; getParams sends them as studentid,
        // classid and sectionid alongside the session and school ids.
        final String student_id=cuser.getStudentID();
        final String class_id=cuser.getClassID();
        final String section_id=cuser.getSectionID();
        final String session_id=cuser.getSessionid();
        final String school_id=cuser.getSchoolid();
        final String datefrom = editdatefrom.getText().toString();
        final String dateto = editdateto.getText().toString();
        // Relies on the submit handler's -1 check having passed, since the text is read before the
        // date checks.
        radioleaveButton = findViewById(radioleaveGroup.getCheckedRadioButtonId());
        // loads radio button text using selected radio button
        final String leavereason = radioleaveButton.getText().toString();
        if (TextUtils.isEmpty(datefrom)) {
            editdatefrom.setError("Please enter Date From");
            editdatefrom.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(dateto)) {
            editdateto.setError("Please enter your Date To");
            editdateto.requestFocus();
            return;
        }
        // Hidden again by the response and error listeners, as in the staff request.
        pgsBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URLs.SERVER + "/android/registrationapi.php?apicall=studentleaverequest",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing() || isDestroyed()) return;
                        try {
                            //converting response to json object
                            JSONObject obj = new JSONObject(response);
                            // Same reply handling as the staff request: the error flag picks
                            // "Result" or "Error-1", and the message appears twice, as toast and
                            // dialog.
                            if (!obj.getBoolean("error")) {
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                String srt = obj.getString("message");
                                showMessage("Result", srt);
                            } else {
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                showMessage("Error-1", obj.getString("message"));
                            }

                            pgsBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            showMessage("Error-2", e.getMessage());
                            pgsBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Skips the dialog once the screen is finishing, because showMessage needs
                        // this activity's window.
                        if (isFinishing() || isDestroyed()) return;
                        showMessage("Error-3", error.getMessage());
                        pgsBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The server's studentleaverequest call receives the same date and reason fields
                // as the staff call, plus the student, class and section ids.
                Map<String, String> params = new HashMap<>();
                params.put("sessid", session_id);
                params.put("schid", school_id);
                params.put("studentid", student_id);
                params.put("classid",class_id);//classid
                params.put("sectionid",section_id);//sectionid
                params.put("datefrom",datefrom);
                params.put("dateto",dateto);
                params.put("leavereason",leavereason);
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Opens a date dialog preset to today, not to the field's current text, and writes the picked
     * date into the field named by xdatefield.
     */
    private void  openDatePicker(final String xdatefield) {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        // Calendar months run from 0 to 11; the dialog takes them that way and onDateSet adds 1
        // before writing.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Written as day-month-year without zero padding, e.g. day 7 of zero-based
                        // month 2 gives "7-3-" and the year, unlike the padded format set in
                        // onCreate.
                        if (xdatefield.equals("datefrom")) {
                            editdatefrom.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                        }
                        // An xdatefield matching neither name leaves both fields unchanged.
                        if (xdatefield.equals("dateto")) {
                            editdateto.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                        }
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }


    /**
     * Shows a cancelable dialog whose single OK button only closes it; it uses this activity as
     * context, which is why the network listeners return early once the screen is finishing.
     */
    private void showMessage(String Heading, String Message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setCancelable(true);
        builder1.setTitle(Heading);
        builder1.setMessage(Message);
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }

    /**
     * Returning false shows no options menu; the action bar's up arrow still reaches
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        User xuser = SharedPrefManager.getInstance(this).getUser();
        String usertype = xuser.getUsertype();
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        // Only the home (up) item is handled: it opens the main screen for the user's type and
        // closes this one; other items go straight to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (usertype.equals("student")) {
                    Intent intent = new Intent(this, MainStudentActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
        }
        // Reached after the home case too, so the superclass result is returned for every item.
        return super.onOptionsItemSelected(item);
    }

}
