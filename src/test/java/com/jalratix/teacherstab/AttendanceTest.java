package com.jalratix.teacherstab;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taking attendance, the admin's attendance status page and a student's own attendance (issue 7). */
public class AttendanceTest extends AppTestBase {

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Picks a spinner item as a user does: the spinner's own layout reports the choice once
     * (Robolectric's default would also report it at once, so the listener would run twice).
     */
    private static void pick(android.app.Activity screen, int spinner, int position) {
        String real = System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        if (real == null) System.clearProperty("robolectric.useRealSpinnerSelection");
        else System.setProperty("robolectric.useRealSpinnerSelection", real);
        waitForLoading();
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Teacher Ravi opens Attendance from the drawer and lists class I, section A. */
    private static AttendanceActivity openClassIA() {
        MainActivity home = login("9000000002", "teach123", MainActivity.class);
        AttendanceActivity screen = openFromDrawer(home, R.id.nav_attendance, AttendanceActivity.class);
        pick(screen, R.id.classspinner, 1);   // Select Class, I, II, III
        pick(screen, R.id.sectionspinner, 1); // Select Section, A, B
        return screen;
    }

    /** Taps a student's row and picks a choice of the Absent / Leave / Present dialog. */
    private static void mark(AttendanceActivity screen, int row, int choice) {
        ListView list = screen.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    /** Marks Aarav Present and Diya Absent, leaves Kabir unmarked, and saves for today. */
    private static AttendanceActivity takeAttendance() {
        AttendanceActivity screen = openClassIA();
        mark(screen, 0, 2);
        mark(screen, 1, 0);
        click(screen.findViewById(R.id.fab));
        assertEquals("Attendance saved for " + today("dd-MM-yyyy") + ": 2 marked", waitForMessage());
        return screen;
    }

    private static void logout() {
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    @Test
    public void teacherTakesAttendance() {
        AttendanceActivity screen = takeAttendance();
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Aarav Singh", rowText(list, 0, R.id.txtname));
        assertEquals("Present", rowText(list, 0, R.id.txtstatus));
        assertEquals("Absent", rowText(list, 1, R.id.txtstatus));
        assertEquals("", rowText(list, 2, R.id.txtstatus));
        shadowOf(screen).clickMenuItem(android.R.id.home);
        follow(screen, MainActivity.class);
    }

    @Test
    public void adminSeesTheDaysAttendance() throws Exception {
        takeAttendance();
        logout();
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        AttendanceStatusActivity status = openFromDrawer(home, R.id.nav_studentattendancestatus, AttendanceStatusActivity.class);
        pick(status, R.id.classspinner, 2);   // Select Class, ALL Classes, I, ...
        pick(status, R.id.sectionspinner, 2); // Select Section, All Sections, A, B
        String url = shadowOf((WebView) status.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("&classtitle=I&sectiontitle=A&attendancedate=" + today("dd/MM/yyyy")));
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains("<td>Aarav Singh</td><td>Present</td>"));
        assertTrue(page, page.contains("<td>Diya Patel</td><td>Absent</td>"));
        assertTrue(page, page.contains("<td>Kabir Khan</td><td>Not marked</td>"));
        assertTrue("section B left out", !page.contains("Isha Rao"));
    }

    @Test
    public void studentSeesOwnAttendance() {
        takeAttendance();
        logout();
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        StudentAttendanceActivity screen = openFromDrawer(home, R.id.nav_attendance, StudentAttendanceActivity.class);
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(today("dd-MM-yyyy"), rowText(list, 0, R.id.txtdate));
        assertEquals("Present", rowText(list, 0, R.id.txtstatus));
        shadowOf(screen).clickMenuItem(android.R.id.home);
        follow(screen, MainStudentActivity.class);
    }

    @Test
    public void sendingWithNobodyMarkedShowsTheServersError() {
        AttendanceActivity screen = openClassIA();
        click(screen.findViewById(R.id.fab));
        assertEquals("No attendance marked", waitForMessage());
        assertEquals("ERROR", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("No attendance marked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedDateIsTheDaySaved() {
        AttendanceActivity screen = openClassIA();
        click(screen.findViewById(R.id.editattdate));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 2, 5);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("05-03-2026", ((EditText) screen.findViewById(R.id.editattdate)).getText().toString());
        mark(screen, 2, 1);
        click(screen.findViewById(R.id.fab));
        assertEquals("Attendance saved for 05-03-2026: 1 marked", waitForMessage());
    }
}
