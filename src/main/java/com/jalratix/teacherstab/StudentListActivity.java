/*
 * Lets a logged-in user pick a class and then a section from two spinners, load that section's
 * students from the server into a list, narrow the list by typing, and open a tapped student in
 * AddStudentActivity. onCreate wires the listeners and asks for the class list. Each spinner
 * choice past the placeholder calls getdatafromserver, which records the request kind in reqtype,
 * shows a progress dialog and queues a Volley GET. parseJsonData then reads reqtype to decide
 * whether the JSON array fills the class spinner, the section spinner or the student list.
 * studentModels holds the students from the latest reply and is the source that the search box
 * filters into newstudentModels.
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

public class StudentListActivity extends AppCompatActivity {

    /**
     * studentModels is emptied by every parseJsonData call, even one for a class or section list,
     * and refilled only by a student list. newstudentModels is rebuilt from it on each keystroke
     * and never written back into it, so deleting the search text restores the full list.
     */
    private ArrayList<StudentModel> studentModels = new ArrayList<>(), newstudentModels;
    private ProgressDialog dialog;
    private ListView listView;
    /**
     * reqtype carries the kind of the pending request from getdatafromserver to parseJsonData.
     * clname and secname hold the titles last chosen in the spinners and are sent URL-encoded in
     * later requests.
     */
    private String sessid, clname, secname, schoolid, reqtype, url;
    private Spinner spinclass, spinsect;
    private EditText etstudent;
    private StudentAdapter studentadapter;
    private ArrayAdapter<String> adapter, secaa, claa;
    /**
     * classitems and sectionitems keep a placeholder at index 0 followed by the server titles, so
     * a spinner position indexes them directly.
     */
    private List<String> classitems, studentitems, sectionitems, array_sort;
    private User cuser;
    private FloatingActionButton fbsend;
    private TextView tvrq;
    private AlertDialog  alertDialog1;
    private Integer mYear, mMonth, mDay, mHour, mMinute;
    private String todate="attdate", ans;
    private int textlength=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Session and school ids are read only for a logged-in user. Otherwise LoginActivity
        // starts and this screen finishes.
        if (SharedPrefManager.getInstance(this).isLoggedIn()){
            cuser = SharedPrefManager.getInstance(this).getUser();
            String userstatus = cuser.getUserstatus();
            sessid=cuser.getSessionid();
            schoolid=cuser.getSchoolid();
            // A status of "N" shows a notice, logs out and closes the screen.
            if(userstatus.equals("N")) {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
        }else{
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        listView = findViewById(R.id.listview);
        spinclass = findViewById(R.id.classspinner);
        spinsect = findViewById(R.id.sectionspinner);
        etstudent = findViewById(R.id.editstudent);
        fbsend = findViewById(R.id.fab);


        final String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());

        etstudent.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs on every edit and rebuilds the filtered list from scratch, so each result
            // depends only on the current text and not on the previous filter. The match is
            // case-insensitive, and an empty box matches every student, which puts the whole list
            // back.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                String studentname,admno, password="", classid, sectionid,
                        srno, rollno, dob,fathername,mothername,adharno,classname,sectionname,
                        mobileno,address,studentid;

                CharSequence text = etstudent.getText().toString();

                newstudentModels = new ArrayList<>();

                // keep students whose name or admission number contains the search text
                for (int i = 0; i < studentModels.size(); i++) {
                    StudentModel model = studentModels.get(i);
                    studentname = model.studentname;
                    admno=model.admno;
                    Integer max = text.length();

                    if (studentname.toLowerCase().contains(text.toString().toLowerCase()) ||
                       admno.toLowerCase().contains(text.toString().toLowerCase())){

                        // srno is the student's place in the full list, not in the filtered one:
                        // if only the fifth student matches, it is shown with srno "5".
                        srno =Integer.toString(i+1);
                        rollno=model.rollno;
                        admno=model.admno;
                        studentname = model.studentname;
                        dob = model.dob;
                        fathername=model.fathername;
                        mothername=model.mothername;
                        adharno = model.adharno;
                        classname = model.classname;
                        sectionname= model.sectionname;
                        mobileno = model.mobileno;
                        address = model.address;
                        studentid=model.studentid;
                        classid=model.classid;
                        sectionid=model.sectionid;
                        Boolean isLeaf = false;

                        // Every field is copied from the model except password, which the copy
                        // gets as an empty string.
                        newstudentModels.add(new StudentModel(srno, studentname, dob,
                                fathername,mothername,adharno,classname,sectionname,
                                mobileno,address,rollno,admno,studentid,classid,sectionid,password));

                    }

                }

                // A new adapter replaces the one set by parseJsonData, so later row taps resolve
                // against the filtered rows.
                studentadapter = new StudentAdapter(newstudentModels,getApplicationContext());
                listView.setAdapter(studentadapter);


            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped position is looked up in the rows shown.
                StudentModel model = (StudentModel) parent.getItemAtPosition(position);
                String srno = model.srno;
                String rollno=model.rollno;
                String admno=model.admno;
                String studentname = model.studentname;
                String dob = model.dob;
                String fathername=model.fathername;
                String mothername=model.mothername;
                String adharno = model.adharno;
                String classname = model.classname;
                String sectionname= model.sectionname;
                String mobileno = model.mobileno;
                String address = model.address;
                String studentid=model.studentid;
                String classid=model.classid;
                String sectionid=model.sectionid;
                String password=model.password;
                try {
                    // Each field goes across as a string extra keyed by its own field name, and a
                    // receiver reads it back under that same key.
                    Intent intent = new Intent(StudentListActivity.this, AddStudentActivity.class);
                    intent.putExtra("srno", srno);
                    intent.putExtra("rollno", rollno);
                    intent.putExtra("admno", admno);
                    intent.putExtra("studentname", studentname);
                    intent.putExtra("studentid", studentid);
                    intent.putExtra("dob", dob);
                    intent.putExtra("fathername", fathername);
                    intent.putExtra("mothername", mothername);
                    intent.putExtra("adharno", adharno);
                    intent.putExtra("classid", classid);
                    intent.putExtra("sectionid", sectionid);
                    intent.putExtra("classname", classname);
                    intent.putExtra("sectionname", sectionname);
                    intent.putExtra("mobileno", mobileno);
                    intent.putExtra("address", address);
                    intent.putExtra("password", password);
                    startActivity(intent);

                } catch (Exception e) {
                    // If the screen cannot be started, the exception message is shown in a dialog
                    // and this screen stays open.
                    showMessage("Result", e.getMessage());
                }

            }

        });

        spinclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Styles the selected view as white 20sp text, then stores the chosen class title.
            // Position 0 is the "Select Class" placeholder and sends nothing. Any other position
            // asks for that class's sections; for example, position 2 sends the second title the
            // server returned.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE); // white color text
                ((TextView)parent.getChildAt(0)).setTextSize(20); // 20sp
                clname = classitems.get(position);
                if (position>0)
                {
                    getdatafromserver(URLs.SERVER + "/android/registrationapi.php?" + "apicall=getsectionlist&sessid="
                            + sessid + "&classtitle=" + URLs.encode(clname)+"&username=staff01","sectionlist");

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinsect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // A request goes out only when a real class and a real section are chosen. While
            // clname is still the placeholder, or the section is the placeholder at position 0,
            // nothing is sent. Otherwise the student list is requested with the school, class and
            // section, both titles URL-encoded.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE); // white color text
                ((TextView)parent.getChildAt(0)).setTextSize(20); // 20sp
                secname = sectionitems.get(position);
                if (clname.equals("Select Class"))
                {

                }else if (position>0) {

                    getdatafromserver(URLs.SERVER + "/android/registrationapi.php?" + "apicall=getstudentlist&sessid="
                            + sessid + "&schoolid=" + schoolid + "&classtitle=" + URLs.encode(clname) +
                            "&sectiontitle=" + URLs.encode(secname) + "&username=staff01", "studentlist");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This is the first request of the screen. Its reply builds both spinners, and those
        // spinners then drive the section and student requests.
        getdatafromserver(URLs.SERVER + "/android/registrationapi.php?" + "apicall=getclasslist&sessid="
                + sessid + "&schoolid=" + schoolid + "&username=staff01","classlist");


    }


    /**
     * Sends one GET for url and tags it with reqfor so the reply can be parsed. Only "classlist",
     * "sectionlist" and "studentlist" set a message and reqtype; any other value leaves reqtype as
     * it was.
     */
    private void getdatafromserver(String url, String reqfor) {

        // Each call puts a new dialog in the field, and parseJsonData or the error listener
        // dismisses whichever dialog the field holds when the reply arrives.
        dialog = new ProgressDialog(this);
        if(reqfor.equals("classlist")){
            dialog.setMessage("Loading Classes List.....");
            reqtype="classlist";
        }
        if(reqfor.equals("sectionlist")){
            dialog.setMessage("Loading Section List.....");
            reqtype = "sectionlist";
        }
        if(reqfor.equals("studentlist")){
            dialog.setMessage("Loading Student List.....");
            reqtype = "studentlist";
        }
        dialog.show();


        // Each call goes through the app's shared request queue.
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;
                        // parseJsonData dismisses the progress dialog itself, so the success path
                        // needs no dismiss here.
                        parseJsonData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing() || isDestroyed()) return;
                        // On a network or server error, the dialog closes and Volley's message is
                        // shown, while the lists and spinners keep their previous contents.
                        dialog.dismiss();
                        showMessage("Error", error.getMessage());
                    }
                });

        //Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Reads data as a JSON array of objects and, according to reqtype, appends each object's class
     * title, section title or student fields. The list for the current kind is recreated before
     * the loop, so each reply replaces the previous one instead of adding to it.
     */
    private void parseJsonData(String data){

        // Cleared for every kind of reply, so a class or section reply also empties the search
        // source until the next student list arrives.
        studentModels = new ArrayList<>();
        if (reqtype.equals("classlist"))
        {
            // A class list also restarts the section list with only its placeholder, since the
            // sections of an earlier class no longer apply.
            classitems = new ArrayList<>();
            classitems.add("Select Class");

            sectionitems = new ArrayList<>();
            sectionitems.add("Select Section");


        }

        if (reqtype.equals("sectionlist"))
        {
            // A section list restarts the section spinner with its placeholder.
            sectionitems = new ArrayList<>();
            sectionitems.add("Select Section");
        }

        if (reqtype.equals("studentlist"))
        {
            studentitems = new ArrayList<>();
        }

        try{
            JSONArray jsonarray = new JSONArray(data);

            List<StudentModel> studentlist = new ArrayList<>();
            // rowno numbers the students 1, 2, 3 in reply order and becomes each model's srno.
            Integer rowno = 1;

            //traversing through all elements of the json array
            for(int i = 0; i < jsonarray.length(); i++){

                //getting each json object
                JSONObject json = jsonarray.getJSONObject(i);

                if (reqtype.equals("classlist"))
                {

                    //Adding the class name to array list
                    String classname =json.getString("class_title");
                    classitems.add(classname);
                }

                if (reqtype.equals("sectionlist"))
                {
                    //Adding the section name to array list
                    String sectionname =json.getString("section_title");
                    sectionitems.add(sectionname);

                }

                if (reqtype.equals("studentlist"))
                {
                    //Adding the name of the student to array list
                    String studentname =json.getString("student_name");
                    studentitems.add(studentname);
                    String srno, studentid, classid, sectionid,
                            admno, rollno, studentName, dob, fathername,mothername,adharno,
                            classname, sectionname, mobileno, address, password;

                    srno=Integer.toString(rowno);
                    // getString throws JSONException for a missing key, so one student lacking any
                    // of these fields ends the whole parse in the catch below. The students read
                    // so far stay in studentModels, but no adapter is set for them.
                    rollno =json.getString("student_rollno");
                    admno =json.getString("student_enroll_no");
                    studentName =json.getString("student_name");
                    dob =json.getString("student_dob");
                    fathername =json.getString("student_fname");
                    mothername =json.getString("student_mname");
                    adharno =json.getString("student_adhar");
                    classname =json.getString("class_title");
                    sectionname =json.getString("section_title");
                    mobileno =json.getString("student_f_mobile");
                    address =json.getString("student_add1");
                    studentid =json.getString("student_id");
                    classid =json.getString("class_id");
                    sectionid =json.getString("section_id");
                    Boolean isLeaf = false;
                    // The list reply carries no password, so each model gets an empty one.
                    password ="";
                    //adding the student to student list
                    StudentModel studentmodel = new StudentModel(srno,studentName,dob,fathername,mothername,
                            adharno,classname,sectionname,mobileno,address,rollno,admno,studentid
                            ,classid,sectionid,password);

                    studentModels.add(studentmodel);
                    rowno = rowno + 1;

                }
            }

            if (reqtype.equals("studentlist"))
            {
                // This adapter shows the full list; the search box later swaps in filtered
                // adapters built from this same list.
                studentadapter = new StudentAdapter(studentModels,getApplicationContext());
                listView.setAdapter(studentadapter);
            }

            if (reqtype.equals("classlist"))
            {
                // Both spinners get fresh adapters, and the section spinner holds only its
                // placeholder until a class is chosen.
                String[] classtitles = classitems.toArray(new String[classitems.size()]);
                //Creating the ArrayAdapter instance having the class list
                claa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,classtitles);
                claa.setDropDownViewResource(R.layout.spinner_item);
                //Setting the ArrayAdapter data on the Spinner
                spinclass.setAdapter(claa);

                String[] sectiontitles = sectionitems.toArray(new String[sectionitems.size()]);
                //Creating the ArrayAdapter instance having the section list
                secaa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,sectiontitles);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                //Setting the ArrayAdapter data on the Spinner
                spinsect.setAdapter(secaa);
            }

            if (reqtype.equals("sectionlist"))
            {
                // Only the section spinner is rebuilt, so the class spinner keeps its selection.
                String[] sectiontitles = sectionitems.toArray(new String[sectionitems.size()]);
                //Creating the ArrayAdapter instance having the section list
                secaa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,sectiontitles);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                //Setting the ArrayAdapter data on the Spinner
                spinsect.setAdapter(secaa);
            }



        }catch (JSONException e){
            // Every malformed reply, whatever its kind, lands here with the same message. The
            // dialog is still dismissed, because the dismiss call sits after the catch.
            showMessage("Error", "Error in Loading Attendance!");
        }

        dialog.dismiss();
    }


    /**
     * Shows a cancelable dialog with one OK button that only closes it; it is used for results and
     * errors alike.
     */
    private void showMessage(String title,String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu tap shows a toast with the item title.
        Toast.makeText(StudentListActivity.this, "Selected Item: " +item.getTitle(), Toast.LENGTH_SHORT).show();

        int id = item.getItemId();

        switch (id){
            // Up goes to MainActivity and closes this screen, and the event is still passed to the
            // superclass afterwards.
            case android.R.id.home:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from showing, so only the Up button reaches
        // onOptionsItemSelected.
        return false;
    }
}
