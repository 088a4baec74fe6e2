/*
 * Checks the staff-user, student and password screens through the admin, teacher and student
 * accounts. Most tests log in, open a screen from the drawer or menu, type into fields and press
 * its action button. They then read the message box, or reopen a list and check its rows. Rejected
 * input is checked by the field error, plus either an unchanged shown-dialog count or a hidden
 * progress bar, which together show that nothing was sent. Other tests check that the screens
 * close when the user is logged out. They also check that early taps do not crash and that the
 * section choices follow the class.
 */
package com.jalratix.teacherstab;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Staff users, students and passwords. */
public class UsersTest extends AppTestBase {

    /** The message box that shows next; it is closed, as the user would, so the next one can show. */
    private static String message() {
        String text = waitForMessage();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return text;
    }

    private static UserListActivity usersList() {
        // Each call logs in as the admin again, so every test starts from a fresh list.
        return openFromDrawer(login("9000000001", "admin123", MainActivity.class), R.id.nav_userslist, UserListActivity.class);
    }

    /** The admin's student list showing class I, section A. */
    private static StudentListActivity studentsOfIA() {
        StudentListActivity students = openFromDrawer(login("9000000001", "admin123", MainActivity.class),
                R.id.nav_studentlist, StudentListActivity.class);
        // The class is picked before the section because the section choices are filled from the
        // picked class.
        pick(students, R.id.classspinner, "I");
        pick(students, R.id.sectionspinner, "A");
        return students;
    }

    @Test
    public void usersListShowsTheSchoolsStaff() {
        ListView users = list(usersList());
        assertEquals(4, users.getAdapter().getCount());
        assertEquals("Ravi Kumar", rowText(users, 1, R.id.txtstaffname));
        assertEquals("Class Teacher", rowText(users, 1, R.id.txtstaffdesi));
        assertEquals("ravi@greenvalley.example", rowText(users, 1, R.id.txtstaffemail));
    }

    @Test
    public void addedUserShowsInTheListAndLogsIn() {
        UserListActivity users = usersList();
        // On the user list, the send button opens an empty add-user form.
        click(users.findViewById(R.id.fabsend));
        AddUsersActivity add = follow(users, AddUsersActivity.class);
        type(add, R.id.editstaffname, "Neha Joshi");
        type(add, R.id.editmobile, "9000000009");
        type(add, R.id.editemail, "neha@greenvalley.example");
        type(add, R.id.editpassword, "neha123");
        type(add, R.id.editdesi, "Teacher");
        type(add, R.id.edittype, "T");
        type(add, R.id.editstatus, "Y");
        click(add.findViewById(R.id.fabsend));
        assertEquals("User added successfully", message());
        ListView rows = list(up(add, UserListActivity.class));
        // The list grows from four to five, and the new user appears last, at index 4.
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals("Neha Joshi", rowText(rows, 4, R.id.txtstaffname));
        // The new account can log in with its email, and the home title combines the name and the
        // designation.
        assertEquals("Neha Joshi, Teacher", relogin("neha@greenvalley.example", "neha123", MainActivity.class).getTitle().toString());
    }

    @Test
    public void editedUserShowsInTheList() {
        UserListActivity users = usersList();
        // Tapping a row opens the same form as adding, filled with that user's data.
        tapRow(list(users), 1);
        AddUsersActivity edit = follow(users, AddUsersActivity.class);
        assertEquals("Ravi Kumar", text(edit, R.id.editstaffname));
        type(edit, R.id.editdesi, "Senior Teacher");
        click(edit.findViewById(R.id.fabsend));
        assertEquals("User updated successfully", message());
        ListView rows = list(up(edit, UserListActivity.class));
        // The count stays at four, so saving an edit replaces the user rather than adding one.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("Senior Teacher", rowText(rows, 1, R.id.txtstaffdesi));
    }

