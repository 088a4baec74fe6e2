/*
 * Lets a logged-in staff user choose a subject, class and section, load that section's students
 * with their term-1 marks, edit each student's four mark parts in a dialog, and send the whole
 * list to the server in one request. The chain starts in onCreate with a subject-list request.
 * Choosing a real subject requests classes, choosing a class requests sections, and choosing a
 * section requests students. Each request goes through getdatafromserver, which records the kind
 * of reply in reqtype. parseJsonData reads reqtype to decide which keys to read and which spinners
 * or list to rebuild. The floating button serializes term1Models and posts it through
 * updatedataonserver.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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

public class Term1MarksUpdateActivity extends AppCompatActivity {

    /**
     * Every request URL is this prefix, then the api call name, then its query parameters.
     */
    private static final String server_url = URLs.SERVER + "/android/registrationapi.php?apicall=";
    /**
     * Appended as the last query parameter of every request built here.
     */
    private static final String username = "&username=user01";

    private ListView listView;
    private FloatingActionButton fbsend;
    private TextView tvrq;
    private EditText etclass,etsection,etattdate;
    /**
     * Passed to openDatePicker, whose listener writes the picked date into etattdate only when
     * this value is "attdate".
     */
    private String todate = "attdate";
    private Spinner spinclass,spinsect,spinsubject;
    private String attendancedate,subjectid;
    private User cuser;
    private String sessid = "";
    private String schoolid= "";
    private String staffid= "";
    private String url;
    private  ProgressDialog dialog;
    /**
     * Replaced with a new empty list on every parsed reply and filled only by a student-list
     * reply. Dialogs edit its entries in place, and the floating button serializes it.
     */
    private ArrayList<Term1MarksModel> term1Models;
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> subaa,claa,secaa;
    private String clname,secname,subname;
    /**
     * Set by getdatafromserver before a request is queued and read by parseJsonData when the reply
     * arrives, so it names the kind of reply being parsed.
     */
    private String reqtype;
    private Term1MarksAdapter attadapter;
    private Integer mYear, mMonth, mDay,mHour, mMinute;
    private List<String> subjectitems,classitems,sectionitems,testitems,studentitems;
    /**
     * CreateAlertDialog maps index 0, 1 and 2 of these choices to "Absent", "Leave" and "Present".
     */
    private CharSequence[] radiooption = new CharSequence[]{" Absent "," Leave "," Present "};
    /**
     * Kept in a field so the choice listener, built before the dialog exists, can dismiss it.
     */
    private AlertDialog alertDialog1;
    /**
     * Holds the last status picked in CreateAlertDialog and keeps its value between dialogs.
     */
    private String ans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term1_marks_update);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // The stored user supplies the session, school and staff ids that every request below
        // sends.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            String userstatus = cuser.getUserstatus();
            sessid = cuser.getSessionid();
            schoolid = cuser.getSchoolid();
            staffid = cuser.getStaffid();

            // Status "N" logs the user out and closes the screen. The return stops onCreate before
            // any view or listener is set up.
            if (userstatus.equals("N")) {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }

        } else {
            // Without a login, the login screen opens and this screen closes before any request is
            // made.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        listView = findViewById(R.id.listview);
        etattdate = findViewById(R.id.editattdate);
        spinclass = findViewById(R.id.classspinner);
        spinsect = findViewById(R.id.sectionspinner);
        spinsubject = findViewById(R.id.subjectspinner);
        fbsend=findViewById(R.id.fab);

        // Prefills the date field with today's date in the same dd-MM-yyyy pattern that the date
        // picker writes back.
        SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy",Locale.getDefault());
        Date cdate = new Date();
        String dateObj = curFormater.format(cdate);
        etattdate.setText(dateObj);


        // Respond to listitem click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes term1Models directly, because the list adapter is built
                // over that same list in the same order.
                Term1MarksModel model = term1Models.get(position);
                showInputDialog(model,position);
            }
        });

        fbsend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The date is read when the button is pressed, so a date picked after the list
                // loaded is the one sent.
                attendancedate = etattdate.getText().toString();
                JSONObject jsonObject = makemultiplearray(term1Models);
                // The subject name and the student JSON go through URLs.encode. The date is
                // appended as typed. The full student list travels in the query string of this
                // request.
                url = server_url+"term1marksupdate"+"&sessid="+sessid+"&schid="+schoolid+"&staffid="+staffid+"&subjecttitle="+URLs.encode(subname)+"&studentlist="+URLs.encode(jsonObject.toString())+"&attendancedate="+attendancedate+username;
                // Shows a progress dialog and reports the server's message when the reply arrives.
                updatedataonserver(url,"updateattendance");

            }
        });

        // Set the click listener for date textview
        etattdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDatePicker(todate);
            }
        });

        spinsubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                // Position 0 is the "Select Subject" placeholder. It still sets subname, but only
                // a real subject starts the class-list request.
                subname = subjectitems.get(position);
                if (position > 0) {
                    getdatafromserver(server_url+"getclasslist&sessid="+sessid+"&schoolid="+schoolid+username,"classlist");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            } });

        spinclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                // Position 0 is the "Select Class" placeholder, so classes load sections only when
                // a real class is chosen.
                clname = classitems.get(position);
                if(position > 0){
                    // The class is identified by its encoded title together with the session id.
                    getdatafromserver(server_url+"getsectionlist&sessid="+sessid+"&classtitle="+URLs.encode(clname)+username,"sectionlist");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            } });


        spinsect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                secname = sectionitems.get(position);
                // Students load only when both the class and the section are real choices rather
                // than their placeholders.
                if(!clname.equals("Select Class")) {
                    if (position > 0) {
                        // The student request also carries the current subject title, so it uses
                        // whichever subject was last selected.
                        getdatafromserver(server_url + "getexamstudentlist&sessid=" + sessid + "&schoolid=" + schoolid + "&classtitle=" + URLs.encode(clname) + "&sectiontitle=" + URLs.encode(secname) + "&subjecttitle=" + URLs.encode(subname) + username, "studentlist");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            } });
        // First request of the chain. Its reply fills the subject spinner and resets the class and
        // section spinners to their placeholders.
        getdatafromserver(server_url+"getsubjectlist&sessid="+sessid+"&schoolid="+schoolid+username,"subjectlist");


    }



    /**
     * A new ProgressDialog replaces the shared dialog field on each call, and parseJsonData or the
     * error listener dismisses it. A requestType outside the four known names leaves both the
     * message and reqtype unchanged.
     */
    private void getdatafromserver(String url, final String requestType) {
        dialog = new ProgressDialog(this);
        if(requestType.equals("classlist")) {
            dialog.setMessage("Loading Classes List.....");
            reqtype = "classlist";
        }
        if(requestType.equals("sectionlist")) {
            dialog.setMessage("Loading Section List.....");
            reqtype = "sectionlist";
        }
        if(requestType.equals("subjectlist")) {
            dialog.setMessage("Loading Subject List.....");
            reqtype = "subjectlist";
        }

        if(requestType.equals("studentlist")) {
            dialog.setMessage("Loading Student List.....");
            reqtype = "studentlist";
        }
        // The dialog stays up until the reply is parsed or the request fails.
        dialog.show();
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;
                        // Only this path hands the reply to parseJsonData, which dismisses the
                        // dialog itself.
                        parseJsonData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing() || isDestroyed()) return;
                        // A failed request skips parsing, so the spinners and list keep their
                        // previous contents.
                        dialog.dismiss();
                        showMessage("Error",error.getMessage());
                    }
                });
        // Volley runs the request off the main thread and calls the listeners back on it.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void parseJsonData(String json) {
        // Every reply empties the student list and detaches the list adapter, so choosing a new
        // subject, class or section clears the students on screen.
        term1Models = new ArrayList<>();
        listView.setAdapter(null);

        // Collects the names from every reply kind alongside the kind-specific list.
        testitems = new ArrayList<>();
        // A subject reply resets all three lists to their placeholders, so class and section
        // choices made under an earlier subject are dropped.
        if(reqtype.equals("subjectlist")) {
            subjectitems = new ArrayList<>();
            subjectitems.add("Select Subject");
            classitems = new ArrayList<>();
            classitems.add("Select Class");
            sectionitems = new ArrayList<>();
            sectionitems.add("Select Section");
        }
        // a new class list starts again from its placeholder, and so do the sections
        if(reqtype.equals("classlist")) {
            classitems = new ArrayList<>();
            classitems.add("Select Class");
        }
        if(reqtype.equals("classlist") || reqtype.equals("sectionlist")) {
            sectionitems = new ArrayList<>();
            sectionitems.add("Select Section");
        }

        // Reset only for a student reply, so other replies leave the previous names in place.
        if(reqtype.equals("studentlist")) {
            studentitems = new ArrayList<>();
        }


        // The reply must be a JSON array whose objects carry the keys read below. A missing key or
        // a non-array throws JSONException and jumps past the adapter rebuilding, so the spinners
        // keep their old adapters.
        try {
            JSONArray jsonArray = new JSONArray(json);
            JSONObject jsonObject;
            ArrayList<Term1MarksModel> listitems = new ArrayList<>();
            // A 1-based serial that rises for every array element. For example, the third student
            // gets the string "3" as its first model field.
            Integer m = 1;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                if(reqtype.equals("classlist")){
                    String itemname = jsonObject.getString("class_title");
                    classitems.add(itemname);
                    testitems.add(itemname);
                }
                if(reqtype.equals("subjectlist")){
                    String itemname = jsonObject.getString("subject_name");
                    subjectitems.add(itemname);
                    testitems.add(itemname);
                }
                if(reqtype.equals("sectionlist")){
                    String itemname = jsonObject.getString("section_title");
                    sectionitems.add(itemname);
                    testitems.add(itemname);
                }
                if(reqtype.equals("studentlist")){

                    String itemname = jsonObject.getString("student_name");
                    studentitems.add(itemname);
                    testitems.add(itemname);
                    String s = m.toString();
                    String rollno = jsonObject.getString("student_rollno");
                    String admno = jsonObject.getString("student_enroll_no");
                    String studentname = jsonObject.getString("student_name");
                    String studentid = jsonObject.getString("student_id");
                    String classid = jsonObject.getString("class_id");
                    String sectionid = jsonObject.getString("section_id");

                    // The stored term-1 parts are read as strings and shown unchanged, so they
                    // become the starting values of the edit dialog.
                    String ptmarks = jsonObject.getString("ptmarks1");
                    String nbmarks = jsonObject.getString("nbmarks1");
                    String semarks = jsonObject.getString("semarks1");
                    String wrmarks = jsonObject.getString("wrmarks1");
                    String totalmarks = jsonObject.getString("totalmarks1");



                    Boolean checkstatus = false;
                    // Each student becomes one model. The list adapter and makemultiplearray later
                    // read it in this order.
                    term1Models.add(new Term1MarksModel(s,studentname,rollno,admno,studentid,"",classid,sectionid,ptmarks,nbmarks,semarks,wrmarks,totalmarks
                    ));
                }
                m=m+1;

            }

            // The adapter wraps term1Models itself, so in-place edits show after
            // notifyDataSetChanged.
            if(reqtype.equals("studentlist")) {
                attadapter = new Term1MarksAdapter(term1Models, getApplicationContext());
                listView.setAdapter(attadapter);
            }
            // A class reply rebuilds the section spinner as well, holding only its placeholder
            // until a class is chosen.
            if(reqtype.equals("classlist")) {
                String[] q = new String[classitems.size()];
                q = classitems.toArray(q);
                claa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,q );
                claa.setDropDownViewResource(R.layout.spinner_item);
                // Setting a new adapter puts the spinner back at position 0, so its listener sees
                // the placeholder.
                spinclass.setAdapter(claa);

                String[] h = new String[sectionitems.size()];
                h = sectionitems.toArray(h);
                secaa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,h );
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);


            }
            if(reqtype.equals("sectionlist")) {
                String[] h = new String[sectionitems.size()];
                h = sectionitems.toArray(h);
                secaa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,h );
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);
            }

            // A subject reply fills the subject spinner and resets the class and section spinners
            // to placeholder-only adapters.
            if(reqtype.equals("subjectlist")) {
                String[] p = new String[subjectitems.size()];
                p = subjectitems.toArray(p);
                subaa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,p );
                subaa.setDropDownViewResource(R.layout.spinner_item);
                spinsubject.setAdapter(subaa);

                String[] q = new String[classitems.size()];
                q = classitems.toArray(q);
                claa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,q );
                claa.setDropDownViewResource(R.layout.spinner_item);
                spinclass.setAdapter(claa);

                String[] h = new String[sectionitems.size()];
                h = sectionitems.toArray(h);
                secaa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,h );
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);
            }
        } catch (JSONException e) {
            // One message covers every reply kind, even though the wording speaks of the student
            // list.
            showMessage("Error","Error in Loading Student Exam marks List!");
        }

        // Reached after both a successful parse and a JSONException, so the progress dialog closes
        // in either case.
        dialog.dismiss();
    }




    //method to show message what user should do
    private void showMessage(String title, String message) {
        // Cancelable, and its OK button adds nothing beyond the default dismissal.
        AlertDialog.Builder builder = new AlertDialog.Builder(Term1MarksUpdateActivity.this);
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

    /**
     * The picker opens on today's date instead of the date already in the field.
     */
    private void openDatePicker(final String dateField) {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(Term1MarksUpdateActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (dateField.equals("attdate")) {
                            // DatePicker months are zero-based, hence the +1. For example, day 5
                            // with month index 0 gives "5-1-" plus the year, which the reformat
                            // below pads to "05-01-" plus the year.
                            String dateinput = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                            String inputFormat = "dd-MM-yyyy";
                            String outputFormat = "dd-MM-yyyy";
                            String datefinal = formateDateFromstring(inputFormat, outputFormat, dateinput);
                            etattdate.setText(datefinal);
                        }
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Parses inputDate with inputFormat and reprints it with outputFormat, both in the default
     * locale. On a ParseException it shows a message and returns an empty string.
     */
    private String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){

        Date parsed;
        String outputDate = "";

        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, java.util.Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, java.util.Locale.getDefault());


        try {
            parsed = df_input.parse(inputDate);
            outputDate = df_output.format(parsed);

        } catch (ParseException e) {
            showMessage("Result","Error in Parsing date");
        }

        return outputDate;

    }


    /**
     * Single-choice dialog with no item preselected (-1). A tap stores the status on the model,
     * refreshes the list and closes the dialog at once.
     */
    public void CreateAlertDialog(final Term1MarksModel model, int position){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Term1MarksUpdateActivity.this);

        alertDialogBuilder.setTitle("Mark Attendance for "+model.studentname);


        alertDialogBuilder.setSingleChoiceItems(radiooption, -1, new DialogInterface.OnClickListener() {



            @Override

            public void onClick(DialogInterface dialog, int item) {

                switch(item)
                {

                    case 0:
                        Toast.makeText(Term1MarksUpdateActivity.this, "First Item Clicked", Toast.LENGTH_LONG).show();
                        ans = "Absent";
                        break;
                    case 1:
                        Toast.makeText(Term1MarksUpdateActivity.this, "Second Item Clicked", Toast.LENGTH_LONG).show();
                        ans = "Leave";
                        break;
                    case 2:
                        Toast.makeText(Term1MarksUpdateActivity.this, "Third Item Clicked", Toast.LENGTH_LONG).show();
                        ans = "Present";
                        break;
                }
                // The model is the same object held in term1Models, so the new status is what
                // makemultiplearray later sends.
                model.attstatus = ans;
                attadapter.notifyDataSetChanged();
                // Dismissing here means one tap both records the status and closes the dialog.
                alertDialog1.dismiss();

            }

        });

        alertDialog1 = alertDialogBuilder.create();

        alertDialog1.show();


    }


    /**
     * Expects a JSON object reply with a boolean "error" and a string "message". In every case,
     * including a failed request, the dialog closes and the message or error text is shown.
     */
    private void updatedataonserver(String url, final String requestType){

        dialog = new ProgressDialog(this);
        dialog.show();

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing() || isDestroyed()) return;
                        try {
                            //if no error in response
                            JSONObject obj = new JSONObject(response);

                            // error false is success. The server's message is shown in a dialog
                            // titled "Message".
                            if (!obj.getBoolean("error")) {
                                dialog.dismiss();
                                showMessage("Message",obj.getString("message"));



                            } else {
                                // When error is true, the same server message appears both as a
                                // toast and in an error dialog.
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                showMessage("ERROR",obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not a JSON object, or lacks "error" or "message",
                            // ends here.
                            dialog.dismiss();
                            showMessage("ERROR",e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing() || isDestroyed()) return;
                        // A network or HTTP failure shows Volley's message and leaves the local
                        // marks as they are.
                        dialog.dismiss();
                        showMessage("ERROR",error.getMessage());

                    }
                });


        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);


    }


    /**
     * Copies each model's fields into parallel arrays indexed by list position, then has
     * makJsonObject turn index i of every array into the i-th student object.
     */
    private JSONObject makemultiplearray(ArrayList<Term1MarksModel> attlistitems){
        String mkname = "";
        //declaring array objects
        String[] studentid = new String[attlistitems.size()];
        String[] studentname = new String[attlistitems.size()];
        String[] rolno = new String[attlistitems.size()];
        String[] registrationno = new String[attlistitems.size()];
        String[] attstatus = new String[attlistitems.size()];
        String[] classid = new String[attlistitems.size()];
        String[] sectionid = new String[attlistitems.size()];

        String[] ptmarks = new String[attlistitems.size()];
        String[] nbmarks = new String[attlistitems.size()];
        String[] semarks = new String[attlistitems.size()];
        String[] wrmarks = new String[attlistitems.size()];
        String[] totalmarks = new String[attlistitems.size()];



        // An empty model list leaves all arrays empty, giving a "student" array with no entries.
        for (int i = 0; i < attlistitems.size(); i++) {
            Term1MarksModel model = attlistitems.get(i);
            mkname += model.getStudentname() + " /";
            studentid[i] = model.getStudentID();
            studentname[i] = model.getStudentname();
            rolno[i] = model.getRollno();
            attstatus[i] = model.getAttstatus();
            registrationno[i] = model.getAdmno();
            classid[i] = model.getClassid();
            sectionid[i] = model.getSectionid();
            ptmarks[i] = model.getPTmarks();
            nbmarks[i] = model.getNBmarks();
            semarks[i] = model.getSEmarks();
            wrmarks[i] = model.getWRmarks();
            totalmarks[i] = model.getTotalmarks();


        }
        // If makJsonObject throws, this empty object is returned, and the request sends "{}" as
        // the student list.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject = makJsonObject(studentid,studentname,rolno,registrationno,attstatus,classid,sectionid,ptmarks,nbmarks,semarks,wrmarks,totalmarks, attlistitems.size());
        } catch (JSONException e) {
            showMessage("Error",e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Builds {"student":[...]} with one object per index from 0 to n-1, so every array must hold
     * at least n entries. The keys sent are studentid, name, rollno, admno, attstatus, classid,
     * sectionid and the five mark fields.
     */
    private JSONObject makJsonObject(
            String[] studentid,
            String[] studentname, String[] rolno,String[] registrationno,String[] attstatus,
            String[] classid, String[] sectionid,String[] ptmarks,
            String[] nbmarks, String[] semarks,String[] wrmarks,String[] totalmarks,
            Integer n
    ) throws JSONException {


        JSONArray studentarray = new JSONArray();
        for (int i = 0; i < n; i++) {
            JSONObject studentdata = new JSONObject();
            try {
                // org.json's put with a null value removes the key, so a null field leaves that
                // key out of the student object.
                studentdata.put("studentid", studentid[i]);
                studentdata.put("name", studentname[i]);
                studentdata.put("rollno", rolno[i]);
                studentdata.put("admno", registrationno[i]);
                studentdata.put("attstatus", attstatus[i]);
                studentdata.put("classid", classid[i]);
                studentdata.put("sectionid", sectionid[i]);

                studentdata.put("ptmarks", ptmarks[i]);
                studentdata.put("nbmarks", nbmarks[i]);
                studentdata.put("semarks", semarks[i]);
                studentdata.put("wrmarks", wrmarks[i]);
                studentdata.put("totalmarks", totalmarks[i]);




            } catch (JSONException e) {
                // A failure is only printed, and the partly filled object is still added below.
                e.printStackTrace();
            }
            studentarray.put(studentdata);
        }
        JSONObject finaldata = new JSONObject();
        finaldata.put("student", studentarray);
        return finaldata;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toast appears for every selected item before the id is checked.
        Toast.makeText(this, "Selected Item: " +item.getTitle(), Toast.LENGTH_SHORT).show();
        switch (item.getItemId()) {
            // Up opens the main screen and closes this one. The case then falls through to the
            // superclass handler.
            case android.R.id.home:
                startActivity(new Intent(this, MainActivity.class));
                finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Edit dialog for one student's four mark parts. Watchers flag values above each part's limit
     * as the user types, and OK writes all four parts and their sum back into the model.
     */
    private void showInputDialog(final Term1MarksModel model, int position) {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(Term1MarksUpdateActivity.this);
        // input_box must contain the four EditTexts looked up below.
        View promptView = layoutInflaterAndroid.inflate(R.layout.input_box, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Term1MarksUpdateActivity.this);
        alertDialogBuilder.setTitle("Term-1 Marks  " +model.studentname);
        alertDialogBuilder.setView(promptView);

        final EditText etpt = promptView.findViewById(R.id.editpt);
        final EditText etnb = promptView.findViewById(R.id.editnb);
        final EditText etse = promptView.findViewById(R.id.editse);
        final EditText etwr = promptView.findViewById(R.id.editwr);

        // Fields start with the model's current strings, so pressing OK unchanged recomputes the
        // total from those values.
        etpt.setText(model.ptmarks);
        etnb.setText(model.nbmarks);
        etse.setText(model.semarks);
        etwr.setText(model.wrmarks);

        // A lone "." is not a number yet, so the watchers below skip it as they skip an empty field.
        etpt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(!etpt.getText().toString().replace(".", "").isEmpty()){
                    Double marks = Double.parseDouble(etpt.getText().toString());
                    // Only flags the field. For example, "12" or "10.5" shows the error, and the
                    // text stays as typed.
                    if(marks>10) {
                        etpt.setError("Periodic Test marks should not exceed 10");
                    }
                }

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        etnb.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(!etnb.getText().toString().replace(".", "").isEmpty()){
                    Double marks = Double.parseDouble(etnb.getText().toString());
                    // The notebook part is capped at 5, the same as subject enrichment.
                    if(marks>5) {
                        etnb.setError("Note Book marks should not exceed 5");
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        etse.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(!etse.getText().toString().replace(".", "").isEmpty()){
                    Double marks = Double.parseDouble(etse.getText().toString());
                    if(marks>5) {
                        etse.setError("Subject Enrichment marks should not exceed 5");
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        etwr.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(!etwr.getText().toString().replace(".", "").isEmpty()){
                    Double marks = Double.parseDouble(etwr.getText().toString());
                    // Written work is capped at 80, so the four caps add up to 10 + 5 + 5 + 80 =
                    // 100.
                    if(marks>80) {
                        etwr.setError("Written marks should not exceed 80");
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        // setup a dialog window
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            // The OK handler does not check the caps above. It needs all four
                            // fields to parse as numbers.
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // Any empty or non-numeric field throws NumberFormatException
                                    // before the model is touched. For example, 8 + 4 + 5 + 70
                                    // gives 87.0, which String.valueOf stores as "87.0".
                                    Double total = (Double.parseDouble(etpt.getText().toString())+
                                            Double.parseDouble(etnb.getText().toString())+
                                            Double.parseDouble(etse.getText().toString())+
                                            Double.parseDouble(etwr.getText().toString())
                                    );
                                    // Assigned only after the total is computed, so a parse
                                    // failure leaves all of the model's marks unchanged.
                                    model.ptmarks = etpt.getText().toString();
                                    model.nbmarks = etnb.getText().toString();
                                    model.semarks = etse.getText().toString();
                                    model.wrmarks = etwr.getText().toString();
                                    model.totalmarks =String.valueOf(total);
                                    // Redraws the row from the edited model, which is the object
                                    // the floating button later serializes.
                                    attadapter.notifyDataSetChanged();
                                } catch (NumberFormatException e) {
                                    showMessage("Error", "Please enter valid marks in all fields");
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel discards the typed values, since the model is only
                                // written on OK.
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        // Because the dialog is not cancelable, only OK or Cancel can close it.
        alert.show();
    }
}
