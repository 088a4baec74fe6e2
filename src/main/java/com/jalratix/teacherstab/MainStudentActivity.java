/*
 * Student home screen: it restores the stored User, signs out deactivated accounts, sends anyone
 * without a stored login to LoginActivity, and titles the screen with the student's name, class
 * and section. Unlike the staff home, it sets up the drawer before the login check and hides no
 * menu items by type. Drawer and toolbar choices open student screens or ones shared with staff,
 * such as circulars, gallery, calendar, timetable and leave, finishing this screen each time.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;

public class MainStudentActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener  {
    private NavigationView mNavigationView;
    private TextView mTextView;

    String xtitle;
    String school_id="";

    User cuser;

    ArrayList<AttendanceModel> attModels;

    private AttendanceAdapter adapter;

    String[] listItems;
    AlertDialog alertDialog1;
    AlertDialog dialog;
    AlertDialog.Builder builder;
    String reqtype;

    String fsession_id="";
    String fsession_title="";

    TextView tvname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_student);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The drawer is wired before the login check, so it is set up even on the paths that
        // finish early.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Same login and status checks as the staff home, without a redirect by user type.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            cuser = SharedPrefManager.getInstance(this).getUser();
            String userstatus=cuser.getUserstatus();
            // Status "N" clears the stored login and closes the screen.
            if (userstatus.equals("N")){
                showMessage("Result", "Your account has been deactivated!");
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                finish();
                return;
            }
            school_id = (cuser.getSchoolid());

        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // Title format is "<student>, <class>-<section>", also used as the drawer header text.
        xtitle=cuser.getStudentName()+", "+cuser.getClassTitle()+"-"+cuser.getSectionTitle();
        setTitle(xtitle);

        mNavigationView = findViewById(R.id.nav_view);

        mTextView = mNavigationView.getHeaderView(0).findViewById(R.id.text_nav_header);

        mTextView.setText(xtitle);

        // mTextView is reused for the subheader, which shows the school name.
        mTextView = mNavigationView.getHeaderView(0).findViewById(R.id.text_nav_subheader);

        mTextView.setText(cuser.getSchoolName());}

    /******************************/
    @Override
    public void onBackPressed() {
        // Back closes an open drawer before normal Back handling.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_changepassword:

                // Students change their password through StudentPasswordChangeActivity, not the
                // staff screen.
                startActivity(new Intent(this, StudentPasswordChangeActivity.class));
                finish();
                return true;
            case R.id.menu_logout:

                // Clears the stored login and leaves the item to the superclass, returning its
                // result.
                SharedPrefManager.getInstance(getApplicationContext()).logout();

                return super.onOptionsItemSelected(item);

            case R.id.menu_sessionlist:
                startActivity(new Intent(this, AcademicSessionActivity.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Attendance, homework, result and payment open student-specific screens; the other entries
     * open screens also used from the staff drawer. Unmatched ids only close the drawer, and
     * returning true marks the item selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_attendance) {

            startActivity(new Intent(this, StudentAttendanceActivity.class));
            finish();

        } else if (id == R.id.nav_homework) {

            startActivity(new Intent(this, StudentHomeworkActivity.class));
            finish();

        } else if (id == R.id.nav_circular) {

            startActivity(new Intent(this, CircularActivity.class));
            finish();

        } else if (id == R.id.nav_gallery) {

            startActivity(new Intent(this, GalleryActivity.class));
            finish();

        } else if (id == R.id.nav_result) {

            startActivity(new Intent(this, StudentResultActivity.class));
            finish();

        } else if (id == R.id.nav_calander) {

            startActivity(new Intent(this, CalanderActivity.class));
            finish();

        } else if (id == R.id.nav_payment) {

            startActivity(new Intent(this, StudentFeeListActivity.class));
            finish();

        } else if (id == R.id.nav_timetable) {

            // Passes the same "choice" extra as the staff timetable entry.
            Intent intent = new Intent(this, ViewTimetableActivity.class);
            intent.putExtra("choice", "StudentAttendance");
            startActivity(intent);
            finish();

        } else if (id == R.id.nav_leave) {

            startActivity(new Intent(this, LeaveApplicationActivity.class));
            finish();

        } else if (id == R.id.nav_leavestatus) {

            startActivity(new Intent(this, LeaveStatusActivity.class));
            finish();

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Public here, while the other two screens keep their copies private; it shows a cancelable
     * alert whose OK button only dismisses it.
     */
    public void showMessage(String mtitle, String mMessage) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainStudentActivity.this);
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
}
