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

public class AddCalendarActivity extends AppCompatActivity {
    private FloatingActionButton fbsend;
    private EditText etdatefrom;
    private EditText etdateto;
    private EditText etevent;
    private EditText etremarks;

    private String sessid;
    private ProgressDialog dialog;
    private String schoolid;
    private User cuser;
    private String caldatefrom;
    private String caldateto;
    private String calevent;
    private String calremarks;
    /**
     * Set only in edit mode and null when adding, so the URL then carries the text "null" for
     * calid.
     */
    private String calid;

    List<String> testitems;
    ArrayAdapter<String> calaa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_calendar);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            try {
                if (extras.getString("todo").equals("edit")) {
                    calid = extras.getString("calid");
                    caldatefrom = extras.getString("caldatefrom");
                    caldateto = extras.getString("caldateto");
                    calevent = extras.getString("calevent");
                    calremarks = extras.getString("calremarks");

                }
                else
                {
                    // Add mode prefills only the two dates; event, remarks and calid stay null.
                    caldatefrom = extras.getString("caldatefrom");
                    caldateto = extras.getString("caldateto");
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
        // Runs after the extras are read but before any view lookup, so an early return leaves the
        // fields unbound.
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

        etdatefrom = findViewById(R.id.editdatefrom);
        etdateto = findViewById(R.id.editdateto);
        etevent = findViewById(R.id.editevent);
        etremarks = findViewById(R.id.editremarks);

        // Null values from add mode leave the matching fields empty.
        etdatefrom.setText(caldatefrom);
        etdateto.setText(caldateto);
        etevent.setText(calevent);
        etremarks.setText(calremarks);

        fbsend = findViewById(R.id.fabsend);
        fbsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String webadd = URLs.SERVER + "/android/";
                String geturlrequest = "";

                // School, session and user id are read from the stored user at each tap, so a
                // session chosen on the academic session screen applies here.
                schoolid = cuser.getSchoolid();
                sessid = cuser.getSessionid();
                String caledatefrom = etdatefrom.getText().toString();
                String caledateto = etdateto.getText().toString();
                String caleevent = etevent.getText().toString();
                String caleremarks = etremarks.getText().toString();
                String caleuid=String.valueOf(Integer.valueOf(cuser.getId()));

                // String flag where "n" blocks sending; only the two date checks set it.
                String formok = "y";


                if (TextUtils.isEmpty(caledatefrom)) {
                    etdatefrom.setError("Please Enter date from");
                    // Each failed check requests focus in turn, so the last empty field wins. With
                    // both dates and the event empty, focus ends on the event field, while sending
                    // is still blocked by the dates.
                    etdatefrom.requestFocus();
                    formok = "n";
                }
                if (TextUtils.isEmpty(caledateto)) {
                    etdateto.setError("Please Enter date To");
                    etdateto.requestFocus();
                    formok = "n";
                }

                // a missing event detail is flagged but does not block sending
                if (TextUtils.isEmpty(caleevent)) {
                    etevent.setError("Please Enter Event Detail");
                    etevent.requestFocus();

                }

                if (formok.equals("n")) {
                } else {
                    String reqtype="updatehomework";
                    // Typed values pass through URLs.encode, while sessid, schid, uid and calid
                    // are appended as they are. A fixed username value closes the query.
                    geturlrequest = webadd + "registrationapi.php?apicall=addupdatecalendar&sessid=" + sessid + "&schid=" + schoolid
                            + "&uid=" + caleuid + "&calid=" + calid + "&caldatefrom=" + URLs.encode(caledatefrom)
                            + "&caldateto=" + URLs.encode(caledateto) + "&calevent=" + URLs.encode(caleevent) + "&calremarks=" + URLs.encode(caleremarks)+ "&username=demo01";
                    updatedataonserver(geturlrequest,reqtype);
                }
            }
        });

    }

    /**
     * Cancelable alert with an OK button whose handler does nothing, so OK just closes it.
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


        // Shown without a message; whichever callback branch runs dismisses it.
        dialog = new ProgressDialog(this);
        dialog.show();

        StringRequest stringRequest = new StringRequest(updateurl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;
                        try {
                            // The reply must be a JSON object with a boolean "error" and a string
                            // "message". Missing keys or non-JSON text raise JSONException, and
                            // its message is shown instead.
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                 dialog.dismiss();
                                // Success leaves the form open with the entered values.
                                showMessage("Message", obj.getString("message"));
                            } else {

                                // On a server-reported error the message appears twice, as a toast
                                // and in the ERROR dialog.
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
                        dialog.dismiss();
                        // Volley failures such as timeouts or HTTP errors end here, and the dialog
                        // shows the error's own message.
                        showMessage("ERROR", error.getMessage());
                    }
                });

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu, leaving only the Up arrow to reach the handler
        // below.
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        if (item.getItemId() == android.R.id.home) {

            // Opens CalanderListActivity fresh and finishes this form, so values not yet sent are
            // dropped.
            Intent intent = new Intent(this, CalanderListActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
