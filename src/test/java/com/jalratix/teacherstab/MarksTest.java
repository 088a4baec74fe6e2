/*
 * Tests the marks screens: entering term-1 and term-2 marks, correcting term-1 marks, the mark
 * list, and the admin's updation status. The choose helper picks subject, class and section in
 * turn and returns the student list. The enterMarks helper taps a row, fills the marks dialog and
 * presses OK. A row's total is the sum of its four marks, shown with one decimal place. Saved
 * marks are checked by reopening a screen, and the last tests check that invalid input is refused
 * and that changing a spinner narrows the others.
 */
package com.jalratix.teacherstab;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Entering and correcting term-1 and term-2 marks, the mark list and the marks updation status. */
public class MarksTest extends AppTestBase {

    /** Subject, class and section, in the order the marks screens load them. */
    private static ListView choose(Activity screen, String subject, String klass, String section) {
        pick(screen, R.id.subjectspinner, subject);
        pick(screen, R.id.classspinner, klass);
        pick(screen, R.id.sectionspinner, section);
        // The list is read only after the section is picked, since that choice is what loads the
        // students.
        return list(screen);
    }

    /** Taps a student and types the marks given (null keeps a field as shown), then OK. */
    private static void enterMarks(ListView list, int row, String pt, String nb, String se, String wr) {
        tapRow(list, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The two arrays line up by index, so pt, nb, se and wr fill editpt, editnb, editse and
        // editwr in that order.
        int[] fields = {R.id.editpt, R.id.editnb, R.id.editse, R.id.editwr};
        String[] marks = {pt, nb, se, wr};
        for (int i = 0; i < 4; i++) {
            // A null mark leaves the dialog's shown value alone, which lets a test change one
            // field only.
            if (marks[i] != null) ((EditText) dialog.findViewById(fields[i])).setText(marks[i]);
        }
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The number of entries a spinner of the screen offers. */
    private static int count(Activity screen, int spinner) {
        return ((Spinner) screen.findViewById(spinner)).getCount();
    }

    @Test
    public void teacherEntersTerm1MarksAndTheUpdateScreenShowsThem() {
        MainActivity home = login("9000000002", "teach123", MainActivity.class);
        Term1MarksActivity add = openFromDrawer(home, R.id.nav_term1marksAdd, Term1MarksActivity.class);
        ListView list = choose(add, "English", "I", "A");
        assertEquals(3, list.getCount());
        assertEquals("Aarav Singh", rowText(list, 0, R.id.txtname));
        // The total is 8 + 4 + 5 + 70 = 87, shown as "87.0".
        enterMarks(list, 0, "8", "4", "5", "70");
        assertEquals("87.0", rowText(list, 0, R.id.txttotalmarks));
        click(add.findViewById(R.id.fab));
        // Only the one student given marks is saved.
        assertEquals("Term-1 marks saved for 1 student(s)", waitForMessage());

        Term1MarksUpdateActivity update = openFromDrawer(up(add, MainActivity.class), R.id.nav_term1marksUpdate, Term1MarksUpdateActivity.class);
        list = choose(update, "English", "I", "A");
        assertEquals("5", rowText(list, 0, R.id.txtsemarks));
        assertEquals("70", rowText(list, 0, R.id.txtwrmarks));
        assertEquals("87.0", rowText(list, 0, R.id.txttotalmarks));
        // The untouched student's total stays empty.
        assertEquals("", rowText(list, 1, R.id.txttotalmarks));
    }

    @Test
    public void teacherCorrectsTerm1MarksAndKeepsTheWrittenMarksOfTheOthers() {
        MainActivity home = login("9000000002", "teach123", MainActivity.class);
        Term1MarksUpdateActivity update = openFromDrawer(home, R.id.nav_term1marksUpdate, Term1MarksUpdateActivity.class);
        ListView list = choose(update, "Mathematics", "I", "A");
        assertEquals("4", rowText(list, 0, R.id.txtsemarks));
        assertEquals("72", rowText(list, 0, R.id.txtwrmarks));
        // Only the written mark of row 1 is changed, to 70, and its total becomes 87.0 from the
        // stored other marks.
        enterMarks(list, 1, null, null, null, "70");
        assertEquals("87.0", rowText(list, 1, R.id.txttotalmarks));
        click(update.findViewById(R.id.fab));
        // The update screen saves all three rows, not only the edited one.
        assertEquals("Term-1 marks saved for 3 student(s)", waitForMessage());

        update = openFromDrawer(up(update, MainActivity.class), R.id.nav_term1marksUpdate, Term1MarksUpdateActivity.class);
        list = choose(update, "Mathematics", "I", "A");
        // Row 0's stored written mark of 72 is kept through the save.
        assertEquals("72", rowText(list, 0, R.id.txtwrmarks));
        assertEquals("70", rowText(list, 1, R.id.txtwrmarks));
        assertEquals("87.0", rowText(list, 1, R.id.txttotalmarks));
    }

    @Test
    public void teacherSavesTerm2MarksAndSeesThemAgain() {
        MainActivity home = login("9000000002", "teach123", MainActivity.class);
        Term2MarksActivity term2 = openFromDrawer(home, R.id.nav_term2marksUpdate, Term2MarksActivity.class);
        ListView list = choose(term2, "Mathematics", "I", "A");
        assertEquals("", rowText(list, 0, R.id.txtwrmarks));
        // The total is 9 + 5 + 4 + 75 = 93, read back after reopening as "93.0".
        enterMarks(list, 0, "9", "5", "4", "75");
        click(term2.findViewById(R.id.fab));
        assertEquals("Term-2 marks saved for 1 student(s)", waitForMessage());

        term2 = openFromDrawer(up(term2, MainActivity.class), R.id.nav_term2marksUpdate, Term2MarksActivity.class);
        list = choose(term2, "Mathematics", "I", "A");
        assertEquals("4", rowText(list, 0, R.id.txtsemarks));
        assertEquals("75", rowText(list, 0, R.id.txtwrmarks));
        assertEquals("93.0", rowText(list, 0, R.id.txttotalmarks));
    }

    @Test
    public void markListShowsTheSectionsMarksForTheSubjectAndTerm() throws IOException {
        MainActivity home = login("9000000002", "teach123", MainActivity.class);
        MarksActivity marks = openFromDrawer(home, R.id.nav_viewmarklist, MarksActivity.class);
        pick(marks, R.id.subjectspinner, "Mathematics");
        pick(marks, R.id.classspinner, "I");
        // Here the term is picked before the section, and the page address is read once the
        // section is chosen.
        pick(marks, R.id.termspinner, "Term-1 Exam Marks");
        pick(marks, R.id.sectionspinner, "A");
        String url = loadedUrl(marks);
        assertTrue(url, url.startsWith(SERVER + "/android/view_marklist.php?"));
        // The address ends with the subject and the term text, with the term's spaces left as they
        // are in the string.
        assertTrue(url, url.endsWith("&subjecttitle=Mathematics&termchoice=Term-1 Exam Marks"));
        String page = fetch(url);
        // The row's total, 90, equals 9 + 5 + 4 + 72.
        assertTrue(page, page.contains("<td>Aarav Singh</td><td>9</td><td>5</td><td>4</td><td>72</td><td>90</td>"));
        assertTrue(page, page.contains("<td>Kabir Khan</td>"));
        assertFalse(page, page.contains("Term-2"));
    }

    @Test
    public void adminSeesWhichSubjectsHaveMarks() throws IOException {
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        MarksUpdationStatusActivity status = openFromDrawer(home, R.id.nav_marksupdationstatus, MarksUpdationStatusActivity.class);
        pick(status, R.id.classspinner, "I");
        pick(status, R.id.sectionspinner, "A");
        pick(status, R.id.examspinner, "HALF YEARLY");
        String url = loadedUrl(status);
        assertTrue(url, url.startsWith(SERVER + "/android/marks_updation_status.php?"));
        String page = fetch(url);
        // Each subject shows the number of students with marks out of the section's total,
        // together with a status word.
        assertTrue(page, page.contains("<td>Mathematics</td><td>3 / 3</td><td>Entered</td>"));
        assertTrue(page, page.contains("<td>English</td><td>0 / 3</td><td>Not entered</td>"));
        // Only the chosen exam appears, so ANNUAL must be absent.
        assertFalse(page, page.contains("ANNUAL"));
    }

    @Test
    public void blankMarkIsRefusedAndNothingEnteredIsNotSaved() {
        MainActivity home = login("9000000002", "teach123", MainActivity.class);
        Term1MarksActivity add = openFromDrawer(home, R.id.nav_term1marksAdd, Term1MarksActivity.class);
        ListView list = choose(add, "Hindi", "I", "A");
        // A blank second mark is refused, and the row's total stays empty.
        enterMarks(list, 0, "8", "", "5", "70");
        assertEquals("Please enter valid marks in all fields", waitForMessage());
        assertEquals("", rowText(list, 0, R.id.txttotalmarks));
        click(add.findViewById(R.id.fab));
        waitForLoading();
        // Saving with no marks entered gives the same text both as a toast and as a message.
        assertEquals("No marks entered", ShadowToast.getTextOfLatestToast());
        assertEquals("No marks entered", waitForMessage());
    }

    @Test
    public void blankOrLoneDecimalPointMarkIsRefused() {
        login("9000000002", "teach123", MainActivity.class);
        ListView list = choose(start(Term1MarksUpdateActivity.class), "Mathematics", "I", "A");
        // On the update screen a blank mark is also refused, and the stored total of 82 stays.
        enterMarks(list, 1, null, "", null, null);
        assertEquals("Please enter valid marks in all fields", waitForMessage());
        assertEquals("82", rowText(list, 1, R.id.txttotalmarks));
        for (Class<? extends Activity> screen : Arrays.asList(Term1MarksActivity.class, Term2MarksActivity.class)) {
            list = choose(start(screen), "Mathematics", "I", "A");
            // A lone "." as the first mark is refused on both entry screens.
            enterMarks(list, 0, ".", null, null, "75");
            assertEquals("Please enter valid marks in all fields", waitForMessage());
            assertEquals("", rowText(list, 0, R.id.txttotalmarks));
        }
    }

    @Test
    public void anotherClassOrSubjectOffersOnlyItsOwnListsAndClearsTheStudents() {
        login("9000000001", "admin123", MainActivity.class);
        for (Class<? extends Activity> screen : Arrays.asList(Term1MarksActivity.class, Term1MarksUpdateActivity.class, Term2MarksActivity.class)) {
            Activity marks = start(screen);
            assertEquals(3, choose(marks, "English", "I", "A").getCount());
            // Changing the class to III narrows the sections to two and empties the student list.
            pick(marks, R.id.classspinner, "III");
            assertEquals(2, count(marks, R.id.sectionspinner));
            assertEquals(0, list(marks).getCount());
            pick(marks, R.id.subjectspinner, "Hindi");
            // Changing the subject to Hindi narrows the classes to four.
            assertEquals(4, count(marks, R.id.classspinner));
        }
        MarksActivity view = start(MarksActivity.class);
        pick(view, R.id.subjectspinner, "English");
        pick(view, R.id.classspinner, "I");
        pick(view, R.id.classspinner, "III");
        // The mark list screen narrows in the same way, with two sections for class III.
        assertEquals(2, count(view, R.id.sectionspinner));
        pick(view, R.id.subjectspinner, "Hindi");
        assertEquals(4, count(view, R.id.classspinner));
        MarksUpdationStatusActivity status = start(MarksUpdationStatusActivity.class);
        pick(status, R.id.classspinner, "I");
        pick(status, R.id.classspinner, "III");
        // The status screen has no subject spinner and offers three sections for class III.
        assertEquals(3, count(status, R.id.sectionspinner));
    }

    @Test
    public void deactivatedOrLoggedOutAccountClosesTheScreens() {
        // All five screens must close before login. After the admin logs in, they are checked
        // again.
        assertClosesLoggedOut(Term1MarksActivity.class, Term1MarksUpdateActivity.class, Term2MarksActivity.class,
                MarksActivity.class, MarksUpdationStatusActivity.class);
        login("9000000001", "admin123", MainActivity.class);
        assertClosesLoggedOut(Term1MarksActivity.class, Term1MarksUpdateActivity.class, Term2MarksActivity.class,
                MarksActivity.class, MarksUpdationStatusActivity.class);
    }
}
