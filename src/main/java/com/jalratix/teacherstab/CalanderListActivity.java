/*
 * Checks the stored login, then loads the school calendar for the user's session and school with a
 * single request. The JSON array in the reply is turned into CalanderModel rows and shown through
 * CalanderAdapter. The request type is kept in reqtype before the request is queued, and
 * parseJsonData builds rows only when it is "itemtype". Row taps and the add button hand the
 * entry's fields to AddCalendarActivity as intent extras.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the school calendar for admins. Tapping a row opens AddCalendarActivity in edit mode with
 * that entry's fields; the add button opens it in add mode with today's date.
 */
public class CalanderListActivity extends AppCompatActivity {

    /**
     * Rebuilt from the new list after each successful parse.
     */
    private CalanderAdapter adapter;
    /**
     * Replaced by a new list on each parse. Item clicks index into it by row position, which lines
     * up because the adapter is built from this same list.
     */
    private ArrayList<CalanderModel> calanderModels;
    private ListView listView;
    private FloatingActionButton fbadd;
    /**
     * Progress dialog of the request in flight. The error listener and parseJsonData dismiss it.
     */
    private ProgressDialog dialog;
    private long rowsimported;
    private String sessionid = "";
    /**
     * Set by getdatafromserver and read by parseJsonData to decide how the response's objects are
     * read.
     */
    private String reqtype;
    private User cuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calander_list);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // A deactivated account, marked by userstatus "N", is logged out. Without any login, the
        // login screen opens. Both paths finish and return, so no views or request are set up.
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
        // Session and school ids go into the calendar request's query string, together with a
        // fixed username.
        sessionid = cuser.getSessionid();
        String schoolid = cuser.getSchoolid();
        rowsimported=0L;
        // "itemtype" is the only request type getdatafromserver recognises. It sets the loading
        // message and reqtype.
        getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=calander"+
                "&sessionid="+sessionid+
                "&schoolid="+schoolid+
                "&username=demo01", "itemtype");

        //on item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //getting the selected calendar entry
                CalanderModel item = calanderModels.get(position);
                try {
                    Intent intent = new Intent(CalanderListActivity.this, AddCalendarActivity.class);
                    intent.putExtra("todo","edit");
                    intent.putExtra("calid", item.calanderid);
                    intent.putExtra("caldatefrom", item.calanderdatefrom);
                    intent.putExtra("caldateto", item.calanderdateto);
                    intent.putExtra("calevent", item.calanderevent);
                    intent.putExtra("calremarks", item.calanderremarks);
                    CalanderListActivity.this.startActivity(intent);
                } catch (Exception ex) {
                    showMessage("Result",ex.getMessage());
                }
            }
        });

        fbadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Today's date in dd-MM-yyyy is sent as both the start and end date of the new
                // entry, and no id is passed.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                String currentDate = sdf.format(new Date());
                try {
                    Intent intent = new Intent(CalanderListActivity.this, AddCalendarActivity.class);
                    intent.putExtra("todo","add");
                    intent.putExtra("caldatefrom", currentDate);
                    intent.putExtra("caldateto", currentDate);
                    CalanderListActivity.this.startActivity(intent);
                } catch (Exception ex) {
                    showMessage("Result",ex.getMessage());
                }
            }
        });

    } //end of OnCreate Method

    /**
     * For any mtype other than "itemtype", the dialog shows no message and reqtype keeps its
     * previous value.
     */
    private void getdatafromserver(String purl, String mtype) {
        dialog = new ProgressDialog(this);
        if (mtype.equals("itemtype"))
        {
            dialog.setMessage("Loading School Calander.....");
            reqtype = "itemtype";
        }
        dialog.show();
        // Volley runs a StringRequest built from a URL alone as a GET and delivers both listeners
        // on the main thread.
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
                        // After a network failure the dialog is closed and Volley's error message
                        // is shown. The list keeps whatever it showed before.
                        if (isFinishing() || isDestroyed()) return;
                        dialog.dismiss();
                        showMessage("Error",error.getMessage());
                    }
                });
        //adding our stringrequest to queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    //parsing the retrieved response from the server
    private void parseJsonData(String rstring) {
        // The count and the list start empty for every response.
        rowsimported=0L;
        calanderModels = new ArrayList<>();

        try {
            // The response must be a JSON array. Each object needs calendar_id, datefrom, dateto,
            // description and remarks. A missing key throws JSONException, which shows the error
            // and skips setting the new adapter.
            JSONArray obj = new JSONArray(rstring);
            for (int i=0; i<obj.length();i++)
            {
                JSONObject dataobject = obj.getJSONObject(i);

                // Rows are built only for the "itemtype" request; objects of any other request
                // type are ignored.
                if (reqtype.equals("itemtype")) {
                    String calanderid = dataobject.getString("calendar_id");
                    String calanderfrom = dataobject.getString("datefrom");
                    String calanderto = dataobject.getString("dateto");
                    String calanderevent = dataobject.getString("description");
                    String calanderremarks = dataobject.getString("remarks");
                    calanderModels.add(new CalanderModel(calanderid, calanderfrom, calanderto, calanderevent, calanderremarks));
                    rowsimported = rowsimported + 1;
                }
            }
            //creating adapter object and setting it to listview
            adapter = new CalanderAdapter(calanderModels, getApplicationContext());
            listView.setAdapter(adapter);
        }
        catch (JSONException e) {
            showMessage("Error","Error in importing School Calander!");
        }
        // Runs after both success and a parse failure, so the progress dialog always closes once a
        // response arrives.
        dialog.dismiss();
    }

    /**
     * The OK button only closes the dialog, and tapping outside also cancels it.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown, while the Up button still reaches
        // onOptionsItemSelected.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toast appears for every selected item, the Up button included.
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        // Up opens MainActivity and finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(CalanderListActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
