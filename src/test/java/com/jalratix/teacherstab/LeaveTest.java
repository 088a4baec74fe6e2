/*
 * Covers leave from both sides: students and staff apply and read their status, and the admin
 * approves or rejects. Each test logs in and opens the screens from the drawer. An applicant's
 * request is then read back after a relogin, either on its status list or on the admin's approval
 * list. The tests check both the dates the user picked and the dates the server returns. They also
 * check the toasts and dialog titles, and that refused or incomplete requests leave nothing stored
 * and no progress bar showing. The rows helper counts a screen's list rows and gives 0 for an
 * empty list.
 */
package com.jalratix.teacherstab;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Applying for leave, leave status, and leave approval for students and staff. */
public class LeaveTest extends AppTestBase {

    private static int rows(Activity screen) {
        // An empty list gives 0, which is how the tests check that nothing was stored.
        return list(screen).getAdapter().getCount();
    }

    @Test
    public void studentAppliesWithPickedDatesAndSeesTheRequestPending() {
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        LeaveApplicationActivity leave = openFromDrawer(home, R.id.nav_leave, LeaveApplicationActivity.class);
        // The month is passed as shown, so 2027, 3, 5 must appear in the field as "5-3-2027", with
        // no zero padding.
        pickDate(leave, R.id.etdatefrom, 2027, 3, 5);
        pickDate(leave, R.id.etdateto, 2027, 3, 6);
        assertEquals("5-3-2027", text(leave, R.id.etdatefrom));
        ((RadioButton) leave.findViewById(R.id.radiosick)).setChecked(true);
        click(leave.findViewById(R.id.fabsubmit));
        assertEquals("Leave request sent", waitForMessage());
        // The confirmation appears in a dialog titled "Result".
        assertEquals("Result", title());

        home = up(leave, MainStudentActivity.class);
        LeaveStatusActivity status = openFromDrawer(home, R.id.nav_leavestatus, LeaveStatusActivity.class);
        assertEquals(1, rows(status));
        // The status list shows the same date zero-padded, "05-03-2027", so the screen and the
        // list format dates differently.
        assertEquals("05-03-2027", rowText(list(status), 0, R.id.txtdatefrom));
        assertEquals("06-03-2027", rowText(list(status), 0, R.id.txtdateto));
        assertEquals("Sick leave", rowText(list(status), 0, R.id.txtreason));
        assertEquals("Pending", rowText(list(status), 0, R.id.txtstatus));
    }

    @Test
    public void staffAppliesAndLeaveStatusListsOnlyTheirOwnRequests() {
        MainActivity home = login("9000000004", "teach456", MainActivity.class);
        LeaveApplicationActivity leave = openFromDrawer(home, R.id.nav_leave, LeaveApplicationActivity.class);
        ((RadioButton) leave.findViewById(R.id.radiocasual)).setChecked(true);
        click(leave.findViewById(R.id.fabsubmit));
        assertEquals("Leave request sent", waitForMessage());

        home = up(leave, MainActivity.class);
        LeaveStatusActivity status = openFromDrawer(home, R.id.nav_leavestatus, LeaveStatusActivity.class);
        String today = today("dd-MM-yyyy");
        // Another staff member's request exists, yet only this teacher's one row is listed.
        assertEquals("not Ravi Kumar's request", 1, rows(status));
        assertEquals(today, rowText(list(status), 0, R.id.txtdatefrom));
        assertEquals("Casual leave", rowText(list(status), 0, R.id.txtreason));
        assertEquals("Pending", rowText(list(status), 0, R.id.txtstatus));
    }

    @Test
    public void adminApprovesAStudentsLeaveAndTheStudentSeesIt() {
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        StudentLeaveApprovalActivity approval = openFromDrawer(home, R.id.nav_studentleaveapproval,
                StudentLeaveApprovalActivity.class);
        assertEquals("Diya Patel", rowText(list(approval), 0, R.id.txtstudentname));
        assertEquals("I", rowText(list(approval), 0, R.id.txtclass));
        assertEquals("1002", rowText(list(approval), 0, R.id.txtadmno));
        // Choice 0 on row 0 is Approved, as the toast confirms, and the server's reply follows as
        // a message.
        chooseStatus(approval, 0, 0);
        assertEquals("Approved Selected", ShadowToast.getTextOfLatestToast());
        assertEquals("Leave status updated: Approved", waitForMessage());

        MainStudentActivity student = relogin("1002", "stud1002", MainStudentActivity.class);
        LeaveStatusActivity status = openFromDrawer(student, R.id.nav_leavestatus, LeaveStatusActivity.class);
        // The approved request starts on 22-12-2026, which tells it apart from the student's other
        // requests.
        assertEquals("22-12-2026", rowText(list(status), 0, R.id.txtdatefrom));
        assertEquals("Approved", rowText(list(status), 0, R.id.txtstatus));
    }

