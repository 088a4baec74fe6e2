package com.jalratix.teacherstab;

import android.widget.ListView;
import android.widget.Spinner;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Taking attendance, the admin's attendance status page and a student's own attendance. */
public class AttendanceTest extends AppTestBase {

    /** Teacher Ravi opens Attendance from the drawer and lists class I, section A. */
    private static AttendanceActivity openClassIA() {
        // Account 9000000002 is the teacher. The class is picked before the section because the
        // section spinner is filled for the chosen class.
        MainActivity home = login("9000000002", "teach123", MainActivity.class);
        AttendanceActivity screen = openFromDrawer(home, R.id.nav_attendance, AttendanceActivity.class);
        pick(screen, R.id.classspinner, "I");
        pick(screen, R.id.sectionspinner, "A");
        return screen;
    }

    /** Marks Aarav Present and Diya Absent, leaves Kabir unmarked, and saves for today. */
    private static AttendanceActivity takeAttendance() {
        AttendanceActivity screen = openClassIA();
        // Status index 2 reads back as Present and index 0 as Absent, as teacherTakesAttendance
        // checks. Row 2 is left alone, so the message counts 2, not 3.
        chooseStatus(screen, 0, 2);
        chooseStatus(screen, 1, 0);
        click(screen.findViewById(R.id.fab));
        // The saved message prints the date day first with dashes, unlike the dd/MM/yyyy form the
        // status page receives.
        assertEquals("Attendance saved for " + today("dd-MM-yyyy") + ": 2 marked", waitForMessage());
        return screen;
    }

    @Test
    public void teacherTakesAttendance() {
        AttendanceActivity screen = takeAttendance();
        ListView list = list(screen);
        // All three students of I-A stay listed after saving, and the unmarked one shows an empty
        // status instead of dropping out.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Aarav Singh", rowText(list, 0, R.id.txtname));
        assertEquals("Present", rowText(list, 0, R.id.txtstatus));
        assertEquals("Absent", rowText(list, 1, R.id.txtstatus));
        assertEquals("", rowText(list, 2, R.id.txtstatus));
        up(screen, MainActivity.class);
    }

    @Test
    public void adminSeesTheDaysAttendance() throws Exception {
        takeAttendance();
        // relogin switches to the admin account, while the attendance saved above stays on the
        // server.
        MainActivity home = relogin("9000000001", "admin123", MainActivity.class);
        AttendanceStatusActivity status = openFromDrawer(home, R.id.nav_studentattendancestatus, AttendanceStatusActivity.class);
        pick(status, R.id.classspinner, "I");
        pick(status, R.id.sectionspinner, "A");
        String url = loadedUrl(status);
        // The filters travel as query parameters, with the date in dd/MM/yyyy, for example
        // 05/03/2026 for the fifth of March.
        assertTrue(url, url.endsWith("&classtitle=I&sectiontitle=A&attendancedate=" + today("dd/MM/yyyy")));
        String page = fetch(url);
        assertTrue(page, page.contains("<td>Aarav Singh</td><td>Present</td>"));
        assertTrue(page, page.contains("<td>Diya Patel</td><td>Absent</td>"));
        // Kabir had no mark, so the page reports him as Not marked, and only section A pupils are
        // listed.
        assertTrue(page, page.contains("<td>Kabir Khan</td><td>Not marked</td>"));
        assertTrue("section B left out", !page.contains("Isha Rao"));
    }

    @Test
    public void studentSeesOwnAttendance() {
        takeAttendance();
        // Account 1001 sees only its own record: one row for today, Present, matching the mark
        // given to Aarav.
        MainStudentActivity home = relogin("1001", "stud1001", MainStudentActivity.class);
        StudentAttendanceActivity screen = openFromDrawer(home, R.id.nav_attendance, StudentAttendanceActivity.class);
        ListView list = list(screen);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(today("dd-MM-yyyy"), rowText(list, 0, R.id.txtdate));
        assertEquals("Present", rowText(list, 0, R.id.txtstatus));
        up(screen, MainStudentActivity.class);
    }

    @Test
    public void sendingWithNobodyMarkedShowsTheServersError() {
        AttendanceActivity screen = openClassIA();
        // Nothing was chosen, so the save is refused. The same text appears in a message titled
        // ERROR and in a toast.
        click(screen.findViewById(R.id.fab));
        assertEquals("No attendance marked", waitForMessage());
        assertEquals("ERROR", title());
        assertEquals("No attendance marked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedDateIsTheDaySaved() {
        AttendanceActivity screen = openClassIA();
        // The month is passed as printed, so 2026, 3, 5 shows as 05-03-2026, and the save uses
        // that date instead of today.
        pickDate(screen, R.id.editattdate, 2026, 3, 5);
        assertEquals("05-03-2026", text(screen, R.id.editattdate));
        // Only row 2 is marked, hence 1 marked.
        chooseStatus(screen, 2, 1);
        click(screen.findViewById(R.id.fab));
        assertEquals("Attendance saved for 05-03-2026: 1 marked", waitForMessage());
    }

    /** The threads of Volley's request queues that are running. */
    private static long volleyThreads() {
        // Each started Volley RequestQueue runs NetworkDispatcher threads, so this count rises if
        // a new queue is created.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void anotherClassOffersOnlyItsOwnSectionsWithoutNewQueues() {
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        AttendanceStatusActivity status = openFromDrawer(home, R.id.nav_studentattendancestatus, AttendanceStatusActivity.class);
        // The count is taken after the screen has loaded, so only queues started by the two class
        // changes below could raise it.
        long threads = volleyThreads();
        pick(status, R.id.classspinner, "I");
        pick(status, R.id.classspinner, "III");
        Spinner sections = status.findViewById(R.id.sectionspinner);
        assertEquals(3, sections.getCount());
        assertEquals("A", sections.getItemAtPosition(2));
        assertEquals("no new request queue", threads, volleyThreads());
    }

    @Test
    public void deactivatedOrLoggedOutAccountClosesTheScreens() {
        // All three screens are checked first with no one logged in. The staff screens are then
        // checked for the teacher, and the student's own screen for the student.
        assertClosesLoggedOut(AttendanceActivity.class, AttendanceStatusActivity.class, StudentAttendanceActivity.class);
        login("9000000002", "teach123", MainActivity.class);
        assertClosesLoggedOut(AttendanceActivity.class, AttendanceStatusActivity.class);
        login("1001", "stud1001", MainStudentActivity.class);
        assertClosesLoggedOut(StudentAttendanceActivity.class);
    }
}
