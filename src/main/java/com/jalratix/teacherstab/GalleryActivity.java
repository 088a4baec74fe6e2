/*
 * Shows the logged-in user's gallery entries as a list fetched from the server. onCreate checks
 * the login state, then getdatafromserver opens a progress dialog and queues a Volley string
 * request. Its success callback hands the JSON reply to parseJsonData, which builds GalleryModel
 * rows, installs a GalleryAdapter and closes the dialog. The reqtype field set in
 * getdatafromserver picks the parse branch, so it must be set before the reply arrives. The parser
 * and the row click handler share galleryModels, and tapping a row that has a file opens
 * WebsiteActivity with that row's gallery id.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity extends AppCompatActivity {

    private String mfile;
    private Context mContext;
    private Integer grantedcode = 0;
    private String folder_main = "Schools";
    private Uri mImageUri = Uri.parse("file:///android_asset/images/sunset_birds_flying_sky.jpeg");
    private String mImageUrlString = "https://static.pexels.com/photos/27244/pexels-photo-27244.jpg";

    /**
     * Extra key under which the tapped row's gallery id is passed to WebsiteActivity.
     */
    public static final String GALLERY_KEY = "galleryid";

    private GalleryAdapter adapter;
    private ListView listView;
    private String url;
    private ProgressDialog dialog;
    /**
     * Rows from the latest parse; the click handler indexes this list by position, so it has to
     * match the list the adapter shows.
     */
    private ArrayList<GalleryModel> galleryModels;
    private ImageView img;
    private long rowsimported;
    private String reqtype;

    private static final String SELECTED_ITEM_POSITION = "ItemPosition";
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }


        // Without a login the screen opens MainActivity and finishes; the return keeps the server
        // request below from starting.
        if (!SharedPrefManager.getInstance(this).isLoggedIn()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        } else {
            // A status of "N" shows a notice, logs out and closes this screen.
            if (SharedPrefManager.getInstance(this).getUser().getUserstatus().equals("N")) {
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
        }

        listView = findViewById(R.id.listview);
        rowsimported = 0;

        // The type "itemtype" sets both the dialog text and the parse branch that turns entries
        // into rows.
        getdatafromserver(URLs.SERVER + "/android/registrationapi.php?apicall=gallery&username=user01", "itemtype");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {

                GalleryModel gallery = galleryModels.get(position);
                String galfile = gallery.galleryfile;
                String galid = gallery.galleryid;

                // Rows with an empty file name ignore taps.
                if (!galfile.isEmpty()) {

                    try {
                        Intent intent = new Intent(GalleryActivity.this, WebsiteActivity.class);
                        intent.putExtra(GalleryActivity.GALLERY_KEY, galid);
                        startActivity(intent);
                    } catch (Exception e) {
                        showMessage("Result", e.getMessage());
                    }
                }
            }
        });

    }

    private void getdatafromserver(String url, String type) {

        // The field keeps the newest dialog so the success and error paths can dismiss it.
        dialog = new ProgressDialog(this);
        if (type.equals("itemtype")) {
            dialog.setMessage("Loading Galleries.....");
            reqtype = "itemtype";
        }
        dialog.show();

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply after the screen was left has no window to update.
                if (isFinishing() || isDestroyed()) return;

                parseJsonData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing() || isDestroyed()) return;
                // On failure the dialog is closed here, since parseJsonData never runs, and the
                // message from Volley is shown.
                dialog.dismiss();
                showMessage("Error", error.getMessage());
            }
        });
//Adding request to the queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    private void parseJsonData(String data) {

        // Each parse starts a fresh list and count, replacing the rows from any earlier reply.
        rowsimported = 0;
        galleryModels = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(data);
            ArrayList<String> images = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                if (reqtype.equals("itemtype")) {
                    String galId = object.getString("gallery_id");
                    String galDate = object.getString("gallery_date");

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    String dateString = "";
                    try {
                        // gallery_date is read as seconds since the epoch: "86400" becomes
                        // 86400000 ms, 02/01/1970 in UTC, formatted in the device's default time
                        // zone. A non-numeric value leaves the date empty.
                        long dv = Long.parseLong(galDate) * 1000;// its need to be in milisecond
                        Date df = new java.util.Date(dv);
                        dateString = sdf.format(df);
                        } catch (Exception e) {
                    }
                    String galNo = object.getString("gallery_no");
                    String galSubject = object.getString("gallery_subject");
                    String galDetail = object.getString("gallery_detail");
                    String galfile = object.getString("upload_file");
                    // Only the first file is shown; the detail becomes the number of files
                    String imageName;
                    if (!galfile.isEmpty()) {

                        // For "a.jpg,b.jpg,c.jpg" the row keeps "a.jpg" as its image and the
                        // detail becomes "3".
                        String[] imagefiles = galfile.split(",");
                        imageName = imagefiles[0];
                        galDetail = (Integer.valueOf(imagefiles.length)).toString();
                    } else {
                        imageName = "";
                    }
                    GalleryModel galleryModel = new GalleryModel(galId, dateString, galNo, galSubject, galDetail, imageName);
                    galleryModels.add(galleryModel);
                    rowsimported++;
                }

            }

            adapter = new GalleryAdapter(galleryModels, getApplicationContext());
            listView.setAdapter(adapter);

        } catch (JSONException e) {
            showMessage("Error", "Error in importing Gallery!");
        }
        // Reached after both a successful parse and a JSON error, so the dialog closes in either
        // case.
        dialog.dismiss();
    }

    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelable, with an OK button that only closes the dialog.
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false shows no options menu, so the action bar's home button is the item that
        // reaches onOptionsItemSelected.
        return false;
    }

  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Get current user
        User user = SharedPrefManager.getInstance(this).getUser();
        // Every selected item shows a toast with its title before it is handled.
        Toast.makeText(GalleryActivity.this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Students go back to MainStudentActivity and any other user type to MainActivity;
            // finish then closes this screen.
            if (user.getUsertype().equals("student")) {
                startActivity(new Intent(GalleryActivity.this, MainStudentActivity.class));
            } else {
                startActivity(new Intent(GalleryActivity.this, MainActivity.class));
            }
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
