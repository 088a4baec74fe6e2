/*
 * Shows the signed-in student's exam results as a list and opens a report card for a tapped row.
 * onCreate checks the stored login through SharedPrefManager: logged-out users go to
 * LoginActivity, and deactivated users are logged out. It then copies the session, school, class
 * and student ids from the stored User and requests the list. getdatafromserver shows a progress
 * dialog and queues a Volley GET; on success parseJsonData turns the JSON array into ResultModel
 * rows and binds them through ResultAdapter, and on failure an alert is shown. The row click
 * listener indexes resultModels, so it relies on parseJsonData having filled that list.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

public class StudentResultActivity extends AppCompatActivity {
    ListView listView;
    /**
     * Rebuilt by every parseJsonData call; ListView positions index straight into it because the
     * adapter is built on this same list.
     */
    ArrayList<ResultModel> resultModels;
    private ResultAdapter adapter;
    private static final String SELECTED_ITEM_POSITION = "ItemPosition";
    ProgressDialog dialog;
    /**
     * reqtype is set by getdatafromserver and read by parseJsonData to choose which JSON fields to
     * read; only "itemtype" is handled.
     */
    String url, schoolID, sessionID, reqtype, classID, studentID;
    /**
     * Counts the rows added by the latest parse and is reset to zero at the start of each one.
     */
    long rowsimported;
    User cuser;


    Integer grantedcode = 0;
    String mfile = "", folder_main = "Schools";

    private static final int REQUEST_PERMISSIONS = 20;
    private static final int REQUEST_WRITE_PERMISSION = 20;
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private int mPosition;

    private boolean sentToSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_result);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Enable the Up button
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        if (SharedPrefManager.getInstance(StudentResultActivity.this).isLoggedIn()) {
            //if user is logged in
            cuser = SharedPrefManager.getInstance(StudentResultActivity.this).getUser();
            // Status "N" marks a deactivated account: the user is told, logged out, and the screen
            // closes before any request is made.
            if (cuser.getUserstatus().equals("N")) {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
        } else {
            //go to LoginActivity
            startActivity(new Intent(StudentResultActivity.this, LoginActivity.class));
            finish();
            // The return stops the rest of onCreate from running, since cuser is still null here
            // and cuser.getSessionid() would throw.
            return;
        }

        sessionID = cuser.getSessionid();
        schoolID = cuser.getSchoolid();
        classID = cuser.getClassID();
        studentID = cuser.getStudentID();

        //initialize the listview
        listView = findViewById(R.id.listview);

        rowsimported = 0;
        // The result list is fetched once per creation of the screen; the "itemtype" tag selects
        // both the dialog text and the fields parseJsonData reads.
        getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=studentresult&sessID=" + sessionID + "&schoolid=" + schoolID + "&classid=" + classID + "&username=demo01", "itemtype");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String curlnk;

                // position equals the index in resultModels because ResultAdapter was built on
                // that same list.
                ResultModel item = resultModels.get(position);
                String rslid = item.rslid;

                // Only an exam name of exactly "ANNUAL" (case-sensitive) uses the annual
                // report-card page; every other name uses the regular page, and both pages get the
                // same four ids.
                if (item.examname.equals("ANNUAL"))
                    curlnk = URLs.SERVER + "/siteManager/rc_cbsenew_annual.php?resultid=" + rslid + "&studentID=" + studentID + "&sessionID=" + sessionID + "&schoolID=" + schoolID;
                else
                    curlnk = URLs.SERVER + "/siteManager/rc_cbsenew.php?resultid=" + rslid + "&studentID=" + studentID + "&sessionID=" + sessionID + "&schoolID=" + schoolID;

                // ACTION_VIEW passes the report-card address to whichever installed app can view
                // it, usually a browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(curlnk));
                startActivity(intent);

            }
        });


    }

    public void getdatafromserver(String curl, String reqtypeval) {
        // Each call creates a new dialog in this field; the success path (inside parseJsonData) or
        // the error path dismisses it later. A reqtypeval other than "itemtype" leaves the message
        // and reqtype unchanged.
        dialog = new ProgressDialog(this);
        if (reqtypeval.equals("itemtype")) {
            dialog.setMessage("Loading Result.....");
            reqtype = "itemtype";
        }
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, curl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;
                        // The progress dialog is dismissed inside parseJsonData, after the list is
                        // bound or the parse fails.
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
        // Hands the request to VolleySingleton's queue; this method returns before any reply
        // arrives, and the dialog keeps showing until a callback runs.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Expects a JSON array of objects that each carry all eight fields. A missing field makes
     * getString throw JSONException, which stops the loop, leaves the adapter unset and shows an
     * error alert. Example: a reply of two objects gives two rows and rowsimported 2, while "[]"
     * binds an empty adapter.
     */
    public void parseJsonData(String strjson) {
        String resultdate, resultid, examid, examname, classid, classtitle, sessionid, schoolid;
        rowsimported = 0;

        resultModels = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(strjson);
            ArrayList<String> values = new ArrayList<String>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject json = null;
                json = array.getJSONObject(i);

                if (reqtype.equals("itemtype")) {
                    resultdate = json.getString("result_date");
                    resultid = json.getString("result_id");
                    examid = json.getString("exam_id");
                    examname = json.getString("exam_name");
                    classid = json.getString("class_id");
                    classtitle = json.getString("class_title");
                    sessionid = json.getString("session_id");
                    schoolid = json.getString("school_id");

                    // The arguments go in constructor order (id, date, exam id, exam name, class
                    // id, class title, school, session), which differs from the order the fields
                    // are read above.
                    resultModels.add(
                            new ResultModel(
                                    resultid,
                                    resultdate,
                                    examid,
                                    examname,
                                    classid,
                                    classtitle,
                                    schoolid,
                                    sessionid
                            ));

                    rowsimported = rowsimported + 1;
                }
            }

            // The adapter wraps resultModels itself, which keeps list positions and list indices
            // in step for the click listener.
            adapter = new ResultAdapter(resultModels, getApplicationContext());

            listView.setAdapter(adapter);


        } catch (JSONException e) {
            showMessage("Error", "Error in Loading Result!");
        }
        // Runs after both a completed parse and a JSONException, so the progress dialog closes
        // either way.
        dialog.dismiss();
    }

    /**
     * Builds a cancellable alert whose OK button only closes it; it is used for both error replies
     * and the deactivation notice.
     */
    public void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //dismiss the dialog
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
        // The toast appears for every selected item, including the Up button.
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();

        // Up starts MainActivity with a new Intent and finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent(StudentResultActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
