/*
 * Signs a user in against the school server and opens the student or staff home screen. onCreate
 * first checks SharedPrefManager for a stored login and, if there is one, routes straight on by
 * user type with no network call. Otherwise it asks getdatafromserver for the academic sessions,
 * and parseJsonData turns the reply into sessModels. The login button needs that list: it copies
 * the first session's id and title into session_id and session_title, then userLogin posts them
 * with the entered credentials. A successful reply is stored as a User in SharedPrefManager and
 * read back to choose the next screen.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private static final String SELECTED_ITEM_POSITION = "ItemPosition";

    private EditText etName,etPassword;
    private FloatingActionButton fblogin;

    private User cuser;

    private ProgressBar pgsBar;
    private ProgressDialog dialog;

    private AttendanceAdapter adapter;

    private Spinner spinsession;
    private String url;
    private String reqtype;
    /**
     * Sent both in the session query string and as the schid login parameter, so both requests
     * name the same school.
     */
    private String school_id = "5";
    /**
     * Empty until the login button copies the first loaded session into these; getParams reads
     * them when the request body is built.
     */
    private String session_id="";
    private String session_title="";
    /**
     * Null until the first session reply is parsed; the click handler treats null and empty alike
     * as "sessions not loaded".
     */
    private ArrayList<SessModel> sessModels;
    private SessModel dataModel;
    private ArrayAdapter<String> sessaa;
    /**
     * Holds a prompt label at index 0 followed by the session titles, so entry i+1 here matches
     * sessModels entry i.
     */
    private List<String> sessionitems;
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        pgsBar = findViewById(R.id.progressBar);

        //In onCreate() method we will check user login is already done or not
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            //if user is already logged in we will directly start the profile activity
            cuser = SharedPrefManager.getInstance(this).getUser();
            // finish() removes the login screen from the back stack, so Back on the home screen
            // does not return here; the Intent below is still started.
            finish();

            // Only the exact usertype "student" opens the student home; every other value opens
            // MainActivity.
            if  (cuser.getUsertype().equals("student")) {
                startActivity(new Intent(this, MainStudentActivity.class));
            }else{
                startActivity(new Intent(this, MainActivity.class));

            }
            // Returning here skips the session request and the view setup, which a finished screen
            // does not need.
            return;
        }
        /******** GET SESSION ITEMS ***********/
        getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=getsessionID&school_id=" + school_id,"itemtype");


        etName = findViewById(R.id.editemail);
        etPassword = findViewById(R.id.editpassword);
        fblogin = findViewById(R.id.fablogin);

        fblogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //using the first session returned by the server, once there is one
                if (sessModels == null || sessModels.isEmpty()) {
                    showMessage("Error", "Error in importing Session!");
                    return;
                }
                // Only index 0 is used, so the login always carries the first session in the
                // server's order.
                dataModel= sessModels.get(0);
                session_id=dataModel.sessid;
                session_title=dataModel.sesstitle;
                userLogin();

            }

        });

    }
    /**
     * Validates the two fields, then posts the credentials with the session and school to
     * URLs.URL_STAFFLOGIN. Both fields are read once into finals, so later edits do not change a
     * request already queued.
     */
    private void userLogin() {
        //first getting the values
        final String username = etName.getText().toString();
        final String password = etPassword.getText().toString();

        //validating inputs
        if (TextUtils.isEmpty(username)) {
            etName.setError("Please enter your username");
            etName.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            etPassword.setError("Please enter your password");
            etPassword.requestFocus();
            return;
        }

        //if everything is fine

        pgsBar.setVisibility(View.VISIBLE);

        // Volley delivers both listeners on the main thread, which lets them touch views directly;
        // the progress bar shown above is hidden again in each branch below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_STAFFLOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after the screen was left has no window to update.
                        if (isFinishing() || isDestroyed()) return;
                        //converting response to json object
                        try {
                            // A body that is not a JSON object throws here and is reported by the
                            // catch as Message-2.
                            JSONObject obj = new JSONObject(response);

                            //if no error in response
                            if (!obj.getBoolean("error")) {
                                // The server's message is shown in both outcomes; only the error
                                // flag decides whether a user is built.
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();

                                //getting the user from the response
                                JSONObject userJson = obj.getJSONObject("user");

                                //creating a new user object
                                User user = new User (
                                        userJson.getInt("id"),
                                        userJson.getString("username"),
                                        userJson.getString("sessionid"),
                                        userJson.getString("sessiontitle"),
                                        userJson.getString("schoolid"),
                                        userJson.getString("schooltitle"),
                                        userJson.getString("staffid"),
                                        userJson.getString("staffname"),
                                        userJson.getString("studentid"),
                                        userJson.getString("studentname"),
                                        userJson.getString("classid"),
                                        userJson.getString("classtitle"),
                                        userJson.getString("sectionid"),
                                        userJson.getString("sectiontitle"),
                                        userJson.getString("admno"),
                                        userJson.getString("rollno"),
                                        userJson.getString("email"),
                                        userJson.getString("password"),
                                        userJson.getString("mobile"),
                                        userJson.getString("userdesi"),
                                        userJson.getString("usertype"),
                                        userJson.getString("userdate"),
                                        userJson.getString("userstatus")
                                );

                                //storing the user in shared preferences
                                SharedPrefManager.getInstance(getApplicationContext()).userLogin(user);
                                // Reaching here means all 23 user keys were present, passed to
                                // User by position; a missing or mistyped key throws JSONException
                                // above and ends in the Message-2 dialog with nothing stored.
                                pgsBar.setVisibility(View.GONE);

                                // The user is read back from SharedPrefManager, so routing follows
                                // exactly what was stored.
                                cuser = SharedPrefManager.getInstance(LoginActivity.this).getUser();
                                // Same routing rule as onCreate: only the exact usertype "student"
                                // opens the student home.
                                if  (cuser.getUsertype().equals("student")) {
                                    //starting the profile activity
                                    finish();
                                    startActivity(new Intent(LoginActivity.this, MainStudentActivity.class));
                                }else{
                                    //starting the profile activity
                                    finish();
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));

                                }
                            } else {
                                // A refused login shows the message both as a toast and in a
                                // dialog, and leaves the fields filled so the user can try again.
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                pgsBar.setVisibility(View.GONE);
                                showMessage("Message-1", obj.getString("message"));

                            }
                        } catch (JSONException e) {
                            // Covers malformed replies and missing keys; e.getMessage() is the
                            // parser's text, not the server's.
                            showMessage("Message-2", e.getMessage());
                            pgsBar.setVisibility(View.GONE);

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures and non-success HTTP statuses arrive here instead of
                        // in onResponse; the finishing check keeps a dialog off a closed screen.
                        if (isFinishing() || isDestroyed()) return;
                        showMessage("Message-3", error.getMessage());
                        pgsBar.setVisibility(View.GONE);

                    }
                }) {
            // Volley calls getParams when it builds the POST body, sending the five pairs as form
            // fields; session_id and session_title are read at that moment, after the click
            // handler has set them.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("sessid", session_id);
                params.put("sesstitle", session_title);
                params.put("schid", school_id);
                return params;
            }
        };

        // This method returns at once; the result arrives later through the listeners above.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }
    /**
     * Shows a cancelable alert with one OK button; the empty listener is enough because pressing
     * an AlertDialog button dismisses it.
     */
    private void showMessage(String mtitle, String mMessage) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(LoginActivity.this);
        builder1.setCancelable(true);
        builder1.setTitle(mtitle);
        builder1.setMessage(mMessage);
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert11 = builder1.show();

    }

    /*************SESSION SPINNER*************************************************/
    private void getdatafromserver(String url,String reqtxt) {
        // Issues a GET for url and shows a progress dialog until parseJsonData or the error
        // listener dismisses it. Only "itemtype" sets a message and records reqtype, which
        // parseJsonData uses to choose the fields it reads.
        dialog = new ProgressDialog(LoginActivity.this);
        if(reqtxt.equals("itemtype")) {
            dialog.setMessage("Loading Session.....");
            reqtype = "itemtype";
        }
        dialog.show();
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If the screen is closing, the reply is dropped unparsed and sessModels
                        // stays as it was.
                        if (isFinishing() || isDestroyed()) return;

                        parseJsonData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing() || isDestroyed()) return;

                        // On failure sessModels keeps its previous value, null on first launch, so
                        // a later login tap reports the session error.
                        dialog.dismiss();
                        showMessage("Error",error.getMessage());
                    }
                });
        //adding the string request to the app's request queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }
    /**
     * Rebuilds both lists from scratch on every reply, so a second load replaces rather than
     * appends. Example: a two-element array gives sessModels size 2 and sessionitems size 3,
     * prompt first.
     */
    private void parseJsonData(String response) {
        sessionitems = new ArrayList<String>();
        sessionitems.add("Select Academic Session");
        sessModels = new ArrayList<SessModel>();

        try {
            //getting the whole json array from the response
            JSONArray obj = new JSONArray(response);
            ArrayList<String> categories = new ArrayList<String>();
            //looping through all the elements in json array
            for (int i = 0; i < obj.length(); i++) {
                //getting json object from the json array
                JSONObject sessObj = obj.getJSONObject(i);

                //getting attribute values
                if(reqtype.equals("itemtype")) {
                    // A missing session_id, session_title or session_status throws and jumps to
                    // the catch, keeping only the sessions added before the bad element.
                    String sessid=sessObj.getString("session_id");
                    String sesstitle=sessObj.getString("session_title");
                    String sessstatus=sessObj.getString("session_status");

                    sessionitems.add(sesstitle);
                    sessModels.add(new SessModel(sessid, sesstitle, sessstatus));
                }
            }
            // An empty array leaves dataModel unchanged and sessModels empty, which the click
            // handler rejects.
            if (!sessModels.isEmpty()) dataModel= sessModels.get(0);
        } catch (JSONException e) {
            showMessage("Error", "Error in importing Session!");
        }
        // Runs after both a parsed reply and a JSONException, so the loading dialog closes in
        // either case.
        dialog.dismiss();


    }

}
