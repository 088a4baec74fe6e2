/*
 * Presents a form for creating or updating a staff user and posts it to the server. Intent extras,
 * when present, fill the fields; otherwise they start empty. A saved, active login is required, or
 * the screen closes. Tapping the send button checks the type, status, name, mobile and password.
 * Only when all pass does it build a parameter map and hand it to updatedataonserver, which posts
 * it to the addupdateuser API and shows the result in a dialog.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUsersActivity extends AppCompatActivity {
    private EditText etstaffname, etmail, etmobile, etpassword, etdesi, ettype, etstatus;
    private FloatingActionButton fbsend;
    /**
     * Values taken from the launching extras; without extras they stay null and the fields show
     * empty.
     */
    private String staffid;
    private String staffname;
    private String staffmobile;
    private String staffemail;
    private String staffpassword;
    private String staffdesi;
    private String stafftype;
    private String staffstatus;
    private ProgressDialog dialog;
    private String schoolid;
    private String sessid;
    private User cuser;
    private Spinner spinstafftype;
    List<String> testitems;

    ArrayAdapter<String> staffaa;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_users);
        Bundle bundle=getIntent().getExtras();
        // Extras carry an existing user to edit; staffid from here is sent back so the server can
        // tell which user to change.
        if(bundle!=null){
            staffid=bundle.getString("staffid");
            staffname=bundle.getString("staffname");
            staffmobile=bundle.getString("staffmobile");
            staffemail=bundle.getString("staffemail");
            staffpassword=bundle.getString("staffpassword");
            staffdesi=bundle.getString("staffdesi");
            stafftype=bundle.getString("stafftype");
            staffstatus=bundle.getString("staffstatus");
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeButtonEnabled(true);
        }
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            // A status of "N" marks a deactivated account: it is logged out and the screen closes
            // before the form is wired.
            if(cuser.getUserstatus().equals("N")){
                showMessage("Result","Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
        }else {
            // Not logged in: hand over to LoginActivity and return so no views are bound.
            startActivity(new Intent(this, LoginActivity.class));

            finish();
            return;
        }
        etstaffname = findViewById(R.id.editstaffname);
        etmobile = findViewById(R.id.editmobile);
        etmail = findViewById(R.id.editemail);
        etpassword = findViewById(R.id.editpassword);
        etdesi = findViewById(R.id.editdesi);
        ettype = findViewById(R.id.edittype);
        etstatus = findViewById(R.id.editstatus);
        etstaffname.setText(staffname);
        etmobile.setText(staffmobile);
        etmail.setText(staffemail);
        etpassword.setText(staffpassword);
        etdesi.setText(staffdesi);
        ettype.setText(stafftype);
        etstatus.setText(staffstatus);
        fbsend = findViewById(R.id.fabsend);
        fbsend.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                              // School and session are read from the saved user at
                                              // tap time, not when the screen opens.
                                              schoolid=cuser.getSchoolid();
                                              sessid=cuser.getSessionid();
                                          // Code here executes on main thread after user presses button
                                           String   staffname = etstaffname.getText().toString();
                                              String    staffmobile = etmobile.getText().toString();
                                              String staffmail = etmail.getText().toString();
                                           String   staffpassword = etpassword.getText().toString();
                                              String   staffdesi = etdesi.getText().toString();
                                              String  staffType = ettype.getText().toString();
                                              String   staffstatus = etstatus.getText().toString();
                                              boolean validtype=true;
                                              boolean validstatus=true;
                                              boolean validinput=true;

                                              // Type must be exactly "A", "T" or "C" and status
                                              // "Y" or "N" (case-sensitive); any other value
                                              // blocks sending without a field error.
                                              if(!staffType.equals("A") && !staffType.equals("T") && !staffType.equals("C" ) ){
                                                  validtype=false;
                                              }
                                              if(!staffstatus.equals("Y") && !staffstatus.equals("N")){
                                                  validstatus=false;
                                              }
                                              // Every check runs rather than stopping at the
                                              // first, so all empty required fields get an error
                                              // and focus ends on the last one failing (password,
                                              // then mobile, then name).
                                              if (staffname.isEmpty()) {
                                                  etstaffname.setError("Please Enter Staff Name");
                                                  etstaffname.requestFocus();
                                                  validinput=false;
                                              }
                                              if (staffmobile.isEmpty()) {
                                                  etmobile.setError("Please Enter Mobile Number");
                                                  etmobile.requestFocus();
                                                  validinput=false;
                                              }

                                              if (staffpassword.isEmpty()) {
                                                  etpassword.setError("Please Enter password");
                                                  etpassword.requestFocus();
                                                  validinput=false;
                                              }

                                              // Nothing is sent unless all three flags stay true.
                                              if(validtype && validstatus && validinput) {
                                                  // the password and session go in the POST body, not in the URL
                                                  Map<String, String> params = new HashMap<>();
                                                  params.put("sessid", sessid);
                                                  params.put("schid", schoolid);
                                                  params.put("staffid", String.valueOf(staffid));
                                                  params.put("staffname", staffname);
                                                  params.put("staffmobile", staffmobile);
                                                  params.put("staffemail", staffmail);
                                                  params.put("staffpassword", staffpassword);
                                                  params.put("stafftype", staffType);
                                                  params.put("staffstatus", staffstatus);
                                                  params.put("staffdesi", staffdesi);
                                                  // A fixed username value goes with every request.
                                                  params.put("username", "user01");
                                                  // The API selector rides in the query string while
                                                  // the rest goes in the POST body.
                                                  String posturl = URLs.SERVER + "/android/registrationapi.php?apicall=addupdateuser";
                                                  updatedataonserver(posturl, params);
                                              }
                                          }
                                          });
    }
    /**
     * Cancelable alert whose OK button only closes it.
     */
    private void showMessage(String title,String message)
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
            }
        }).show();
    }
    /**
     * Shows a progress dialog, then POSTs the given map as the form body. Every outcome (success,
     * server error, bad JSON, network error) dismisses the dialog and reports a message, except
     * when the screen is already finishing.
     */
    private void updatedataonserver(String posturl, final Map<String, String> params) {
        dialog = new ProgressDialog(this);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, posturl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply after the screen was left has no window to update.
                if (isFinishing() || isDestroyed()) return;
                try {
                    //converting response to json object
                    JSONObject obj = new JSONObject(response);

                    //if no error in response
                    if (!obj.getBoolean("error")) {
                        // A JSON reply with "error" false counts as success; its "message" is
                        // shown as is.
                        dialog.dismiss();
                        showMessage("Message",obj.getString("message"));
                    } else {
                        // Server-reported errors appear both as a toast and in a dialog.
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        showMessage("ERROR",obj.getString("message"));
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON shows the parser's message.
                    dialog.dismiss();
                    showMessage("ERROR",e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing() || isDestroyed()) return;
                dialog.dismiss();
                showMessage("ERROR",error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when building the body; the map is the one built from the
                // form.
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
    //nothing to do
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When user taps the back button, navigate back to UserListActivity
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        // Up goes straight to UserListActivity and closes this screen; every item first shows its
        // title in a toast, and all items are still passed to the superclass.
        if(item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, UserListActivity.class);
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
