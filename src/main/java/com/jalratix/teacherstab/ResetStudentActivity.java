/*
 * Lets a logged-in staff user choose a class and section, load that section's students from the
 * server, filter them by name or admission number, and open the password reset screen for one
 * student. onCreate checks the stored login, wires the widgets and requests the class list.
 * Picking a class requests its sections, and picking a section requests its students. Every
 * request goes through getdatafromserver, which records the request kind in reqtype; parseJsonData
 * reads that field to decide whether the reply fills the class spinner, the section spinner or the
 * student list. shownModels always follows the list the adapter currently shows, so a tapped row
 * maps back to the right student.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetStudentActivity extends AppCompatActivity {


    private List<String> classitems;
    private ArrayAdapter<String> claa;
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> secaa;
    /**
     * Full student list of the last reply, and the source the search box filters; parseJsonData
     * replaces it on every reply of any kind, so after a class or section reply it is empty until
     * a student list arrives.
     */
    private ArrayList<StudentModel> studentModels = new ArrayList<>();
    private List<String> sectionitems;
    private List<String> studentitems;
    /**
     * Filtered copy rebuilt on each keystroke; it holds new StudentModel objects, not the
     * originals.
     */
    private ArrayList<StudentModel> newstudentModels;
    // Students currently shown in the list view
    private ArrayList<StudentModel> shownModels;
    private List<String> array_sort;
    private ListView listView;
    private Spinner spinclass;
    private Spinner spinsect;
    /**
     * Replaced on each request, so dismiss calls affect only the most recent progress dialog.
     */
    private ProgressDialog dialog;
    private String url;
    private String ans;
    private String clname;
    private String secname;
    private String todate = "attdate";
    private Integer mDay;
    private Integer mYear;
    private Integer mMonth;
    private Integer mHour;
    private Integer mMinute;
    private TextView tvrq;
    private EditText etstudent;
    /**
     * Set by getdatafromserver before the request is queued and read by parseJsonData when the
     * reply comes back; with two requests in flight, both replies are parsed as the later kind, so
     * the flow relies on one request at a time.
     */
    private String reqtype;
    private AlertDialog alertDialog1;
    private FloatingActionButton fbsend;
    private StudentAdapter studentadapter;
    private String sessid, schoolid;

    private User cuser;
    private int textlength = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_student);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Both the deactivation path and the not-logged-in path close the screen before the
        // widgets are wired and the class list is requested.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            String userstatus = cuser.getUserstatus();
            sessid = cuser.getSessionid();
            schoolid = cuser.getSchoolid();
            // A status of "N" logs the user out and closes the screen.
            if (userstatus.equals("N")) {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
        } else {
            //If user is not logged in we will move to login activity
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // Get reference of widgets from XML layout
        listView = findViewById(R.id.listview);
        spinclass = findViewById(R.id.classspinner);
        spinsect = findViewById(R.id.sectionspinner);
        etstudent = findViewById(R.id.editstudent);
        fbsend = findViewById(R.id.fab);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Date date = new Date();

        dateFormat.format(date);

        // Filtering happens in onTextChanged; the other two callbacks are intentionally empty.
        etstudent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                String stdname;
                String admno;
                String studentprofname;
                String stdroll;
                String stdadmno;

                String stdclass;
                String stdsect;
                String stdmobile;
                String stdfather;
                String stdmother;

                String stdadhar;
                String stdsaddress;
                String stdstudentid;
                String stdclassi;
                String stdsecti;
                boolean selected;
                String srno;
                String pass;
                String stddob;

                // An empty key matches every student, because contains("") is true, so clearing
                // the box restores the full list.
                String key = etstudent.getText().toString();

                newstudentModels = new ArrayList<>();

                // Loops over the full list by index so the index can become the student's serial
                // number.
                for (int i = 0; i < studentModels.size(); i++) {
                    StudentModel model = studentModels.get(i);
                    stdname = model.studentname;
                    admno = model.admno;


                    int atsize;
                    if (!key.equals("")) {
                        atsize = key.length();
                    } else {
                        atsize = 1;
                    }
                    // Case-insensitive substring match on either the name or the admission number;
                    // for example, key "RA" matches "Ravi" and "Sara".
                    if (stdname.toLowerCase().contains(key.toLowerCase()) || admno.toLowerCase().contains(key.toLowerCase())) {
                        // The serial number is the student's 1-based position in the full list,
                        // not in the filtered one: if the matches are at indexes 0 and 2, they
                        // keep "1" and "3".
                        srno = Integer.toString(i + 1);
                        stdroll = model.rollno;
                        stdadmno = model.admno;
                        studentprofname = model.studentname;
                        stddob = model.dob;
                        stdfather = model.fathername;
                        stdmother = model.mothername;
                        stdadhar = model.adharno;
                        stdclass = model.classname;
                        stdsect = model.sectionname;
                        stdmobile = model.mobileno;
                        stdsaddress = model.address;
                        stdstudentid = model.studentid;
                        stdclassi = model.classid;
                        stdsecti = model.sectionid;
                        selected = false;
                        pass = "";
                        // Builds a fresh model with the same fields in the same constructor order
                        // as parseJsonData, passing an empty string in the slot after the student
                        // id.
                        StudentModel model1 = new StudentModel(srno, studentprofname, stddob, stdfather, stdmother, stdadhar, stdclass, stdsect, stdmobile, stdsaddress,stdroll, stdadmno, stdstudentid, "",stdclassi,stdsecti);
                        newstudentModels.add(model1);

                    }
                }
                studentadapter = new StudentAdapter(newstudentModels, getApplicationContext());
                // Kept in step with the adapter so the click handler's position indexes the list
                // on screen.
                shownModels = newstudentModels;
                listView.setAdapter(studentadapter);


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
                String studentprofname;
                String stdroll;
                String stdadmno;

                String stdclass;
                String stdsect;
                String stdmobile;
                String stdfather;
                String stdmother;

                String stdadhar;
                String stdsaddress;
                String stdstudentid;
                String stdclassi;
                String stdsecti;
                String srno;
                String pass;
                String stddob;

                // Reads from shownModels rather than studentModels because, after filtering, row
                // positions refer to the filtered list.
                StudentModel model = shownModels.get(position);

                srno=model.srno;
                stdroll=model.rollno;
                stdadmno=model.admno;
                studentprofname=model.studentname;
                stdstudentid=model.studentid;
                stddob=model.dob;
                stdfather=model.fathername;
                stdmother=model.mothername;
                stdadhar=model.adharno;
                stdclassi=model.classid;
                stdsecti=model.sectionid;
                stdclass=model.classname;
                stdsect=model.sectionname;
                stdmobile=model.mobileno;
                stdsaddress=model.address;
                pass=model.password;



                try {

                    // The extra keys here must match the keys ResetStudentPasswordActivity reads
                    // from its bundle.
                    Intent intent = new Intent(ResetStudentActivity.this, ResetStudentPasswordActivity.class);

                    intent.putExtra("srno", srno);
                    intent.putExtra("rollno", stdroll);
                    intent.putExtra("admno", stdadmno);
                    intent.putExtra("studentname", studentprofname);
                    intent.putExtra("studentid", stdstudentid);
                    intent.putExtra("dob", stddob);
                    intent.putExtra("fathername", stdfather);
                    intent.putExtra("mothername", stdmother);
                    intent.putExtra("adharno", stdadhar);
                    intent.putExtra("classid", stdclassi);
                    intent.putExtra("sectionid", stdsecti);
                    intent.putExtra("classname", stdclass);
                    intent.putExtra("sectionname", stdsect);
                    intent.putExtra("mobileno", stdmobile);
                    intent.putExtra("address", stdsaddress);
                    intent.putExtra("password", pass);

                    startActivity(intent);
                } catch (Exception e) {
                    // Any exception while starting the next screen is shown in a dialog instead of
                    // crashing.
                    showMessage("Result", e.getMessage());
                }

            }
        });


        // The selected view is restyled to white, 20-size text each time an item is chosen.
        spinclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                ((TextView) parentView.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parentView.getChildAt(0)).setTextSize(20);

                // Assumes classitems is filled; it is set when the class list reply is parsed.
                clname = classitems.get(position);

                // Position 0 is the "Select Class" placeholder, so choosing it sends no request.
                if (position > 0) {

                    // The class title is passed through URLs.encode so spaces or symbols in a
                    // title don't break the query string.
                    String geturl =URLs.SERVER + "/android/registrationapi.php?apicall=getsectionlist&sessid=" + sessid + "&classtitle=" + URLs.encode(clname) + "&username=demo01";
                    getdatafromserver(geturl, "sectionlist");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // A student list is requested only when a real class and a real section are both selected.
        spinsect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                ((TextView) parentView.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parentView.getChildAt(0)).setTextSize(20);

                secname = sectionitems.get(position);
                // While the class spinner still shows its placeholder, no student request is made.
                if (clname.equals("Select Class")) {


                } else {

                    // Position 0 is the "Select Section" placeholder.
                    if (position > 0) {

                        String geturl = URLs.SERVER + "/android/registrationapi.php?apicall=getstudentlist&sessid=" + sessid + "&schoolid=" + schoolid + "&classtitle=" + URLs.encode(clname) + "&sectiontitle=" + URLs.encode(secname) + "&username=demo01";
                        getdatafromserver(geturl, "studentlist");
                    }


                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Initial request; its reply fills the class spinner and resets the section spinner to its
        // placeholder.
        String geturl = URLs.SERVER + "/android/registrationapi.php?apicall=getclasslist&sessid=" + sessid + "&schoolid=" + schoolid + "&username=demo01";
        getdatafromserver(geturl, "classlist");
    }

    /**
     * Shows a progress dialog whose text depends on reqfor, stores reqfor in reqtype, then queues
     * a GET through the shared Volley queue; the reply goes to parseJsonData, which dismisses the
     * dialog. An unknown reqfor shows a dialog with no message and leaves reqtype unchanged.
     */
    private void getdatafromserver(String urllist, String reqfor) {

        dialog = new ProgressDialog(this);


        if (reqfor.equals("classlist")) {
            dialog.setMessage("Loading Classes List.....");
            reqtype = "classlist";
        }

        if (reqfor.equals("sectionlist")) {
            dialog.setMessage("Loading Section List.....");
            reqtype = "sectionlist";
        }

        if (reqfor.equals("studentlist")) {
            dialog.setMessage("Loading Student List.....");
            reqtype = "studentlist";
        }

        dialog.show();


        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        StringRequest stringRequest = new StringRequest(urllist,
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
                        // The error path dismisses the dialog itself, because parseJsonData is not
                        // called on failure.
                        if (isFinishing() || isDestroyed()) return;
                        dialog.dismiss();
                        showMessage("Error", error.getMessage());

                    }
                });
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Parses a JSON array reply according to reqtype: class titles go to the class spinner,
     * section titles to the section spinner, and full student records to the list view. Each list
     * is rebuilt with its placeholder first, so index 0 is always "Select Class" or "Select
     * Section". The progress dialog is dismissed at the end whether parsing succeeds or fails.
     */
    private void parseJsonData(String data) {

        String stdname;
        String studentprofname;
        String stdroll;
        String stdadmno;
        String stddob;
        String stdclass;
        String stdsect;
        String stdmobile;
        String stdfather;
        String stdmother;
        String stdadhar;
        String stdsaddress;
        String stdstudentid;
        String stdclassi;
        String stdsecti;
        boolean checked;
        String classname;
        String sectionname;
        String srno;


        // Reset for every reply kind, not just student lists.
        studentModels = new ArrayList<>();

        // A class list reply also resets the sections to just the placeholder, because sections
        // belong to the previous class.
        if (reqtype.equals("classlist")) {
            classitems = new ArrayList<String>();
            classitems.add("Select Class");

            sectionitems = new ArrayList<String>();
            sectionitems.add("Select Section");
        }

        // A section load restarts the section list with its placeholder.
        if (reqtype.equals("sectionlist")) {
            sectionitems = new ArrayList<String>();
            sectionitems.add("Select Section");
        }

        if (reqtype.equals("studentlist")) {
            studentitems = new ArrayList<String>();
        }


        try {
            // The reply must be a JSON array of objects; any other shape goes to the catch block.
            JSONArray jsonArray = new JSONArray(data);


            // Counter for serial numbers; it starts at 1 and advances once per array element.
            Integer j = 1;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);


                if (reqtype.equals("classlist")) {
                    classname = jsonObject.getString("class_title");
                    classitems.add(classname);
                }

                if (reqtype.equals("sectionlist")) {
                    sectionname = jsonObject.getString("section_title");
                    sectionitems.add(sectionname);
                }

                if (reqtype.equals("studentlist")) {
                    // Every key read here must exist in each object, or getString throws and the
                    // whole list is dropped.
                    stdname = jsonObject.getString("student_name");
                    studentitems.add(stdname);

                    srno = Integer.toString(j);
                    stdroll = jsonObject.getString("student_rollno");
                    stdadmno = jsonObject.getString("student_enroll_no");
                    studentprofname = jsonObject.getString("student_name");
                    stddob = jsonObject.getString("student_dob");
                    stdfather = jsonObject.getString("student_fname");
                    stdmother = jsonObject.getString("student_mname");
                    stdadhar = jsonObject.getString("student_adhar");
                    stdclass = jsonObject.getString("class_title");
                    stdsect = jsonObject.getString("section_title");
                    stdmobile = jsonObject.getString("student_f_mobile");
                    stdsaddress = jsonObject.getString("student_add1");
                    stdstudentid = jsonObject.getString("student_id");
                    stdclassi = jsonObject.getString("class_id");
                    stdsecti = jsonObject.getString("section_id");
                    checked = false;



                    StudentModel model = new StudentModel(srno, studentprofname, stddob, stdfather, stdmother, stdadhar, stdclass, stdsect, stdmobile, stdsaddress, stdroll, stdadmno,stdstudentid,"",stdclassi,stdsecti);
                    studentModels.add(model);

                }
                // Runs for every reply kind, but only student rows use it, so for student lists it
                // always equals i + 1.
                ++j;
            }


            // Adapters are set only after the loop succeeds; a parse failure midway leaves the
            // previous adapters on screen.
            if (reqtype.equals("studentlist")) {
                studentadapter = new StudentAdapter(studentModels, getApplicationContext());
                shownModels = studentModels;
                listView.setAdapter(studentadapter);
            }

            // The class reply replaces both spinner adapters, so the section spinner shows only
            // its placeholder until a class is chosen.
            if (reqtype.equals("classlist")) {
                String[] stringArray = classitems.toArray(new String[classitems.size()]);
                claa = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, stringArray);
                claa.setDropDownViewResource(R.layout.spinner_item);
                spinclass.setAdapter(claa);

                String[] stringArray1 = sectionitems.toArray(new String[sectionitems.size()]);
                secaa = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, stringArray1);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);

            }

            // Replaces only the section spinner, so the chosen class stays selected.
            if (reqtype.equals("sectionlist")) {
                String[] stringArray1 = sectionitems.toArray(new String[sectionitems.size()]);
                secaa = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, stringArray1);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);
            }

        } catch (JSONException e) {
            // Covers a malformed reply or any missing key, with a fixed message whatever the
            // request kind.
            showMessage("Error", "Error in Loading Attendance!");
        }
        // Reached on both success and parse failure, so the progress dialog never stays up after a
        // reply is handled.
        dialog.dismiss();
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
        // Shows a toast for every menu item, including the home button.
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        // Up navigation starts MainActivity and closes this screen instead of relying on a parent
        // activity declaration.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning false means no options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

}
