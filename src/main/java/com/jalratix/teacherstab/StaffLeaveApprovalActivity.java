/*
 * Loads the staff leave requests for the user's session and school and lets an admin change each
 * request's status. onCreate checks the stored login, then getdatafromserver queues a GET, and
 * parseJsonData turns the reply into StudentLeaveApprovalModel rows. Tapping a row opens
 * CreateAlertDialog. Choosing an option changes that row at once and, when the status differs,
 * updatedataonserver sends the new value. The fields changed and oldstatus carry the edited row
 * and its earlier status into the update callbacks, which restore the old status on any failure.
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

/**
 * Admins see the staff's leave requests and set each one's status: Approved, Rejected or Pending.
 * Written after StudentLeaveApprovalActivity; a staff row reuses its model and adapter, with the
 * staff member in the student fields and no class, section or admission number.
 */
public class StaffLeaveApprovalActivity extends AppCompatActivity {
    private User cuser;
    private ProgressDialog dialog;
    private String url;
    /**
     * Counts the rows added by the last parse and is reset to zero before each parse.
     */
    private long rowsimported;
    private String staffid = "";
    private ListView listView;
    private StudentLeaveApprovalAdapter adapter;
    private ArrayList<StudentLeaveApprovalModel> leaveModels;
    private AlertDialog alertDialog1;
    /**
     * The order matters: dialog indexes 0, 1 and 2 map to Approved, Rejected and Pending in
     * CreateAlertDialog.
     */
    private CharSequence[] radiooption = {" Approved ", " Rejected ", " Pending "};
    private String ans;
    /**
     * These are set when an option is chosen and read in the callbacks of updatedataonserver.
     */
    private String oldstatus, newstatus;
    private StudentLeaveApprovalModel changed;
    private String reqtype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_leave_approval);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            if (cuser.getUserstatus().equals("N")) {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        listView = findViewById(R.id.listview);
        staffid = cuser.getStaffid();
        String sessid = cuser.getSessionid();
        String schoolid = cuser.getSchoolid();

        rowsimported = 0;
        // The logged-in user's staff id is sent along with the session and school ids.
        url = URLs.SERVER + "/android/registrationapi.php?apicall=staffleaverequestslist&sessID=" + sessid + "&schoolid=" + schoolid + "&staffid=" + staffid + "&username=apiuser";
        getdatafromserver(url, "itemtype");

        // The position indexes leaveModels because the adapter is built on that same list.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            StudentLeaveApprovalModel dataModel = leaveModels.get(position);
            CreateAlertDialog(dataModel, position);
        });
    }

    private void getdatafromserver(String urlmy, String reqtype) {
        dialog = new ProgressDialog(this);
        if (reqtype.equals("itemtype")) {
            dialog.setMessage("Loading leave Status....");
            this.reqtype = "itemtype";
        }
        dialog.show();
        // The StringRequest constructor that takes only a URL sends a GET. Success goes straight
        // to parseJsonData, which does its own finishing check.
        StringRequest sr = new StringRequest(urlmy, this::parseJsonData, error -> {
            // A reply after the screen was left has no window to update.
            if (isFinishing() || isDestroyed()) return;
            dialog.dismiss();
            showMessage("Error", error.getMessage());
        });
        VolleySingleton.getInstance(this).addToRequestQueue(sr);
    }

    private void parseJsonData(String response) {
        // Volley can deliver a reply after the screen has closed; returning here avoids touching a
        // window that is gone.
        if (isFinishing() || isDestroyed()) return;
        rowsimported = 0;
        leaveModels = new ArrayList<>();

        try {
            JSONArray leaveList = new JSONArray(response);
            for (int i = 0; i < leaveList.length(); i++) {
                JSONObject leaveObject = leaveList.getJSONObject(i);
                // Rows are built only for "itemtype", the value getdatafromserver sets.
                if (reqtype.equals("itemtype")) {
                    String leaveid = leaveObject.getString("leave_id");
                    String staffId = leaveObject.getString("staff_id");
                    String staffName = leaveObject.getString("school_user_name");
                    String mobileno = leaveObject.getString("school_user_mobile");
                    String datefrom = leaveObject.getString("datefrom");
                    String dateto = leaveObject.getString("dateto");
                    String reason = leaveObject.getString("reason");
                    String leavestatus = leaveObject.getString("leave_status");
                    // The staff name goes into studentname, which the dialog title reads. leaveid
                    // and leavestatus are what a status change reads and writes.
                    StudentLeaveApprovalModel leaveitem = new StudentLeaveApprovalModel(leaveid, staffId, staffName, mobileno, "", "", "", "", "", "", datefrom, dateto, reason, leavestatus);
                    leaveModels.add(leaveitem);
                    rowsimported++;
                } }

            adapter = new StudentLeaveApprovalAdapter(leaveModels, getApplicationContext());
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            showMessage("Error", "Error in Loading Leave Status!");
        }
        // This is reached after both the parse and the JSON-error path, so the loading dialog is
        // dismissed either way.
        dialog.dismiss();
    }

    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(
                "OK",
                (dialog, which) -> {
                });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    private void CreateAlertDialog(StudentLeaveApprovalModel dModel, int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Staff Leave for " + dModel.studentname);
        // -1 means no option starts checked. The handler runs on the tap itself, with no confirm
        // button, and then closes the dialog.
        alertDialogBuilder.setSingleChoiceItems(radiooption, -1, (dialog, which) -> {
            switch (which) {
                case 0:
                    Toast.makeText(StaffLeaveApprovalActivity.this, "Approved Selected", Toast.LENGTH_LONG).show();
                    ans = "Approved";
                    break;
                case 1:
                    Toast.makeText(StaffLeaveApprovalActivity.this, "Rejected Selected", Toast.LENGTH_LONG).show();
                    ans = "Rejected";
                    break;
                case 2:
                    Toast.makeText(StaffLeaveApprovalActivity.this, "Pending Selected", Toast.LENGTH_LONG).show();
                    ans = "Pending";
                    break;
            }
            // The status is captured before the row is overwritten, so the failure paths can put
            // it back.
            oldstatus = dModel.leavestatus;
            newstatus = ans;

            String leaveid = dModel.leaveid;
            // The row changes before the server answers, so the list shows the choice at once; the
            // update callbacks roll it back on failure.
            dModel.leavestatus = ans;
            adapter.notifyDataSetChanged();
            alertDialog1.dismiss();
            // Picking the status already shown sends nothing; for example, a Pending row set to
            // Pending is only redrawn.
            if (!oldstatus.equals(newstatus)) {
                changed = dModel;
                // newstatus is one of Approved, Rejected or Pending, plain words that need no URL
                // escaping.
                String updatestatusurl = URLs.SERVER + "/android/registrationapi.php?apicall=updatestaffleaverequests&leaveid=" + leaveid + "&leavestatus=" + newstatus + "&username=apiuser";
                updatedataonserver(updatestatusurl, "updatestatus");
            }
        });
        alertDialog1 = alertDialogBuilder.create();
        alertDialog1.show();
    }

    /**
     * reqtype is not read here, because the update reply has its own shape: a JSON object with
     * error and message.
     */
    private void updatedataonserver(String urlmy, String reqtype) {
        dialog = new ProgressDialog(this);
        dialog.show();

        StringRequest sr = new StringRequest(urlmy,
                response -> {
                    if (isFinishing() || isDestroyed()) return;
                    try {
                        //converting response to json object
                        JSONObject obj = new JSONObject(response);
                        //if no error in response
                        if (!obj.getBoolean("error")) {
                            //refreshing the list after every update
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                            String returnmessage = obj.getString("message");
                            showMessage("Message", returnmessage);
                        } else {
                            String returnmessage = obj.getString("message");
                            Toast.makeText(getApplicationContext(), returnmessage, Toast.LENGTH_SHORT).show();
                            // The server refused the change, so the row goes back to oldstatus and
                            // is redrawn.
                            changed.leavestatus = oldstatus;
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                            showMessage("ERROR", returnmessage);
                        }
                    } catch (JSONException e) {
                        // A body that is not the expected object is handled like a refusal, and
                        // the row is rolled back.
                        changed.leavestatus = oldstatus;
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                        showMessage("ERROR", e.getMessage());
                    }
                },
                error -> {
                    if (isFinishing() || isDestroyed()) return;
                    changed.leavestatus = oldstatus;
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                    showMessage("ERROR", error.getMessage());
                });
        VolleySingleton.getInstance(this).addToRequestQueue(sr);

    }

}
