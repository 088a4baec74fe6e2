/*
 * Lets a logged-in staff member enter second-term marks for the students of one subject, class and
 * section, then send them all to the server in one request. onCreate checks the stored user and
 * asks for the subject list. Choosing a subject loads classes, choosing a class loads sections,
 * and choosing a section loads students with their saved marks. getdatafromserver records the
 * request kind in the shared field reqtype, and parseJsonData reads it to decide which lists and
 * adapters to rebuild, so each reply is read by the kind of the most recent request. Tapping a
 * student opens showInputDialog, which writes four marks and their sum into that student's model,
 * and the floating button serializes every model through makemultiplearray and makJsonObject and
 * posts them with updatedataonserver.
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

public class Term2MarksActivity extends AppCompatActivity{

    /**
     * Tag passed to openDatePicker, whose callback writes the picked date into etattdate only when
     * the tag equals "attdate".
     */
    private String todate="attdate";//date choosed is for attendance
    private User cuser;
    /**
     * Copied from the stored user in onCreate and appended to every request URL as the session,
     * school and staff parameters.
     */
    private String sessid="",schoolid="",staffid="",subjectid="";

    /**
     * Choices shown by CreateAlertDialog; the position of each label is the index its switch maps
     * to a status word.
     */
    private CharSequence[] radiooption= {" Absent ", " Leave ", " Present "};
    private AlertDialog alertDialog1;
    /**
     * ans holds the last status picked in CreateAlertDialog. reqtype is written by
     * getdatafromserver and read by parseJsonData to pick which lists a reply rebuilds.
     */
    private String ans, reqtype;
    private EditText etattdate,etclass,etsection;
    private Spinner spinclass,spinsect, spinsubject;
    private ListView listView;

    private Integer mYear, mMonth, mDay, mHour, mMinute;
    /**
     * Rebuilt empty by every parseJsonData call and filled only from a student list reply; list
     * view positions index it directly and the send button serializes it.
     */
    private ArrayList<Term1MarksModel> term1Models;

    private Term1MarksAdapter attadapter;
    private ArrayAdapter<String> adapter, claa, subaa, secaa;

    /**
     * Each spinner list keeps a placeholder at index 0, which the selection listeners skip with
     * their i>0 checks.
     */
    private List<String> classitems, sectionitems,subjectitems, testitems,studentitems;
    private FloatingActionButton fbsend;

    /**
     * Progress dialog shared by both request methods; each new request replaces it, so a reply
     * dismisses whichever dialog was created last.
     */
    private ProgressDialog dialog;
    private String url, subname, clname, secname;
    private String attendancedate;

    /**
     * Checks the login state, wires the list, date field, button and three cascading spinners,
     * then starts the chain by requesting the subject list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term2_marks);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar .setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        //check first user has logged in or not
        if(SharedPrefManager.getInstance(this).isLoggedIn())
        {
            // The user fields are read before the status check so the session, school and staff
            // ids are set whenever a stored user exists.
            cuser = SharedPrefManager.getInstance(this).getUser();
            String  userstatus=cuser.getUserstatus();
            sessid=cuser.getSessionid();
            schoolid=cuser.getSchoolid();
            staffid=cuser.getStaffid();
            // A user whose status is "N" is logged out, and the activity finishes before any view
            // is looked up; the return keeps the rest of onCreate from running.
            if(userstatus.equals("N"))
            {
                showMessage("Result","Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
        }
        else
        {
            // With no stored login the login screen opens instead, and this activity closes.
            startActivity(new Intent(this,LoginActivity.class));
            finish();
            return;
        }
        listView = findViewById(R.id.listview);
        etattdate=findViewById(R.id.editattdate);
        spinclass= findViewById(R.id.classspinner);
        spinsect= findViewById(R.id.sectionspinner);
        spinsubject=findViewById(R.id.subjectspinner);
        fbsend=findViewById(R.id.fab);

        Locale locale = Locale.getDefault();

        // The date field starts on today's date in dd-MM-yyyy form with the device locale, the
        // same pattern the date picker writes back.
        String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy",locale).format(new Date());
        etattdate.setText(currentDateTimeString);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Position i indexes term1Models directly, because the adapter shown in the list
                // view is built over that same list.
                Term1MarksModel dModel = term1Models.get(i);
                showInputDialog(dModel,i);
            }
        });

        fbsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //send the marks of all listed students to the server
                attendancedate=etattdate.getText().toString();
                // Serializes the models as they stand now, including any marks edited through
                // showInputDialog since the student list was loaded.
                JSONObject students = makemultiplearray(term1Models);

                // The subject name and the student JSON go through URLs.encode; the date from the
                // text field is appended as typed.
                url=URLs.SERVER + "/android/registrationapi.php?apicall=term2marksupdate&sessid="+sessid+"&schid="+schoolid+
                        "&staffid="+staffid+"&subjecttitle="+URLs.encode(subname)+"&studentlist="+URLs.encode(students.toString())+"&attendancedate="+attendancedate+"&username="+"user01";
                updatedataonserver(url,"updateattendance");

            }
        });

        etattdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the "attdate" tag makes the picker callback write into etattdate.
                openDatePicker(todate);
            }
        });
        //load class list once a subject is selected
        spinsubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) adapterView.getChildAt(0)).setTextSize(20);
                // subname is updated even for the placeholder, so it always holds the text shown
                // in the subject spinner.
                subname= subjectitems.get(i);
                // A newly set adapter starts on index 0, so the placeholder never triggers a
                // request, and only a real subject loads the class list.
                if(i>0){
                    url=URLs.SERVER + "/android/registrationapi.php?apicall=getclasslist&sessid="+sessid+"&schoolid="+schoolid+"&username="+"user01";
                    getdatafromserver(url,"classlist");
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //load section list for the selected class
        spinclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) adapterView.getChildAt(0)).setTextSize(20);
                // clname holds the shown class text, placeholder included; the section listener
                // compares it with "Select Class".
                clname= classitems.get(i);
                if(i>0){
                    // A class list reply also resets the section spinner to its placeholder, so a
                    // section from an earlier class cannot stay selected.
                    url=URLs.SERVER + "/android/registrationapi.php?apicall=getsectionlist&sessid="+sessid+"&classtitle="+URLs.encode(clname)+"&username="+"user01";
                    getdatafromserver(url,"sectionlist");
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //load student list for the selected class and section
        spinsect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) adapterView.getChildAt(0)).setTextSize(20);
                secname= sectionitems.get(i);
                // Students load only when both a real class and a real section are chosen; the
                // subject name is also sent so the reply carries marks for that subject.
                if(!clname.equals("Select Class") && i>0){
                    url=URLs.SERVER + "/android/registrationapi.php?apicall=getexamstudentlist&sessid="+sessid+"&schoolid="+schoolid+
                            "&classtitle="+URLs.encode(clname)+"&sectiontitle="+URLs.encode(secname)+"&subjecttitle="+URLs.encode(subname)+"&username="+"user01";
                    getdatafromserver(url,"studentlist");
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //put subjectlist in spinner
        url=URLs.SERVER + "/android/registrationapi.php?apicall=getsubjectlist&sessid="+sessid+"&schoolid="+schoolid+"&username="+"user01";
        // First request of the chain; its reply fills all three spinners with their placeholder
        // lists.
        getdatafromserver(url,"subjectlist");
    }

    //get data from server
    private void getdatafromserver(String url, final String type)
    {
        //show progress bar
        dialog=new ProgressDialog(this);
        // Each known type sets both the progress message and reqtype. Any other type shows the
        // dialog with no message and leaves reqtype as it was, so the reply would be parsed as the
        // previous kind.
        if(type.equals("classlist")){
            dialog.setMessage("Loading Classes List.....");
            reqtype="classlist";
        }
        if(type.equals("sectionlist")){
            dialog.setMessage("Loading Section List.....");
            reqtype="sectionlist";
        }
        if(type.equals("subjectlist")){
            dialog.setMessage("Loading Subject List.....");
            reqtype="subjectlist";
        }
        if(type.equals("studentlist")){
            dialog.setMessage("Loading Student List.....");
            reqtype="studentlist";

        }
        // The dialog stays up until parseJsonData or the error listener dismisses it.
        dialog.show();
        //Creating a string request
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;
                        // parseJsonData dismisses the progress dialog itself, on both success and
                        // JSON failure.
                        parseJsonData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (isFinishing() || isDestroyed()) return;
                        // A network or HTTP failure closes the progress dialog and shows the
                        // Volley error text; no list is rebuilt, so the spinners keep their
                        // current contents.
                        dialog.dismiss();
                        showMessage("Error",volleyError.getMessage());
                    }
                });
        //adding our stringrequest to the queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    //parse json data
    private void parseJsonData(String response) {
        //initailising the arraylist, and emptying the list view with it
        term1Models = new ArrayList<>();
        // Every reply, whatever its kind, empties the list view and the student models, so marks
        // on screen disappear until a student list loads again.
        listView.setAdapter(null);
        // testitems collects every name parsed from this reply, in response order, whatever its
        // kind.
        testitems=new ArrayList<>();

        // A subject list response creates the subject, class and section lists, each starting with
        // its placeholder at index 0. A class list response starts the class and section lists
        // again, and a section list response the section list.
        if(reqtype.equals("subjectlist")){
            subjectitems= new ArrayList<>();
            subjectitems.add("Select Subject");
            classitems = new ArrayList<>();
            classitems.add("Select Class");
            sectionitems = new ArrayList<>();
            sectionitems.add("Select Section");
        }
        if(reqtype.equals("classlist")){
            classitems = new ArrayList<>();
            classitems.add("Select Class");
        }
        if(reqtype.equals("classlist") || reqtype.equals("sectionlist")){
            sectionitems = new ArrayList<>();
            sectionitems.add("Select Section");
        }
        if(reqtype.equals("studentlist")){
            studentitems=new ArrayList<>();
        }
        try {
            //Create json array object from the response string
            JSONArray jsonarray = new JSONArray(response);
            List<String> datefetch = new ArrayList<>();
            int serial=1;
            for (int i = 0; i < jsonarray.length(); i++)
            {
                //getting jsonobject from the array
                JSONObject jsonobj = jsonarray.getJSONObject(i);

                String classid,sectionid;
                //fetching the values from the json object by key name
                if(reqtype.equals("classlist")){
                    String clt=jsonobj.getString("class_title");
                    classitems.add(clt);
                    testitems.add(clt);

                }
                if(reqtype.equals("subjectlist")){
                    String subt=jsonobj.getString("subject_name");
                    subjectitems.add(subt);
                    testitems.add(subt);

                }
                if(reqtype.equals("sectionlist")){
                    String sect=jsonobj.getString("section_title");
                    sectionitems.add(sect);
                    testitems.add(sect);
                }
                if(reqtype.equals("studentlist")){
                    String stdname=jsonobj.getString("student_name");
                    studentitems.add(stdname);
                    testitems.add(stdname);
                    String studentid="";
                    // Serial numbers are 1-based positions in the reply; the third object (i = 2)
                    // gets "3".
                    serial=i+1;
                    String sno=Integer.toString(serial);
                    String rollno=jsonobj.getString("student_rollno");
                    String admno=jsonobj.getString("student_enroll_no");
                    String name=jsonobj.getString("student_name");
                    studentid=jsonobj.getString("student_id");
                    classid=jsonobj.getString("class_id");
                    sectionid=jsonobj.getString("section_id");

                    String PTmarks = jsonobj.getString("ptmarks2");
                    String NBmarks = jsonobj.getString("nbmarks2");
                    String SEmarks = jsonobj.getString("semarks2");
                    String WRmarks = jsonobj.getString("wrmarks2");
                    String totalmarks = jsonobj.getString("totalmarks2");

                    // A stored "0" is turned into an empty string so the edit dialog shows a blank
                    // field; parseMarks later counts that blank as 0. Other spellings such as
                    // "0.0" stay as they are.
                    if(PTmarks.equals("0")){
                        PTmarks="";
                    }
                    if(NBmarks.equals("0")){
                        NBmarks="";
                    }
                    if(SEmarks.equals("0")){
                        SEmarks="";
                    }
                    if(WRmarks.equals("0")){
                        WRmarks="";
                    }
                    if(totalmarks.equals("0")){
                        totalmarks="";
                    }

                    // Attendance status starts blank for every student; only CreateAlertDialog
                    // sets it.
                    String attstatus="";
                    Boolean bstatus=false;

                    // One model per student in reply order, which fixes the list position each
                    // student is clicked at and the order they are sent in.
                    term1Models.add(
                            new Term1MarksModel(sno,name,rollno,admno,studentid,attstatus,classid,sectionid,PTmarks,NBmarks,SEmarks,WRmarks,totalmarks));

                }
            }
            // The list view gets an adapter over the new term1Models only for a student list.
            // Other responses leave it empty.
            if(reqtype.equals("studentlist")){
                // Only a student list reply gives the list view an adapter, and the input dialog's
                // OK handler needs that adapter to refresh rows.
                attadapter=new Term1MarksAdapter(term1Models, getApplicationContext());
                listView.setAdapter(attadapter);
            }
            // A class list reply swaps in the new classes and the placeholder-only section list
            // built above.
            if(reqtype.equals("classlist")){
                claa = new ArrayAdapter<String>(Term2MarksActivity.this,android.R.layout.simple_spinner_item, classitems.toArray(new String[classitems.size()]));
                claa.setDropDownViewResource(R.layout.spinner_item);
                spinclass.setAdapter(claa);
                secaa = new ArrayAdapter<>(Term2MarksActivity.this,android.R.layout.simple_spinner_item, sectionitems.toArray(new String[sectionitems.size()]));
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);

            }
            if(reqtype.equals("sectionlist")){
                secaa = new ArrayAdapter<>(Term2MarksActivity.this,android.R.layout.simple_spinner_item, sectionitems.toArray(new String[sectionitems.size()]));
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);

            }
            // A subject list reply resets all three spinners: the new subjects, plus
            // placeholder-only class and section lists.
            if(reqtype.equals("subjectlist")){

                subaa = new ArrayAdapter<>(Term2MarksActivity.this,android.R.layout.simple_spinner_item, subjectitems.toArray(new String[subjectitems.size()]));
                subaa.setDropDownViewResource(R.layout.spinner_item);
                spinsubject.setAdapter(subaa);

                claa = new ArrayAdapter<>(Term2MarksActivity.this,android.R.layout.simple_spinner_item, classitems.toArray(new String[classitems.size()]));
                claa.setDropDownViewResource(R.layout.spinner_item);
                spinclass.setAdapter(claa);
                secaa = new ArrayAdapter<>(Term2MarksActivity.this,android.R.layout.simple_spinner_item, sectionitems.toArray(new String[sectionitems.size()]));
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);

            }


        } catch (JSONException e) {
            // On a parse failure the spinners keep their old adapters and the student list stays
            // empty; the progress dialog is still dismissed below.
            showMessage("Error","Error in Loading Student Exam marks List!");
        }
        //dismiss dialog
        dialog.dismiss();

    }
    //method to show message
    private void showMessage(String title,String message)
    {
        // Shared alert used for results and errors; it is cancelable, and its OK button does
        // nothing beyond closing the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Term2MarksActivity.this);
        alertDialog.setCancelable(true);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    //open date picker
    private void openDatePicker(final String todate)
    {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        // The picker always opens on today's date, not on the date already in the field.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // Launch Date Picker Dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if(todate.equals("attdate")){
                            // monthOfYear is zero-based, hence the +1, and the parts are unpadded;
                            // day 5 with month index 2 gives "5-3-" plus the year.
                            String sdate=dayOfMonth+"-"+(monthOfYear+1)+"-"+year;
                            // Parsing with dd-MM-yyyy and formatting again pads the parts, so
                            // "5-3-" plus the year becomes "05-03-" plus the year, matching the
                            // field's starting format.
                            String cd=formateDateFromstring("dd-MM-yyyy","dd-MM-yyyy",sdate);
                            etattdate.setText(cd);
                        }
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }
    //method to formate date from string to string
    private String formateDateFromstring(String inputFormat, String outputFormat, String inputDate)
    {

        // Returns an empty string when parsing fails, after showing an error, so the caller then
        // writes a blank date.
        String outputDate = "";
        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, java.util.Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, java.util.Locale.getDefault());
        Date date = null;
        try {
            date = df_input.parse(inputDate);
            outputDate = df_output.format(date);

        } catch (ParseException e) {
            showMessage("Result","Error in Parsing date");
        }
        return outputDate;
    }
    //Create an Alert Dialog
    public void CreateAlertDialog(final Term1MarksModel dModel, final int i) {

        // Single-choice status dialog for one student; the chosen word is stored on the model and
        // the row refreshed.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Mark Attendance for "+dModel.studentname);
        // -1 leaves no item preselected, so the click handler runs only after the user picks one.
        alertDialogBuilder.setSingleChoiceItems(radiooption, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The index maps straight to a label in radiooption: 0 to Absent, 1 to Leave, 2 to
                // Present.
                switch (which) {
                    case 0:
                        ans = "Absent";
                        Toast.makeText(Term2MarksActivity.this, "First Item Clicked", Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        ans = "Leave";
                        Toast.makeText(Term2MarksActivity.this, "Second Item Clicked", Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        ans = "Present";
                        Toast.makeText(Term2MarksActivity.this, "Third Item Clicked", Toast.LENGTH_LONG).show();
                        break;
                }
                // Writes into the model object held by term1Models, so the change is shown after
                // notifyDataSetChanged and included in the next send.
                dModel.attstatus = ans;
                attadapter.notifyDataSetChanged();
                // The dialog closes on the first pick; a new one is built on each call.
                alertDialog1.dismiss();
            }
        });
        alertDialog1 = alertDialogBuilder.create();
        alertDialog1.show();
    }
    //sending data to the server
    private void updatedataonserver(String url,String type)
    {
        //show progress bar
        dialog =new ProgressDialog(this);
        // Unlike getdatafromserver, this progress dialog has no message.
        dialog.show();
        //Creating a string request
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing() || isDestroyed()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply must be a JSON object with a boolean "error" and a string
                            // "message". A missing key or a non-JSON body lands in the catch
                            // block, which shows the exception text.
                            if(!jsonObject.getBoolean("error"))
                            {
                                //dismiss dialog
                                dialog.dismiss();
                                showMessage("Message",jsonObject.getString("message"));
                            }
                            else{
                                //displaying a toast with the response message
                                Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                //dismiss dialog
                                dialog.dismiss();
                                //displaying alert message
                                showMessage("ERROR",jsonObject.getString("message"));
                            }
                        }
                        catch (JSONException e)
                        {
                            //dismiss dialog
                            dialog.dismiss();
                            //show message
                            showMessage("ERROR",e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A reply arriving after the screen is closed is ignored, so no dialog is
                        // touched on a finished activity.
                        if (isFinishing() || isDestroyed()) return;
                        // Network or HTTP failure: the progress dialog closes and the Volley error
                        // text is shown.
                        dialog.dismiss();
                        //show Alert
                        showMessage("ERROR",volleyError.getMessage());
                    }
                });
        //adding our stringrequest to the queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Turns the models into parallel arrays, one slot per student at the same index, then hands
     * them to makJsonObject.
     */
    private JSONObject makemultiplearray(ArrayList<Term1MarksModel> datamodels){
        JSONObject jsonObject=new JSONObject();
        String[] studentids;
        String[] studentnames;
        String[] Rollnos;
        String[] Admnos;
        String[] Atstatus;
        String[] stclsid,stsecid;
        String[] PTmarks;
        String[] NBmarks;
        String[] SEmarks;
        String[] WRmarks;
        String[] Totalmarks;

        Term1MarksModel dmodel;
        // Every array gets exactly dcount slots, which meets makJsonObject's rule that count not
        // exceed any array length. An empty list gives {"student":[]}.
        int dcount=datamodels.size();
        studentids=new String[dcount];
        studentnames=new String[dcount];
        Rollnos=new String[dcount];
        Admnos=new String[dcount];
        Atstatus=new String[dcount];
        stclsid=new String[dcount];
        stsecid=new String[dcount];
        PTmarks=new String[dcount];
        NBmarks=new String[dcount];
        SEmarks=new String[dcount];
        WRmarks=new String[dcount];
        Totalmarks=new String[dcount];

        String sname="";

        for (int i=0; i<dcount; i++) {

            dmodel=datamodels.get(i);
            // sname gathers each name followed by " /"; it is not part of the returned object.
            sname+=dmodel.getStudentname()+" /";
            studentids[i]=dmodel.getStudentID();
            studentnames[i]=dmodel.getStudentname();
            Rollnos[i]=dmodel.getRollno();
            // The attendance status is carried along with the marks; it stays blank unless
            // CreateAlertDialog set it.
            Atstatus[i] = dmodel.getAttstatus();
            Admnos[i]=dmodel.getAdmno();
            stclsid[i]=dmodel.getClassid();
            stsecid[i]=dmodel.getSectionid();
            PTmarks[i]=dmodel.getPTmarks();
            NBmarks[i]=dmodel.getNBmarks();
            SEmarks[i]=dmodel.getSEmarks();
            WRmarks[i]=dmodel.getWRmarks();
            Totalmarks[i]=dmodel.getTotalmarks();

        }
        //make json object
        try{
            // If building fails, the message is shown and the empty object from above is returned,
            // so the send request then carries "{}".
            jsonObject = makJsonObject(studentids,studentnames,Rollnos, Admnos,Atstatus,stclsid,stsecid,PTmarks,NBmarks,SEmarks,WRmarks,Totalmarks,dcount);
        }
        catch (JSONException e){
            showMessage("Error",e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Builds {"student":[{studentid, name, rollno, admno, attstatus, classid, sectionid, ptmarks,
     * nbmarks, semarks, wrmarks, totalmarks}, ...]}. count must not exceed the length of any array.
     */
    private JSONObject makJsonObject(String[] Ids,String[] Names,
                                     String[] Roll,String[] Admnos, String[] Atstatus,String[] stclsid, String[] stsecid,
                                     String[] PTmarks,String[] NBmarks,String[] SEmarks,String[] WRmarks,String[] Totalmarks,Integer count) throws JSONException {

        //creating a json array
        JSONArray jsonArray = new JSONArray();
        //one json object per student
        for (int i = 0; i < count; i++) {

            //creating a json object
            JSONObject jsonObject = new JSONObject();
            // A field that fails here is logged and the partial object is still added. With
            // org.json, putting a null value removes the key, so a model field that is null is
            // left out of that student's object.
            try {
                jsonObject.put("studentid", Ids[i]);
                jsonObject.put("name", Names[i]);
                jsonObject.put("rollno", Roll[i]);
                jsonObject.put("admno", Admnos[i]);
                jsonObject.put("attstatus", Atstatus[i]);
                jsonObject.put("classid", stclsid[i]);
                jsonObject.put("sectionid", stsecid[i]);
                jsonObject.put("ptmarks", PTmarks[i]);
                jsonObject.put("nbmarks", NBmarks[i]);
                jsonObject.put("semarks", SEmarks[i]);
                jsonObject.put("wrmarks", WRmarks[i]);
                jsonObject.put("totalmarks", Totalmarks[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //adding student object to json array
            jsonArray.put(jsonObject);
        }
        JSONObject jsobj =new JSONObject();
        // The array is wrapped under "student", the shape the send request puts in its studentlist
        // parameter.
        jsobj.put("student",jsonArray);
        return jsobj;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu; the Up arrow still reaches onOptionsItemSelected
        // as android.R.id.home.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Toast.makeText(this, "Selected Item: " +item.getTitle(), Toast.LENGTH_SHORT).show();
        int id = item.getItemId();
        // The Up arrow opens MainActivity and closes this screen; any marks not yet sent are lost.
        if (id == android.R.id.home) {
            startActivity(new Intent(Term2MarksActivity.this, MainActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    //blank mark fields count as zero
    private double parseMarks(String marks)
    {
        // Blank input counts as 0. Any other text must parse as a double; OK refuses one that
        // does not, such as a lone ".".
        return marks.isEmpty() ? 0 : Double.parseDouble(marks);
    }
    //show input dialog box
    private void showInputDialog(final Term1MarksModel dModel, final int i)
    {
        LayoutInflater li = LayoutInflater.from(this);
        // The dialog builder attaches the view, so it is inflated with no parent.
        View subView = li.inflate(R.layout.input_box, null);
        //creating an alertdialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Edit dialog for one student's four mark fields; the prefilled text comes from the model,
        // blank where the server had "0".
        builder.setTitle("Term-1 Marks "+" "+dModel.studentname);
        //setting the view of the builder to our custom view that contains the input fields
        builder.setView(subView);
        final EditText etpt= subView.findViewById(R.id.editpt);
        final EditText etnb= subView.findViewById(R.id.editnb);
        final EditText etse= subView.findViewById(R.id.editse);
        final EditText etwr= subView.findViewById(R.id.editwr);

        etpt.setText(dModel.ptmarks);
        etnb.setText(dModel.nbmarks);
        etse.setText(dModel.semarks);
        etwr.setText(dModel.wrmarks);

        etpt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // a lone "." is not a number yet, so it is skipped like an empty field
                if(!etpt.getText().toString().replace(".", "").isEmpty()){
                    // The watchers only flag a value over the limit with an error icon and do not
                    // block OK. A value of 12 is marked here but still saved and summed.
                    double pt = Double.parseDouble(etpt.getText().toString());
                    if (pt > 10) {
                        etpt.setError("Periodic Test marks should not exceed 10");
                    }
                }
            }
        });
        etnb.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!etnb.getText().toString().replace(".", "").isEmpty()){
                    double nb = Double.parseDouble(etnb.getText().toString());
                    // Limits across the four fields are 10, 5, 5 and 80, so a set of marks within
                    // every limit totals at most 100.
                    if (nb > 5) {
                        etnb.setError("Note Book marks should not exceed 5");
                    }
                }
            }
        });
        etse.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!etse.getText().toString().replace(".", "").isEmpty()){
                    double se = Double.parseDouble(etse.getText().toString());
                    if (se > 5) {
                        etse.setError("Subject Enrichment marks should not exceed 5");
                    }
                }
            }
        });
        etwr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!etwr.getText().toString().replace(".", "").isEmpty()){
                    double wr = Double.parseDouble(etwr.getText().toString());
                    if (wr > 80) {
                        etwr.setError("Written marks should not exceed 80");
                    }
                }
            }
        });

        // Not cancelable, so Back or a touch outside does not close it; only OK or Cancel does.
        builder.setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                try {
                                    // The sum is worked out before any model field changes, so a
                                    // parse failure leaves the model as it was. For example "8",
                                    // "4", "" and "65.5" give 8 + 4 + 0 + 65.5 = 77.5.
                                    double totalmarks=parseMarks(etpt.getText().toString())+parseMarks(etnb.getText().toString())+
                                                      parseMarks(etse.getText().toString())+parseMarks(etwr.getText().toString());
                                    // The typed text is stored as entered, blanks included, and is
                                    // what makemultiplearray sends.
                                    dModel.ptmarks = etpt.getText().toString();
                                    dModel.nbmarks = etnb.getText().toString();
                                    dModel.semarks = etse.getText().toString();
                                    dModel.wrmarks = etwr.getText().toString();
                                    // String.valueOf on a double always keeps a decimal part, so 8
                                    // + 4 + 5 + 70 is stored as "87.0".
                                    dModel.totalmarks = String.valueOf(totalmarks);
                                    // attadapter exists here because this dialog opens only from a
                                    // click on a row of the student adapter.
                                    attadapter.notifyDataSetChanged();
                                } catch (NumberFormatException e) {
                                    // The dialog has already closed by this point, so the typed
                                    // values are discarded and the student keeps the old marks.
                                    showMessage("Error", "Please enter valid marks in all fields");
                                }
                            }
                        })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Cancel closes the dialog without touching the model.
                                dialog.cancel();
                            }
                        });

        //finally creating the alert dialog and displaying it
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }
}
