/*
 * Runs the attendance screen. It first checks the stored login, then chains three Volley requests:
 * classes, then the sections of the chosen class, then the students of the chosen section.
 * getdatafromserver queues each request and parseJsonData handles each reply. The shared field
 * reqtype tells parseJsonData which list a reply holds. Each status picked in CreateAlertDialog is
 * written into attModels. The send button turns all of attModels into one JSON object and places
 * it in the update URL's query.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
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

/**
 * Screen for taking attendance. The teacher picks a class, then a section, which loads the
 * student list. Tapping a student sets Absent, Leave or Present, and the whole list is sent for
 * the chosen date in one request.
 */
public class AttendanceActivity extends AppCompatActivity {

    private FloatingActionButton fbsend;
    private EditText etattdate;
    private Spinner spinclass, spinsect;

    private ListView listView;
    private AttendanceAdapter attadapter;
    /**
     * Replaced, never cleared, by each class, section or student reply, and parseJsonData builds a
     * new adapter on the new list each time, so row positions always index this list.
     */
    private ArrayList<AttendanceModel> attModels = new ArrayList<>();
    /**
     * The key openDatePicker checks before writing the chosen date; a different value would make
     * the picker set nothing.
     */
    private String datefield = "attdate";
    /**
     * Filled from the current calendar each time the picker opens, so the picker starts at today
     * rather than at the date already in the field.
     */
    private Integer mYear, mMonth, mDay;
    /**
     * Read from the date field only when the send button is pressed, so the date sent is whatever
     * the field shows at that moment.
     */
    private String attendancedate;
    /**
     * One field shared by every request: each new request stores its own dialog here, and each
     * reply dismisses the dialog the field holds when the reply arrives.
     */
    private ProgressDialog dialog;

    /**
     * Position 0 of each list is a placeholder; the spinner listeners read these lists by selected
     * position, so each must match its spinner's adapter entry for entry.
     */
    private List<String> classitems, sectionitems;
    private ArrayAdapter<String> claa, secaa;
    /**
     * reqtype is set in getdatafromserver and read in parseJsonData; ans holds the last choice
     * made in the status dialog.
     */
    private String reqtype, ans, clname, secname;
    /**
     * The order must match the switch in CreateAlertDialog: 0 is Absent, 1 is Leave, 2 is Present.
     */
    private CharSequence[] radiooption = {" Absent ", " Leave ", " Present "};
    /**
     * Kept in a field so the choice listener, built before the dialog exists, can close it after
     * one tap.
     */
    private AlertDialog alertDialog1;

