/*
 * Shows the school's academic sessions as radio buttons and stores the one the user picks as the
 * current session. onCreate checks the login, then getdatafromserver fetches the list through the
 * shared Volley queue. parseJsonData builds one SessModel and one button per entry, in the same
 * order, and then appends a fixed extra entry. The checked-change listener maps the chosen button
 * back to its SessModel by position and saves the user with the new session id and name through
 * SharedPrefManager. The Up button returns to the student or main home screen, depending on the
 * stored user type.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcademicSessionActivity extends AppCompatActivity {
    AlertDialog.Builder builder;
    private AlertDialog alertDialog1;
    private String reqtype;
    private AlertDialog dialog;
    /**
     * Session models in the same order as the buttons in radioGroup. The listener looks them up by
     * button position, so every button added must have a model at the matching index.
     */
    private ArrayList<SessModel> sessModels;
    private SessAdapter adapter;
    private SessModel dataModel;
    private String[] listItems;
    /**
     * Logged-in user loaded in onCreate; the listener writes the chosen session into it and saves
     * it back.
     */
    private User cuser;
    private Context ctx;

    private RadioGroup radioGroup;
    private String school_id = "";
    private String fsession_id = "";
    private String fsession_title = "";

    private final static String SHARED_PREF_NAME="volleyregisterlogin";
    private final static String KEY_SESSIONID="keysessionid";
    private final static String KEY_SESSIONNAME="keysessionname";
    private static com.jalratix.teacherstab.SharedPrefManager mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_academic_session);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Only a logged-in user gets the session list; otherwise LoginActivity opens and this
        // screen finishes. A status of "N" shows a message, logs out and closes the screen.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            if (cuser.getUserstatus().equals("N")) {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
            school_id = cuser.getSchoolid();
            String webadd = URLs.SERVER + "/android/";
            // The school id from the stored user is added as is, along with a fixed username
            // value. The reply is handled under the "itemtype" tag.
            String geturlrequest = webadd + "registrationapi.php?apicall=sessionlist&school_id=" + school_id + "&username=demo01";
            getdatafromserver(geturlrequest, "itemtype");
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        radioGroup = findViewById(R.id.radiogroup);
        // Cleared before the listener is attached, so this call cannot trigger a message.
        radioGroup.clearCheck();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // getCheckedRadioButtonId returns -1 when nothing is checked. Buttons made here
                // get ids from View.generateViewId, which are positive, so rg > 0 means a real
                // choice.
                int rg=radioGroup.getCheckedRadioButtonId();
                if(rg>0) {
                    // the chosen button's position in the group is its session's index
                    dataModel = sessModels.get(radioGroup.indexOfChild(findViewById(rg)));

                    // Example: with two server sessions the group holds three buttons, and picking
                    // the third gives index 2, the fixed SessModel with id "2". userLogin stores
                    // the whole user again, which is how AddCalendarActivity and
                    // AddCircularActivity later read this session through getSessionid.
                    cuser.setSessionid(dataModel.sessid);
                    cuser.setSessionname(dataModel.sesstitle);
                    SharedPrefManager.getInstance(getApplicationContext()).userLogin(cuser);

                    showMessage("Result", "Selected Academic Session : " +cuser.getSessionname());
                }
                else
                {
                    // Reached if the group reports no checked button, since the id is then -1.
                    showMessage("Error", "Error in selecting Academic Session ");
                }
            }


        });

    }

    /**
     * Shows a progress dialog and issues a GET for jsonurl on the app's shared request queue. "itemtype" is
     * the only tag recognised; it sets reqtype, which parseJsonData checks.
     */
    private void getdatafromserver(String jsonurl, String reqmadefor) {
        // A new ProgressDialog is made on each call. The success path closes it at the end of
        // parseJsonData and the error path closes it below, so either reply closes it.
        dialog = new ProgressDialog(this);
        if (reqmadefor.equals("itemtype")) {
            dialog.setMessage("Loading Session List.....");
            reqtype = "itemtype";
        }

        dialog.show();
        StringRequest stringRequest = new StringRequest(jsonurl,
                new Response.Listener<String>() {
                    // isDestroyed, and View.generateViewId in parseJsonData, need API level 17,
                    // which this annotation records.
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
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
                        showMessage("Error",error.getMessage());
                    }
                });

        // Volley delivers both callbacks on the main thread, which parseJsonData needs because it
        // adds views to radioGroup.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void parseJsonData(String json) {
        // Each call starts a fresh model list. Example: a reply holding one object with session_id
        // "5" and session_title "A" yields a button "A" and the model ("5", "A", status), then the
        // fixed button and model, so the list has two entries.
        sessModels = new ArrayList<>();
        String alltitles = "";

        try {
            // A reply that is not a JSON array goes straight to the catch and leaves the group
            // empty; an empty array gives just the fixed entry.
            JSONArray jsonArray = new JSONArray(json);
            listItems = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject and getString throw JSONException when an entry is not an object
                // or lacks session_id, session_title or session_status. Buttons already added
                // stay, the fixed entry is skipped, and the error message is shown.
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if (reqtype.equals("itemtype")) {
                    String itemid = jsonObject.getString("session_id");
                    String itemname = jsonObject.getString("session_title");
                    String itemstatus = jsonObject.getString("session_status");

                    fsession_id = itemid;
                    fsession_title = itemname;

                    alltitles += itemname + "|";

                    sessModels.add(new SessModel(itemid, itemname, itemstatus));

                    listItems[i] = itemname;

                    final RadioButton rbn = new RadioButton(this);
                    rbn.setId(View.generateViewId());

                    rbn.setText(itemname);
                    rbn.setTextSize(25f);

                    radioGroup.addView(rbn);
                }
            }

             adapter = new SessAdapter(sessModels, getApplicationContext());
            // fixed extra entry for the 2019-20 session
            final RadioButton rbn1 = new RadioButton(this);
            rbn1.setId(View.generateViewId());


            rbn1.setTextSize(25f);
            rbn1.setText(R.string.yr_2019_20);

            // Added after the server entries and together with rbn1, so the last button's position
            // matches the last model.
            sessModels.add(new SessModel("2", "2019-20", "Y"));


            radioGroup.addView(rbn1);

        } catch (JSONException e) {
            showMessage("Error", "Error in Loading Academic Session List!");
        }

        // Runs after both success and parse failure, closing the dialog opened in
        // getdatafromserver.
        dialog.dismiss();

    }


    /**
     * Shows a cancelable dialog whose OK handler does nothing, so tapping OK only closes it.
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


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown, so the Up arrow is the item
        // handled below.
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The stored user's type picks the home screen: "student" opens MainStudentActivity, and
        // any other value opens MainActivity.
        User cuser = SharedPrefManager.getInstance(this).getUser();
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();

        if (item.getItemId() == android.R.id.home) {
            Intent intent;
            if(cuser.getUsertype().equals("student")) {
                intent = new Intent(this, MainStudentActivity.class);
            }
            else
            {
                intent = new Intent(this, MainActivity.class);
            }

            startActivity(intent);
            finish();
        }

        // Passed on to the superclass even after the home case has started the new screen and
        // finished this one.
        return super.onOptionsItemSelected(item);
    }

}
