/*
 * Exercises logging in as staff and as a student, the drawer items each role may see, and the
 * academic session list and logout. Tests start screens through AppTestBase helpers and then read
 * titles, menu visibility, field errors and messages. The stored login is read through
 * SharedPrefManager to check whether the user counts as logged in and which session was chosen.
 * One test shows that a stored login skips the login screen. Another shows that a session chosen
 * from the list changes what later screens load. The drawer helper returns the NavigationView menu
 * of a staff home screen.
 */
package com.jalratix.teacherstab;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in as staff and as a student, the session list and logging out. */
public class LoginTest extends AppTestBase {

    private static Menu drawer(MainActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void adminLogsInAndSeesEveryDrawerItem() {
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        // The staff title joins the name and the role with a comma.
        assertEquals("Anita Sharma, Principal", home.getTitle().toString());
        Menu menu = drawer(home);
        // Every item must be visible to the admin, and the failure message names the item's title.
        for (int i = 0; i < menu.size(); i++) assertTrue(menu.getItem(i).getTitle().toString(), menu.getItem(i).isVisible());
    }

    @Test
    public void teacherAndClerkLoseTheirDrawerItems() {
        Menu teacher = drawer(login("9000000002", "teach123", MainActivity.class));
        // A teacher lacks the users list and fee receipts but keeps homework.
        assertFalse(teacher.findItem(R.id.nav_userslist).isVisible());
        assertFalse(teacher.findItem(R.id.nav_feereceiptlist).isVisible());
        assertTrue(teacher.findItem(R.id.nav_homework).isVisible());
        Menu clerk = drawer(relogin("9000000003", "clerk123", MainActivity.class));
        // A clerk gets the opposite for homework and fee receipts, and still has no users list.
        assertFalse(clerk.findItem(R.id.nav_homework).isVisible());
        assertFalse(clerk.findItem(R.id.nav_userslist).isVisible());
        assertTrue(clerk.findItem(R.id.nav_feereceiptlist).isVisible());
    }

    @Test
    public void studentLogsIn() {
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        // The student title joins the name with the class and section, as in "I-A".
        assertEquals("Aarav Singh, I-A", home.getTitle().toString());
        NavigationView navigation = home.findViewById(R.id.nav_view);
        TextView school = navigation.getHeaderView(0).findViewById(R.id.text_nav_subheader);
        // The school's name sits in the drawer header, not in the title.
        assertEquals("Green Valley Public School", school.getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyUsernameSendsNothing() {
        LoginActivity screen = start(LoginActivity.class);
        type(screen, R.id.editemail, "9000000001");
        type(screen, R.id.editpassword, "wrong");
        screen.findViewById(R.id.fablogin).performClick();
        assertEquals("Invalid username or password", waitForMessage());
        // After a wrong password the screen stays open and shows the server's text.
        assertFalse(screen.isFinishing());

        // Clearing the username on the same screen makes the next tap set a field error instead of
        // sending anything. The user is still not logged in afterward.
        type(screen, R.id.editemail, "");
        screen.findViewById(R.id.fablogin).performClick();
        assertEquals("Please enter your username", ((EditText) screen.findViewById(R.id.editemail)).getError().toString());
        assertEquals("nothing sent", View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertFalse(SharedPrefManager.getInstance(screen).isLoggedIn());
    }

    @Test
    public void loginTappedBeforeTheSessionsArriveShowsAMessageAndSendsNothing() {
        // Only create() is run here, which is the state in which tapping login must refuse with
        // the session message.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).create().get(); // sessions not in yet
        type(screen, R.id.editemail, "9000000001");
        type(screen, R.id.editpassword, "admin123");
        screen.findViewById(R.id.fablogin).performClick();
        assertEquals("Error in importing Session!", waitForMessage());
        assertEquals("nothing sent", View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void deactivatedOrLoggedOutAccountClosesTheScreens() {
        assertClosesLoggedOut(MainActivity.class, MainStudentActivity.class, AcademicSessionActivity.class);
        login("9000000001", "admin123", MainActivity.class);
        assertClosesLoggedOut(MainActivity.class, AcademicSessionActivity.class);
        login("1001", "stud1001", MainStudentActivity.class);
        assertClosesLoggedOut(MainStudentActivity.class, AcademicSessionActivity.class);
    }

    @Test
    public void openingTheAppAgainGoesStraightHome() {
        login("1001", "stud1001", MainStudentActivity.class);
        // The dialogs already shown are counted so the test can prove the reopened screen added
        // none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        LoginActivity again = start(LoginActivity.class);
        // With a stored student login, the login screen finishes at once and hands over to the
        // student home.
        assertTrue(again.isFinishing());
        assertEquals("no session request on the finished screen", dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("Aarav Singh, I-A", follow(again, MainStudentActivity.class).getTitle().toString());
    }

    @Test
    public void chosenSessionIsStored() {
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_sessionlist);
        AcademicSessionActivity sessions = follow(home, AcademicSessionActivity.class);
        sessions.finish();
        sessions = start(AcademicSessionActivity.class); // a second visit: the buttons' view ids go on counting
        RadioGroup group = sessions.findViewById(R.id.radiogroup);
        // Four sessions are offered. Child 3 is "2019-20" and child 1 is "2025-26", so the list is
        // not in ascending order.
        assertEquals(4, group.getChildCount());
        assertEquals("2019-20", ((RadioButton) group.getChildAt(3)).getText().toString());
        RadioButton older = (RadioButton) group.getChildAt(1);
        assertEquals("2025-26", older.getText().toString());
        older.performClick();
        assertEquals("Selected Academic Session : 2025-26", waitForMessage());
        User user = SharedPrefManager.getInstance(sessions).getUser();
        // Choosing "2025-26" stores session id 9 and its name in the saved user.
        assertEquals("9", user.getSessionid());
        assertEquals("2025-26", user.getSessionname());
        // later calls send the chosen session: it has no circulars, the current one has two
        CircularActivity circulars = openFromDrawer(up(sessions, MainActivity.class), R.id.nav_circular, CircularActivity.class);
        assertEquals(0, list(circulars).getCount());
    }

    @Test
    public void logoutReturnsToTheLoginScreen() {
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_logout);
        follow(home, LoginActivity.class);
        // After logout the stored login is cleared as well as the screen changed.
        assertFalse(SharedPrefManager.getInstance(home).isLoggedIn());
    }
}
