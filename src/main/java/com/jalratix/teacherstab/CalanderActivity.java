/*
 * Lists the school's calendar entries fetched from the server. onCreate checks the stored login,
 * then getdatafromserver shows a progress dialog and queues one Volley request tagged "itemtype".
 * Its reply goes to parseJsonData, which turns each JSON object into a CalanderModel and puts the
 * list on the ListView through a CalanderAdapter. The action-bar home button returns to the main
 * screen that matches the user's type.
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

public class CalanderActivity extends AppCompatActivity {

    private static final String SELECTED_ITEM_POSITION = "ItemPosition";
    private ListView listView;
    private CalanderAdapter adapter;
    /**
     * Rebuilt on each reply; its order is the row order, so a row position indexes it directly.
     */
    private ArrayList<CalanderModel> calanderModels;

    private ProgressDialog dialog;
    /**
     * Set by getdatafromserver and checked for each entry in parseJsonData; only "itemtype"
     * entries become rows.
     */
    private String reqtype;
    private User cuser;
    private String sessionid;
    private int mPosition;

    /**
     * Number of entries the last reply turned into rows; reset before each parse.
     */
    private long rowsimported;
    private String mfile;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calander);

        // This show going back button in action bar
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }

        //first we will check if user is already logged in
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser =  SharedPrefManager.getInstance(this).getUser();
            String userstatus = cuser.getUserstatus();
            // A deactivated account gets a message, is logged out and the screen closes.
            if (userstatus.equals("N")) {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
        } else {
            //If user not logged in than start Login activity
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        listView = findViewById(R.id.listview);

        // The session and school ids of the stored user go into the calendar query.
        sessionid =  cuser.getSessionid();
        rowsimported = 0;
        final String schoolid = cuser.getSchoolid();

        getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=calander"+
                "&sessionid="+sessionid+
                "&schoolid="+schoolid+
                "&username=demo01", "itemtype");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CalanderModel dataModel = calanderModels.get(position);

            }
        });

    }

    /**
     * Shows the progress dialog and queues a Volley GET; only rtype "itemtype" sets the message
     * and reqtype. On success, parseJsonData dismisses the dialog; on error, the error listener
     * dismisses it and shows the message.
     */
    private void getdatafromserver(String url, String rtype){
        dialog = new ProgressDialog(this);
        if (rtype.equals("itemtype")) {
            dialog.setMessage("Loading School Calander.....");

            reqtype = "itemtype";
        }
        dialog.show();

        StringRequest stringRequest = new StringRequest(url,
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
        //Adding request to the queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void parseJsonData(String response) {
        rowsimported = 0;
        // A fresh list on each reply means the reply replaces the old rows instead of adding to
        // them.
        calanderModels = new ArrayList<>();
        try {
            // The reply must be a JSON array whose objects carry calendar_id, datefrom, dateto,
            // description and remarks; each object becomes one CalanderModel built from those five
            // strings in that order.
            JSONArray myjson = new JSONArray(response);
            for (int i = 0; i < myjson.length(); i++) {
                JSONObject jsonObject = myjson.getJSONObject(i);

                if (reqtype.equals("itemtype")) {
                    String calanderid = jsonObject.getString("calendar_id");
                    String calanderfrom = jsonObject.getString("datefrom");
                    String calanderto = jsonObject.getString("dateto");
                    String calanderevent = jsonObject.getString("description");
                    String calanderremarks = jsonObject.getString("remarks");

                    calanderModels.add(new CalanderModel(calanderid, calanderfrom, calanderto, calanderevent, calanderremarks));
                    rowsimported++;
                }
            }

            // The adapter gets the application context, but CalanderAdapter inflates rows from the
            // parent's context, so rows take the activity's styling.
            adapter= new CalanderAdapter(calanderModels,getApplicationContext());
            listView.setAdapter(adapter);

        } catch (JSONException e) {
            // A missing key or a malformed reply stops the loop and skips the adapter update, so
            // the list keeps its previous rows; the dialog is still dismissed below.
            showMessage("Error","Error in importing School Calander!");
        }
        dialog.dismiss();

    }


    private void showMessage(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu; the home button still arrives at
        // onOptionsItemSelected.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The user is read again here so the home target follows the stored user type.
        User suser = SharedPrefManager.getInstance(this).getUser();

        Toast.makeText(this, "Selected Item: " +item.getTitle(), Toast.LENGTH_SHORT).show();
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent ;
                // Users of type "student" return to MainStudentActivity; every other type returns
                // to MainActivity.
                if (suser.getUsertype().equals("student")) {
                    intent = new Intent(this, MainStudentActivity.class);
                }else{
                    intent = new Intent(this, MainActivity.class);
                }
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }



}
