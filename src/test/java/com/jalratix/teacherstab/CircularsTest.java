/*
 * Exercises circulars, the school calendar and the gallery through their screens, switching
 * between the admin, a teacher and a student account. Admin tests add a record on a form and
 * return to the list to see it appended, then reopen it by tapping its row. They check that
 * editing changes that row without adding one. Download tests go through the runtime storage
 * permission and compare the saved file byte for byte with the file under stubs/files. Gallery
 * tests step Robolectric's clock until Picasso delivers thumbnails.
 */
package com.jalratix.teacherstab;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Circulars, the school calendar and the gallery. */
public class CircularsTest extends AppTestBase {

    @Test
    public void adminAddsAndEditsACircular() {
        // The list holds two circulars before anything is added.
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        CircularListActivity circulars = openFromDrawer(home, R.id.nav_circularlist, CircularListActivity.class);
        assertEquals(2, list(circulars).getCount());

        circulars.findViewById(R.id.fabadd).performClick();
        AddCircularActivity add = follow(circulars, AddCircularActivity.class);
        // The add form opens with today's date already filled in.
        assertEquals(today("dd-MM-yyyy"), text(add, R.id.editcirdate));
        // The dialog count is recorded so the empty submit can be shown to open no new dialog,
        // meaning the form stopped it before any request.
        int dialogs = ShadowDialog.getShownDialogs().size();
        add.findViewById(R.id.fabsend).performClick();
        // An empty form flags the circular number field with this error.
        assertEquals("Please Enter Circular Number", ((EditText) add.findViewById(R.id.editcirno)).getError().toString());
        assertEquals("nothing sent", dialogs, ShadowDialog.getShownDialogs().size());
        type(add, R.id.editcirno, "CIR/2027/03");
        type(add, R.id.editcirsub, "Sports week");
        // The ampersand in the detail must come back intact in the list row checked below.
        type(add, R.id.editcirdetail, "Games & races all week");
        add.findViewById(R.id.fabsend).performClick();
        assertEquals("Circular added successfully", waitForMessage());

        // Going up returns to the list, which now shows the new circular last, at row 2.
        circulars = up(add, CircularListActivity.class);
        assertEquals(3, list(circulars).getCount());
        assertEquals("CIR/2027/03", rowText(list(circulars), 2, R.id.txtcircularno));
        assertEquals("Games & races all week", rowText(list(circulars), 2, R.id.txtcirculardetail));

        // Tapping an existing row opens the same form, filled with that circular, for editing.
        tapRow(list(circulars), 1);
        AddCircularActivity edit = follow(circulars, AddCircularActivity.class);
        assertEquals("Parent teacher meeting", text(edit, R.id.editcirsub));
        type(edit, R.id.editcirsub, "PTM moved");
        edit.findViewById(R.id.fabsend).performClick();
        assertEquals("Circular updated successfully", waitForMessage());
        circulars = up(edit, CircularListActivity.class);
        // The count stays 3 and the number CIR/2026/02 is kept, so the save updated row 1 instead
        // of adding a circular.
        assertEquals(3, list(circulars).getCount());
        assertEquals("PTM moved", rowText(list(circulars), 1, R.id.txtcircularsubject));
        assertEquals("CIR/2026/02", rowText(list(circulars), 1, R.id.txtcircularno));
    }

    @Test
    public void studentDownloadsACircularsAttachmentOnceAllowed() throws Exception {
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        CircularActivity circulars = openFromDrawer(home, R.id.nav_circular, CircularActivity.class);
        assertEquals(2, list(circulars).getCount());
        // Row 0 names its attachment file, while row 1 has none.
        assertEquals("circular_1.pdf", rowText(list(circulars), 0, R.id.txtcircularfile));
        ShadowActivity screen = shadowOf(circulars);

        tapRow(list(circulars), 1); // no attachment: nothing asked
        assertNull(screen.getLastRequestedPermission());

        tapRow(list(circulars), 0);
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        // The request uses code 20, the same code passed to the screen's result handler below.
        assertEquals(20, asked.requestCode);
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        // Denying both permissions shows the runtime-permissions text as a toast and starts no
        // download.
        circulars.onRequestPermissionsResult(20, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(circulars.getString(R.string.runtime_permissions_txt), ShadowToast.getTextOfLatestToast());

        // Tapping again asks again, and allowing this time starts the download.
        tapRow(list(circulars), 0);
        allowStorage(circulars);
        File saved = waitForDownload("circular_1.pdf");
        // The toast gives the full path of the saved file.
        assertEquals("File saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        // The saved bytes match the file under stubs/files, so the download is stored unaltered.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/siteManager/circular/circular_1.pdf")), Files.readAllBytes(saved.toPath()));

