/*
 * Lets a signed-in staff user edit one fee receipt's date, receipt number and amount and send the
 * change to the server. onCreate reads the receipt from the launching Intent's extras, or sets the
 * date to today when there are none. It then checks the stored login, fills the form, and wires
 * the date field to a picker and the send button to validation. When all three fields are
 * non-empty, updatedataonserver sends one GET request and sets updatestatus on success. The home
 * button then opens the receipt list with the current date, number and updatestatus as extras.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeReceiptActivity extends AppCompatActivity {


    //User session variables
    private User cuser;
    /**
     * staffid, schoolid and sessid are filled from cuser only when send is tapped, just before the
     * request URL is built.
     */
    private String staffid;
    private String schoolid;
    private String sessid;

    //Intent fields
    private String feerecid;
    /**
     * feerecno appears only in the studentinfo header text. feerecid, not this, identifies the
     * receipt in the update request.
     */
    private String feerecno;

    /**
     * feerecdate, feereceiptno and feeamount start from the extras. Each send tap overwrites them
     * with the form's text, even a tap that fails validation, so the home button passes back
     * whatever was last read.
     */
    private String feerecdate;
    private String feereceiptno;
    private String recamount;
    private String studentid;
    private String studentname;

    private String fathername;
    /**
     * Stays null when the activity starts without extras, because it is only built inside the
     * bundle branch.
     */
    private String studentinfo;
    private String admno;
    private String rollno;
    private String classid;
    private String sectionid;
    private String feeamount;

    private String transid;
    private String transdate;
    private String transstatus;

    private String classname;
    private String sectionname;
    private String mobileno;
    /**
     * Starts as "n" and becomes "y" only after a server reply whose "error" is false. It is handed
     * to the list screen through the home button.
     */
    private String updatestatus="n";

    //Text view fields for display
    private TextView tvfathername;
    private TextView tvadmno;
    private TextView tvrollno;
    private TextView tvclassid;
    private TextView tvsectionid;
    private TextView tvfeeamount;
    private TextView tvtransid;
    private TextView tvtransdate;
    private TextView tvtransstatus;
    private TextView tvstudentinfo;

    private EditText etrecdate;
    private EditText etrecamount;
    private EditText etreceiptno;


    //Progress dialog for the API calls
    private ProgressDialog dialog;

    private ArrayAdapter<String> staffaa;
    private List<String> testitems;

    private android.support.design.widget.FloatingActionButton fbsend;

    //Dropdown
    Spinner spinstafftype;

    // Date field variables
    private Integer mYear, mMonth, mDay,mHour,mMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_receipt);
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        if (bundle != null) {
            this.feerecid=bundle.getString("feerecid");
            this.feerecno=bundle.getString("feerecno");
            this.feerecdate=bundle.getString("feerecdate");
            this.feereceiptno=bundle.getString("feereceiptno");
            this.studentid =bundle.getString("studentid");
            this.studentname  =bundle.getString("studentname");
            this.fathername=bundle.getString("fathername");
            this.admno=bundle.getString("admno");
            this.rollno=bundle.getString("rollno");
            this.classid=bundle.getString("classid");
            this.sectionid=bundle.getString("sectionid");
            this.feeamount=bundle.getString("feeamount");
            this.transid=bundle.getString("transid");
            this.transdate=bundle.getString("transdate");
            this.transstatus=bundle.getString("transstatus");
            // With feerecno 12, admno 305 and rollno 4, the first line reads "No:12" and the last
            // " Admission No./ Roll No.:305 / 4". Every line after the first begins with a space.
            this.studentinfo="No:"+this.feerecno+"\n Student Name:"+this.studentname+"\n Father Name:"+this.fathername+"\n Admission No./ Roll No.:"+this.admno+" / "+this.rollno;
        }
        else
        {
            // Without extras only the date is prefilled, in the same dd-MM-yyyy pattern the picker
            // writes. Every other receipt field stays null, including feerecid.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            Date today = new Date();
            this.feerecdate= (df.format(today));
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // enable back button on action bar
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // The login check runs after the extras are read but before any view is bound. A return
        // from either branch leaves the form unbound and its listeners unset.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            //Getting the user from the shared preferences
            cuser = SharedPrefManager.getInstance(this).getUser();
            // Only an exact uppercase "N" counts as deactivated; it logs out and closes the screen.
            if (cuser.getUserstatus().equals("N")) {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }

        } else {
            //Not logged in: starting the login activity
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Views are looked up only once the user is known to be logged in and active, so cuser is
        // set before either click listener can run.
        this.etrecdate = findViewById(R.id.editreceiptdate);
        this.etreceiptno =  findViewById(R.id.editreceiptno);
        this.etrecamount = findViewById(R.id.editreceiptamount);
        this.tvstudentinfo = findViewById(R.id.txtstudentinfo);

        this.etrecdate.setText(this.feerecdate);
        this.etreceiptno.setText(this.feereceiptno);
        // The amount field starts from the feeamount extra.
        this.etrecamount.setText(this.feeamount);
        this.tvstudentinfo.setText(this.studentinfo);

        etrecdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Open date picker method will show view
                openDatePicker(feerecdate);
            }
        });

        fbsend = findViewById(R.id.fabsend);

        fbsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Reading the session and form values
                schoolid=cuser.getSchoolid();
                sessid=cuser.getSessionid();
                staffid=cuser.getStaffid();
                feereceiptno=etreceiptno.getText().toString();
                feerecdate=etrecdate.getText().toString();
                feeamount=etrecamount.getText().toString();
                // All three checks run even after one fails, so every empty field gets its own
                // error. Focus ends on the last empty field checked: amount, then number, then
                // date.
                String errflag="n";
                if (feerecdate.isEmpty()) {
                    etrecdate.setError("Please Enter Fee Receipt date");
                    etrecdate.requestFocus();
                    errflag="y";
                }
                if (feereceiptno.isEmpty()) {
                    etreceiptno.setError("Please Enter Fee Receipt Number");
                    etreceiptno.requestFocus();
                    errflag="y";
                }
                if (feeamount.isEmpty()) {
                    etrecamount.setError("Please Enter Receipt Amount");
                    etrecamount.requestFocus();
                    errflag="y";
                }
                if (errflag.equals("n"))
                {
                    //All validation has been passed so moving to api
                    String apicall="updatefeereceipt";
                    // User-entered values go through URLs.encode so that spaces, '&' or '+' cannot
                    // break the query string. For example, "12 A" is sent as "12+A".
                    String url = URLs.SERVER + "/android/registrationapi.php?apicall="+apicall+"&sessid="+sessid+"&schid="+schoolid+"&staffid="+staffid+"&feerecid="+feerecid+"&feerecdate="+URLs.encode(feerecdate)+"&feereceiptno="+URLs.encode(feereceiptno)+"&feeamount="+URLs.encode(feeamount)+"&username="+URLs.encode(cuser.username);
                    // Only the user-entered values and the username are encoded. The session,
                    // school, staff and receipt ids go into the URL as they are.
                    updatedataonserver(url,apicall);
                }
            }
        });

    }

    /**
     * Builds a cancelable dialog whose OK button only closes it. It is used for results, errors
     * and the deactivation notice.
     */
    private void showMessage(String title,String message){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Sends the update as a GET through Volley. The reply is JSON with a boolean "error" and a
     * "message". Every path below dismisses the progress dialog. Only a successful reply sets
     * updatestatus to "y". Every call goes through the app's one shared request queue.
     */
    private void updatedataonserver(String url, final String apicall){
        //Show Progress dialog
        dialog = new ProgressDialog(FeeReceiptActivity.this);
        // A new ProgressDialog is created for each call and replaces the field, so the callbacks
        // below dismiss the one shown for this request.
        dialog.show();
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;
                        try {
                            //converting the string to json object
                            JSONObject obj = new JSONObject(response);
                            //if no error in response
                            if (!obj.getBoolean("error")) {
                                dialog.dismiss();
                                updatestatus="y";
                                String responseText = obj.getString("message");
                                showMessage("Message",responseText);
                            } else {
                                // A server-reported error is shown twice, as a short toast and as
                                // a dialog. A missing "message" makes getString throw into the
                                // catch.
                                Toast.makeText(getApplicationContext(),obj.getString("message"), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                showMessage("ERROR",obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            dialog.dismiss();
                            // Malformed replies are reported with the parser's exception text, and
                            // updatestatus stays unchanged.
                            showMessage("ERROR",e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing() || isDestroyed()) return;
                        dialog.dismiss();
                        // Network and HTTP failures come here instead of onResponse, and
                        // updatestatus stays unchanged.
                        showMessage("ERROR",error.getMessage());
                    }
                });
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown. Only the action bar's home button
        // reaches onOptionsItemSelected.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toast is shown for every selected item, including the home button.
        Toast.makeText(this, "Selected Item: " +item.getTitle(), Toast.LENGTH_SHORT).show();

        if (item.getItemId() == android.R.id.home) {
            // Starts a new list activity carrying the last-read date, receipt number and update
            // status. This activity is not finished here.
            Intent intent = new Intent(this, FeeReceiptListActivity.class);
            intent.putExtra("feerecdate",feerecdate);
            intent.putExtra("feereceiptno",feereceiptno);
            intent.putExtra("updatestatus",updatestatus);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);

    }

    private void openDatePicker(String caldate) {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so the dialog
        // opens on today's date regardless of caldate.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // onDateSet's month is zero-based, hence the +1. A single-digit day and
                        // month such as 5 and 1 come out unpadded, and formateDateFromstring
                        // reformats them to 05 and 01.
                        String calDate = dayOfMonth + "-"
                                + (monthOfYear + 1) + "-" + year;
                        String retdate=formateDateFromstring("dd-MM-yyyy","dd-MM-yyyy",calDate);
                        etrecdate.setText(retdate);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Parses inputDate with one pattern and formats it with the other. On a ParseException it
     * shows a dialog and returns "", which would empty the date field so that the next send flags
     * it.
     */
    private String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){

        Date parsed = null;
        String outputDate = "";

        // Both formats use the device's default locale, matching the pattern used for today's date
        // in onCreate.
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

}