    @Test
    public void adminRejectsAStaffLeaveTheStaffSeesItAndUpGoesHome() {
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        StaffLeaveApprovalActivity approval = openFromDrawer(home, R.id.nav_staffleaveapproval,
                StaffLeaveApprovalActivity.class);
        assertEquals(1, rows(approval));
        assertEquals("Ravi Kumar", rowText(list(approval), 0, R.id.txtstudentname));
        assertEquals("9000000002", rowText(list(approval), 0, R.id.txtmobile));
        assertEquals("24-12-2026", rowText(list(approval), 0, R.id.txtdatefrom));
        assertEquals("Personal work", rowText(list(approval), 0, R.id.txtreason));
        // For staff, tapping the row opens a choice dialog titled with the staff member's name.
        tapRow(list(approval), 0);
        assertEquals("Staff Leave for Ravi Kumar", title());
        // Item 1 of that dialog is Rejected.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Leave status updated: Rejected", waitForMessage());
        // The row's status changes to Rejected in place, without reopening the screen.
        assertEquals("Rejected", rowText(list(approval), 0, R.id.txtstatus));
        up(approval, MainActivity.class);

        MainActivity teacher = relogin("9000000002", "teach123", MainActivity.class);
        LeaveStatusActivity status = openFromDrawer(teacher, R.id.nav_leavestatus, LeaveStatusActivity.class);
        assertEquals("Personal work", rowText(list(status), 0, R.id.txtreason));
        assertEquals("Rejected", rowText(list(status), 0, R.id.txtstatus));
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
        pickDate(leave, R.id.etdatefrom, 2027, 3, 9);
        // The end date is set before the start date, so the server refuses the request.
        pickDate(leave, R.id.etdateto, 2027, 3, 6);
        ((RadioButton) leave.findViewById(R.id.radiofamily)).setChecked(true);
        click(leave.findViewById(R.id.fabsubmit));
        assertEquals("Leave cannot end before it starts", waitForMessage());
        // The refusal appears under the title "Error-1", with the server's own text as the
        // message.
        assertEquals("Error-1", title());
        assertEquals(View.GONE, leave.findViewById(R.id.progressBar).getVisibility());

        // Starting the status screen directly shows the refused request was never stored.
        LeaveStatusActivity status = start(LeaveStatusActivity.class);
        assertEquals(0, rows(status));
    }

    @Test
    public void choosingTheCurrentStatusSendsNoUpdate() {
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        StudentLeaveApprovalActivity approval = openFromDrawer(home, R.id.nav_studentleaveapproval,
                StudentLeaveApprovalActivity.class);
        // Choice 2 is Pending, which is already the row's status.
        chooseStatus(approval, 0, 2);
        assertEquals("Pending Selected", ShadowToast.getTextOfLatestToast());
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The choice dialog closed, and the latest dialog is still the same one. So no result
        // dialog followed, meaning no update was sent.
        assertFalse("the choice closed", choice.isShowing());
        assertEquals("no update request", choice, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deactivatedOrLoggedOutAccountClosesTheScreens() {
        // All four screens must close before login. After the admin logs in, the same four are
        // checked again.
        assertClosesLoggedOut(LeaveApplicationActivity.class, LeaveStatusActivity.class,
                StudentLeaveApprovalActivity.class, StaffLeaveApprovalActivity.class);
        login("9000000001", "admin123", MainActivity.class);
        assertClosesLoggedOut(LeaveApplicationActivity.class, LeaveStatusActivity.class,
                StudentLeaveApprovalActivity.class, StaffLeaveApprovalActivity.class);
    }
}