    @Test
    public void emptyUserNameOrPasswordShowsItsErrorAndSendsNothing() {
        UserListActivity users = usersList();
        click(users.findViewById(R.id.fabsend));
        AddUsersActivity add = follow(users, AddUsersActivity.class);
        type(add, R.id.editmobile, "9000000009");
        type(add, R.id.editpassword, "x");
        type(add, R.id.edittype, "T");
        type(add, R.id.editstatus, "Y");
        // The number of dialogs shown so far is taken before each click; if it is unchanged
        // afterwards, no request was sent.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(add.findViewById(R.id.fabsend));
        assertEquals("Please Enter Staff Name", ((EditText) add.findViewById(R.id.editstaffname)).getError().toString());
        assertEquals("nothing sent", dialogs, ShadowDialog.getShownDialogs().size());
        type(add, R.id.editstaffname, "Neha Joshi");
        // The name is now filled and the password cleared, so the error moves from the name field
        // to the password field.
        type(add, R.id.editpassword, "");
        click(add.findViewById(R.id.fabsend));
        assertEquals("Please Enter password", ((EditText) add.findViewById(R.id.editpassword)).getError().toString());
        assertEquals("nothing sent", dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void deactivatedOrLoggedOutAccountClosesTheScreens() {
        // All six screens are checked with no login and then again after the admin logs in.
        assertClosesLoggedOut(UserListActivity.class, AddUsersActivity.class, AddStudentActivity.class,
                StudentListActivity.class, ResetStudentActivity.class, ResetStudentPasswordActivity.class);
        login("9000000001", "admin123", MainActivity.class);
        assertClosesLoggedOut(UserListActivity.class, AddUsersActivity.class, AddStudentActivity.class,
                StudentListActivity.class, ResetStudentActivity.class, ResetStudentPasswordActivity.class);
    }

    @Test
    public void saveOrSearchBeforeTheListsArriveDoesNotCrash() {
        login("9000000001", "admin123", MainActivity.class);
        // The activity is only created, never started, so its lists never load.
        AddStudentActivity add = Robolectric.buildActivity(AddStudentActivity.class).create().get(); // classes not in yet
        add.findViewById(R.id.fabadd).performClick();
        // With no class list loaded, saving stops at the class check instead of crashing.
        assertEquals("Select Class", waitForMessage());
        for (Class<? extends Activity> screen : Arrays.asList(StudentListActivity.class, ResetStudentActivity.class)) {
            Activity list = Robolectric.buildActivity(screen).create().get();
            type(list, R.id.editstudent, "Aarav");
            // Typing a search term when no rows have loaded must leave the list empty.
            assertEquals(screen.getSimpleName(), 0, list(list).getCount());
        }
    }

    @Test
    public void sectionsFollowTheLastPickedClass() {
        login("9000000001", "admin123", MainActivity.class);
        for (Class<? extends Activity> screen : Arrays.asList(AddStudentActivity.class, StudentListActivity.class,
                ResetStudentActivity.class)) {
            Activity shown = start(screen);
            pick(shown, R.id.classspinner, "I");
            pick(shown, R.id.classspinner, "III"); // III has section A alone
            assertEquals(screen.getSimpleName(), 2, ((Spinner) shown.findViewById(R.id.sectionspinner)).getCount());
        }
    }

    @Test
    public void addedStudentIsListedAndLogsIn() {
        AddStudentActivity add = openFromDrawer(login("9000000001", "admin123", MainActivity.class),
                R.id.nav_addstudent, AddStudentActivity.class);
        pick(add, R.id.classspinner, "II");
        pick(add, R.id.sectionspinner, "B");
        type(add, R.id.etsname, "Meera Joshi");
        type(add, R.id.etadmno, "2001");
        type(add, R.id.etrollno, "2");
        type(add, R.id.etmobile, "9100000020");
        click(add.findViewById(R.id.fabadd));
        assertEquals("Student added successfully", message());
        StudentListActivity students = openFromDrawer(up(add, MainActivity.class), R.id.nav_studentlist, StudentListActivity.class);
        pick(students, R.id.classspinner, "II");
        pick(students, R.id.sectionspinner, "B");
        // Class II-B had one student, so the new student is the second row.
        assertEquals(2, list(students).getAdapter().getCount());
        assertEquals("Meera Joshi", rowText(list(students), 1, R.id.txtname));
        // The new student logs in with the admission number and "stud" plus that number, as the
        // existing student 1001 does with stud1001.
        assertEquals("Meera Joshi, II-B", relogin("2001", "stud2001", MainStudentActivity.class).getTitle().toString());
    }

    @Test
    public void filteredTapEditsThatStudentInTheirClass() {
        StudentListActivity students = studentsOfIA();
        assertEquals(3, list(students).getAdapter().getCount());
        // Searching by the admission number leaves one row.
        type(students, R.id.editstudent, "1002");
        assertEquals(1, list(students).getAdapter().getCount());
        // Row 0 of the filtered list must open that student, not row 0 of the full list.
        tapRow(list(students), 0);
        AddStudentActivity edit = follow(students, AddStudentActivity.class);
        assertEquals("Diya Patel", text(edit, R.id.etsname));
        type(edit, R.id.etsname, "Diya R Patel");
        click(edit.findViewById(R.id.fabadd));
        assertEquals("Student updated successfully", message());
        // Logging out and reopening the list shows the saved name from a fresh load; the count of
        // three shows the edit added no student.
        logout();
        ListView rows = list(studentsOfIA());
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("Diya R Patel", rowText(rows, 1, R.id.txtname));
    }

    @Test
    public void tapAfterAClassReloadOpensTheStudentShown() {
        StudentListActivity students = studentsOfIA();
        // Changing the class reloads only the sections, so row 2 still refers to the third I-A
        // student shown.
        pick(students, R.id.classspinner, "II"); // loads II's sections; the I-A rows stay shown
        tapRow(list(students), 2);
        assertEquals("Kabir Khan", text(follow(students, AddStudentActivity.class), R.id.etsname));
    }

    private static ResetStudentPasswordActivity resetScreenOfDiya() {
        // Resetting a student's password is done here from the class teacher's account.
        ResetStudentActivity reset = openFromDrawer(login("9000000002", "teach123", MainActivity.class),
                R.id.nav_changestudentpassword, ResetStudentActivity.class);
        pick(reset, R.id.classspinner, "I");
        pick(reset, R.id.sectionspinner, "A");
        tapRow(list(reset), 1);
        ResetStudentPasswordActivity screen = follow(reset, ResetStudentPasswordActivity.class);
        assertTrue(text(screen, R.id.txtstudentinfo).startsWith("Student Name :Diya Patel"));
        return screen;
    }

    @Test
    public void resetPasswordLetsTheStudentLogIn() {
        ResetStudentPasswordActivity screen = resetScreenOfDiya();
        type(screen, R.id.editpass, "diya2026");
        // Both fields must match before the request is sent.
        type(screen, R.id.editnewpass, "diya2026");
        click(screen.findViewById(R.id.fabadd));
        assertEquals("Password changed successfully", message());
        // The student then logs in with the admission number and the new password.
        assertEquals("Diya Patel, I-A", relogin("1002", "diya2026", MainStudentActivity.class).getTitle().toString());
    }

    @Test
    public void differingPasswordsShowTheFieldErrorAndSendNothing() {
        ResetStudentPasswordActivity screen = resetScreenOfDiya();
        type(screen, R.id.editpass, "diya2026");
        type(screen, R.id.editnewpass, "diya2027");
        click(screen.findViewById(R.id.fabadd));
        assertEquals("Password and Confirm Password not matching",
                ((EditText) screen.findViewById(R.id.editpass)).getError().toString());
        // The progress bar stays hidden, which shows that no request was started.
        assertEquals("nothing sent", View.GONE, screen.findViewById(R.id.pBar).getVisibility());
    }

    /** Types the old, new and confirmed password on a password screen and sends them. */
    private static String changePassword(Activity screen, String old, String fresh) {
        // The new password is typed twice, in the new field and the confirm field, so a mismatch
        // is never what is being tested here.
        type(screen, R.id.etoldpassword, old);
        type(screen, R.id.etnewpassword, fresh);
        type(screen, R.id.etnewpassword2, fresh);
        click(screen.findViewById(R.id.fabchangepassword));
        return message();
    }

    @Test
    public void studentChangesOwnPassword() {
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_changepassword);
        StudentPasswordChangeActivity screen = follow(home, StudentPasswordChangeActivity.class);
        // A wrong old password is rejected first, and the same screen then accepts the right one.
        assertEquals("Old password is wrong", changePassword(screen, "stud9999", "aarav2026"));
        assertEquals("Password changed successfully", changePassword(screen, "stud1001", "aarav2026"));
        assertEquals("Aarav Singh, I-A", login("1001", "aarav2026", MainStudentActivity.class).getTitle().toString());
    }

    @Test
    public void staffChangesOwnPassword() {
        MainActivity home = login("9000000004", "teach456", MainActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_changepassword);
        // The screen is opened, left by going up and opened again, to check that the menu still
        // works after returning home.
        home = up(follow(home, ChangePasswordActivity.class), MainActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_changepassword);
        ChangePasswordActivity screen = follow(home, ChangePasswordActivity.class);
        // teach123 is another account's password, so it is wrong as this account's old password.
        assertEquals("Old password is wrong", changePassword(screen, "teach123", "suresh2026"));
        assertEquals("Password changed successfully", changePassword(screen, "teach456", "suresh2026"));
        assertEquals("Suresh Verma, Teacher", login("9000000004", "suresh2026", MainActivity.class).getTitle().toString());
    }

    @Test
    public void staffPasswordMismatchSendsNothing() {
        MainActivity home = login("9000000004", "teach456", MainActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_changepassword);
        ChangePasswordActivity screen = follow(home, ChangePasswordActivity.class);
        type(screen, R.id.etoldpassword, "teach456");
        type(screen, R.id.etnewpassword, "suresh2026");
        type(screen, R.id.etnewpassword2, "suresh2027");
        click(screen.findViewById(R.id.fabchangepassword));
        // The mismatch error is shown on the first new-password field.
        assertEquals("New password mismatch", ((EditText) screen.findViewById(R.id.etnewpassword)).getError().toString());
        assertEquals("nothing sent", View.GONE, screen.findViewById(R.id.pBar).getVisibility());
    }
}
