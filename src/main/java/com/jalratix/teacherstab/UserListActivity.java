/*
 * Lists the school's staff accounts and opens AddUsersActivity, either empty from the floating
 * button or filled with a tapped row's details. onCreate checks the stored login through
 * SharedPrefManager and closes the screen for logged-out or deactivated users. It then requests
 * the list for the user's session and school. getdatafromserver shows a progress dialog and queues
 * a Volley GET. parseJsonData turns the reply into UserListModel rows for UserListAdapter and
 * dismisses the dialog, and request errors end in an alert. The row click listener indexes
 * ulModels, which only parseJsonData fills.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListActivity extends AppCompatActivity {

    /**
     * Replaced on every parse; list positions map to its indices because the adapter is built on
     * this same list.
     */
    private ArrayList<UserListModel> ulModels;
    private ListView listView;
    private UserListAdapter uladapter;
    private FloatingActionButton fbsend;
    private User cuser;
    private static final String SELECTED_ITEM_POSITION = "ItemPosition";
    private ProgressDialog dialog;
    /**
     * reqtype is written by getdatafromserver and checked for each row in parseJsonData; only
     * "itemtype" rows are read.
     */
    private String schoolid, sessionid, url, mfile = "", reqtype;
    private long rowsimported;
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Enable the Up button
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        if (SharedPrefManager.getInstance(UserListActivity.this).isLoggedIn()) {
            //if user is logged in
            cuser = SharedPrefManager.getInstance(UserListActivity.this).getUser();
            // Status "N" means the account is deactivated: the user is told, logged out, and the
            // screen closes before the list is requested.
            if (cuser.getUserstatus().equals("N")) {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
        } else {
            //go to LoginActivity
            startActivity(new Intent(UserListActivity.this, LoginActivity.class));
            finish();
            // The return stops onCreate here, because cuser is still null and reading its session
            // id below would throw.
            return;
        }

        //initialize the listview and fab
        listView = findViewById(R.id.listview);
        fbsend = findViewById(R.id.fabsend);

        sessionid = cuser.getSessionid();
        schoolid = cuser.getSchoolid();
        rowsimported = 0;

        fbsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UserListActivity.this, AddUsersActivity.class);
                startActivity(i);
                // The add button closes this list after starting AddUsersActivity, unlike a row
                // tap, which leaves this screen on the back stack.
                finish();
            }
        });

        // Fetched once per creation, so edits made in AddUsersActivity appear here only when this
        // screen is created again.
        getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=getuserlist&sessid=" + sessionid + "&schoolid=" + schoolid + "&username=demo01", "itemtype");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ulModels stays null until the first parse, and the list view has no rows before
                // then, so no tap can reach this line earlier.
                UserListModel item = ulModels.get(position);
                String staffid = item.staffid;
                String staffname = item.staffname;
                String staffmobile = item.staffmobile;
                String staffemail = item.staffemail;
                String staffpassword = item.staffpassword;
                String staffdesi = item.staffdesi;
                String stafftype = item.stafftype;
                String staffstatus = item.staffstatus;


                try {
                    // The extra keys repeat the model field names, so the receiving screen has to
                    // read these exact strings.
                    Intent i = new Intent(UserListActivity.this, AddUsersActivity.class);
                    i.putExtra("staffid",staffid);
                    i.putExtra("staffname",staffname);
                    i.putExtra("staffmobile",staffmobile);
                    i.putExtra("staffemail",staffemail);
                    i.putExtra("staffpassword",staffpassword);
                    i.putExtra("staffdesi",staffdesi);
                    i.putExtra("stafftype",stafftype);
                    i.putExtra("staffstatus",staffstatus);
                    startActivity(i);

                } catch (Exception ex) {
                    showMessage("Result", ex.getMessage());
                }
            }
        });
    }

    private void getdatafromserver(String curl, String reqtypeval) {
        // A new dialog per call, kept in the field so that parseJsonData or the error callback can
        // dismiss it later.
        dialog = new ProgressDialog(this);
        if (reqtypeval.equals("itemtype")) {
            dialog.setMessage("Loading User List.....");
            reqtype = "itemtype";
        }
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, curl,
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
                        dialog.dismiss();
                        showMessage("Error", error.getMessage());
                    }
                });
        // Queued through VolleySingleton; this method returns at once, and the dialog stays up
        // until a callback runs.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Example: a reply of three user objects gives three rows and rowsimported 3. An object
     * missing "school_user_pass" throws JSONException, which skips setting the adapter and shows
     * the import error.
     */
    private void parseJsonData(String strjson) {
        String staffid, staffname, staffmobile, staffemail, staffpassword, staffdesi, stafftype, staffstatus;


        rowsimported = 0;

        ulModels = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(strjson);
            ArrayList<String> values = new ArrayList<String>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject json = null;
                json = array.getJSONObject(i);

                if (reqtype.equals("itemtype")) {
                    staffid = json.getString("school_user_id");
                    staffname = json.getString("school_user_name");
                    staffmobile = json.getString("school_user_mobile");
                    staffemail = json.getString("school_user_email");
                    staffpassword = json.getString("school_user_pass");
                    staffdesi = json.getString("school_user_designation");
                    stafftype = json.getString("school_user_type");
                    staffstatus = json.getString("school_user_status");

                    // The arguments follow the UserListModel constructor's order, which here
                    // matches the order the fields are read.
                    ulModels.add(
                            new UserListModel(
                                    staffid,
                                    staffname,
                                    staffmobile,
                                    staffemail,
                                    staffpassword,
                                    staffdesi,
                                    stafftype,
                                    staffstatus
                            ));

                    rowsimported = rowsimported + 1;
                }
            }

            // Built on ulModels itself, so the click listener's position lookups match the rows
            // shown.
            uladapter = new UserListAdapter(ulModels, getApplicationContext());

            listView.setAdapter(uladapter);

        } catch (JSONException e) {
            showMessage("Error", "Error in importing Users List!");
        }
        // Reached after both a completed parse and a JSONException, so the spinner always closes
        // once a reply has been handled.
        dialog.dismiss();
    }

    /**
     * Cancellable alert whose OK button only closes it; used for errors and the deactivation
     * notice.
     */
    private void showMessage(String title, String message) {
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();

        // Up starts MainActivity with a new Intent and finishes this list; the toast above appears
        // first for every item.
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent(UserListActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
