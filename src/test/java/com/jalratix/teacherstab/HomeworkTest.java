/*
 * Drives the homework and timetable screens end to end, using helpers from AppTestBase. Each test
 * logs in as a student or a staff member and opens a screen from the drawer. It then checks the
 * list rows, toasts, field errors and page addresses the screen shows. Data written under one
 * account is read back under a second one, so the teacher's new homework is checked from a
 * student's list. The last test checks that the screens close when no usable account is stored.
 */
package com.jalratix.teacherstab;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Homework read and downloaded by students, given by staff, and the timetable. */
public class HomeworkTest extends AppTestBase {

    @Test
    public void studentReadsHomeworkAndDownloadsTheAttachment() {
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        StudentHomeworkActivity screen = openFromDrawer(home, R.id.nav_homework, StudentHomeworkActivity.class);
        ListView list = list(screen);
        // This student's list holds two items, and only row 1 is checked here.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Write ten sentences about winter.", rowText(list, 1, R.id.txthwdetail));
        assertEquals("English", rowText(list, 1, R.id.txthwsubject));
        // The date is shown with slashes, day first.
        assertEquals("15/12/2026", rowText(list, 1, R.id.txthwdate));

        tapRow(list, 1);
        // Tapping a row first asks for permissions, and write access to storage sits at index 1 of
        // the requested array. The download can only start after that request is answered.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[1]);
        allowStorage(screen);
        File saved = waitForDownload("homework_1.pdf");
        // The toast carries the full path of the saved file, so the test compares it with the file
        // it found.
        assertEquals("File saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void teacherGivesHomeworkThatTheClassThenReads() {
        MainActivity home = login("9000000002", "teach123", MainActivity.class);
        GiveHomeworkActivity screen = openFromDrawer(home, R.id.nav_homework, GiveHomeworkActivity.class);
        pick(screen, R.id.classspinner, "I");
        pick(screen, R.id.sectionspinner, "A");
        pick(screen, R.id.subjectspinner, "Science");
        // The date is typed with hyphens ("18-12-2026"), but the student's list later shows it as
        // "18/12/2026".
        type(screen, R.id.ethwdate, "18-12-2026");
        type(screen, R.id.ethwdetail, "Draw and name the parts of a leaf.");
        click(screen.findViewById(R.id.fabadd));
        assertEquals("Homework added successfully", waitForMessage());

        // The test returns to the staff home screen before switching accounts with relogin.
        up(screen, MainActivity.class);
        MainStudentActivity student = relogin("1002", "stud1002", MainStudentActivity.class);
        ListView list = list(openFromDrawer(student, R.id.nav_homework, StudentHomeworkActivity.class));
        // After the teacher's addition this student's list holds three items, and the newest
        // homework is listed first, at row 0.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Draw and name the parts of a leaf.", rowText(list, 0, R.id.txthwdetail));
        assertEquals("Science", rowText(list, 0, R.id.txthwsubject));
        assertEquals("18/12/2026", rowText(list, 0, R.id.txthwdate));
    }

    @Test
    public void emptyDetailShowsItsErrorAndSendsNothing() {
        GiveHomeworkActivity screen = openFromDrawer(login("9000000001", "admin123", MainActivity.class),
                R.id.nav_homework, GiveHomeworkActivity.class);
        pick(screen, R.id.classspinner, "II");
        pick(screen, R.id.sectionspinner, "A");
        pick(screen, R.id.subjectspinner, "Hindi");
        click(screen.findViewById(R.id.fabadd));
        // With no detail typed, the field's own error is set instead of a request being made.
        assertEquals("Please Enter Homework Detail", ((EditText) screen.findViewById(R.id.ethwdetail)).getError().toString());
        // The progress bar staying GONE is what shows that no request was started.
        assertEquals("nothing sent", View.GONE, screen.findViewById(R.id.pBar).getVisibility());
    }

    @Test
    public void timetableShowsTheTeachersPeriodsAndTheStudentsClass() throws Exception {
        MainActivity home = login("9000000004", "teach456", MainActivity.class);
        ViewTimetableActivity screen = openFromDrawer(home, R.id.nav_timetable, ViewTimetableActivity.class);
        String url = loadedUrl(screen);
        // For a teacher the timetable address carries the session, the school and the staff id.
        assertEquals(SERVER + "/android/view_timetable.php?sessid=10&schoolid=5&staffid=4", url);
        String page = fetch(url);
        assertTrue(page, page.contains("<td>Tuesday</td><td>1</td><td>08:00 - 08:40</td><td>Science</td><td>I-A</td>"));
        // The teacher's own page leaves out the teacher-name column, so "Ravi Kumar" must not
        // appear.
        assertFalse(page, page.contains("Ravi Kumar"));
        up(screen, MainActivity.class);

        MainStudentActivity student = relogin("1006", "stud1006", MainStudentActivity.class);
        screen = openFromDrawer(student, R.id.nav_timetable, ViewTimetableActivity.class);
        url = loadedUrl(screen);
        // For a student the address carries class and section ids in place of a staff id.
        assertEquals(SERVER + "/android/view_timetable.php?sessid=10&schoolid=5&classid=2&sectionid=3", url);
        page = fetch(url);
        assertTrue(page, page.contains("<td>Monday</td><td>3</td><td>09:20 - 10:00</td><td>Mathematics</td><td>II-A</td><td>Ravi Kumar</td>"));
        assertFalse(page, page.contains("<td>I-A</td>"));
        up(screen, MainStudentActivity.class);
    }

    @Test
    public void deactivatedOrLoggedOutAccountClosesTheScreens() {
        // The first call runs before any login, so every listed screen must close. The later calls
        // cover only the screens each account's drawer offers.
        assertClosesLoggedOut(StudentHomeworkActivity.class, GiveHomeworkActivity.class, ViewTimetableActivity.class);
        login("1001", "stud1001", MainStudentActivity.class);
        assertClosesLoggedOut(StudentHomeworkActivity.class, ViewTimetableActivity.class);
        login("9000000002", "teach123", MainActivity.class);
        assertClosesLoggedOut(GiveHomeworkActivity.class, ViewTimetableActivity.class);
    }
}
