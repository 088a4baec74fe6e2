/*
 * Lists homework for the logged-in student's class and section and lets the student fetch an
 * item's attached file. onCreate checks the stored login, then requests homework for the user's
 * session, class and section. getdatafromserver queues the Volley request behind a progress
 * dialog, and parseJsonData turns the JSON array into StudentHomeworkModel rows with dd/MM/yyyy
 * dates. Tapping a row that has a file stores its name in mfile and asks for storage permissions.
 * onPermissionsGranted then reads mfile, makes the Schools folder on external storage and builds
 * the file's URL for a DownloadTask.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentHomeworkActivity extends RuntimePermissionsActivity {

    private static final int REQUEST_WRITE_PERMISSION = 20;
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    /**
     * REQUEST_PERMISSIONS and REQUEST_WRITE_PERMISSION are both 20, so the code the tap passes
     * equals the one onPermissionsGranted checks.
     */
    private static final int REQUEST_PERMISSIONS = 20;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private boolean sentToSettings = false;
    Integer grantedcode = 0;
    ProgressDialog dialog;
    ListView listView;
    String url;
    ArrayList<StudentHomeworkModel> homeModels;
    long rowsimported;
    String reqtype;
    /**
     * Attachment name of the last tapped row, read later by onPermissionsGranted to build the
     * download URL.
     */
    String mfile = "";
    private static final String SELECTED_ITEM_POSITION = "ItemPosition";
    private int mPosition;
    private StudentHomeworkAdapter adapter;
    User cuser;
    /**
     * Folder name under external storage, used both for mkdirs and for DownloadTask.
     */
    String folder_main = "Schools";
    String sessionid = "";
    String classid = "";
    String sectionid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_student_homework);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // The login must be checked before anything reads cuser; each exit returns after finish()
        // so the fetch below never runs without a user.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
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

        sessionid = cuser.getSessionid();
        classid = cuser.getClassID();
        sectionid = cuser.getSectionID();

        rowsimported = 0;
        // Session, class and section ids from the stored user select the homework; "itemtype"
        // makes parseJsonData build homework rows.
        getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=homework&sessionid=" + sessionid
                + "&classid=" + classid
                + "&sectionid=" + sectionid
                + "&username=demo01", "itemtype");

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                final StudentHomeworkModel model = homeModels.get(i);
                // mfile is set before the permission request because the grant callback has no
                // other way to know which row was tapped.
                mfile = model.hwfile;
                // A tap on a row with an empty file name does nothing, matching the hidden
                // attachment icon in the adapter.
                if (!mfile.isEmpty()) {
                    // the download starts in onPermissionsGranted
                    StudentHomeworkActivity.super.requestAppPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            R.string.runtime_permissions_txt, REQUEST_PERMISSIONS);

                    String url = URLs.SERVER + "/siteManager/homework/" + mfile;
                }

            }
        });
    }

    public void getdatafromserver(String myurl, String itemtype) {
        // A fresh dialog on each call, stored so the response and error paths can dismiss it.
        dialog = new ProgressDialog(this);

        if (itemtype.equals("itemtype")) {
            dialog.setMessage("Loading Homework.....");
            reqtype = "itemtype";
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

                showMessage("Error", error.getMessage());
            }
        });

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    public void parseJsonData(String jsonString) {

        rowsimported = 0;
        // Each reply builds a new list, which also becomes what the click listener indexes into.
        homeModels = new ArrayList<StudentHomeworkModel>();
        try {

            JSONArray jsonArray = new JSONArray(jsonString);

            List productsList = new ArrayList();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if (reqtype.equals("itemtype")) {

                    String myhwdate = jsonObject.getString("homework_date");
                    SimpleDateFormat mdateformat = new SimpleDateFormat("dd/MM/yyyy");
                    String milldate = "";
                    // An unparsable date leaves the text empty, but the row is still added; a
                    // numeric one is multiplied by 1000, so 86400 becomes 86400000 ms.
                    try {
                        // the homework date comes as Unix seconds
                        Date netDate = (new Date(Long.parseLong(myhwdate) * 1000));
                        milldate = mdateformat.format(netDate);
                    } catch (Exception e) {
                        milldate = "";
                    }

                    String myhwsubject = jsonObject.getString("subject_name");
                    String myhwdetail = jsonObject.getString("homework_detail");
                    // upload_file may be empty; the adapter and the click listener both treat an
                    // empty name as no attachment.
                    String myhwfile = jsonObject.getString("upload_file");

                    homeModels.add(new StudentHomeworkModel(milldate, myhwsubject, myhwdetail, myhwfile));
                    rowsimported++;
                }
            }

            // Set only after every object parses; a missing key throws JSONException and keeps the
            // list view's current adapter.
            adapter = new StudentHomeworkAdapter(homeModels, this.getApplicationContext());
            listView.setAdapter(adapter);

        } catch (JSONException e) {
            showMessage("Error", "Error in importing Products!");
        }

        // Runs after both success and JSON failure, so the dialog always closes on this path.
        dialog.dismiss();

    }

    /**
     * Cancelable alert whose OK button only closes it.
     */
    public void showMessage(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();

        // Every item shows a toast; only home navigates, opening MainStudentActivity and finishing
        // this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this, MainStudentActivity.class));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPermissionsGranted(int requestCode) {
        // Stored so the branch compares the request code that arrived; any code other than 20 is
        // reported as denied.
        grantedcode = requestCode;
        if (grantedcode == REQUEST_WRITE_PERMISSION) {
            File folder = new File(Environment.getExternalStorageDirectory(), folder_main);
            if (!folder.exists()) {
                // mkdirs also creates any missing parent directories.
                folder.mkdirs();
            }

            // Same path pattern as in the click listener, built from the mfile saved at tap time.
            String fileurl = URLs.SERVER + "/siteManager/homework/" + mfile;

            DownloadTask downloadTask = new DownloadTask(this, fileurl, folder_main);

        } else {
            showMessage("Permission Status", "Permission Denied");
        }
    }


}
