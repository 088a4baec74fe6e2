package com.jalratix.teacherstab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Applying for leave, leave status, and leave approval for students and staff (issue 6). */
public class LeaveTest extends AppTestBase {

    /** The text a list row shows in the given view. */
    private static String cell(Activity screen, int row, int id) {
        ListView list = screen.findViewById(R.id.listview);
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int rows(Activity screen) {
        return ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount();
    }

    /** Taps a date field and picks the date in the dialog that opens. */
    private static void pickDate(Activity screen, int field, int year, int month, int day) {
        click(screen.findViewById(field));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** Taps a request row and picks a status in the dialog it opens. */
    private static void chooseStatus(Activity screen, int row, int choice) {
        ListView list = screen.findViewById(R.id.listview);
        shadowOf(list).performItemClick(row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    private static <T extends Activity> T relogin(String username, String password, Class<T> home) {
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).logout();
        return login(username, password, home);
    }

    @Test
    public void studentAppliesWithPickedDatesAndSeesTheRequestPending() {
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        LeaveApplicationActivity leave = openFromDrawer(home, R.id.nav_leave, LeaveApplicationActivity.class);
        pickDate(leave, R.id.etdatefrom, 2027, 2, 5);
        pickDate(leave, R.id.etdateto, 2027, 2, 6);
        assertEquals("5-3-2027", ((TextView) leave.findViewById(R.id.etdatefrom)).getText().toString());
        ((RadioButton) leave.findViewById(R.id.radiosick)).setChecked(true);
        click(leave.findViewById(R.id.fabsubmit));
        assertEquals("Leave request sent", waitForMessage());
        assertEquals("Result", title());

        shadowOf(leave).clickMenuItem(android.R.id.home);
        home = follow(leave, MainStudentActivity.class);
        LeaveStatusActivity status = openFromDrawer(home, R.id.nav_leavestatus, LeaveStatusActivity.class);
        assertEquals(1, rows(status));
        assertEquals("05-03-2027", cell(status, 0, R.id.txtdatefrom));
        assertEquals("06-03-2027", cell(status, 0, R.id.txtdateto));
        assertEquals("Sick leave", cell(status, 0, R.id.txtreason));
        assertEquals("Pending", cell(status, 0, R.id.txtstatus));
    }

    @Test
    public void staffAppliesAndLeaveStatusListsOnlyTheirOwnRequests() {
        MainActivity home = login("9000000004", "teach456", MainActivity.class);
        LeaveApplicationActivity leave = openFromDrawer(home, R.id.nav_leave, LeaveApplicationActivity.class);
        ((RadioButton) leave.findViewById(R.id.radiocasual)).setChecked(true);
        click(leave.findViewById(R.id.fabsubmit));
        assertEquals("Leave request sent", waitForMessage());

        shadowOf(leave).clickMenuItem(android.R.id.home);
        home = follow(leave, MainActivity.class);
        LeaveStatusActivity status = openFromDrawer(home, R.id.nav_leavestatus, LeaveStatusActivity.class);
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        assertEquals("not Ravi Kumar's request", 1, rows(status));
        assertEquals(today, cell(status, 0, R.id.txtdatefrom));
        assertEquals("Casual leave", cell(status, 0, R.id.txtreason));
        assertEquals("Pending", cell(status, 0, R.id.txtstatus));
    }

    @Test
    public void adminApprovesAStudentsLeaveAndTheStudentSeesIt() {
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        StudentLeaveApprovalActivity approval = openFromDrawer(home, R.id.nav_studentleaveapproval,
                StudentLeaveApprovalActivity.class);
        assertEquals("Diya Patel", cell(approval, 0, R.id.txtstudentname));
        assertEquals("I", cell(approval, 0, R.id.txtclass));
        assertEquals("1002", cell(approval, 0, R.id.txtadmno));
        chooseStatus(approval, 0, 0);
        assertEquals("Approved Selected", ShadowToast.getTextOfLatestToast());
        assertEquals("Leave status updated: Approved", waitForMessage());

        MainStudentActivity student = relogin("1002", "stud1002", MainStudentActivity.class);
        LeaveStatusActivity status = openFromDrawer(student, R.id.nav_leavestatus, LeaveStatusActivity.class);
        assertEquals("22-12-2026", cell(status, 0, R.id.txtdatefrom));
        assertEquals("Approved", cell(status, 0, R.id.txtstatus));
    }

    @Test
    public void adminRejectsAStaffLeaveTheStaffSeesItAndUpGoesHome() {
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        StaffLeaveApprovalActivity approval = openFromDrawer(home, R.id.nav_staffleaveapproval,
                StaffLeaveApprovalActivity.class);
        assertEquals(1, rows(approval));
        assertEquals("Ravi Kumar", cell(approval, 0, R.id.txtstudentname));
        assertEquals("9000000002", cell(approval, 0, R.id.txtmobile));
        assertEquals("24-12-2026", cell(approval, 0, R.id.txtdatefrom));
        assertEquals("Personal work", cell(approval, 0, R.id.txtreason));
        shadowOf((ListView) approval.findViewById(R.id.listview)).performItemClick(0);
        assertEquals("Staff Leave for Ravi Kumar", title());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Leave status updated: Rejected", waitForMessage());
        assertEquals("Rejected", cell(approval, 0, R.id.txtstatus));
        shadowOf(approval).clickMenuItem(android.R.id.home);
        follow(approval, MainActivity.class);

        MainActivity teacher = relogin("9000000002", "teach123", MainActivity.class);
        LeaveStatusActivity status = openFromDrawer(teacher, R.id.nav_leavestatus, LeaveStatusActivity.class);
        assertEquals("Personal work", cell(status, 0, R.id.txtreason));
        assertEquals("Rejected", cell(status, 0, R.id.txtstatus));
    }

    @Test
    public void noReasonChosenShowsAnErrorAndSendsNothing() {
        MainActivity home = login("9000000002", "teach123", MainActivity.class);
        LeaveApplicationActivity leave = openFromDrawer(home, R.id.nav_leave, LeaveApplicationActivity.class);
        click(leave.findViewById(R.id.fabsubmit));
        assertEquals("Please Select Leave reason!", waitForMessage());
        assertEquals("nothing sent", View.GONE, leave.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aRefusedRequestShowsTheServersMessageAndIsNotStored() {
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        LeaveApplicationActivity leave = openFromDrawer(home, R.id.nav_leave, LeaveApplicationActivity.class);
        pickDate(leave, R.id.etdatefrom, 2027, 2, 9);
        pickDate(leave, R.id.etdateto, 2027, 2, 6);
        ((RadioButton) leave.findViewById(R.id.radiofamily)).setChecked(true);
        click(leave.findViewById(R.id.fabsubmit));
        assertEquals("Leave cannot end before it starts", waitForMessage());
        assertEquals("Error-1", title());
        assertEquals(View.GONE, leave.findViewById(R.id.progressBar).getVisibility());

        LeaveStatusActivity status = start(LeaveStatusActivity.class);
        assertEquals(0, rows(status));
    }

    @Test
    public void choosingTheCurrentStatusSendsNoUpdate() {
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        StudentLeaveApprovalActivity approval = openFromDrawer(home, R.id.nav_studentleaveapproval,
                StudentLeaveApprovalActivity.class);
        chooseStatus(approval, 0, 2);
        assertEquals("Pending Selected", ShadowToast.getTextOfLatestToast());
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse("the choice closed", choice.isShowing());
        assertEquals("no update request", choice, ShadowAlertDialog.getLatestAlertDialog());
    }
}