    private User cuser;
    // for session management through sharepref
    private String sessid = "";
    /**
     * These ids go into every request URL; requests are queued only after onCreate has filled them
     * from the stored user.
     */
    private String schoolid = "";
    private String staffid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every early exit below returns before the views are found and before any request is
        // queued.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        //ActionBar updation
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        //session check
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            String userstatus = cuser.getUserstatus();
            sessid = cuser.getSessionid();
            schoolid = cuser.getSchoolid();
            staffid = cuser.getStaffid();
            // An inactive account gets a message and a logout, and this screen closes.
            if (userstatus.equals("N")) {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
        } else {
            // Without a stored login, the login screen opens instead and this one closes.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        listView = findViewById(R.id.listview);
        etattdate = findViewById(R.id.editattdate);
        spinclass = findViewById(R.id.classspinner);
        spinsect = findViewById(R.id.sectionspinner);
        fbsend = findViewById(R.id.fab);
        // Today's date is written in the same dd-MM-yyyy pattern that the picker writes, so the
        // field always holds one format.
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        etattdate.setText(date);

        // set the attendance of the tapped student
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes attModels directly, because the adapter was built on
                // that same list.
                CreateAlertDialog(attModels.get(position), position);
            }
        });

        //send the data to server
        fbsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every shown student is sent; one not yet marked goes with an empty attstatus.
                attendancedate = etattdate.getText().toString();
                // The object's text form, {"student":[...]}, becomes the studentlist value in the
                // query.
                JSONObject attjsonobj = makJsonObject(attModels);
                String url = URLs.URL_UPDATEATTENDANCE + "&sessid=" + sessid + "&schid=" + schoolid
                        + "&staffid=" + staffid + "&attendancedate=" + attendancedate + "&studentlist=" + attjsonobj;
                updatedataonserver(url);
            }
        });

        // pick the date
        etattdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the key that makes the picker write into the attendance date field.
                openDatePicker(datefield);
            }
        });

        spinclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Change Spinner Text Color
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                // Kept for the section listener, which checks it, and for the student list URL.
                clname = classitems.get(position);
                // Position 0 is the "Select Class" placeholder, so only a real class loads sections.
                if (position > 0) {
                    String url = URLs.SERVER + "/android/registrationapi.php?apicall=getsectionlist&sessid=" + sessid + "&classtitle=" + clname + "&username=" + "user01";
                    // The reply replaces the section spinner's adapter and empties the student
                    // list.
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
                //Change Spinner Text Color
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                // With position 0 this is the "Select Section" placeholder, which the check below
                // skips.
                secname = sectionitems.get(position);
                // Students are loaded only when both a real class and a real section are chosen.
                if (position > 0 && !"Select Class".equals(clname)) {
                    String url = URLs.SERVER + "/android/registrationapi.php?apicall=getstudentlist&sessid=" + sessid + "&schoolid=" + schoolid + "&classtitle=" + clname + "&sectiontitle=" + secname + "&username=" + "user01";
                    getdatafromserver(url, "studentlist");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Initial load: the class list, which also resets the section spinner.
        String url = URLs.SERVER + "/android/registrationapi.php?apicall=getclasslist&sessid=" + sessid + "&schoolid=" + schoolid + "&username=" + "user01";
        getdatafromserver(url, "classlist");
    }

    /**
     * Stores the request type in this.reqtype before the request is queued, because parseJsonData
     * reads that field to decide which list the response holds.
     */
    private void getdatafromserver(String url, String reqtype) {
        // A new dialog is made for each call; a request type other than the three below shows one
        // with no message.
        dialog = new ProgressDialog(this);
        if (reqtype.equals("classlist")) {
            dialog.setMessage("Loading Classes List.....");
        }
        if (reqtype.equals("sectionlist")) {
            dialog.setMessage("Loading Section List.....");
        }
        if (reqtype.equals("studentlist")) {
            dialog.setMessage("Loading Student List.....");
        }
        this.reqtype = reqtype;
        dialog.show();

        // This constructor makes a GET. Volley delivers both listeners on the main thread, so they
        // may touch the views.
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;
                        // parseJsonData dismisses the progress dialog itself, in both its success
                        // and error paths.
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

        // The request runs on the app-wide queue, so a reply can arrive after this screen is gone,
        // which the checks above handle.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * The response must be a JSON array of objects, and each request type reads its own key from
     * every object. A class or section list also empties the student list, which belongs to the
     * section chosen before.
     */
    private void parseJsonData(String response) {
        try {
            // A reply that is not a JSON array throws here and goes to the catch below.
            JSONArray jsonarray = new JSONArray(response);
            if (reqtype.equals("classlist")) {
                classitems = new ArrayList<>();
                classitems.add("Select Class");
                for (int i = 0; i < jsonarray.length(); i++) {
                    // Array item i lands at position i+1; for example, two classes "I" and "II"
                    // give Select Class, I, II.
                    classitems.add(jsonarray.getJSONObject(i).getString("class_title"));
                }
                claa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, classitems.toArray(new String[0]));
                claa.setDropDownViewResource(R.layout.spinner_item);
                spinclass.setAdapter(claa);
            }
            // A class reply also resets the section spinner. Its loop condition allows no rows for
            // a class reply, so only the placeholder is left, because class objects carry no
            // section_title.
            if (reqtype.equals("classlist") || reqtype.equals("sectionlist")) {
                sectionitems = new ArrayList<>();
                sectionitems.add("Select Section");
                for (int i = 0; reqtype.equals("sectionlist") && i < jsonarray.length(); i++) {
                    sectionitems.add(jsonarray.getJSONObject(i).getString("section_title"));
                }
                secaa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sectionitems.toArray(new String[0]));
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);
                // Students of the section chosen before no longer match the new lists.
                attModels = new ArrayList<>();
            }
            if (reqtype.equals("studentlist")) {
                attModels = new ArrayList<>();
                // Serial number shown for each student, counted from 1.
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject studentjson = jsonarray.getJSONObject(i);
                    // The sixth argument is the status, left empty until a choice is made in
                    // CreateAlertDialog.
                    attModels.add(new AttendanceModel(Integer.toString(i + 1), studentjson.getString("student_name"),
                            studentjson.getString("student_rollno"), studentjson.getString("student_enroll_no"),
                            studentjson.getString("student_id"), "", studentjson.getString("class_id"),
                            studentjson.getString("section_id")));
                }
            }
            // Show the List View
            attadapter = new AttendanceAdapter(attModels, getApplicationContext());
            // Runs for every reply type, so a class or section reply shows an empty list.
            listView.setAdapter(attadapter);
        } catch (JSONException e) {
            // Bad JSON or any missing key lands here for every request type, and this same text is
            // shown each time.
            showMessage("Error", "Error in Loading Student List!");
        }
        // Reached after both success and a caught error, so the dialog never stays up after a
        // parsed reply.
        dialog.dismiss();
    }

    /**
     * Builds a cancelable box whose OK button does nothing beyond closing it.
     */
    private void showMessage(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
    }

    private void openDatePicker(final String dateType) {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only the "attdate" key writes anything; onCreate passes that key.
                        if (dateType.equals("attdate")) {
                            // monthOfYear is zero-based; the round trip pads "5-3-2026" to "05-03-2026".
                            String date = (dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            // On a parse failure formateDateFromstring returns an empty string,
                            // which then empties the field.
                            etattdate.setText(formateDateFromstring("dd-MM-yyyy", "dd-MM-yyyy", date));
                        }
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Re-formats a date string from one pattern to another; it returns an empty string after
     * showing a message if parsing fails.
     */
    private String formateDateFromstring(String inputFormat, String outputFormat, String inputDate) {
        String outputDate = "";
        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());
        try {
            outputDate = df_output.format(df_input.parse(inputDate));
        } catch (ParseException e) {
            showMessage("Result", "Error in Parsing date");
        }
        return outputDate;
    }

    // Offers Absent / Leave / Present for one student and shows the choice in the row
    public void CreateAlertDialog(final AttendanceModel model, final int position) {
        // The dialog opens with no item checked (-1), so a status set earlier is not shown as the
        // selection.
        AlertDialog.Builder builder = new AlertDialog.Builder(AttendanceActivity.this);
        builder.setTitle("Attendance for " + model.studentname);
        builder.setSingleChoiceItems(radiooption, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list has three items, so which is always 0, 1 or 2.
                switch (which) {
                    case 0:
                        ans = "Absent";
                        break;
                    case 1:
                        ans = "Leave";
                        break;
                    case 2:
                        ans = "Present";
                        break;
                }
                // model is the object held in attModels, so this status is what makJsonObject
                // sends.
                model.attstatus = ans;
                // Redraws the rows so the tapped student shows the new status.
                attadapter.notifyDataSetChanged();
                alertDialog1.dismiss();
            }
        });
        alertDialog1 = builder.create();
        alertDialog1.show();
    }

    /**
     * The response must be a JSON object with a boolean "error" and a string "message". A false
     * "error" means success.
     */
    private void updatedataonserver(String url) {
        // Shares the dialog field with the list loads; the reply below dismisses whatever dialog
        // that field holds.
        dialog = new ProgressDialog(AttendanceActivity.this);
        dialog.setMessage("Saving Attendance.....");
        dialog.show();

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing() || isDestroyed()) return;
                        try {
                            JSONObject obj = new JSONObject(response);
                            // getBoolean throws if "error" is missing or not a boolean, and the
                            // catch then shows the exception's text.
                            if (!obj.getBoolean("error")) {
                                dialog.dismiss();
                                showMessage("Message", obj.getString("message"));
                            } else {
                                // A server-reported failure shows the message twice, as a toast
                                // and in a box.
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                showMessage("ERROR", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            dialog.dismiss();
                            showMessage("ERROR", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing() || isDestroyed()) return;
                        dialog.dismiss();
                        showMessage("ERROR", error.getMessage());
                    }
                });

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    // builds the {"student": [...]} payload holding every student's attendance
    private JSONObject makJsonObject(ArrayList<AttendanceModel> models) {
        // Students keep the order of attModels, one object each, for example
        // {"studentid":"7","attstatus":"Present",...}.
        JSONArray array = new JSONArray();
        JSONObject finaldata = new JSONObject();
        try {
            for (AttendanceModel model : models) {
                JSONObject student = new JSONObject();
                student.put("studentid", model.studentid);
                student.put("name", model.studentname);
                student.put("rollno", model.rollno);
                student.put("admno", model.admno);
                // A student never tapped is sent with the empty status set when the list was
                // parsed.
                student.put("attstatus", model.attstatus);
                student.put("classid", model.classid);
                student.put("sectionid", model.sectionid);
                array.put(student);
            }
            finaldata.put("student", array);
        } catch (JSONException e) {
            // Even after an error the object is returned, possibly without the "student" array.
            showMessage("Error", e.getMessage());
        }
        return finaldata;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu; the Up button still reaches onOptionsItemSelected
        // because the home button is enabled in onCreate.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This runs for every selected item, including Up.
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();

        // Home/Up returns to the main screen
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up starts the main screen and closes this one, rather than returning through the
                // back stack.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
