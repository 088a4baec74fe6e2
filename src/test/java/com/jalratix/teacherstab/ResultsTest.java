/*
 * Checks the result lists for students and staff and the report-card address each row opens. The
 * `open` helper taps a row and reads the view intent it starts; each test then compares that
 * address or fetches it and looks for table cells. Students get a per-student report card and
 * staff get a whole-class result page from a different endpoint. The last test runs the screens
 * before any login and again after a student login.
 */
package com.jalratix.teacherstab;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A student's report cards and the class results staff see. */
public class ResultsTest extends AppTestBase {

    /** Taps a result and returns the address the browser is sent to. */
    private static String open(Activity screen, int row) {
        tapRow(list(screen), row);
        // Robolectric hands back the next intent this activity started and drops it from its
        // queue, so each call sees only the latest tap.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The report is opened as a web address in another app, not as a screen inside this one.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void studentOpensTheReportCardOfAResult() throws IOException {
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        StudentResultActivity results = openFromDrawer(home, R.id.nav_result, StudentResultActivity.class);
        ListView list = list(results);
        // The student has two results: row 0 is the annual exam and row 1 the half-yearly one.
        assertEquals(2, list.getCount());
        assertEquals("HALF YEARLY", rowText(list, 1, R.id.txtexamname));
        assertEquals("30-10-2026", rowText(list, 1, R.id.txtresultdate));
        String url = open(results, 1);
        // The address is compared whole, so the order of its query parameters must stay the same.
        assertEquals(SERVER + "/siteManager/rc_cbsenew.php?resultid=1&studentID=101&sessionID=10&schoolID=5", url);
        String page = fetch(url);
        assertTrue(page, page.contains("Aarav Singh, class I-A"));
        assertTrue(page, page.contains("<td>Mathematics</td><td>9</td><td>5</td><td>4</td><td>72</td><td>90</td></tr>"));
    }

    @Test
    public void annualResultOpensTheReportCardOfBothTerms() throws IOException {
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        StudentResultActivity results = openFromDrawer(home, R.id.nav_result, StudentResultActivity.class);
        assertEquals("ANNUAL", rowText(list(results), 0, R.id.txtexamname));
        String url = open(results, 0);
        // Only the endpoint and the result id are pinned here; the other parameters are not
        // checked.
        assertTrue(url, url.startsWith(SERVER + "/siteManager/rc_cbsenew_annual.php?resultid=3&"));
        String page = fetch(url);
        assertTrue(page, page.contains("<th>Term-1 Total</th>"));
        assertTrue(page, page.contains("<th>Term-2 Total</th>"));
    }

    @Test
    public void classTeacherOpensTheResultOfHisClass() throws IOException {
        MainActivity home = login("9000000002", "teach123", MainActivity.class);
        ResultActivity results = openFromDrawer(home, R.id.nav_result, ResultActivity.class);
        ListView list = list(results);
        assertEquals(2, list.getCount());
        assertEquals("HALF YEARLY", rowText(list, 1, R.id.txtexamname));
        assertEquals("I", rowText(list, 1, R.id.txtclasstitle));
        String url = open(results, 1);
        // Staff get a different endpoint from students, with lower-case parameter names and a
        // class id instead of a student id.
        assertEquals(SERVER + "/android/view_result.php?resultid=1&sessid=10&schoolid=5&classid=1", url);
        String page = fetch(url);
        assertTrue(page, page.contains("<td>Diya Patel</td><td></td><td></td><td>82</td><td></td></tr>"));
        assertTrue(page, page.contains("<td>B</td><td>1</td><td>Isha Rao</td>"));
        // Going up from the staff result list must land on the staff home screen.
        up(results, MainActivity.class);
    }

    @Test
    public void adminWithoutAClassSeesTheResultsOfEveryClass() {
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        ResultActivity results = openFromDrawer(home, R.id.nav_result, ResultActivity.class);
        ListView list = list(results);
        // Without a class of its own, the admin account sees three results across classes, while
        // the class teacher sees two.
        assertEquals(3, list.getCount());
        assertEquals("II", rowText(list, 1, R.id.txtclasstitle));
    }

    @Test
    public void deactivatedOrLoggedOutAccountClosesTheScreens() {
        // The same screens are checked twice, first with no login and then after a student has
        // logged in.
        assertClosesLoggedOut(StudentResultActivity.class, ResultActivity.class);
        login("1001", "stud1001", MainStudentActivity.class);
        assertClosesLoggedOut(StudentResultActivity.class, ResultActivity.class);
    }
}