        up(circulars, MainStudentActivity.class);
    }

    @Test
    public void aSecondDownloadRunsThoughTheFolderExists() {
        // The permission is granted up front and the Schools folder is created beforehand. mkdirs
        // returning true shows the folder did not exist until now.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "Schools");
        assertTrue(folder.mkdirs());
        MainActivity home = login("9000000002", "teach123", MainActivity.class);
        CircularActivity circulars = openFromDrawer(home, R.id.nav_circular, CircularActivity.class);
        tapRow(list(circulars), 0);
        // With the permission already held, the screen downloads without asking.
        assertNull("already allowed: not asked again", shadowOf(circulars).getLastRequestedPermission());
        // The download still completes although the folder already exists.
        assertTrue(waitForDownload("circular_1.pdf").isFile());
        up(circulars, MainActivity.class);
    }

    @Test
    public void everyoneReadsTheSchoolCalendar() {
        // Account 1001 reads the calendar. Row 1 is Winter vacation, ending 05-01-2027.
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        CalanderActivity calendar = openFromDrawer(home, R.id.nav_calander, CalanderActivity.class);
        assertEquals(2, list(calendar).getCount());
        assertEquals("Winter vacation", rowText(list(calendar), 1, R.id.txtcalanderevent));
        assertEquals("05-01-2027", rowText(list(calendar), 1, R.id.txtcalanderdateto));
        up(calendar, MainStudentActivity.class);
    }

    @Test
    public void adminAddsAndEditsACalendarEntry() {
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        CalanderListActivity entries = openFromDrawer(home, R.id.nav_calanderlist, CalanderListActivity.class);
        assertEquals(2, list(entries).getCount());

        entries.findViewById(R.id.fabadd).performClick();
        AddCalendarActivity add = follow(entries, AddCalendarActivity.class);
        // Both dates default to today.
        assertEquals(today("dd-MM-yyyy"), text(add, R.id.editdatefrom));
        assertEquals(today("dd-MM-yyyy"), text(add, R.id.editdateto));
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Clearing the to-date blocks the save, and no dialog appears.
        type(add, R.id.editdateto, "");
        add.findViewById(R.id.fabsend).performClick();
        assertEquals("Please Enter date To", ((EditText) add.findViewById(R.id.editdateto)).getError().toString());
        assertEquals("nothing sent", dialogs, ShadowDialog.getShownDialogs().size());
        type(add, R.id.editdateto, "20-01-2027");
        type(add, R.id.editevent, "Science fair");
        type(add, R.id.editremarks, "Hall A");
        add.findViewById(R.id.fabsend).performClick();
        assertEquals("Calendar entry added successfully", waitForMessage());

        entries = up(add, CalanderListActivity.class);
        // The new entry comes last, at row 2.
        assertEquals(3, list(entries).getCount());
        assertEquals("Science fair", rowText(list(entries), 2, R.id.txtcalanderevent));
        tapRow(list(entries), 2);
        AddCalendarActivity edit = follow(entries, AddCalendarActivity.class);
        // The edit form reloads the saved to-date and remarks.
        assertEquals("20-01-2027", text(edit, R.id.editdateto));
        assertEquals("Hall A", text(edit, R.id.editremarks));
        type(edit, R.id.editremarks, "Hall B");
        edit.findViewById(R.id.fabsend).performClick();
        assertEquals("Calendar entry updated successfully", waitForMessage());

        // Two ups lead from the edit form to the admin list and then home, before the read-only
        // calendar is opened.
        home = up(up(edit, CalanderListActivity.class), MainActivity.class);
        CalanderActivity calendar = openFromDrawer(home, R.id.nav_calander, CalanderActivity.class);
        assertEquals(3, list(calendar).getCount());
        // The read-only calendar shows the edited remarks. Its from-date is still today, since the
        // edit left it unchanged.
        assertEquals("Hall B", rowText(list(calendar), 2, R.id.txtcalanderremarks));
        assertEquals(today("dd-MM-yyyy"), rowText(list(calendar), 2, R.id.txtcalanderdatefrom));
    }

    @Test
    public void galleryShowsThumbnailsAndAGallerysPictures() throws Exception {
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        GalleryActivity gallery = openFromDrawer(home, R.id.nav_gallery, GalleryActivity.class);
        ListView rows = list(gallery);
        assertEquals(2, rows.getCount());
        assertEquals("G-01", rowText(rows, 0, R.id.txtgalleryno));
        assertEquals("annual_day_1.png", rowText(rows, 0, R.id.txtgalleryfile));
        // getView with a null row builds a new row, whose ImageView Picasso fills.
        ImageView thumbnail = rows.getAdapter().getView(0, null, rows).findViewById(R.id.imgvw);
        // Picasso hands a loaded picture to its view after a 200 ms batch delay on Robolectric's clock
        waitUntil("the thumbnail", () -> {
            // Polling in 50 ms steps passes the 200 ms delay after about four rounds.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return thumbnail.getDrawable() != null;
        });

        tapRow(rows, 1); // no pictures: stays on the list
        // No activity starts for the gallery without pictures.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        tapRow(rows, 0);
        WebsiteActivity pictures = follow(gallery, WebsiteActivity.class);
        String page = loadedUrl(pictures);
        // Row 0 opens the web page for gallery id 1.
        assertEquals(SERVER + "/android/view_gallery.php?galleryid=1", page);
        String html = fetch(page);
        assertTrue(html, html.contains("<img src=\"/siteManager/gallery/annual_day_1.png\""));
        assertTrue(html, html.contains("<img src=\"/siteManager/gallery/annual_day_2.png\""));
        // The image bytes served match the file on disk.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/siteManager/gallery/annual_day_2.png")),
                fetchBytes(SERVER + "/siteManager/gallery/annual_day_2.png"));

        // Up on the picture page finishes only that page and leaves the gallery list open.
        shadowOf(pictures).clickMenuItem(android.R.id.home);
        assertTrue(pictures.isFinishing());
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void galleryRowsNamePhotosAndARowWithoutPicturesShowsNone() {
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        ListView rows = list(openFromDrawer(home, R.id.nav_gallery, GalleryActivity.class));
        // The subject shows the photo count in parentheses: 2 for Annual Day.
        assertEquals("Annual Day(2 Photos)", rowText(rows, 0, R.id.txtgallerysubject));
        View row = rows.getAdapter().getView(0, null, rows);
        ImageView picture = row.findViewById(R.id.imgvw);
        waitUntil("the thumbnail", () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return picture.getDrawable() != null;
        });
        // Passing the old row as the reused view hands its ImageView to row 1, which has no
        // pictures.
        rows.getAdapter().getView(1, row, rows); // the row reused for a gallery without pictures
        // Advancing 500 ms, well past the 200 ms batch delay, and then idling the main looper lets
        // any pending delivery of the old thumbnail land. The view must still end up empty.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(picture.getDrawable());
    }

    @Test
    public void deactivatedOrLoggedOutAccountClosesTheScreens() {
        // All seven screens are checked with no session, then again after the admin has logged in.
        assertClosesLoggedOut(CircularListActivity.class, CircularActivity.class, AddCircularActivity.class,
                CalanderActivity.class, CalanderListActivity.class, AddCalendarActivity.class, GalleryActivity.class);
        login("9000000001", "admin123", MainActivity.class);
        assertClosesLoggedOut(CircularListActivity.class, CircularActivity.class, AddCircularActivity.class,
                CalanderActivity.class, CalanderListActivity.class, AddCalendarActivity.class, GalleryActivity.class);
    }
}
