/*
 * Shows the logged-in user's circulars in a list loaded from the server, and opens the add/edit
 * screen from a list tap or from the add button. onCreate checks the saved login first, then
 * getdatafromserver queues a Volley request whose reply goes to parseJsonData, which builds
 * CircularModel items, sets the adapter and closes the progress dialog. The reqtype field is set
 * when the request is made and read during parsing to decide which JSON fields are taken, and
 * circularModels is the list that item taps index into. After storage permission is granted,
 * onPermissionsGranted makes the Schools folder and passes a download to DownloadTask.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircularListActivity extends RuntimePermissionsActivity {

    private static final int REQUEST_WRITE_PERMISSION = 20;
    private static final String SELECTED_ITEM_POSITION = "ItemPosition";
    private int mPosition;
    private CircularAdapter adapter;
    private static final int REQUEST_PERMISSIONS = 20;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    private boolean sentToSettings = false;
    private Integer grantedcode = 0;
    private String mfile = "";
    private String folder_main="Schools";
    private ArrayList<CircularModel> circularModels;
    private ListView listView;
    private FloatingActionButton fbadd;
    private ProgressDialog dialog;
    private long rowsimported;
    private String sessionid = "";
    private String reqtype;
    private String url;
    private User cuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular_list);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // A status of "N" shows a message, logs the user out and closes this screen.
        if(SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            if (cuser.getUserstatus().equals("N"))
            {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
        } else {
            //redirecting the user to login screen
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        listView = findViewById(R.id.listview);
        fbadd = findViewById(R.id.fabadd);
        // The session id from the saved user goes into the query string of the list request.
        sessionid = cuser.getSessionid();
        rowsimported=0L;
        // "itemtype" picks both the progress message and the parse branch in parseJsonData.
        getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=circular&sessid=" + sessionid + "&username=user01","itemtype");

        //on item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //getting the selected circular
                CircularModel item = circularModels.get(position);
                try {
                    Intent intent = new Intent(CircularListActivity.this, AddCircularActivity.class);
                    intent.putExtra("todo","edit");
                    intent.putExtra("cirid", item.circularid);
                    intent.putExtra("cirdate", item.circulardate);
                    intent.putExtra("cirno", item.circularno);
                    intent.putExtra("cirsubject", item.circularsubject);
                    intent.putExtra("cirdetail", item.circulardetail);
                    intent.putExtra("cirfile", item.circularfile);
                    CircularListActivity.this.startActivity(intent);
                } catch (Exception ex) {
                    showMessage("Result",ex.getMessage());
                }
            }
        });

        fbadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add screen gets only today's date, formatted dd-MM-yyyy with zero padding,
                // so the fifth of March becomes "05-03-" followed by the year.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                String currentDate = sdf.format(new Date());
                try {
                    Intent intent = new Intent(CircularListActivity.this, AddCircularActivity.class);
                    intent.putExtra("todo","add");
                    intent.putExtra("cirdate", currentDate);
                    CircularListActivity.this.startActivity(intent);
                } catch (Exception ex) {
                    showMessage("Result",ex.getMessage());
                }
            }
        });

    } //end of OnCreate Method

    /**
     * Shows a fresh progress dialog and queues a request for purl. The dialog stays up until
     * parseJsonData or the error listener dismisses it, so every path out of the request must
     * reach one of those.
     */
    private void getdatafromserver(String purl, String mtype) {
        dialog = new ProgressDialog(this);
        // Only "itemtype" sets a message and reqtype; any other mtype shows a dialog with no
        // message and keeps the previous reqtype.
        if (mtype.equals("itemtype"))
        {
            dialog.setMessage("Loading Circulars.....");
            reqtype = "itemtype";
        }
        dialog.show();
        // StringRequest with only a URL is a GET, and Volley delivers both listeners on the main
        // thread, so they can touch views directly.
        StringRequest stringRequest = new StringRequest(purl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;
                        //parse json data now
                        parseJsonData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing() || isDestroyed()) return;
                        dialog.dismiss();
                        // The message shown is the VolleyError's own text.
                        showMessage("Error",error.getMessage());
                    }
                });
        //adding our stringrequest to queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    //parsing the retrieved response from the server
    private void parseJsonData(String rstring) {
        // Both are reset so each reply replaces the earlier list and count instead of adding to
        // them.
        rowsimported=0L;
        circularModels = new ArrayList<>();

        try {
            //getting the whole json array from the response
            JSONArray obj = new JSONArray(rstring);
            ArrayList<String> listdata = new ArrayList<>();

            // Each element must be an object with all six keys; getString throws JSONException on
            // a missing key, which jumps to the catch, so the adapter is not replaced and the list
            // shows whatever it showed before.
            for (int i=0; i<obj.length();i++)
            {
                JSONObject dataobject = obj.getJSONObject(i);

                //adding the circular to the list
                if (reqtype.equals("itemtype")) {
                    String ccirid = dataobject.getString("circular_id");
                    String ccirdate = dataobject.getString("circular_date");
                    String ccirno = dataobject.getString("circular_no");
                    String ccirsubject = dataobject.getString("circular_subject");
                    String cdetail = dataobject.getString("circular_detail");
                    String cfile = dataobject.getString("upload_file");
                    circularModels.add(new CircularModel(ccirid, ccirdate, ccirno, ccirsubject, cdetail, cfile));
                    // rowsimported ends as the number of circulars added, so a three-element array
                    // gives 3.
                    rowsimported = rowsimported + 1;
                }
            }
            //creating adapter object and setting it to listview
            adapter = new CircularAdapter(circularModels, getApplicationContext());
            listView.setAdapter(adapter);
        }
        catch (JSONException e) {
            showMessage("Error","Error in importing Circulars!");
        }
        // Runs after both success and a JSON failure, so the dialog always closes once a reply has
        // been parsed.
        dialog.dismiss();
    }

    /**
     * Shows a cancelable alert; the empty OK handler is enough because an AlertDialog button
     * closes the dialog by itself.
     */
    private void showMessage(String mtitle,String mmessage){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setTitle(mtitle);
        alertDialogBuilder
                .setMessage(mmessage)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                ;
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.show();
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only REQUEST_WRITE_PERMISSION (20) proceeds; REQUEST_PERMISSIONS has the same value. The
        // download of mfile starts when the folder exists or mkdirs created it.
        grantedcode = requestCode;
        if (grantedcode.equals(REQUEST_WRITE_PERMISSION)) {
            File folder = new File(android.os.Environment.getExternalStorageDirectory(), folder_main);
            if (!folder.exists() && !folder.mkdirs()) {
                showMessage("Error", folder_main + " Folder could not be created!");
            } else {
                String downloadurl = URLs.SERVER + "/siteManager/circular/" + mfile;
                new DownloadTask(CircularListActivity.this, downloadurl, folder_main);
            }
        } else {
            showMessage("Permission Status", "Permission Denied");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item shows a toast; only the home arrow moves on, opening MainActivity
        // and closing this screen.
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(CircularListActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
