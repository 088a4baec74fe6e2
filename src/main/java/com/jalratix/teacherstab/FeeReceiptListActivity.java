/*
 * Lists a school's fee invoices, filtered by class, section, month, year and paid status, and
 * opens receipt entry for an unpaid row. onCreate checks the stored login, wires the spinners and
 * the list, then asks for the class list. getdatafromserver sends each GET through the shared
 * Volley queue, records its kind in the reqtype field and shows a progress dialog, and
 * parseJsonData then fills the spinners or the invoice list according to that kind. Picking a
 * class fetches its sections, and picking a fee status fetches the invoices for the current
 * selections. Tapping an unpaid row passes its data, with a receipt date and number taken from
 * this screen's extras, to FeeReceiptActivity.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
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

public class FeeReceiptListActivity extends AppCompatActivity {

    private TextView tvrq;
    private ListView listView;
    private EditText etsearch;
    private FloatingActionButton fbsend;
    private EditText etsection;
    private EditText etclass;
    private EditText etfeeamount;
    private EditText etfeedate;
    private String todate="attdate";
    private String url;
    private String weburl;
    private String schoolid;
    private String staffid;
    private ProgressDialog dialog;
    private AlertDialog alertDialog1;
    private String sessid;
    private String clname;
    private String secname;
    private String monthname;
    private String yearname;
    private String feestatus;
    private String strsearch;
    private String feedate;
    /**
     * Receipt date taken from the launching intent. When it is empty, the first row click sets it
     * to today's date in two-digit day-month-four-digit-year form, and later clicks reuse that
     * value.
     */
    private String feerecdate="";
    /**
     * Empty means no receipt number is carried forward. Otherwise it must be a decimal integer
     * string, because item clicks parse it to offer the next number.
     */
    private String feereceiptno ="";
    /**
     * Only the value "y" lets a click offer feereceiptno plus one. It is read only when
     * feereceiptno is non-empty, so it may stay null otherwise.
     */
    private String updatestatus;
    private String ans;
    /**
     * Kind of the most recent request. parseJsonData branches on this field, not on the request
     * that produced the reply, so a reply is parsed as the kind requested last.
     */
    private String reqtype;
    private User cuser;

    private Integer mYear;
    private Integer mMonth;
    private Integer mDay;
    private Integer mHour;
    private Integer mMinute;


    private List<String> studentitems;
    private List<String> classitems;
    private List<String> feebillitems;
    private List<String> sectionitems;
    private List<String> monthitems;
    private List<String> yearitems;
    private List<String> statusitems;
    private List<String> testitems;
    /**
     * Rows of the shown invoice list, in the order the list adapter displays them, so a click
     * position indexes this list directly.
     */
    private ArrayList<FeeReceiptModel> feeModels;

    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> claa;
    private ArrayAdapter<String> feebillaa;
    private ArrayAdapter<String> secaa;
    private ArrayAdapter<String> monthaa;
    private ArrayAdapter<String> yearaa;
    private ArrayAdapter<String> statusaa;

    private Spinner sclname;
    private Spinner ssecname;
    private Spinner smonthname;
    private Spinner syearname;
    private Spinner sfeestatus;
    private FeeReceiptAdapter feeadapter;

    private ProgressBar pgsBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_receipt_list);

        //====================== Receive Data =================
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getString returns null for a missing key, so an intent with extras but
            // without one of these keys replaces the field's default with null.
            feerecdate =extras.getString("feerecdate");
            feereceiptno =extras.getString("feereceiptno");
            updatestatus =extras.getString("updatestatus");

        }



        //====================End Receive Data =======================



        // Action Bar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
        // get Data
        if(SharedPrefManager.getInstance(this).isLoggedIn()) {
            // The user's session, school and staff ids are kept in fields because every later
            // request URL is built from them.
            cuser = SharedPrefManager.getInstance(this).getUser();
            String userstatus = cuser.getUserstatus();
            sessid = cuser.getSessionid();
            schoolid = cuser.getSchoolid();
            staffid = cuser.getStaffid();
            // Only "N" counts as deactivated. Logout clears the stored login, and the screen
            // closes.
            if(userstatus.equals("N")) {
                showMessage("Result","Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }

        } else {
            //redirect user to login screen
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;

        }


        //=========== Read Controls
        ssecname=findViewById(R.id.sectionspinner);
        sclname =findViewById(R.id.classspinner);
        smonthname=findViewById(R.id.monthspinner);
        syearname=findViewById(R.id.yearspinner);
        sfeestatus=findViewById(R.id.statusspinner);

        pgsBar = findViewById(R.id.progressBar);
        listView = findViewById(R.id.listview);
        etsearch = findViewById(R.id.editsearch);

        // The listeners are attached before any spinner has an adapter. They first run once
        // parseJsonData binds the adapters, which is why they index lists that are built only in
        // the class-list reply.
        smonthname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Show selected spinner item

                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                // Index 0 is the prompt, 1 is "All Months" and 2 to 13 are JAN to DEC. The stored
                // text, including a prompt, goes unchanged into the invoice query.
                monthname =   monthitems.get(position);



            } @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        syearname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Show selected spinner item

                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(20);
                // Year entries are built from the device clock when the class list arrives, as the
                // prompt followed by last, this and next year.
                yearname =   yearitems.get(position);

            } @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sclname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                //Selected Item in class is load into class name variable
                // Show selected spinner item

                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) adapterView.getChildAt(0)).setTextSize(20);
                // Only position 0, the "Select Class" prompt, is skipped. Position 1 sends the
                // text "ALL Classes" as classtitle to the section request.
                clname = classitems.get(position);
                if(position>0) // Skip First Item
                {
                    // Load the sections of the selected class
                    getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=getsectionlist"+"&sessid="+sessid+"&classtitle="+clname+"&username=demo01","sectionlist");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        ssecname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Show selected spinner item

                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) adapterView.getChildAt(0)).setTextSize(20);
                // The section chosen here is only stored; the invoice list reloads when a fee
                // status is picked.
                secname =   sectionitems.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sfeestatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Show selected spinner item

                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) adapterView.getChildAt(0)).setTextSize(20);
                feestatus =   statusitems.get(position);
                // Both tests exclude only the prompt at position 0, so each of ALL, PAID and
                // UNPAID starts a load.
                if(!(feestatus.equals("Select Fee Status"))) {
                    if (position > 0) {
                            weburl = URLs.SERVER + "/android/view_fee.php?sessid="+sessid+"&schoolid="+ schoolid +"&staffid="+staffid +"&classtitle="+clname+
                                    "&sectiontitle="+ secname+
                                    "&feemonth="+monthname+"&feeyear="+yearname+
                                    "&termchoice="+1+"&feestatus="+feestatus;
                        // The search text is read only at this moment. Editing it later has no
                        // effect until a different status is picked, since reselecting the same
                        // entry does not call this listener.
                        strsearch = etsearch.getText().toString();
                        //Get Student Fee List
                        getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=feeinvoiceslist" + "&sessid=" + sessid + "&schoolid=" + schoolid + "&staffid=" + staffid + "&classtitle=" + clname + "&sectiontitle=" + secname + "&feemonth=" + monthname + "&feeyear=" + yearname + "&searchterm=" + strsearch + "&feestatus=" + feestatus, "feereceiptlist");



                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String feerecid, feerecno, studentid, studentname, fathername, rollno, admno, classid, sectionid, feetransid, feetransdate,feeamount, feestatus;
                String nextreceiptno = feereceiptno;
                // The position matches feeModels because the same list was handed to the adapter
                // that the list view shows.
                FeeReceiptModel feereceiptmodel = feeModels.get(position);
                feerecid = feereceiptmodel.getrecid();
                feerecno = feereceiptmodel.getrecno();
                studentid = feereceiptmodel.getStudentID();
                studentname = feereceiptmodel.getStudentname();
                fathername = feereceiptmodel.getfathername();
                admno = feereceiptmodel.getAdmno();
                rollno = feereceiptmodel.getRollno();
                classid = feereceiptmodel.getClassid();
                sectionid = feereceiptmodel.getSectionid();
                feeamount = feereceiptmodel.getFeeamount();
                feetransid = feereceiptmodel.getfeetransid();
                feetransdate = feereceiptmodel.gettransdate();
                feestatus = feereceiptmodel.getFeestatus();

                // The date is stored in the field, so it is fixed for the rest of this screen's
                // life.
                if(feerecdate.isEmpty()){
                    // get current date in DD-MM-YYYY Format
                    String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
                    feerecdate=currentDateTimeString;
                }
                // Increment Receipt
                if((!feereceiptno.isEmpty()) && (updatestatus.equals("y"))){
                    // The next number is offered without being kept, so every click offers the
                    // number after the last one saved: "1041" gives "1042" each time. A
                    // non-numeric value makes parseInt throw.
                    Integer newfeerecno = Integer.parseInt(feereceiptno ) + 1;
                    nextreceiptno = String.valueOf(newfeerecno);
                }

                // The status was derived in parseJsonData from the amount and transaction id. An
                // "ALL" list can therefore hold both kinds of row, and only UNPAID rows open
                // receipt entry.
                if (feestatus.equals("UNPAID")) {
                    try {
                        Intent intent = new Intent(FeeReceiptListActivity.this, FeeReceiptActivity.class);
                        intent.putExtra("feerecid", feerecid);
                        intent.putExtra("feerecno", feerecno);
                        intent.putExtra("feerecdate", feerecdate);
                        intent.putExtra("feereceiptno", nextreceiptno);
                        intent.putExtra("studentid", studentid);
                        intent.putExtra("studentname", studentname);
                        intent.putExtra("fathername", fathername);
                        intent.putExtra("admno", admno);
                        intent.putExtra("rollno", rollno);
                        intent.putExtra("classid", classid);
                        intent.putExtra("sectionid", sectionid);
                        intent.putExtra("feeamount", feeamount);
                        intent.putExtra("transid", feetransid);
                        intent.putExtra("transdate", feetransdate);

                        intent.putExtra("transstatus", feestatus);
                        startActivity(intent);
                    } catch (Exception e) {
                        // Any exception while building or starting the intent is shown as a
                        // message instead of closing the app.
                        showMessage("Result", e.getMessage());
                    }
                } else {
                    // For paid rows the transaction id is shown as the receipt number, with the
                    // row's transaction date.
                    showMessage("Receipt Detail", "Fee Receipt No:" + feetransid + "\nFee receipt Date :" + feetransdate);
                }
            } // Onclick
        });

        //======================= Call API to fetch list class list

        getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=getclasslist&sessid="+sessid+"&schoolid="+schoolid+"&username=demo01","classlist");



       
    } // End ONCREATE ==========================

    /*Loading*/
    private void getdatafromserver(String url, final String reqtype) {
        // A new dialog is made for each call and stored in the field, so that the reply or error
        // handler dismisses the latest one.
        dialog = new ProgressDialog(this);
        // A kind other than the three known ones shows the dialog without a message and leaves the
        // reqtype field as it was.
        if(reqtype.equals("classlist")) {
            dialog.setMessage("Loading Classes List.....");
            this.reqtype="classlist";
        }

        if(reqtype.equals("sectionlist")) {
            dialog.setMessage("Loading Section List.....");
            this.reqtype="sectionlist";
        }



        if(reqtype.equals("feereceiptlist")) {
            dialog.setMessage("Loading Fee Invoices List.....");
            this.reqtype="feereceiptlist";
        }

        dialog.show();
        // Volley delivers both callbacks on the main thread, so they may touch views directly.
        StringRequest JSONstringRequest = new StringRequest(Request.Method.GET, url,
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
                        // On a network error no parsing happens, so the spinners and list keep
                        // their previous contents.
                        dialog.dismiss();
                        showMessage("Error",error.getMessage());
                    }
                });

        // The request runs asynchronously. This method returns at once and leaves the dialog
        // showing until a callback dismisses it.
        VolleySingleton.getInstance(this).addToRequestQueue(JSONstringRequest);
    }
    /* Load JSON Data into parameters*/
    private void parseJsonData(String response) {
        // feeModels is replaced on every response, including class and section loads, so the list
        // is emptied with it until the feereceiptlist branch rebinds the list view.
        feeModels = new ArrayList<>();
        // Detaching the adapter clears the visible rows at once, so the list never shows rows that
        // are no longer in feeModels.
        listView.setAdapter(null);
        testitems = new ArrayList<>();

        // The class-list reply also builds every static spinner list, because it is the first
        // reply this screen gets.
        if(reqtype.equals("classlist")) {
            feebillitems = new ArrayList<>();
            //============= Load Current Year
            String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
            String[] numbers = currentDateTimeString.split("-");
            // The last part of the day-month-year string is the year. For a current year Y, the
            // spinner offers Y-1, Y and Y+1.
            Integer thisyear = Integer.parseInt(numbers[numbers.length - 1]);
            Integer lastyear = thisyear - 1;
            Integer nextyear = thisyear+1;
            //======== Class Spinner ========
            classitems = new ArrayList<>();
            // The two prompts occupy positions 0 and 1, so server classes start at position 2.
            classitems.add("Select Class");
            classitems.add("ALL Classes");
            //======== Section Spinner ========
            sectionitems = new ArrayList<>();
            sectionitems.add("Select Section");
            sectionitems.add("All Sections");
            //======== Year Spinner ========
            yearitems = new ArrayList<>();
            yearitems.add("Select Year");
            yearitems.add(String.valueOf(lastyear));
            yearitems.add(String.valueOf(thisyear));
            yearitems.add(String.valueOf(nextyear));
            //======== Month Spinner ========
            monthitems = new ArrayList<>();
            // Month texts are sent to the server as these three-letter upper-case names.
            monthitems.add("Select Month");
            monthitems.add("All Months");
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
            //========== Fee Status ===========
            statusitems = new ArrayList<>();
            // Position 0 is the prompt that the status listener ignores. The other three entries
            // each trigger a load.
            statusitems.add("Select Fee Status");
            statusitems.add("ALL");
            statusitems.add("PAID");
            statusitems.add("UNPAID");



        }
        // A section list starts again from its two prompts, so no section of an earlier class
        // stays.
        if(reqtype.equals("sectionlist")) {
            sectionitems = new ArrayList<>();
            sectionitems.add("Select Section");
            sectionitems.add("All Sections");
        }

        try {
            // The reply must be a JSON array. Any other text, or a row lacking one of the keys
            // read below, throws a JSONException that is caught at the end, and for a class list
            // the spinners then stay unbound.
            JSONArray result = new JSONArray(response);
            JSONObject jo = null;
            Integer rowid = 1;
            for (int i =0; i<result.length(); i++)
            {
                jo = result.getJSONObject(i);

                //===================================================
                if (reqtype.equals("classlist")) {
                    String classtitle = jo.getString("class_title");
                    classitems.add(classtitle);
                    testitems.add(classtitle);
                }
                if (reqtype.equals("sectionlist")) {
                    String sectiontitle = jo.getString("section_title");
                    sectionitems.add(sectiontitle);
                    testitems.add(sectiontitle);
                }

                //=======================================================
                if(reqtype.equals("feereceiptlist"))
                {
                    // These locals shadow the fields of the same names, so the receipt number read
                    // here does not change the feereceiptno field that clicks use.
                    String feerec_id="",feereceiptno="",studentid="",studentname="",fathername="",studentrollno="",studentenrollno="",classid="",sectionid="",feereceipttot="",feereceipttransid="",feereceipttransdate="",receiptamount="", feereceiptstatus="";
                    feerec_id = jo.getString("fee_receipt_id");
                    feereceiptno = jo.getString("fee_receipt_no");
                    studentid = jo.getString("student_id");
                    studentname = jo.getString("student_name");
                    fathername = jo.getString("student_fname");
                    studentenrollno = jo.getString("student_enroll_no");
                    studentrollno = jo.getString("student_rollno");
                    classid = jo.getString("class_id");
                    sectionid = jo.getString("section_id");
                    feereceipttot = jo.getString("fee_receipt_tot");
                    feereceipttransid = jo.getString("fee_receipt_trans_id");
                    feereceipttransdate = jo.getString("fee_receipt_trans_date");
                    // getString turns a JSON null into the text "null" rather than "", which is
                    // why the status test below also checks isNull.
                    receiptamount = jo.getString("fee_receipt_amount");
                    // status calculation
                    if(receiptamount.equals("") || receiptamount.matches("0+(\\.0*)?") || jo.isNull("fee_receipt_amount") || jo.isNull("fee_receipt_trans_id"))
                    {
                        // An empty or zero amount, such as "0" or "0.00", or a JSON null amount
                        // or transaction id counts as unpaid.
                        feereceiptstatus ="UNPAID";
                    } else {
                        // Any other amount, for example "0.5" or "250", is PAID, because the
                        // pattern accepts only zeros with an optional all-zero fraction.
                        feereceiptstatus ="PAID";
                    }


                    // By position, the model's feeamount receives fee_receipt_tot and its last
                    // field receives fee_receipt_amount.
                    feeModels.add(new FeeReceiptModel(feerec_id,feereceiptno,studentid, studentname,fathername,studentrollno,studentenrollno,classid,sectionid,feereceipttransid,feereceipttransdate, feereceipttot,feereceiptstatus,receiptamount));
                }
                //=======================================================

                rowid = rowid + 1;
            } // endof for loop

            //=======================================
                if (reqtype.equals("classlist")) {
                    //======== Class Spinner ========
                    String[] itemsArray = classitems.toArray(new String[classitems.size()]);

                    //Bind the Array to the spinner. This will iterate through the array and add each element to the spinner
                   claa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemsArray);

                    // The dropdown rows use the app's spinner_item layout, while the closed
                    // spinner uses the platform layout.
                    claa.setDropDownViewResource(R.layout.spinner_item);
                    // Binding a new adapter makes the spinner select its first entry, the prompt,
                    // so the listener stores the prompt text and issues no request.
                    sclname.setAdapter(claa);

                    //======== Section Spinner ========
                    String[] secitemsArray = sectionitems.toArray(new String[sectionitems.size()]);
                    secaa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, secitemsArray);
                    secaa.setDropDownViewResource(R.layout.spinner_item);
                    // The section spinner starts with only its two prompts until a class is
                    // picked.
                    ssecname.setAdapter(secaa);

                    //======== Month Spinner ========
                    String[] monthitemsArray = monthitems.toArray(new String[monthitems.size()]);
                    monthaa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, monthitemsArray);
                    monthaa.setDropDownViewResource(R.layout.spinner_item);
                    smonthname.setAdapter(monthaa);

                    //======== Year Spinner ========
                    String[] yearitemsArray = yearitems.toArray(new String[yearitems.size()]);
                    yearaa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yearitemsArray);
                    yearaa.setDropDownViewResource(R.layout.spinner_item);
                    syearname.setAdapter(yearaa);
                    //=================================
                    String[] statusitemsArray = statusitems.toArray(new String[statusitems.size()]);
                    statusaa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, statusitemsArray);
                    statusaa.setDropDownViewResource(R.layout.spinner_item);
                    // The status spinner is bound last. Its prompt selection loads nothing, so no
                    // invoice request follows the class list by itself.
                    sfeestatus.setAdapter(statusaa);
                    //=================================

                }
                // Only the section spinner is rebound, to the list of the class just picked.
                if (reqtype.equals("sectionlist")) {
                    //======== Section Spinner ========
                    String[] secitemsArray = sectionitems.toArray(new String[sectionitems.size()]);
                    secaa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, secitemsArray);
                    secaa.setDropDownViewResource(R.layout.spinner_item);
                    // Rebinding resets the section to its prompt, so a section chosen for the
                    // earlier class is dropped.
                    ssecname.setAdapter(secaa);
                }
                if (reqtype.equals("feereceiptlist")) {
                    //====================== Adapter
                    feeadapter = new FeeReceiptAdapter(feeModels, getApplicationContext());
                    // The adapter gets the application context, not this activity.
                    listView.setAdapter(feeadapter);


                }

        } catch (JSONException e) {
            // The same message is shown whichever request failed to parse, including class and
            // section lists.
            showMessage("Error","Error in Loading Fee receipts!");

        }
        // Reached after success and after a JSON failure, so the progress dialog always closes
        // once a reply arrives.
        dialog.dismiss();
    }

    /**
     * Shows a cancelable dialog with a title and text; its OK button only closes it.
     */
    private void showMessage(String t, String m) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(t);
        builder.setMessage(m);
        builder.setPositiveButton("OK",
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the toolbar from showing any options menu.
        return false;
    }

    // ================ Menu Item Select
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toast appears for every selected item, including the home button.
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        // Home opens MainActivity as a new screen and closes this one instead of relying on the
        // back stack.
        if(item.getItemId() == android.R.id.home) {

            // user has pressed the 'home' button in the toolbar

            Intent intent = new Intent(FeeReceiptListActivity.this,MainActivity.class);
            startActivity(intent);
            finish();

        }



        // The superclass result is returned even after the home item is handled.
        return super.onOptionsItemSelected(item);
    }
}
