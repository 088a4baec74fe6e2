/*
 * Lets a logged-in student change their password: three fields are checked on the device, then the
 * old and new passwords go to the server in a POST. onCreate sends a logged-out user to
 * LoginActivity and wires the button to changePassword, which validates the fields, shows the
 * progress bar and queues the request. The reply is JSON with an error flag and a message, and on
 * success the user is logged out of the shared preferences.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentPasswordChangeActivity extends AppCompatActivity {

    EditText  editoldpassword,editnewpassword,editnewpassword2;
    String username;
    User cuser;
    FloatingActionButton fbsend;
    private ProgressBar pgsBar;
    final Context context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_password_change);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        pgsBar = findViewById(R.id.pBar);

        editoldpassword = findViewById(R.id.etoldpassword);
        editnewpassword = findViewById(R.id.etnewpassword);
        editnewpassword2 = findViewById(R.id.etnewpassword2);

        fbsend = findViewById(R.id.fabchangepassword);

        // Only the stored user is loaded here; changePassword reads it again from the preferences
        // on every tap.
        if (SharedPrefManager.getInstance(this).isLoggedIn()){
            cuser = SharedPrefManager.getInstance(this).getUser();

        }else{
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }

        findViewById(R.id.fabchangepassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changePassword sends the password change request.
                changePassword();

            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: a missing student id, then an
     * empty old, new or confirm field, then a mismatch. Each field error is shown on its field,
     * which also takes the focus.
     */
    private void changePassword() {
        User cuser = null;
        cuser = SharedPrefManager.getInstance(this).getUser();

        // Inputs are trimmed, so "abc " and "abc" count as the same password, both in the match
        // check and in what is sent.
        final String oldpassword = editoldpassword.getText().toString().trim();
        final String newpassword = editnewpassword.getText().toString().trim();
        final String confirmPassword = editnewpassword2.getText().toString().trim();
        final String studentid = cuser.getStudentID();

        //check blank fields

        if(studentid.isEmpty()){
            showMessage("Result", "Please Log in to app!");
            return;
        }

        if (TextUtils.isEmpty(oldpassword)) {
            editoldpassword.setError("Please enter Old password");
            editoldpassword.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(newpassword)) {
            editnewpassword.setError("Please enter new password");
            editnewpassword.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(confirmPassword)) {
            editnewpassword2.setError("Please Confirm new password");
            editnewpassword2.requestFocus();
            return;
        }

        // The mismatch error goes on the new-password field, not on the confirm field.
        if (newpassword.equals(confirmPassword) ){


        }else{

            editnewpassword.setError("New password mismatch");
            editnewpassword.requestFocus();
            return;

        }


        // The bar is hidden again on every reply path: success, error flag, unreadable JSON and
        // network error.
        pgsBar.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URLs.URL_CHANGEPASSWORD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // On success the server message is shown and the login is cleared, but
                            // this screen stays open.
                            if(!jsonObject.getBoolean("error")){
                                pgsBar.setVisibility(View.GONE);
                                showMessage("Result",jsonObject.getString("message"));
                                SharedPrefManager.getInstance(getApplicationContext())
                                        .logout();

                            }else{
                                showMessage("Result",jsonObject.getString("message"));
                                pgsBar.setVisibility(View.GONE);

                            }
                        } catch (JSONException e) {
                            // A reply that is not a JSON object with both the error and message
                            // keys ends here, and the exception text is shown.
                            e.printStackTrace();
                            showMessage("Result",e.toString());
                            pgsBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing() || isDestroyed()) return;
                        pgsBar.setVisibility(View.GONE);
                        showMessage("Result",error.getMessage());
                    }
                }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("studentid",studentid);
                params.put("oldpassword",oldpassword);
                params.put("newpassword",newpassword);
                return params;
            }

        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Shows a cancelable dialog whose OK button only closes it.
     */
    public void showMessage(String title,String message){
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
    public boolean onOptionsItemSelected(MenuItem item) {
        Toast.makeText(StudentPasswordChangeActivity.this, "Selected Item: " +item.getTitle(), Toast.LENGTH_SHORT).show();

        int id = item.getItemId();

        switch (id){
            // Up goes to MainStudentActivity and closes this screen.
            case android.R.id.home:
                startActivity(new Intent(this, MainStudentActivity.class));
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu hidden.
        return false;
    }
    }
