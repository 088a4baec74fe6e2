/*
 * Lets a logged-in user choose a class, section, fee month and year, loads the matching students
 * from the school server, edits a fee amount per student and posts the batch back. onCreate checks
 * the stored login, wires the listeners and starts the class-list request. Choosing a class asks
 * getdatafromserver for its sections, and choosing a section asks for its students; reqtype tells
 * parseJsonData how to read each reply. The student reply fills feeModels, the rows shown in the
 * list. Tapping a row opens showInputDialog to change that row's amount, and the send button packs
 * feeModels with makemultiplearray and posts them through updatedataonserver.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * Keeps the user, the chosen filters and the loaded lists in fields that the listeners and network
 * callbacks read and replace between calls.
 */
public class FeeBillsActivity extends AppCompatActivity {

    /**
     * Read from SharedPrefManager in onCreate; its session and school ids replace the defaults
     * below, and its username goes with each fee submission.
     */
    private User cuser;
    private String ans;
    private AlertDialog alertDialog1;
    /**
     * Passed to openDatePicker as the date type; only the value "attdate" makes the picker write
     * into etfeedate.
     */
    private String todate="attdate";
    //app detail
    private String sessid="10";
    private String schoolid="5";
    /**
     * Holds the class spinner's text, including the "Select Class" placeholder at position 0,
     * which the section listener compares against.
     */
    private String clname;
    private String secname;
    /**
     * Set by the month spinner and sent as feemonth; at position 0 it holds the "Select Month"
     * placeholder, which is sent as is.
     */
    private String monthname;
    private String yearname;
    /**
     * Read from the date field only when the send button is tapped.
     */
    private String feedate;
    private Spinner spinclass;
    private Spinner spinsect;
    private Spinner spinmonth;
    private Spinner spinyear;
    private EditText etclass;
    private EditText etsection;
    private String url;
    private ProgressDialog dialog;
    /**
     * Kind of the latest list request, read by parseJsonData when a reply arrives. If a second
     * request starts before the first reply, both replies are parsed as the second kind.
     */
    private String reqtype;
    /**
     * Each spinner list starts with a placeholder at index 0, so a spinner position is also the
     * index into its list.
     */
    private List<String> classitems;
    private List<String> sectionitems;
    private List<String>studentitems;
    private List<String>testitems;
    private List<String>monthitems;
    private List<String>yearitems;
    private ArrayAdapter<String>claa;
    private ArrayAdapter<String>secaa;
    private ArrayAdapter<String>yearaa;

    private ArrayAdapter<String>monthaa;

