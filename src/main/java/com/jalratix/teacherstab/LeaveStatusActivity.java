/*
 * Loads and lists the current user's leave requests with their status. After the same login check
 * as the application screen, onCreate builds a GET URL for the student or staff status call from
 * the stored ids and passes it to getdatafromserver with the type "itemtype". That method shows a
 * progress dialog, records the type in reqtype and queues a Volley request. The reply goes to
 * parseJsonData, which turns each array element into a LeaveStatusModel and sets a new
 * LeaveStatusAdapter on the list. dialog, reqtype and leaveModels carry state between these steps.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveStatusActivity extends AppCompatActivity {
    private LeaveStatusAdapter adapter;
    private ListView listView;
    private  long rowsimported;
    private  String reqtype;
    private static final String SELECTED_ITEM_POSITION = "ItemPosition";
    private User cuser;
    /**
     * Replaced on each getdatafromserver call; the listeners and parseJsonData dismiss whichever
     * dialog was made last.
     */
    private ProgressDialog dialog;
    private String url,mfile="";
    private  String staffid = "";
    /**
     * Rebuilt on each parse and given to the adapter as its list; the item click handler reads
     * from it by row position.
     */
    private ArrayList<LeaveStatusModel> leaveModels;
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_status);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        //User Checking START...
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            String userstatus = cuser.getUserstatus();
            // As on the application screen, status "N" logs the user out and closes the screen
            // before any loading starts.
            if (userstatus.equals("N")) {
                //User Is InActive, Display Alert Message....
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
        }  else {
            //Not Logged in, Open Login Window...
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        //User Checking DONE...

        listView = findViewById(R.id.listview);
        staffid = cuser.getStaffid();
        final String sess_id = cuser.getSessionid();
        final String school_id = cuser.getSchoolid();
        rowsimported = 0;
        if (cuser.getUsertype().equals("student")) {
            // Students get the leavestatus call keyed by student id; every other user type gets
            // staffleavestatus keyed by staff id. The ids are appended to the query string as they
            // are.
            getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=leavestatus&sessID=" + sess_id + "&schoolid=" + school_id + "&studentid=" + cuser.getStudentID() + "&username=demo01", "itemtype");
        } else {
            getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=staffleavestatus&sessID=" + sess_id + "&schoolid=" + school_id + "&staffid=" + staffid + "&username=demo01", "itemtype");
        }
        //processing onclick event
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LeaveStatusModel bmodel;
                // Row positions match indexes in leaveModels because the adapter is built from
                // that same list.
                bmodel = leaveModels.get(position);
            }
        });
    }

    private void getdatafromserver(String requrl, String xtyp) {
        // A new dialog is made per call; while the screen is open it is dismissed in the error
        // listener or at the end of parseJsonData.
        dialog= new ProgressDialog(this);
        // Only "itemtype" is handled: it sets the loading text and the reqtype that parseJsonData
        // checks for each row.
        if (xtyp.equals("itemtype")) {
            dialog.setMessage("Loading leave Status....");
            reqtype="itemtype";
        }
        dialog.show();
        // The two-argument StringRequest constructor makes a GET request to requrl.
        StringRequest stringRequest = new StringRequest(requrl
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A reply after the screen was left has no window to update.
                if (isFinishing() || isDestroyed()) return;
                parseJsonData(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isFinishing() || isDestroyed()) return;
                // parseJsonData, which otherwise closes the progress dialog, is not reached on
                // failure, so it is dismissed here.
                dialog.dismiss();
                showMessage("Error",volleyError.getMessage());

            }
        });
        // Each call uses the app's shared request queue.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Expects a JSON array of objects, each with datefrom, dateto, reason and leave_status. One
     * missing key aborts the whole parse, so the adapter is not replaced and an error is shown. An
     * empty array gives an empty list. rowsimported counts the rows added.
     */
    private void parseJsonData(String json_string) {
        rowsimported=0;
        // Reset before parsing, so after a parse error leaveModels is empty while the list view
        // keeps its earlier adapter and rows.
        leaveModels = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json_string);
            JSONObject jsonObject;
            leaveModels = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                // Rows are added only when reqtype is "itemtype"; for any other value the loop
                // skips every element and an empty adapter is set.
                if (reqtype.equals("itemtype")) {
                    String xdatefrom = jsonObject.getString("datefrom");
                    String xdateto = jsonObject.getString("dateto");
                    String xreason = jsonObject.getString("reason");
                    String xleavestatus = jsonObject.getString("leave_status");

                    LeaveStatusModel leavemodel = new LeaveStatusModel(xdatefrom, xdateto, xreason,xleavestatus);
                    leaveModels.add(leavemodel);
                    rowsimported += 1;
                }
            }

            // The application context is passed in, but LeaveStatusAdapter inflates rows from the
            // parent view's context.
            adapter = new LeaveStatusAdapter(leaveModels, getApplicationContext());
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            showMessage("Error","Error in Loading Leave Status!");
        }
        // Reached both after a successful parse and after a JSONException, so the progress dialog
        // closes in either case.
        dialog.dismiss();
    }

    /**
     * Same one-button, cancelable alert as on the application screen; it needs a live window,
     * hence the early returns in the listeners.
     */
    private void showMessage(String Heading, String Message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setCancelable(true);
        builder1.setTitle(Heading);
        builder1.setMessage(Message);
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        User xuser = SharedPrefManager.getInstance(this).getUser();
        String usertype =xuser.getUsertype();
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        // Only home is handled: it opens the main screen for the stored user's type and closes
        // this one.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (usertype.equals("student")) {
                    Intent intent = new Intent(this, MainStudentActivity.class);
                    startActivity(intent);
                } else
                {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
