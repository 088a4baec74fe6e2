package com.jalratix.teacherstab;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Homework read and downloaded by students, given by staff, and the timetable (issue 5). */
public class HomeworkTest extends AppTestBase {

    /** A spinner pick calls its listener once, from the layout pass, as on a device. */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void legacySpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks an entry of a spinner by its text, as a user would, and waits for what it loads. */
    private static void pick(GiveHomeworkActivity screen, int id, String text) {
        Spinner spinner = screen.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(text)) {
                spinner.setSelection(i);
                waitForLoading();
                return;
            }
        }
        throw new AssertionError(text + " is not in the spinner");
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return all.next();
        }
    }

    @Test
    public void studentReadsHomeworkAndDownloadsTheAttachment() {
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        StudentHomeworkActivity screen = openFromDrawer(home, R.id.nav_homework, StudentHomeworkActivity.class);
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Write ten sentences about winter.", rowText(list, 1, R.id.txthwdetail));
        assertEquals("English", rowText(list, 1, R.id.txthwsubject));
        assertEquals("15/12/2026", rowText(list, 1, R.id.txthwdate));

        list.performItemClick(list.getChildAt(1), 1, 1);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        screen.onRequestPermissionsResult(20, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "Schools"), "homework_1.pdf");
        waitUntil("the download", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("File saved"));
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
        type(screen, R.id.ethwdate, "18-12-2026");
        type(screen, R.id.ethwdetail, "Draw and name the parts of a leaf.");
        click(screen.findViewById(R.id.fabadd));
        assertEquals("Homework added successfully", waitForMessage());

        shadowOf(screen).clickMenuItem(android.R.id.home);
        follow(screen, MainActivity.class);
        SharedPrefManager.getInstance(screen).logout();
        MainStudentActivity student = login("1002", "stud1002", MainStudentActivity.class);
        ListView list = openFromDrawer(student, R.id.nav_homework, StudentHomeworkActivity.class).findViewById(R.id.listview);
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
        assertEquals("Please Enter Homework Detail", ((EditText) screen.findViewById(R.id.ethwdetail)).getError().toString());
        assertEquals("nothing sent", View.GONE, screen.findViewById(R.id.pBar).getVisibility());
    }

    @Test
    public void timetableShowsTheTeachersPeriodsAndTheStudentsClass() throws Exception {
        MainActivity home = login("9000000004", "teach456", MainActivity.class);
        ViewTimetableActivity screen = openFromDrawer(home, R.id.nav_timetable, ViewTimetableActivity.class);
        String url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(SERVER + "/android/view_timetable.php?sessid=10&schoolid=5&staffid=4", url);
        String page = fetch(url);
        assertTrue(page, page.contains("<td>Tuesday</td><td>1</td><td>08:00 - 08:40</td><td>Science</td><td>I-A</td>"));
        assertFalse(page, page.contains("Ravi Kumar"));
        shadowOf(screen).clickMenuItem(android.R.id.home);
        follow(screen, MainActivity.class);

        SharedPrefManager.getInstance(screen).logout();
        MainStudentActivity student = login("1006", "stud1006", MainStudentActivity.class);
        screen = openFromDrawer(student, R.id.nav_timetable, ViewTimetableActivity.class);
        url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(SERVER + "/android/view_timetable.php?sessid=10&schoolid=5&classid=2&sectionid=3", url);
        page = fetch(url);
        assertTrue(page, page.contains("<td>Monday</td><td>3</td><td>09:20 - 10:00</td><td>Mathematics</td><td>II-A</td><td>Ravi Kumar</td>"));
        assertFalse(page, page.contains("<td>I-A</td>"));
        shadowOf(screen).clickMenuItem(android.R.id.home);
        follow(screen, MainStudentActivity.class);
    }
}
