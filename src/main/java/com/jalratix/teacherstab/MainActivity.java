/*
 * Staff home screen: it restores the stored User, sends student accounts to MainStudentActivity,
 * signs out deactivated accounts, and sends anyone without a stored login to LoginActivity. It
 * then titles the screen with the staff name and designation and hides drawer items according to
 * the user type. Drawer choices and toolbar menu items each start another screen and finish this
 * one, so it does not stay beneath them.
 */
package com.jalratix.teacherstab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener  {

    private TextView cirtextview;
    private TextView mTextView;

    private String xname;
    private String usertype;
    private String school_id;

    private User cuser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /*******************************************/
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            // Every later step reads cuser, so the logged-out branch below returns before reaching
            // them.
            cuser = SharedPrefManager.getInstance(this).getUser();
            String userstatus=cuser.getUserstatus();
            usertype=cuser.getUsertype();
            if  (usertype.equals("student")) {
                startActivity(new Intent(this, MainStudentActivity.class));
                finish();

            }
            // Status "N" marks a deactivated account: the stored login is cleared and this screen
            // closes.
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

        // Title format is "<staffname>, <userdesi>", reused as the drawer header text.
        xname=cuser.getStaffname()+", "+cuser.getUserdesi();

        setTitle(xname);

        /*******************************************/
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // Both header texts live in header view 0; mTextView is reassigned from the title line to
        // the subheader line, which shows the school name.
        mTextView = navigationView.getHeaderView(0).findViewById(R.id.text_nav_header);

        mTextView.setText(xname);

        mTextView = navigationView.getHeaderView(0).findViewById(R.id.text_nav_subheader);

        mTextView.setText(cuser.getSchoolName());

        // The three type checks are independent, so their hidden sets add up: "A" hides nothing,
        // any other type loses the admin lists, status views and leave approvals, "C" also loses
        // teaching items, and "T" also loses fee receipt items.
        if (!usertype.equals("A")) {
            navigationView.getMenu().findItem(R.id.nav_userslist).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_studentlist).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_circularlist).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_calanderlist).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_studentattendancestatus).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_studentattendancestatus).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_marksupdationstatus).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_studentleaveapproval).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_staffleaveapproval).setVisible(false);

        }
        // Applies on top of the block above, since "C" is not "A"; a "C" user keeps neither admin
        // nor teaching entries such as homework, attendance, marks and timetable.
        if (usertype.equals("C")) {
            navigationView.getMenu().findItem(R.id.nav_homework).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_addstudent).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_attendance).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_term1marksAdd).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_term1marksUpdate).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_term2marksUpdate).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_viewmarklist).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_result).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_timetable).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_changestudentpassword).setVisible(false);
        }
        // A "T" user passes both the first block and this one, so neither admin items nor the
        // three fee receipt items remain.
        if (usertype.equals("T")) {
            navigationView.getMenu().findItem(R.id.nav_dailyfeereceipt).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_periodidfeereceipt).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_feereceiptlist).setVisible(false);
        }
        // The toggle links the toolbar's home button to the drawer; syncState sets the icon to
        // match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Drawer clicks go to onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(this);

        Intent xintent = getIntent();
        String xaction = xintent.getAction();
        Uri xdata = xintent.getData();
        }

    /******************************/
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with it closed does the activity handle Back
        // normally.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Uses the same menu resource as the student home; onOptionsItemSelected routes its items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Staff change their password in ChangePasswordActivity; the student home maps this
            // same item to StudentPasswordChangeActivity.
            case R.id.menu_changepassword:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                finish();
                return true;
            case R.id.menu_logout:
                // Clears the stored login, then lets the superclass handle the item and returns
                // its result.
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
     * Matches the tapped id against the drawer items; each match starts its screen and finishes
     * this one. An id with no branch only closes the drawer, and returning true shows the item as
     * selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_attendance) {

            startActivity(new Intent(this, AttendanceActivity.class));
            finish();

        } else if (id == R.id.nav_addstudent) {

            startActivity(new Intent(this, AddStudentActivity.class));
            finish();

        } else if (id == R.id.nav_studentlist) {

            startActivity(new Intent(this, StudentListActivity.class));
            finish();

        } else if (id == R.id.nav_homework) {

            startActivity(new Intent(this, GiveHomeworkActivity.class));
            finish();

        } else if (id == R.id.nav_circular) {

            startActivity(new Intent(this, CircularActivity.class));
            finish();

        } else if (id == R.id.nav_gallery) {

            startActivity(new Intent(this, GalleryActivity.class));
            finish();

        }  else if (id == R.id.nav_calander) {

            startActivity(new Intent(this, CalanderActivity.class));
            finish();

        }  else if (id == R.id.nav_calanderlist) {

            startActivity(new Intent(this, CalanderListActivity.class));
            finish();

        } else if (id == R.id.nav_timetable) {

            // The timetable entry is the one item here that passes an extra, "choice" set to
            // "StudentAttendance", the same value the student home sends.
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

        } else if (id == R.id.nav_term1marksAdd) {

            startActivity(new Intent(this, Term1MarksActivity.class));
            finish();

        } else if (id == R.id.nav_term1marksUpdate) {

            startActivity(new Intent(this, Term1MarksUpdateActivity.class));
            finish();

        } else if (id == R.id.nav_term2marksUpdate) {

            startActivity(new Intent(this, Term2MarksActivity.class));
            finish();

        } else if (id == R.id.nav_viewmarklist) {

            startActivity(new Intent(this, MarksActivity.class));
            finish();

        } else if (id == R.id.nav_feebill) {

            startActivity(new Intent(this, FeeBillsActivity.class));
            finish();

        } else if (id == R.id.nav_feebillall) {

            startActivity(new Intent(this, FeeBillListActivity.class));
            finish();

        } else if (id == R.id.nav_userslist) {

            startActivity(new Intent(this, UserListActivity.class));
            finish();

        } else if (id == R.id.nav_circularlist) {

            startActivity(new Intent(this, CircularListActivity.class));
            finish();

        } else if (id == R.id.nav_feereceiptlist) {

            startActivity(new Intent(this, FeeReceiptListActivity.class));
            finish();

        } else if (id == R.id.nav_dailyfeereceipt) {

            startActivity(new Intent(this, DailyFeeReceiptActivity.class));
            finish();

        } else if (id == R.id.nav_periodidfeereceipt) {

            startActivity(new Intent(this, PeriodicFeeReceiptActivity.class));
            finish();

        } else if (id == R.id.nav_studentleaveapproval) {

            startActivity(new Intent(this, StudentLeaveApprovalActivity.class));
            finish();

        } else if (id == R.id.nav_staffleaveapproval) {

            startActivity(new Intent(this, StaffLeaveApprovalActivity.class));
            finish();

        } else if (id == R.id.nav_result) {

            startActivity(new Intent(this, ResultActivity.class));
            finish();

        } else if (id == R.id.nav_marksupdationstatus) {

            startActivity(new Intent(this, MarksUpdationStatusActivity.class));
            finish();

        } else if (id == R.id.nav_studentattendancestatus) {

            startActivity(new Intent(this, AttendanceStatusActivity.class));
            finish();

        } else if (id == R.id.nav_changestudentpassword) {

            startActivity(new Intent(this, ResetStudentActivity.class));
            finish();

        }

        // Runs for every id, so the drawer is closed even when a new screen has just been started.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Same one-button alert as the login screen; the OK listener is empty because a button press
     * dismisses the dialog itself.
     */
    private void showMessage(String mtitle, String mMessage) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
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
