package com.jalratix.teacherstab;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Circulars, the school calendar and the gallery (issue 4). */
public class CircularsTest extends AppTestBase {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.listview);
    }

    /** The text a list row shows in one of its views. */
    private static String row(Activity screen, int position, int id) {
        ListView list = list(screen);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void tapRow(Activity screen, int position) {
        list(screen).performItemClick(null, position, position);
    }

    private static <T extends Activity> T up(Activity screen, Class<T> next) {
        shadowOf(screen).clickMenuItem(android.R.id.home);
        return follow(screen, next);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
    }

    private static File waitForDownload(String file) {
        waitUntil("the download", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("File saved to"));
        return new File(new File(Environment.getExternalStorageDirectory(), "Schools"), file);
    }

    @Test
    public void adminAddsAndEditsACircular() {
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        CircularListActivity circulars = openFromDrawer(home, R.id.nav_circularlist, CircularListActivity.class);
        assertEquals(2, list(circulars).getCount());

        circulars.findViewById(R.id.fabadd).performClick();
        AddCircularActivity add = follow(circulars, AddCircularActivity.class);
        assertEquals(today(), text(add, R.id.editcirdate));
        int dialogs = ShadowDialog.getShownDialogs().size();
        add.findViewById(R.id.fabsend).performClick();
        assertEquals("Please Enter Circular Number", ((EditText) add.findViewById(R.id.editcirno)).getError().toString());
        assertEquals("nothing sent", dialogs, ShadowDialog.getShownDialogs().size());
        type(add, R.id.editcirno, "CIR/2027/03");
        type(add, R.id.editcirsub, "Sports week");
        type(add, R.id.editcirdetail, "Games & races all week");
        add.findViewById(R.id.fabsend).performClick();
        assertEquals("Circular added successfully", waitForMessage());

        circulars = up(add, CircularListActivity.class);
        assertEquals(3, list(circulars).getCount());
        assertEquals("CIR/2027/03", row(circulars, 2, R.id.txtcircularno));
        assertEquals("Games & races all week", row(circulars, 2, R.id.txtcirculardetail));

        tapRow(circulars, 1);
        AddCircularActivity edit = follow(circulars, AddCircularActivity.class);
        assertEquals("Parent teacher meeting", text(edit, R.id.editcirsub));
        type(edit, R.id.editcirsub, "PTM moved");
        edit.findViewById(R.id.fabsend).performClick();
        assertEquals("Circular updated successfully", waitForMessage());
        circulars = up(edit, CircularListActivity.class);
        assertEquals(3, list(circulars).getCount());
        assertEquals("PTM moved", row(circulars, 1, R.id.txtcircularsubject));
        assertEquals("CIR/2026/02", row(circulars, 1, R.id.txtcircularno));
    }

    @Test
    public void studentDownloadsACircularsAttachmentOnceAllowed() throws Exception {
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        CircularActivity circulars = openFromDrawer(home, R.id.nav_circular, CircularActivity.class);
        assertEquals(2, list(circulars).getCount());
        assertEquals("circular_1.pdf", row(circulars, 0, R.id.txtcircularfile));
        ShadowActivity screen = shadowOf(circulars);

        tapRow(circulars, 1); // no attachment: nothing asked
        assertNull(screen.getLastRequestedPermission());

        tapRow(circulars, 0);
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        assertEquals(20, asked.requestCode);
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        circulars.onRequestPermissionsResult(20, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(circulars.getString(R.string.runtime_permissions_txt), ShadowToast.getTextOfLatestToast());

        tapRow(circulars, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        circulars.onRequestPermissionsResult(20, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        File saved = waitForDownload("circular_1.pdf");
        assertEquals("File saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/siteManager/circular/circular_1.pdf")), Files.readAllBytes(saved.toPath()));

        up(circulars, MainStudentActivity.class);
    }

    @Test
    public void aSecondDownloadRunsThoughTheFolderExists() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "Schools");
        assertTrue(folder.mkdirs());
        MainActivity home = login("9000000002", "teach123", MainActivity.class);
        CircularActivity circulars = openFromDrawer(home, R.id.nav_circular, CircularActivity.class);
        tapRow(circulars, 0);
        assertNull("already allowed: not asked again", shadowOf(circulars).getLastRequestedPermission());
        assertTrue(waitForDownload("circular_1.pdf").isFile());
        up(circulars, MainActivity.class);
    }

    @Test
    public void everyoneReadsTheSchoolCalendar() {
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        CalanderActivity calendar = openFromDrawer(home, R.id.nav_calander, CalanderActivity.class);
        assertEquals(2, list(calendar).getCount());
        assertEquals("Winter vacation", row(calendar, 1, R.id.txtcalanderevent));
        assertEquals("05-01-2027", row(calendar, 1, R.id.txtcalanderdateto));
        up(calendar, MainStudentActivity.class);
    }

    @Test
    public void adminAddsAndEditsACalendarEntry() {
        MainActivity home = login("9000000001", "admin123", MainActivity.class);
        CalanderListActivity entries = openFromDrawer(home, R.id.nav_calanderlist, CalanderListActivity.class);
        assertEquals(2, list(entries).getCount());

        entries.findViewById(R.id.fabadd).performClick();
        AddCalendarActivity add = follow(entries, AddCalendarActivity.class);
        assertEquals(today(), text(add, R.id.editdatefrom));
        assertEquals(today(), text(add, R.id.editdateto));
        int dialogs = ShadowDialog.getShownDialogs().size();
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
        assertEquals(3, list(entries).getCount());
        assertEquals("Science fair", row(entries, 2, R.id.txtcalanderevent));
        tapRow(entries, 2);
        AddCalendarActivity edit = follow(entries, AddCalendarActivity.class);
        assertEquals("20-01-2027", text(edit, R.id.editdateto));
        assertEquals("Hall A", text(edit, R.id.editremarks));
        type(edit, R.id.editremarks, "Hall B");
        edit.findViewById(R.id.fabsend).performClick();
        assertEquals("Calendar entry updated successfully", waitForMessage());

        home = up(up(edit, CalanderListActivity.class), MainActivity.class);
        CalanderActivity calendar = openFromDrawer(home, R.id.nav_calander, CalanderActivity.class);
        assertEquals(3, list(calendar).getCount());
        assertEquals("Hall B", row(calendar, 2, R.id.txtcalanderremarks));
        assertEquals(today(), row(calendar, 2, R.id.txtcalanderdatefrom));
    }

    @Test
    public void galleryShowsThumbnailsAndAGallerysPictures() throws Exception {
        MainStudentActivity home = login("1001", "stud1001", MainStudentActivity.class);
        GalleryActivity gallery = openFromDrawer(home, R.id.nav_gallery, GalleryActivity.class);
        ListView rows = list(gallery);
        assertEquals(2, rows.getCount());
        assertEquals("G-01", row(gallery, 0, R.id.txtgalleryno));
        assertEquals("annual_day_1.png", row(gallery, 0, R.id.txtgalleryfile));
        ImageView thumbnail = rows.getAdapter().getView(0, null, rows).findViewById(R.id.imgvw);
        waitUntil("the thumbnail", () -> thumbnail.getDrawable() != null);

        tapRow(gallery, 1); // no pictures: stays on the list
        assertNull(shadowOf(gallery).getNextStartedActivity());
        tapRow(gallery, 0);
        WebsiteActivity pictures = follow(gallery, WebsiteActivity.class);
        String page = shadowOf((WebView) pictures.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(SERVER + "/android/view_gallery.php?galleryid=1", page);
        String html = new String(fetch(page), "UTF-8");
        assertTrue(html, html.contains("<img src=\"/siteManager/gallery/annual_day_1.png\""));
        assertTrue(html, html.contains("<img src=\"/siteManager/gallery/annual_day_2.png\""));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/siteManager/gallery/annual_day_2.png")),
                fetch(SERVER + "/siteManager/gallery/annual_day_2.png"));

        shadowOf(pictures).clickMenuItem(android.R.id.home);
        assertTrue(pictures.isFinishing());
        assertFalse(gallery.isFinishing());
    }
}
