/*
 * Shows the logged-in student's fee receipts as a list fetched from the server. onCreate checks
 * the stored login first, then sends a query built from the user's student, session and school ids
 * to getdatafromserver. That method shows a progress dialog and queues a Volley string request.
 * parseJsonData turns each reply object into a StudentFeeModel with a formatted date and a PAID or
 * UNPAID status, then installs a new StudentFeeAdapter. reqtype, set by the request and read by
 * the parser, selects how rows are built.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentFeeListActivity extends AppCompatActivity {

    ProgressDialog dialog;
    ListView listView;
    String url;
    ArrayList<StudentFeeModel> feeModels;
    long rowsimported;
    String reqtype;
    private static final String SELECTED_ITEM_POSITION = "ItemPosition";
    private int mPosition;
    private StudentFeeAdapter adapter;
    String mfile="";
    String studentid="";
    User cuser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_student_fee_list);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // cuser must be set before the code below reads its ids, so both exits return right after
        // finish().
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            // Status "N" logs the user out and closes the screen without fetching anything.
            if (cuser.getUserstatus().equals("N")) {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }

        } else {
            //if not login start Login Activity
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        listView = findViewById(R.id.listview);

        studentid = cuser.getStudentID();
        String sessionid=cuser.getSessionid();
        String schoolid=cuser.getSchoolid();

        rowsimported = 0;
        // The student, session and school ids from the stored user go into the query; the
        // "itemtype" argument makes parseJsonData build fee rows.
        getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=feereceiptlist&studentid="+studentid
                +"&sessid="+sessionid
                +"&schoolid="+schoolid
                +"&username=demo01", "itemtype");

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                final StudentFeeModel model = feeModels.get(i);

            }
        });
    }

    public void getdatafromserver(String myurl, String itemtype){
        // A new dialog is made on each call and kept in the field so the response and error paths
        // can dismiss it.
        dialog = new ProgressDialog(this);

        if (itemtype.equals("itemtype")) {
            dialog.setMessage("Loading Fee payment Detail.....");
            reqtype="itemtype";
        }

        dialog.show();

        StringRequest request = new StringRequest(myurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply after the screen was left has no window to update.
                if (isFinishing() || isDestroyed()) return;
                parseJsonData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing() || isDestroyed()) return;

                dialog.dismiss();

                showMessage("Error",error.getMessage());
            }
        });

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    public void parseJsonData(String jsonString){

        // Each reply replaces feeModels with a new list rather than appending to it, so the
        // adapter and the click listener see only the latest rows.
        rowsimported=0;
        feeModels = new ArrayList<StudentFeeModel>();
        try{

            JSONArray jsonArray = new JSONArray(jsonString);

            List productsList = new ArrayList();

            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if (reqtype.equals("itemtype")) {

                    String mfeeno = jsonObject.getString("fee_receipt_no").trim();
                    String mfeeamount = jsonObject.getString("fee_receipt_tot").trim();
                    String milldate = "";
                    String mfeetrdate = jsonObject.getString("fee_receipt_trans_date").trim();
                    SimpleDateFormat mdateformat = new SimpleDateFormat("dd/MM/yyyy");
                    String mfeetrid = "";
                    String mfeestatus = "UNPAID";
                    mfeetrid = jsonObject.getString("fee_receipt_trans_id").trim();

                    // A transaction date longer than one character marks the receipt PAID, even
                    // when it fails to parse. Otherwise the receipt stays UNPAID and the
                    // transaction id is blanked; for example "0" or "" gives UNPAID.
                    if ((mfeetrdate.length() > 1) && (mfeetrid != null)) {
                        try {
                            // the transaction date comes as Unix seconds
                            Date netDate = (new Date(Long.parseLong(mfeetrdate) * 1000));
                            // The Date built from seconds × 1000 (86400 becomes 86400000 ms) is
                            // printed as dd/MM/yyyy in the device's default time zone.
                            milldate = mdateformat.format(netDate);
                            mfeestatus="PAID";

                        } catch (Exception e) {
                            // A non-numeric date, where parseLong throws, still counts as paid but
                            // shows no date.
                            milldate = "";
                            mfeestatus="PAID";
                        }
                    } else {
                        milldate = "";
                        mfeetrid="";
                    }

                    feeModels.add(new StudentFeeModel(mfeeno, mfeeamount, milldate, mfeetrid, mfeestatus));
                    rowsimported++;
                }
            }

            // The adapter is replaced only after the whole array parses; a missing key throws
            // JSONException and leaves the list view's current adapter in place.
            adapter = new StudentFeeAdapter(feeModels,this.getApplicationContext());
            listView.setAdapter(adapter);

        } catch (JSONException e) {
            showMessage("Error","Error in Loading Fee Payment Detail!");
        }

        // Reached on both success and JSON failure, so the progress dialog closes either way.
        dialog.dismiss();

    }

    /**
     * Cancelable alert whose OK button only closes it.
     */
    public  void showMessage(String title,String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Toast.makeText(this, "Selected Item: " +item.getTitle(), Toast.LENGTH_SHORT).show();

        // The toast appears for any item; only the home button navigates, opening
        // MainStudentActivity and finishing this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this, MainStudentActivity.class));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private static boolean isNullOrBlank(String param) {
        // Only null or zero-length strings count; "  " returns false.
        return param == null || param.isEmpty();
    }


}
