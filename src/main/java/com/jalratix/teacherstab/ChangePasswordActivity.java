/*
 * Lets a logged-in staff member change their password. onCreate wires the three password fields,
 * the progress bar and the FAB. changePassword checks the input and posts staffid, old password
 * and new password through the shared Volley queue. The response listeners hide the progress bar
 * and show the server's message in a dialog. When the reply's error flag is false,
 * SharedPrefManager's logout is called. The fields and the progress bar are the only state shared
 * between onCreate, changePassword and the callbacks.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * Screen where a logged-in staff member changes their password by sending the old and new password
 * to the server.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * Read only by changePassword; the second new-password field exists only to be compared with
     * the first and is never sent.
     */
    EditText editoldpassword, editnewpassword, editnewpassword2;
    private ProgressBar pgsBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        pgsBar = findViewById(R.id.pBar);

        editoldpassword = findViewById(R.id.etoldpassword);
        editnewpassword = findViewById(R.id.etnewpassword);
        editnewpassword2 = findViewById(R.id.etnewpassword2);

        // A user who is not logged in is sent to LoginActivity and this screen is finished.
        if (!SharedPrefManager.getInstance(this).isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }

        findViewById(R.id.fabchangepassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    /**
     * The checks run in a fixed order and the first failure stops the method, marking its field
     * and focusing it. For example, old "abc", new "x1" and confirm "x2" pass the stored-id check
     * and the three empty checks, then stop at the mismatch. No request is made in that case.
     */
    private void changePassword() {
        User cuser = SharedPrefManager.getInstance(this).getUser();

        // Trimming means a field holding only spaces counts as empty, and "  pw " is compared and
        // sent as "pw".
        final String oldpassword = editoldpassword.getText().toString().trim();
        final String newpassword = editnewpassword.getText().toString().trim();
        final String confirmPassword = editnewpassword2.getText().toString().trim();
        // Comes from the stored User. An empty id ends the method with a dialog before any field
        // is checked.
        final String staffid = cuser.getStaffid();

        if (staffid.isEmpty()) {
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

        // The mismatch error goes on the first new-password field, not on the confirmation field.
        if (!newpassword.equals(confirmPassword)) {
            editnewpassword.setError("New password mismatch");
            editnewpassword.requestFocus();
            return;
        }

        // Stays visible until one of the two listeners hides it.
        pgsBar.setVisibility(View.VISIBLE);

        // POST whose form body comes from getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_CHANGESTAFFPASSWORD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;
                        try {
                            // The reply must be a JSON object with a "message" string and an
                            // "error" boolean. A non-JSON reply or a missing key goes to the catch
                            // block.
                            JSONObject jsonObject = new JSONObject(response);
                            pgsBar.setVisibility(View.GONE);
                            showMessage("Result", jsonObject.getString("message"));
                            // as on the student's screen, the new password is used at the next login
                            if (!jsonObject.getBoolean("error")) {
                                SharedPrefManager.getInstance(getApplicationContext()).logout();
                            }
                        } catch (JSONException e) {
                            // Shows the exception's class and message, since the server's message
                            // could not be read.
                            showMessage("Result", e.toString());
                            pgsBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing() || isDestroyed()) return;
                        pgsBar.setVisibility(View.GONE);
                        showMessage("Result", error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("staffid", staffid);
                params.put("oldpassword", oldpassword);
                params.put("newpassword", newpassword);
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Builds a cancelable dialog whose OK button only closes it. Used for the logged-out case,
     * server results and parse or network errors.
     */
    public void showMessage(String title, String message) {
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
        // A Toast appears for every menu item. Up starts MainActivity and finishes this screen;
        // every item, Up included, is then passed to the superclass.
        Toast.makeText(ChangePasswordActivity.this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu; the Up button still reaches
        // onOptionsItemSelected.
        return false;
    }
}
