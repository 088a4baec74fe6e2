package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCircularActivity extends AppCompatActivity {


    private FloatingActionButton fbsend;
    private EditText etcirno;
    private EditText etcirdate;
    private EditText etcirsub;
    private EditText etcirdetail;

    private String sessid;
    private ProgressDialog dialog;
    private String schoolid;
    private User cuser;
    private String cirno;
    private String cirdate;
    private String cirsub;
    private String cirdetail;
    /**
     * Set only when editing; adding leaves it null.
     */
    private String cirid;

    List<String> testitems;
    ArrayAdapter<String> ciraa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_circular);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            try {
                if (extras.getString("todo").equals("edit")) {
                    cirid = extras.getString("cirid");
                    cirno = extras.getString("cirno");
                    cirdate = extras.getString("cirdate");
                    cirsub = extras.getString("cirsubject");
                    cirdetail = extras.getString("cirdetail");

                }
                else
                {
                    // Adding prefills only the date; number, subject, detail and cirid stay null.
                    cirdate = extras.getString("cirdate");
                }
            }
            catch (NullPointerException ene)
            {
                ene.printStackTrace();
            }
        }

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Without a login, LoginActivity opens; with status "N", a message shows, the user is
        // logged out and the screen finishes. Both paths return before the views are bound.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            if (cuser.getUserstatus().equals("N")) {
                showMessage("Result", "Your account has been deactivated!");

                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;

            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        etcirno = findViewById(R.id.editcirno);
        etcirdate = findViewById(R.id.editcirdate);
        etcirsub = findViewById(R.id.editcirsub);
        etcirdetail = findViewById(R.id.editcirdetail);

        // Null fields from add mode show as empty.
        etcirno.setText(cirno);
        etcirdate.setText(cirdate);
        etcirsub.setText(cirsub);
        etcirdetail.setText(cirdetail);


        fbsend = findViewById(R.id.fabsend);
        fbsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String webadd = URLs.SERVER + "/android/";
                String geturlrequest = "";

                // School and session come from the stored user at each tap, so the session picked
                // on the academic session screen is the one sent.
                schoolid = cuser.getSchoolid();
                sessid = cuser.getSessionid();
                String cirenum = etcirno.getText().toString();
                String ciredate = etcirdate.getText().toString();
                String ciresub = etcirsub.getText().toString();
                String ciredetail = etcirdetail.getText().toString();
                String cireuid=String.valueOf(Integer.valueOf(cuser.getId()));

                // "n" means do not send; only the number and date checks set it.
                String formok = "y";


                if (TextUtils.isEmpty(cirenum)) {
                    etcirno.setError("Please Enter Circular Number");
                    // Focus moves with each failed check, so the last empty field keeps it. With
                    // an empty number and an empty detail, focus ends on detail, and sending is
                    // blocked by the number.
                    etcirno.requestFocus();
                    formok = "n";
                }
                if (TextUtils.isEmpty(ciredate)) {
                    etcirdate.setError("Please Enter Circular Date");
                    etcirdate.requestFocus();
                    formok = "n";
                }
                // a missing subject or detail is flagged but does not block sending
                if (TextUtils.isEmpty(ciresub)) {
                    etcirsub.setError("Please Enter Circular Subject");
                    etcirsub.requestFocus();
                }
                if (TextUtils.isEmpty(ciredetail)) {
                    etcirdetail.setError("Please Enter Circular Detail");
                    etcirdetail.requestFocus();

                }


                if (formok.equals("n")) {
                } else {
                    String reqtype="updatehomework";
                    // Typed fields pass through URLs.encode; ids are appended unchanged. When adding,
                    // cirid is null and appears in the URL as the text "null".
                    geturlrequest = webadd + "registrationapi.php?apicall=addupdatecircular&sessid=" + sessid + "&schid=" + schoolid
                            + "&uid=" + cireuid + "&cirid=" + cirid + "&cirno=" + URLs.encode(cirenum)
                            + "&cirdate=" + URLs.encode(ciredate) + "&cirsub=" + URLs.encode(ciresub) + "&cirdetail=" + URLs.encode(ciredetail) + "&username=demo01";
                    updatedataonserver(geturlrequest,reqtype);
                }
            }
        });

    }

    /**
     * Cancelable alert whose OK handler is empty, so OK only closes it.
     */
    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();

    }

    private void updatedataonserver(String updateurl, String reqtype) {


        // Opened with no message; each callback branch that runs closes it before showing a
        // dialog.
        dialog = new ProgressDialog(this);
        dialog.show();

        StringRequest stringRequest = new StringRequest(updateurl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;
                        try {
                            // A JSON object with a boolean "error" and a string "message" is
                            // expected. Anything else lands in the catch, which shows the parser's
                            // message.
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                 dialog.dismiss();
                                // Success keeps the form open with the entered values.
                                showMessage("Message", obj.getString("message"));
                            } else {

                                // A server-side error shows its message both as a toast and in the
                                // ERROR dialog.
                                Toast.makeText(getApplicationContext(),
                                        obj.getString("message"), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                showMessage("ERROR", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            dialog.dismiss();
                            showMessage("ERROR", e.getMessage());
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing() || isDestroyed()) return;
                        // Network and HTTP failures reported by Volley arrive here, and their own
                        // message is shown.
                        dialog.dismiss();
                        showMessage("ERROR", error.getMessage());
                    }
                });

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu is created, so the Up arrow is the only item reaching the handler below.
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        if (item.getItemId() == android.R.id.home) {

            // Opens CircularListActivity fresh and finishes this form, so values not yet sent are
            // dropped.
            Intent intent = new Intent(this, CircularListActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