    /**
     * Created only when a student list arrives; showInputDialog calls notifyDataSetChanged on it
     * after editing a row.
     */
    private FeeBillAdapter feeadapter;
    private ListView listView;
    private EditText etfeeamount;
    private EditText etfeedate;
    // date picker
    private Integer mYear;
    private Integer mMonth;
    private Integer mDay;
    private Integer mHour;
    private Integer mMinute;
    /**
     * Rows shown in the list and sent by the button. parseJsonData replaces this list on every
     * reply, so list positions always refer to the latest student reply.
     */
    private ArrayList<FeeBillModel> feeModels;
    private FloatingActionButton fbsend;
    private TextView tvrq;
    private ArrayAdapter<String>adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_bills);

        //add back arrow to tool bar
        ActionBar actionBar = getSupportActionBar();
        // The arrow's taps reach onOptionsItemSelected as android.R.id.home.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        //check login of user
        if(SharedPrefManager.getInstance(FeeBillsActivity.this).isLoggedIn()){
            // From here on every request URL carries the stored user's session and school ids.
            cuser= SharedPrefManager.getInstance(FeeBillsActivity.this).getUser();
            sessid=cuser.getSessionid();
            schoolid=cuser.getSchoolid();
            // A status of "N" logs the user out and closes this screen.
            if(cuser.getUserstatus().equals("N")){
                showMessage("Result","Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                // Returning here keeps the views and requests below from being set up for a screen
                // that is closing.
                return;
            }
        }
        else
        {
            // With no stored login the login screen opens instead and nothing below runs.
            Intent intent = new Intent(FeeBillsActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        listView=findViewById(R.id.listview);
        etfeedate=findViewById(R.id.editfeedate);
        etfeeamount=findViewById(R.id.editfeeamount);
        spinclass=findViewById(R.id.classspinner);
        spinsect=findViewById(R.id.sectionspinner);
        spinmonth=findViewById(R.id.monthspinner);
        spinyear=findViewById(R.id.yearspinner);
        fbsend=findViewById(R.id.fab);


        // set current date
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // The field starts as today in dd-MM-yyyy. parseJsonData later takes the last
        // dash-separated part of this text as the base year for the year spinner.
        String formattedDate = df.format(new Date());
        etfeedate.setText(formattedDate);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?>arg0, View arg1,
                                    int position, long arg3) {
                // The position indexes feeModels directly, which matches the list because
                // parseJsonData builds the adapter from that same list.
                FeeBillModel dModel=feeModels.get(position);

                showInputDialog(dModel,position);
            }
        });
        //set on click listener to fab
        fbsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is sent as the field shows it, in dd-MM-yyyy.
                feedate=etfeedate.getText().toString();
                // send fee data to server
                ArrayList<AttendanceModel>atArraylist=new ArrayList<>();
                // Packs every row of feeModels, each with its current fee amount, into one JSON
                // object that holds a "student" array.
                JSONObject jsonObject=makemultiplearray(feeModels);
                //update on server
                String urlAdd = URLs.SERVER + "/android/registrationapi.php?" +
                        "apicall=feebilladd" +
                        "&sessid=" + sessid +
                        "&schid=" + schoolid +
                        "&studentlist=" + encodeParam(jsonObject) +
                        "&feedate=" + encodeParam(feedate) +
                        "&feemonth=" + encodeParam(monthname) +
                        "&feeyear=" + encodeParam(yearname) +
                        "&username=" + encodeParam(cuser.username);
                // The URL is a GET whose query carries the JSON text and the filter values,
                // percent-encoded by encodeParam. The session and school ids are added without
                // encoding. The string "addfee" reaches updatedataonserver as its ans parameter.
                updatedataonserver(urlAdd, "addfee");

            }
        });
        // set on click listener to date editor

        etfeedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // todate is "attdate", the only type the picker callback acts on.
                openDatePicker(todate);

            }
        });
        //set listener to spinmonth

        spinmonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);

                // Position 0 stores the "Select Month" placeholder like any other month.
                monthname=monthitems.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //set listener to spinyear

        spinyear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);

                // Position 0 stores the "Select Year" placeholder. Other positions hold the three
                // years built from the date field when the class list loaded.
                yearname=yearitems.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //set listener to class spinner
        spinclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);

                // clname is set even for the placeholder, so the section listener can tell that no
                // class is chosen.
                clname=classitems.get(position);
                // The placeholder loads nothing. Any real class requests its sections, and that
                // reply rebuilds the section spinner, empties feeModels and clears the list.
                if(position>0) {
                    String url_section = URLs.SERVER + "/android/registrationapi.php?apicall=getsectionlist" +
                            "&sessid=" + sessid +
                            "&classtitle=" + encodeParam(clname) +
                            "&username=" + "user01";
                    getdatafromserver(url_section, "sectionlist");}


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //set listener to section spinner
        spinsect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);

                secname=sectionitems.get(position);
                // Students load only when both a real class and a real section are chosen. For
                // example, class position 2 with section position 0 sends no request.
                if(!clname.equals("Select Class")&&position>0) {
                    String url_student = URLs.SERVER + "/android/registrationapi.php?apicall=getstudentlist" +
                            "&sessid=" + sessid +
                            "&schoolid=" + schoolid +
                            "&classtitle=" + encodeParam(clname) +
                            "&sectiontitle=" + encodeParam(secname) +
                            "&username=" + "user01";
                    getdatafromserver(url_student, "studentlist");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //on create start loading class list
        String url_class=URLs.SERVER + "/android/registrationapi.php?apicall=getclasslist" +
                "&sessid="+sessid+
                "&schoolid="+schoolid+
                "&username=user01";
        // This is the first request. Its reply also builds the month and year lists, so those
        // spinners stay empty until it succeeds.
        getdatafromserver(url_class,"classlist");
    }

    // percent-encode a value for use in a query string
    private String encodeParam(Object value) {
        try {
            // String.valueOf turns a null into the text "null" and a JSONObject into its JSON text
            // before encoding. URLEncoder then turns spaces into "+".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run; it would return the text unencoded.
            return String.valueOf(value);
        }
    }

    // load class, section or student list from the server
    private void getdatafromserver(String url,String req) {
        // Each call replaces the dialog field, so the later dismiss in parseJsonData or in the
        // error listener closes the most recent dialog.
        dialog=new ProgressDialog(this);
        // A req value other than these three leaves the message unset and reqtype unchanged.
        if(req.equals("classlist")){
            dialog.setMessage("Loading Classes List.....");
            reqtype="classlist";}
        if(req.equals("sectionlist")){
            dialog.setMessage("Loading Section List.....");
            reqtype="sectionlist";}
        if(req.equals("studentlist")){
            dialog.setMessage("Loading Student List.....");
            reqtype="studentlist";}
        dialog.show();
        StringRequest stringRequest=new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply after the screen was left has no window to update.
                if (isFinishing() || isDestroyed()) return;
                // A successful reply always goes to parseJsonData, which dismisses the progress
                // dialog after parsing.
                parseJsonData(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing() || isDestroyed()) return;
                dialog.dismiss();
                showMessage("Error", error.getMessage());

            }
        });

        // Every call goes through the app's one shared request queue.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Reads a JSON array reply according to reqtype. A class reply also rebuilds the month list
     * and a three-year list. A section reply rebuilds only the section spinner. A student reply
     * builds one FeeBillModel per element and shows the rows in the list.
     */
    private void parseJsonData(String data){
        // Every response resets feeModels and testitems, so loading a class or section list also
        // replaces the fee rows sent by the send button, and the list is emptied with them.
        feeModels=new ArrayList<>();
        // The list is detached at once, so it stays empty after class and section replies and
        // until a student reply is fully parsed.
        listView.setAdapter(null);
        testitems=new ArrayList<>();
        if(reqtype.equals("classlist")) {
            // The year choices centre on the last dash-separated part of the date field. If the
            // field ends in "-Y", the list holds Y-1, Y and Y+1 after the placeholder.
            String[]tempdate=etfeedate.getText().toString().split("-");
            Integer myear=Integer.parseInt(tempdate[tempdate.length-1]);
            Integer pyear=myear-1;
            Integer nyear=myear+1;

            // A class reply resets all four spinner lists to just their placeholders before the
            // class names are added.
            classitems=new ArrayList<>();
            classitems.add("Select Class");
            sectionitems=new ArrayList<>();
            sectionitems.add("Select Section");
            yearitems=new ArrayList<>();
            yearitems.add("Select Year");
            yearitems.add(String.valueOf(pyear));
            yearitems.add(String.valueOf(myear));
            yearitems.add(String.valueOf(nyear));
            monthitems=new ArrayList<>();
            monthitems.add("Select Month");
            // The months are fixed three-letter codes, so position n, from 1 to 12, is month n.
            monthitems.add("JAN");
            monthitems.add("FEB");
            monthitems.add("MAR");
            monthitems.add("APR");
            monthitems.add("MAY");
            monthitems.add("JUN");
            monthitems.add("JUL");
            monthitems.add("AUG");
            monthitems.add("SEP");
            monthitems.add("OCT");
            monthitems.add("NOV");
            monthitems.add("DEC");
        }
        if(reqtype.equals("studentlist")){
            // Unlike the spinner lists, studentitems has no placeholder.
            studentitems=new ArrayList<>();
        }
        // A section list starts again from its placeholder, so no section of an earlier class
        // stays.
        if(reqtype.equals("sectionlist")){
            sectionitems=new ArrayList<>();
            sectionitems.add("Select Section");
        }


        try {
            // A reply that is not a JSON array, or an element missing an expected key, jumps to
            // the catch below. Items added before the failure stay in the lists, but no adapter is
            // set, so the list and spinners are not refreshed.
            JSONArray jsonArray=new JSONArray(data);
            ArrayList<StudentModel> sModels = new ArrayList<>();
            // serialno counts every element from 1 but is used only for student rows. For example,
            // the third student gets "3".
            Integer serialno=1;
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                if(reqtype.equals("classlist")) {
                    String pclassname = jsonObject.getString("class_title");
                    classitems.add(pclassname);
                    testitems.add(pclassname);
                }
                if(reqtype.equals("sectionlist")) {
                    String section_title = jsonObject.getString("section_title");
                    sectionitems.add(section_title);
                    testitems.add(section_title);
                }


                if(reqtype.equals("studentlist")) {
                    String studentname = jsonObject.getString("student_name");
                    studentitems.add(studentname);
                    testitems.add(studentname);
                    String sserialno = Integer.toString(serialno);
                    String srollno = jsonObject.getString("student_rollno");
                    String sadmno = jsonObject.getString("student_enroll_no");
                    String sstudentname = jsonObject.getString("student_name");
                    String sstudentid=jsonObject.getString("student_id");
                    // Each row starts with whatever is typed in the amount field when the reply
                    // arrives, which may be empty. Typing there later does not change rows that
                    // are already loaded.
                    String mfeeamount=etfeeamount.getText().toString();
                    String sclassid=jsonObject.getString("class_id");
                    String ssectionid=jsonObject.getString("section_id");
                    Boolean scheckbox=false;
                    // The arguments follow the constructor's order: serial number, name, roll
                    // number, admission number, student id, fee amount, class id, section id.
                    feeModels.add(new FeeBillModel(sserialno,sstudentname,srollno,sadmno,sstudentid,mfeeamount,sclassid,ssectionid));

                }



                serialno++;
            }

            //load the listview;

            if(reqtype.equals("studentlist")){

                // Built from feeModels, the list the click listener and send button also index.
                feeadapter=new FeeBillAdapter(feeModels,getApplicationContext());
                listView.setAdapter(feeadapter);

            }

            //load spinner


            if(reqtype.equals("classlist")){
                // The spinners get new adapters built from arrays copied from the lists. The
                // simple_spinner_item layout shows the closed spinner, and spinner_item shows the
                // drop-down rows.
                String[]classarray= classitems.toArray(new String[classitems.size()]);
                claa=new ArrayAdapter<String>(FeeBillsActivity.this,android.R.layout.simple_spinner_item,classarray);
                claa.setDropDownViewResource(R.layout.spinner_item);
                spinclass.setAdapter(claa);
                String[]sectionarray= sectionitems.toArray(new String[sectionitems.size()]);
                secaa=new ArrayAdapter<String>(FeeBillsActivity.this,android.R.layout.simple_spinner_item,sectionarray);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);
                String[]montharray= monthitems.toArray(new String[monthitems.size()]);
                monthaa=new ArrayAdapter<String>(FeeBillsActivity.this,android.R.layout.simple_spinner_item,montharray);
                monthaa.setDropDownViewResource(R.layout.spinner_item);
                spinmonth.setAdapter(monthaa);
                String[]yeararray= yearitems.toArray(new String[yearitems.size()]);
                yearaa=new ArrayAdapter<String>(FeeBillsActivity.this,android.R.layout.simple_spinner_item,yeararray);
                yearaa.setDropDownViewResource(R.layout.spinner_item);
                spinyear.setAdapter(yearaa);

            }
            // A section reply leaves the class, month and year spinners as they were.
            if(reqtype.equals("sectionlist")){
                String[]sectionarray= sectionitems.toArray(new String[sectionitems.size()]);
                secaa=new ArrayAdapter<String>(FeeBillsActivity.this,android.R.layout.simple_spinner_item,sectionarray);
                secaa.setDropDownViewResource(R.layout.spinner_item);
                spinsect.setAdapter(secaa);


            }

        } catch (JSONException e) {
            // The same message is shown for every request kind, and the progress dialog is still
            // dismissed below.
            showMessage("Error","Error in Loading Attendance!");

        }

        // This runs after both a successful parse and a JSONException, so the progress dialog
        // closes in either case.
        dialog.dismiss();

    }
    //method for showing message

    private void showMessage(String title,String message){
        // Being cancelable, the dialog also closes on back or an outside tap. The OK listener does
        // nothing beyond letting the button close it.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    // Method for date selection

    private void openDatePicker(final String dateType) {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        // The picker opens on today's date each time, not on the date already in the field.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        if (dateType.equals("attdate")) {
                            // The callback's month is 0-based, hence the +1. For example, day 7 of
                            // the fourth month builds "7-4-Y", which the reformat below pads to
                            // "07-04-Y".
                            String curDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                            // Input and output patterns match, so this call only pads day and
                            // month to two digits.
                            String formattedFromDate = formateDateFromstring("dd-MM-yyyy", "dd-MM-yyyy", curDate);
                            etfeedate.setText(formattedFromDate);
                        }

                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();

    }
    //change date formate
    private String formateDateFromstring(String inputFormat, String outputFormat, String inputDate) {
        // On a parse failure a message is shown and the empty string is returned, which the picker
        // then writes into the date field.
        SimpleDateFormat inFormat = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat outFormat = new SimpleDateFormat(outputFormat, Locale.getDefault());
        String str = "";
        try {
            str = outFormat.format(inFormat.parse(inputDate));
        } catch (ParseException e) {
            showMessage("Result","Error in Parsing date");
        }
        return str;
    }

    // Update data on server
    private void updatedataonserver(String urlRequest, final String ans) {
        // Unlike the list loads, this dialog gets no message text.
        dialog=new ProgressDialog(this);
        dialog.show();
        StringRequest stringRequest=new StringRequest(urlRequest, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isFinishing() || isDestroyed()) return;
                // The raw reply is shown in its own dialog first, and a second dialog with the
                // parsed message then opens on top of it.
                showMessage("Result",response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // The reply should be an object with a boolean "error" and a string "message";
                    // false means the server accepted the fees.
                    if(!jsonObject.getBoolean("error")){
                        dialog.dismiss();
                        showMessage("Message",jsonObject.getString("message"));

                    }
                    else{
                        // On a server-side error the message appears both as a toast and in a
                        // dialog.
                        Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        showMessage("ERROR",jsonObject.getString("message"));

                    }

                } catch (JSONException e) {
                    // A reply that is not such an object ends here, after the raw text has already
                    // been shown above.
                    dialog.dismiss();
                    showMessage("ERROR",e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing() || isDestroyed()) return;
                dialog.dismiss();
                showMessage("ERROR",error.getMessage());

            }
        });

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }



    // make json object
    private JSONObject makemultiplearray(ArrayList<FeeBillModel> feebills) {
        String studarray = "";
        // A size of zero gives empty arrays and a "student" array with no elements.
        Integer size = feebills.size();
        String[] sstudentid = new String[size];
        String[] sstudentname = new String[size];
        String[] srollno = new String[size];
        String[] sadmno = new String[size];
        String[] sfeeamount = new String[size];
        String[] sclassid = new String[size];
        String[] ssectionid = new String[size];

        // Copies each row's fields into parallel arrays at the row's index, keeping list order.
        for (int j = 0; j < size; j++) {
            FeeBillModel feeBillModel = feebills.get(j);
            studarray = studarray + feeBillModel.getStudentname() + " /";
            sstudentid[j] = feeBillModel.getStudentID();
            sstudentname[j] = feeBillModel.getStudentname();
            srollno[j] = feeBillModel.getRollno();
            sfeeamount[j]=feeBillModel.getFeeamount();
            sadmno[j] = feeBillModel.getAdmno();
            sclassid[j] = feeBillModel.getClassid();
            ssectionid[j] = feeBillModel.getSectionid();

        }
        //make json object array

        JSONObject jsonObject = new JSONObject();
        try {
            // On a JSONException a message is shown and the empty object made above is returned,
            // and the send goes on with it.
            jsonObject = makJsonObject(sstudentid, sstudentname, srollno, sadmno, sfeeamount, sclassid, ssectionid,size);
        } catch (JSONException e) {
            showMessage("Error", e.getMessage());
        }

        return jsonObject;

    }
    /**
     * Builds one child object per index, each with seven string keys, and wraps the array under
     * the key "student". Each array must hold at least size entries.
     */
    private JSONObject makJsonObject(String[] studentid, String[] studentname, String[] srollno, String[] sadmno,String[] sfeeamount, String[] sclassid, String[] ssectionid, Integer size) throws JSONException {
        //make array object
        JSONArray jsonArray=new JSONArray();
        for(int i=0;i<size;i++){
            JSONObject jsonObjectchild=new JSONObject();
            //put string data
            try {
                jsonObjectchild.put("studentid",studentid[i]);
                jsonObjectchild.put("name",studentname[i]);
                jsonObjectchild.put("rollno",srollno[i]);
                jsonObjectchild.put("admno",sadmno[i]);
                jsonObjectchild.put("feeamount",sfeeamount[i]);

                jsonObjectchild.put("classid",sclassid[i]);
                jsonObjectchild.put("sectionid",ssectionid[i]);


            } catch (JSONException e) {
                // A failed field is only logged, and the partly filled child is still added, so
                // every student keeps its place in the array.
                e.printStackTrace();
            }
            jsonArray.put(jsonObjectchild);




        }

        //make json object

        JSONObject jsonObject=new JSONObject();
        jsonObject.put("student",jsonArray);

        return jsonObject;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu, but the action bar's back arrow still reaches
        // onOptionsItemSelected.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle menu item selection
        Toast.makeText(this, "Selected Item: " +item.getTitle(), Toast.LENGTH_SHORT).show();
        // A toast names every selected item. The back arrow then opens MainActivity and finishes
        // this screen instead of returning to the previous one.
        if (item.getItemId() == android.R.id.home) {
            Intent intent=new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // method to show input dialog

    protected void showInputDialog(final FeeBillModel dModel, final int position) {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(FeeBillsActivity.this);
        // The fee_input_box layout is inflated without a parent because the dialog takes the view
        // through setView.
        View view = layoutInflaterAndroid.inflate(R.layout.fee_input_box, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(FeeBillsActivity.this);

        alertDialogBuilderUserInput.setTitle("Fee For "+dModel.getStudentname());
        alertDialogBuilderUserInput.setView(view);
        // This local variable shadows the activity's etfeeamount, so the dialog reads its own box,
        // not the default-amount field on the screen.
        final EditText etfeeamount = view.findViewById(R.id.editamount);
        // The box always starts empty, not with the row's current amount.
        etfeeamount.setText("");
        etfeeamount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Empty text is skipped so parseDouble never sees it; values below 1, such as 0.5
                // or 0, and text that is not yet a number, such as "." or "-", are flagged but not
                // blocked.
                try {
                    if (!etfeeamount.getText().toString().isEmpty()
                            && Double.parseDouble(etfeeamount.getText().toString()) < 1) {
                        etfeeamount.setError("Please Enter Fee Amount");
                    }
                } catch (NumberFormatException e) {
                    etfeeamount.setError("Please Enter Fee Amount");
                }

            }
        });
        // With cancelable off, only OK or Cancel close the dialog. AlertDialog buttons dismiss it
        // after their listener runs, so OK also closes it when the amount is rejected.
        alertDialogBuilderUserInput.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogBox, int id) {
                        Boolean checked=false;
                        // The parsed value is discarded; the call only stops empty or non-numeric
                        // text, with a message, before the model is changed.
                        try {
                            Double.parseDouble(etfeeamount.getText().toString());
                        } catch (NumberFormatException e) {
                            showMessage("Error", "Please Enter Fee Amount");
                            return;
                        }
                        // dModel is the same object as feeModels.get(position), so the next send
                        // carries the new amount as typed.
                        dModel.feeamount = etfeeamount.getText().toString();
                        // Redraws the list so the row shows its new amount.
                        feeadapter.notifyDataSetChanged();

                    }
                })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                // Only closes the dialog, leaving the row's amount unchanged.
                                dialogBox.cancel();
                            }
                        });

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }


}
