/*
 * Lets a logged-in teacher pick a subject, class and section, enter four Term-1 mark components
 * for each student, and send every student's marks to the school server in one request. onCreate
 * checks the stored session and asks for the subject list. Each spinner choice then requests the
 * next list down the chain: subject, then class, then section, then students. Every reply passes
 * through parseJsonData, which reads the reqtype field to tell which list it received, rebuilds
 * the affected spinners and, for students, binds Term1MarksAdapter to term1Models. Tapping a
 * student opens showInputDialog, which writes the marks and their sum into that student's model.
 * The floating button turns term1Models into a {"student": [...]} JSON object through
 * makemultiplearray and makJsonObject and sends it with updatedataonserver.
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

public class Term1MarksActivity extends AppCompatActivity {


    private FloatingActionButton fbsend;
    private EditText etattdate, etclass, etsection;
    private Spinner spinclass, spinsect, spinsubject;

    private ListView listView;
    /**
     * Created only when a student list arrives; the marks dialog calls notifyDataSetChanged on it
     * so the tapped row redraws with its new marks.
     */
    private Term1MarksAdapter attadapter;
    /**
     * One model per student, in reply order; the adapter displays this same list, so the edits
     * made in showInputDialog are what the floating button serialises.
     */
    private ArrayList<Term1MarksModel> term1Models;
    /**
     * Key that openDatePicker compares against; only this value makes a picked date land in
     * etattdate.
     */
    private String todate = "attdate";
    private Integer mYear, mMonth, mDay, mHour, mMinute;
    /**
     * Read from etattdate when the floating button is pressed and sent as the attendancedate
     * parameter.
     */
    private String attendancedate;
    /**
     * Shared by both request methods: each call replaces it with a fresh ProgressDialog, and the
     * reply or error handler dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog dialog;

    /**
     * classitems, sectionitems and subjectitems each start with a placeholder at index 0, so
     * spinner position p maps straight to get(p); testitems collects the names from the latest
     * reply and is rebuilt on each one.
     */
    private List<String> studentitems, classitems, sectionitems, subjectitems, testitems;
    private ArrayAdapter<String> adapter, subaa, claa, secaa;
    /**
     * reqtype records the kind of the most recently started list request, and parseJsonData reads
     * it when a reply arrives; clname, secname and subname hold the text of each spinner's last
     * selection, including the placeholder at position 0.
     */
    private  String reqtype, ans, clname, secname, subname;
    /**
     * Order matters: CreateAlertDialog maps choice index 0, 1 and 2 to Absent, Leave and Present.
     */
    private CharSequence[] radiooption = {" Absent ", " Leave ", " Present "};
    private AlertDialog alertDialog1;




    // for fixed url
    private String url;
    /**
     * Read from SharedPrefManager in onCreate; its session, school and staff IDs are copied into
     * the fields below.
     */
    private User cuser;
    // for session management through sharepref
    private String sessid = "";
    private String schoolid = "";
    private String staffid = "";
    private String subjectid = "";
    //for action bar
    private TextView tvrq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term1_marks);
        //ActionBar updation
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the Up button is
        // enabled only when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        //session check

        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            String userstatus =cuser.getUserstatus();
            sessid = cuser.getSessionid();
            schoolid =cuser.getSchoolid();
            staffid =cuser.getStaffid();
            // An inactive account gets a message and a logout, and this screen closes.
            if (userstatus.equals("N"))
            {

                //session user not active
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext())
                        .logout();
                finish();
                return;

            }
        } else {
            // Without a stored login, the screen hands over to LoginActivity and returns before
            // any view lookup or request happens.
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Views are looked up only after the session checks, so a screen that has already called
        // finish never wires them.
        listView = findViewById(R.id.listview);
        etattdate = findViewById(R.id.editattdate);
        spinclass = findViewById(R.id.classspinner);
        spinsect = findViewById(R.id.sectionspinner);
        spinsubject = findViewById(R.id.subjectspinner);
        fbsend =  findViewById(R.id.fab);
        // The field starts as today's date in dd-MM-yyyy, the same pattern openDatePicker writes
        // back after a pick.
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale
                .getDefault()).format(new Date());
        etattdate.setText(date);


        // edit the marks of the tapped student
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index, which matches the index in term1Models because the
                // adapter was built from that list.
                Term1MarksModel term1Model = term1Models.get(position);
                showInputDialog(term1Model, position);

            }
        });

        //send the data to server
        fbsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is read at send time, so a date picked after the marks were entered
                // still applies to this upload.
                attendancedate = etattdate.getText().toString();
                // term1Models is the same list the adapter shows.
                // The payload therefore carries the marks as last confirmed in the input dialog.
                JSONObject marksjsonobj = makemultiplearray(term1Models);
                // request type for sending the update data
                String reqtype="updateattendance";
                // create a url for marks save
                String url =URLs.SERVER + "/android/registrationapi.php?apicall=term1marksupdate&sessid="+sessid+"&schid="+schoolid
                        +"&staffid="+staffid+"&subjecttitle="+URLs.encode(subname)+"&studentlist="+URLs.encode(marksjsonobj.toString())+"&attendancedate="+attendancedate+"&username="+"user01";
                // The student list travels as a URL-encoded JSON string inside the query string.
                updatedataonserver(url,reqtype);
            }
        });

        // pick the date
        etattdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing todate, whose value is "attdate", is what sends the picked date to
                // etattdate.
                openDatePicker(todate);
            }

        });


        // Each spinner listener restyles the shown item and requests only the next list down;
        // choosing a subject restarts the chain by reloading classes.
        spinsubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Change Spinner Text Color
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE); //Change the Selected Text Colour ;
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                // get the string in the spinner
                subname = subjectitems.get(position);
                // Position 0 is the "Select Subject" placeholder that parseJsonData puts first, so
                // choosing it sends no request.
                if (position > 0) {
                    // The class list is requested by session and school only, so it is the same
                    // whichever subject was picked.
                    String url = URLs.SERVER + "/android/registrationapi.php?apicall=getclasslist&sessid="+sessid+"&schoolid="+schoolid+"&username="+"user01";
                    getdatafromserver(url, "classlist");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Change Spinner Text Color
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE); //Change the Selected Text Colour ;
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                // get the string in the spinner
                clname = classitems.get(position);
                // A real class loads its sections; the class is identified to the server by its
                // title, not by an ID.
                if (position > 0) {
                    String url = URLs.SERVER + "/android/registrationapi.php?apicall=getsectionlist&sessid="+sessid+"&classtitle="+URLs.encode(clname)+"&username="+"user01";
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
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE); //Change the Selected Text Colour ;
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                // get the string in the spinner
                secname = sectionitems.get(position);
                // Students are requested only when the class spinner shows a real class and a real
                // section is chosen; the check compares against the exact placeholder text that
                // parseJsonData puts first in classitems.
                if (!clname.equals("Select Class")) {
                    if (position > 0) {
                        String url = URLs.SERVER + "/android/registrationapi.php?apicall=getstudentlist&sessid="+sessid+"&schoolid="+schoolid+"&classtitle="+URLs.encode(clname)+"&sectiontitle="+URLs.encode(secname)+"&username="+"user01";
                        getdatafromserver(url, "studentlist");
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // This is the first request the screen makes; its reply fills the subject spinner and
        // resets the class and section spinners to their placeholders, which starts the selection
        // chain.
        String url = URLs.SERVER + "/android/registrationapi.php?apicall=getsubjectlist&sessid="+sessid+"&schoolid="+schoolid+"&username="+"user01";
        getdatafromserver(url, "subjectlist");


    }

    /**
     * Shows a ProgressDialog whose message matches the request kind, stores that kind in the
     * reqtype field for parseJsonData, and queues a GET request on the shared Volley queue. An
     * unknown kind still sends the request but leaves both the field and the dialog message
     * unchanged.
     */
    private void getdatafromserver(String url, String reqtype){
        //dialog usage
        dialog = new ProgressDialog(this);


        // request type for loading the Class List
        if (reqtype.equals("classlist"))
        {
            dialog.setMessage("Loading Classes List.....");
            // The field, not the parameter, is what parseJsonData reads later, so it is set before
            // the request is queued.
            this.reqtype = "classlist";
        }

        // request type for loding the Section List
        if (reqtype.equals("sectionlist"))
        {
            dialog.setMessage("Loading Section List.....");
            this.reqtype = "sectionlist";
        }

        // request type for loding the Subject List
        if (reqtype.equals("subjectlist"))
        {
            dialog.setMessage("Loading Subject List.....");
            this.reqtype = "subjectlist";
        }

        // request type for loding the Student List
        if (reqtype.equals("studentlist"))
        {
            dialog.setMessage("Loading Student List.....");
            this.reqtype = "studentlist";
        }


        dialog.show();

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;
                        // On success, parseJsonData dismisses the progress dialog itself, after
                        // the lists are rebuilt.
                        parseJsonData(response);

                    }


                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing() || isDestroyed()) return;
                        // On a network or HTTP error, the lists and spinners keep their previous
                        // contents and Volley's message is shown.
                        dialog.dismiss();
                        showMessage("Error", error.getMessage());

                    }
                });

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Parses a JSON array reply and routes it by the reqtype field: subject replies fill
     * subjectitems, class replies fill classitems, section replies fill sectionitems, and student
     * replies build Term1MarksModel rows. Each kind first resets the lists below it in the chain,
     * so an older class or section choice is cleared when a higher level is reloaded.
     */
    private void parseJsonData(String response) {
        // term1Models is replaced with an empty list on every response, and the list view is
        // emptied with it. Only a student-list response fills it again and rebinds the list view.
        term1Models = new ArrayList<>();
        listView.setAdapter(null);
        // testitems is refilled with the names from this reply, whatever its kind.
        testitems = new ArrayList<>();

        String stustatus;
        // new for class, section and student list
        if (reqtype.equals("subjectlist")) {
            subjectitems = new ArrayList<>();
            subjectitems.add("Select Subject");
            classitems = new ArrayList<>();
            classitems.add("Select Class");
            sectionitems = new ArrayList<>();
            sectionitems.add("Select Section");
        }
        // a new class list starts again from its placeholder, and so do the sections
        if (reqtype.equals("classlist")) {
            classitems = new ArrayList<>();
            classitems.add("Select Class");
        }
        // Sections depend on the class, so both a class reply and a section reply start
        // sectionitems over.
        if (reqtype.equals("classlist") || reqtype.equals("sectionlist")) {
            sectionitems = new ArrayList<>();
            sectionitems.add("Select Section");
        }
        // new for student list
        if (reqtype.equals("studentlist"))
        {
            studentitems = new ArrayList<>();
        }
        try {
            // A reply that is not a JSON array, or a row missing an expected key, throws into the
            // catch below; the lists then keep their placeholder plus any rows read before the
            // failure, and no spinner or list view is rebound, since that happens only after the
            // loop.
            JSONArray jsonarray = new JSONArray(response);
            //for spinner
            List<String> categories = new ArrayList<>();
            // num numbers the rows from 1 in reply order; for a three-row reply the students get
            // sno "1", "2" and "3".
            Integer num = 1;
            for (int i = 0; i < jsonarray.length(); i++) {

                JSONObject rowjson = jsonarray.getJSONObject(i);
                if (reqtype.equals("classlist")) {
                    String classtitle = rowjson.getString("class_title");
                    classitems.add(classtitle);
                    testitems.add(classtitle);
                }
                //new item for subjects added
                if (reqtype.equals("subjectlist")) {
                    String subjectname = rowjson.getString("subject_name");
                    subjectitems.add(subjectname);
                    testitems.add(subjectname);
                }
                // new for section added
                if (reqtype.equals("sectionlist"))
                {
                    String sectiontitle = rowjson.getString("section_title");
                    sectionitems.add(sectiontitle);
                    testitems.add(sectiontitle);

                }
                // new for studentlist added
                if (reqtype.equals("studentlist"))
                {
                    String studentname = rowjson.getString("student_name");
                    studentitems.add(studentname);
                    testitems.add(studentname);

                }

                // A student row must carry all seven keys read here; the attendance status and the
                // five mark strings start empty and are filled in later through the dialogs.
                if (reqtype.equals("studentlist")) {

                    String sno = Integer.toString(num);
                    String rollno = rowjson.getString("student_rollno");
                    String admno = rowjson.getString("student_enroll_no");
                    String studentname = rowjson.getString("student_name");
                    String studentid = rowjson.getString("student_id");
                    String classid = rowjson.getString("class_id");
                    String sectionid = rowjson.getString("section_id");
                    stustatus ="";
                    Boolean checkstatus =false;
                    String PTmarks="";
                    String NBmarks="";
                    String SEmarks="";
                    String WRmarks="";
                    String Totalmarks="";
                    Term1MarksModel term1Model = new Term1MarksModel(sno,studentname,rollno,admno,studentid,stustatus,classid,sectionid,PTmarks,NBmarks,SEmarks,WRmarks,Totalmarks );
                    term1Models.add(term1Model);
                }
                // Incremented for every row, but only student rows use it, so sno equals the row's
                // position plus one.
                num +=1;

            }
            if (reqtype.equals("studentlist")) {


                // Show the List View
                attadapter = new Term1MarksAdapter(term1Models, getApplicationContext());
                listView.setAdapter(attadapter);
            }

            // Class list loaded: refill the class spinner and reset the section spinner
            if (reqtype.equals("classlist")) {
                // toArray copies the list into a new array, so the adapter shows this snapshot
                // until a later reply rebuilds it.
                String[]  items = classitems.toArray(new String[classitems.size()]);
                claa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
                claa.setDropDownViewResource(R.layout.spinner_item);
                //Setting the ArrayAdapter data on the Spinner
                spinclass.setAdapter(claa);

                // A new class list shows only the section placeholder, since sections loaded for
                // the previous class no longer apply.
                String[]  sections = sectionitems.toArray(new String[sectionitems.size()]);
                secaa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sections);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                //Setting the ArrayAdapter data on the Spinner
                spinsect.setAdapter(secaa);
            }

            // Created for section only selection
            if (reqtype.equals("sectionlist")) {
                String[]  sections = sectionitems.toArray(new String[sectionitems.size()]);
                secaa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sections);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                //Setting the ArrayAdapter data on the Spinner
                spinsect.setAdapter(secaa);
            }

            // For the subject and class spinners, section spinners list
            if (reqtype.equals("subjectlist")) {
                // A subject reply binds all three spinners at once; at this point class and
                // section hold only their placeholders.
                String[]  items = subjectitems.toArray(new String[subjectitems.size()]);
                subaa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
                subaa.setDropDownViewResource(R.layout.spinner_item);
                //Setting the ArrayAdapter data on the Spinner
                spinsubject.setAdapter(subaa);
                String[]  classes = classitems.toArray(new String[classitems.size()]);
                claa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, classes);
                claa.setDropDownViewResource(R.layout.spinner_item);
                //Setting the ArrayAdapter data on the Spinner
                spinclass.setAdapter(claa);

                String[]  sections = sectionitems.toArray(new String[sectionitems.size()]);
                secaa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sections);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                //Setting the ArrayAdapter data on the Spinner
                spinsect.setAdapter(secaa);
            }


            }catch (JSONException e) {
            // The same text is shown whichever list failed to parse.
            showMessage("Error", "Error in Loading Student List!");
        }


        // Reached after both success and a parse error, so the progress dialog closes either way.
        dialog.dismiss();

    }

    /**
     * Shows a cancellable alert whose OK button only closes it; the screen uses it for its errors
     * and server messages.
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

    /**
     * Opens a date picker preset to today, not to the date already in the field; dateType decides
     * which field receives the result, and only "attdate" is handled.
     */
    private void openDatePicker(final String dateType) {
        final Calendar c = Calendar.getInstance();
        // mMonth keeps Calendar's zero-based month, which is also the form DatePickerDialog
        // expects.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        if (dateType.equals("attdate")) {
                            // The picker's month is zero-based, hence the + 1; day and month are
                            // not padded here, so day 5 of month index 2 gives "5-3-" followed by
                            // the year.
                            String date =(dayOfMonth + "-"
                                    + (monthOfYear + 1) + "-" + year);
                            // Parsing and reformatting with the same pattern adds the padding,
                            // turning "5-3-" plus the year into "05-03-" plus the year.
                            String finaldate = formateDateFromstring("dd-MM-yyyy","dd-MM-yyyy",date);
                            etattdate.setText(finaldate);
                        }

                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();

    }

    /**
     * Converts inputDate from inputFormat to outputFormat; if parsing fails it shows a message and
     * returns an empty string, which then becomes the field's text.
     */
    private String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){

        Date parsed = null;
        String outputDate = "";

        // Both formatters use the default locale, matching the formatter that writes today's date
        // in onCreate.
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


    //Function CreateAlert the Current Selected Item

    public void CreateAlertDialog(final Term1MarksModel model, final int position)//Function get Item as ListView Item Press Parameter
    {
        //Create a Builder

        AlertDialog.Builder builder = new AlertDialog.Builder(Term1MarksActivity.this);
        //Set Alert Title
        builder.setTitle("Term1 Marks for " + model.studentname);


        // Passing -1 starts with nothing checked; a tap on an option applies it at once, as the
        // dialog has no OK button.
        builder.setSingleChoiceItems(radiooption, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which indexes radiooption, so 0, 1 and 2 become Absent, Leave and Present; any
                // other index leaves ans at its previous value.
                switch (which) {
                    case 0 :
                        Toast.makeText(Term1MarksActivity.this , "First Item Clicked" , Toast.LENGTH_LONG).show();
                        ans = "Absent";
                        break ;
                    case 1 :
                        Toast.makeText(Term1MarksActivity.this , "Second Item Clicked" , Toast.LENGTH_LONG).show();
                        ans = "Leave";
                        break ;
                    case 2 :
                        Toast.makeText(Term1MarksActivity.this , "Third Item Clicked" , Toast.LENGTH_LONG).show();
                        ans = "Present";
                        break ;
                }

                // The model is the same object held in term1Models, so the new status goes into
                // the next upload.
                model.attstatus = ans;
                attadapter.notifyDataSetChanged();
                // alertDialog1 is assigned just below, before show, so when the tap arrives it
                // refers to this dialog.
                alertDialog1.dismiss() ;
            }
        });

        alertDialog1 = builder.create();
        alertDialog1.show();
    }

    /**
     * Sends the marks URL as a GET request through the shared Volley queue. It expects a JSON
     * object with a boolean "error" and a "message" string, and both success and failure end in an
     * alert carrying the server's message.
     */
    private void updatedataonserver(String url, final String reqtype) {
        //dialog usage
        dialog = new ProgressDialog(Term1MarksActivity.this);
        dialog.show();

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing() || isDestroyed()) return;


                        //If we are getting success from server
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A false "error" means the save succeeded; a missing "error" key
                            // throws and is handled like any other parse error below.
                            if (!obj.getBoolean("error")) {
                                dialog.dismiss();
                                //displaying the message via Alert
                                showMessage("Message", obj.getString("message"));

                            } else {
                                //displaying the error message
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                // On a server-side failure the message is shown twice, once as a
                                // toast and once as an alert.
                                dialog.dismiss();
                                showMessage("ERROR", obj.getString("message"));

                            }
                        } catch (JSONException e) {
                            // A reply that is not the expected JSON object shows the parser's
                            // message instead of the server's.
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

    /**
     * Copies each model into parallel arrays, so index i in every array refers to the same
     * student. studentids receives the student ID, which makJsonObject writes under
     * "studentid".
     */
    private JSONObject makemultiplearray(ArrayList<Term1MarksModel> arrayList) {
        // For an empty list numberofrecords is 0, every array is empty, and the payload becomes
        // {"student": []}.
        Integer numberofrecords = arrayList.size();
        String showstudentname = "";
        JSONObject jsonObject = new JSONObject();
        String[] studentname = new String[numberofrecords];
        String[] studentrol = new String[numberofrecords];
        String[] studentadmno = new String[numberofrecords];
        String[] studentatt = new String[numberofrecords];
        String[] studentids = new String[numberofrecords];
        String[] studentclass = new String[numberofrecords];
        String[] studentsection = new String[numberofrecords];
        String[] studentPTmarks = new String[numberofrecords];
        String[] studentNBmarks = new String[numberofrecords];
        String[] studentSEmarks = new String[numberofrecords];
        String[] studentWRmarks = new String[numberofrecords];
        String[] studentTotalmarks = new String[numberofrecords];
        for (int i = 0; i < numberofrecords; i++) {
            Term1MarksModel model = arrayList.get(i);
            showstudentname = showstudentname + model.getStudentname() + " /";
            studentids[i] = model.getStudentID();
            studentname[i] = model.getStudentname();
            studentrol[i] = model.getRollno();
            studentatt[i] = model.getAttstatus();
            studentadmno[i] = model.getAdmno();
            studentclass[i] = model.getClassid();
            studentsection[i] = model.getSectionid();
            studentPTmarks[i] = model.getPTmarks();
            studentNBmarks[i] = model.getNBmarks();
            studentSEmarks[i] = model.getSEmarks();
            studentWRmarks[i] = model.getWRmarks();
            studentTotalmarks[i] = model.getTotalmarks();


        }

        try{
            // If building the object throws, the message is shown and the empty JSONObject created
            // above is returned instead.
            jsonObject  = makJsonObject(studentids,studentname,studentrol,studentadmno,studentatt,studentclass,studentsection,
                    studentPTmarks,studentNBmarks,studentSEmarks,studentWRmarks,studentTotalmarks,numberofrecords);

    }catch (JSONException e) {
          showMessage("Error",e.getMessage());
        }
        return jsonObject;
    }

    // builds the {"student": [...]} payload holding every student's marks
    private JSONObject makJsonObject(String[] studentids, String[] studentname, String[] studentrol,
                                     String [] studentadmno,String[] studentatt, String[] studentclass, String[] studentsection,
                                     String[] studentPTmarks, String[] studentNBmarks, String[] studentSEmarks, String[] studentWRmarks,
                                     String[] studentTotalmarks, Integer numofstudent)
            throws JSONException {
        // Each index j becomes one object with twelve keys, read from the parallel arrays at that
        // same index, so numofstudent must not exceed the length of any array.
        JSONArray array = new JSONArray();
        for (int j = 0;j<numofstudent;j++){
            JSONObject studentdata = new JSONObject();

            // A failed put is only logged, and the partly filled student object is still added to
            // the array.
            try {
                studentdata.put("studentid",studentids[j]);
                studentdata.put("name",studentname[j]);
                studentdata.put("rollno",studentrol[j]);
                studentdata.put("admno",studentadmno[j]);
                studentdata.put("attstatus",studentatt[j]);
                studentdata.put("classid",studentclass[j]);
                studentdata.put("sectionid",studentsection[j]);
                studentdata.put("ptmarks",studentPTmarks[j]);
                studentdata.put("nbmarks",studentNBmarks[j]);
                studentdata.put("semarks",studentSEmarks[j]);
                studentdata.put("wrmarks",studentWRmarks[j]);
                studentdata.put("totalmarks",studentTotalmarks[j]);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(studentdata);

        }

        JSONObject finaldata = new JSONObject();

        // Wrapping the array under "student" gives the shape the save request sends, for example
        // {"student":[{"studentid":..., "ptmarks":"8", ...}]}.
        finaldata.put("student",array);

        return finaldata;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false keeps the options menu from being shown, so the action bar offers no
        // menu items.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toast appears for any item that reaches this method, including Up.
        Toast.makeText(this, "Selected Item: " +item.getTitle(), Toast.LENGTH_SHORT).show();

        // Home/Up returns to the main screen
        switch (item.getItemId()) {
            // Up starts MainActivity and finishes this screen; control then falls through to
            // default, which only breaks, and super is still called.
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a marks dialog for one student, prefilled with that student's current marks; OK stores
     * all four marks and their sum in the model, and Cancel leaves the model untouched.
     */
    private void showInputDialog(final Term1MarksModel model, final int position){
        // inflate the marks input view
        LayoutInflater layoutInflater = LayoutInflater.from(Term1MarksActivity.this);
        View promptView = layoutInflater.inflate(R.layout.input_box, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Term1MarksActivity.this);
        alertDialogBuilder.setTitle("Term-1 Marks  "+ model.studentname);
        alertDialogBuilder.setView(promptView);

        final EditText editpt = promptView.findViewById(R.id.editpt);
        final EditText editnb = promptView.findViewById(R.id.editnb);
        final EditText editse = promptView.findViewById(R.id.editse);
        final EditText editwr = promptView.findViewById(R.id.editwr);
        // show the current marks
        editpt.setText(model.ptmarks);
        editnb.setText(model.nbmarks);
        editse.setText(model.semarks);
        editwr.setText(model.wrmarks);
        //Text Changed function
        editpt.addTextChangedListener(new TextWatcher() {

            // The limit check only sets an error marker on the field; it does not stop OK from
            // accepting the value.
            @Override
            public void afterTextChanged(Editable s) {
                // a lone "." is not a number yet, so it is skipped like an empty field
                if(editpt.getText().toString().replace(".", "").isEmpty())
                {
                }
                else {
                    // For example, typing "12" shows the error once the text becomes 12, while
                    // "10" and "9.5" pass.
                    if (Double.parseDouble(editpt.getText().toString())>10) {
                        editpt.setError("Periodic Test marks should not exceed 10");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
        editnb.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
               if(editnb.getText().toString().replace(".", "").isEmpty())
                {
                }
                else {
                    // The notebook limit is 5, so "5" passes and "5.5" is flagged.
                    if (Double.parseDouble(editnb.getText().toString())>5) {
                        editnb.setError("Note Book marks should not exceed 5");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
        editse.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if(editse.getText().toString().replace(".", "").isEmpty())
                {
                }
                else {
                    // Subject enrichment has the same limit of 5 as the notebook field.
                    if (Double.parseDouble(editse.getText().toString())>5) {
                        editse.setError("Subject Enrichment marks should not exceed 5");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
        editwr.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if(editwr.getText().toString().replace(".", "").isEmpty())
                {
                }
                else {
                    // The written limit of 80, together with 10, 5 and 5 from the other fields,
                    // adds up to 100.
                    if (Double.parseDouble(editwr.getText().toString())>80) {
                        editwr.setError("Written marks should not exceed 80");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
        // setCancelable(false) means the back key or an outside tap cannot close the dialog; only
        // OK or Cancel do.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                try {
                                    // The sum is computed before any model field is written, so if
                                    // one field is empty or not a number, parseDouble throws and
                                    // the model keeps all its old marks. For example, 8 + 4 + 5 +
                                    // 70 gives 87.0, which String.valueOf stores as "87.0".
                                    Double totalmarks = Double.parseDouble(editpt.getText().toString()) + Double.parseDouble(editnb.getText().toString())+Double.parseDouble(editse.getText().toString())+Double.parseDouble(editwr.getText().toString());
                                    // The raw field text is stored rather than the parsed number,
                                    // so "8" stays "8" while the total keeps its ".0".
                                    model.ptmarks = editpt.getText().toString();
                                    model.nbmarks = editnb.getText().toString();
                                    model.semarks = editse.getText().toString();
                                    model.wrmarks = editwr.getText().toString();
                                    model.totalmarks = String.valueOf(totalmarks);
                                    // The adapter redraws so the new marks and total appear in the
                                    // row at once.
                                    attadapter.notifyDataSetChanged();
                                } catch (NumberFormatException e) {
                                    // a field is empty or not a number
                                    showMessage("Error", "Please enter valid marks in all fields");
                                }

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel discards the typed values; the model was never written.
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
}
