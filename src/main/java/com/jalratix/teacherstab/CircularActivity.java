/*
 * Fetches the circulars for the logged-in user's session as a JSON array, turns each element into
 * a CircularModel and lists them through CircularAdapter. Tapping a row that has an attachment
 * stores its file name in mfile and asks the base class for storage permissions.
 * onPermissionsGranted then builds the download URL from mfile and starts a DownloadTask into the
 * "Schools" folder. getdatafromserver sets reqtype and parseJsonData reads it, so loading must go
 * through getdatafromserver. Logged-out or deactivated users leave in onCreate before any request
 * is made.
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the session's circulars for staff and students, and downloads a row's attachment once
 * storage permission is granted.
 */
public class CircularActivity extends RuntimePermissionsActivity {

    /**
     * Passed to requestAppPermissions and matched in onPermissionsGranted; any other code there is
     * reported as denied.
     */
    private static final int REQUEST_PERMISSIONS = 20;
    ProgressDialog dialog;
    ListView listView;
    /**
     * Replaced by a new list on each parse. Row taps index into it by list position.
     */
    ArrayList<CircularModel> circularModels;
    /**
     * Counts the rows added by the latest parse; reset to 0 before a load and at the start of each
     * parse.
     */
    long rowsimported;
    /**
     * "itemtype" is the only value set; parseJsonData builds models only while it holds that
     * value.
     */
    String reqtype;
    /**
     * Empty until a row is tapped; then holds the attachment name of the last tapped row, even if
     * that name is empty.
     */
    String mfile = "";
    private CircularAdapter adapter;
    User cuser;
    /**
     * Name of the folder under the external storage root. It is created in onPermissionsGranted
     * and also passed to DownloadTask.
     */
    String folder_main = "Schools";
    String sessionid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_circular);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            // Status "N" shows a message, calls logout and finishes; the return keeps the list
            // from loading.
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

        rowsimported = 0;
        // GET with the session id in the query; the second argument selects the circular parsing
        // path.
        getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=circular&sessid=" + sessionid
                + "&username=user01", "itemtype");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i matches the list index because the adapter was built from this same
                // list.
                final CircularModel model = circularModels.get(i);
                // read in onPermissionsGranted to build the download URL
                mfile = model.circularfile;
                // Rows with an empty upload_file do nothing on tap, so no permission is asked for.
                if (!mfile.isEmpty()) {
                    // Asks for read and write storage access, with a rationale string resource and
                    // request code 20. onPermissionsGranted checks for that code.
                    CircularActivity.super.requestAppPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            R.string.runtime_permissions_txt, REQUEST_PERMISSIONS);
                }

            }
        });
    }

    /**
     * Only "itemtype" sets the dialog text and reqtype; any other value shows a dialog with no
     * message and leaves reqtype as it was. The progress dialog is dismissed by parseJsonData on
     * success or by the error listener on failure.
     */
    public void getdatafromserver(String myurl, String itemtype) {
        dialog = new ProgressDialog(this);

        if (itemtype.equals("itemtype")) {
            dialog.setMessage("Loading Circulars.....");
            reqtype = "itemtype";
        }

        dialog.show();

        StringRequest request = new StringRequest(myurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply after the screen was left has no window to update.
                if (isFinishing() || isDestroyed()) return;
                // parseJsonData dismisses the progress dialog.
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

    /**
     * Expects a top-level JSON array of objects, each with all six keys. A missing key or
     * non-array text throws, so an error dialog is shown and the adapter is not replaced. An empty
     * array gives an adapter with no rows.
     */
    public void parseJsonData(String jsonString) {

        rowsimported = 0;
        circularModels = new ArrayList<CircularModel>();
        try {

            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if (reqtype.equals("itemtype")) {
                    String ccirid = jsonObject.getString("circular_id");
                    String ccirdate = jsonObject.getString("circular_date");
                    String ccirno = jsonObject.getString("circular_no");
                    String ccirsubject = jsonObject.getString("circular_subject");
                    String cdetail = jsonObject.getString("circular_detail");
                    String cfile = jsonObject.getString("upload_file");

                    circularModels.add(new CircularModel(ccirid, ccirdate, ccirno, ccirsubject, cdetail, cfile));
                    rowsimported++;
                }
            }

            // Built with the application context; the adapter inflates rows from the parent view's
            // context.
            adapter = new CircularAdapter(circularModels, this.getApplicationContext());
            listView.setAdapter(adapter);

        } catch (JSONException e) {
            showMessage("Error", "Error in importing Circulars!");
        }

        // Reached after both the success path and the catch block, so the dialog always closes
        // once a reply is parsed.
        dialog.dismiss();

    }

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
        // Returning false shows no options menu; Up is handled in onOptionsItemSelected.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns students to MainStudentActivity and every other user type to MainActivity,
        // then finishes this screen.
        User suser = SharedPrefManager.getInstance(this).getUser();
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();

        switch (item.getItemId()) {
            case android.R.id.home:
                if (suser.getUsertype().equals("student")) {
                    startActivity(new Intent(this, MainStudentActivity.class));
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only the code from the row tap starts a download; any other code shows "Permission
        // Denied".
        if (requestCode == REQUEST_PERMISSIONS) {
            File folder = new File(Environment.getExternalStorageDirectory(), folder_main);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // For example, mfile "c12.pdf" gives SERVER + "/siteManager/circular/c12.pdf", which
            // DownloadTask saves as Schools/c12.pdf after the last path segment. The task starts
            // its thread in its constructor, so the object is not kept.
            new DownloadTask(this, URLs.SERVER + "/siteManager/circular/" + mfile, folder_main);

        } else {
            showMessage("Permission Status", "Permission Denied");
        }
    }


}
