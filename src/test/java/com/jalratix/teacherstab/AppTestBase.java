package com.jalratix.teacherstab;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test gets the stand-in school server (stubs/school_server.py) with a
 * fresh database, on one port that teacherstab.server names before the first screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String SERVER = server();
    /** The permissions a download asks for. */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Process server;

    private static String server() {
        String set = System.getProperty("teacherstab.server");
        if (set == null || !set.startsWith("http://127.0.0.1:")) {
            try (ServerSocket socket = new ServerSocket(0)) {
                set = "http://127.0.0.1:" + socket.getLocalPort();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("teacherstab.server", set);
        }
        return set;
    }

    @Before
    public void startServer() throws Exception {
        String port = SERVER.substring(SERVER.lastIndexOf(':') + 1);
        for (int attempt = 0; server == null; attempt++) {
            Process process = new ProcessBuilder("python3", "stubs/school_server.py", port)
                    .redirectError(ProcessBuilder.Redirect.appendTo(new File("target/school_server.log"))).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            if (line != null && line.startsWith("listening")) {
                server = process;
            } else if (attempt == 20) {
                fail("the stand-in server did not start: see target/school_server.log");
            } else {
                Thread.sleep(250); // the last test's server may still hold the port
            }
        }
    }

    @After
    public void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /** Runs the main looper until the condition holds, while Volley's answers arrive. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until no progress dialog is showing: the screen's server calls have been answered. */
    static void waitForLoading() {
        waitUntil("the server's answers", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) return false;
            }
            return true;
        });
    }

    /** Waits for a message box (not a progress dialog) to show and returns its message. */
    static String waitForMessage() {
        waitUntil("a message", () -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && !(latest instanceof ProgressDialog) && latest.isShowing();
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitForLoading();
        return activity;
    }

    /** Opens the screen that the given one started last, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Logs in on the login screen as a user would and returns the home screen that opens. */
    static <T extends Activity> T login(String username, String password, Class<T> home) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editemail, username);
        type(login, R.id.editpassword, password);
        login.findViewById(R.id.fablogin).performClick();
        waitUntil("the login answer", login::isFinishing);
        return follow(login, home);
    }

    /** Picks a drawer item of a home screen and opens the screen it starts. */
    static <T extends Activity> T openFromDrawer(Activity home, int item, Class<T> screen) {
        NavigationView navigation = home.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(item, 0);
        return follow(home, screen);
    }

    /** Logs out, as the app's logout does. */
    static void logout() {
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    /** Logs out, logs in again as another user and returns the home screen that opens. */
    static <T extends Activity> T relogin(String username, String password, Class<T> home) {
        logout();
        return login(username, password, home);
    }

    /** Presses Up on a screen and opens the screen it goes back to. */
    static <T extends Activity> T up(Activity screen, Class<T> next) {
        shadowOf(screen).clickMenuItem(android.R.id.home);
        return follow(screen, next);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text a view of the screen shows. */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks the spinner entry with the given text, as a user would, and waits for what it loads. */
    static void pick(Activity screen, int spinner, String text) {
        Spinner view = screen.findViewById(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            if (text.equals(view.getItemAtPosition(i))) {
                view.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                waitForLoading();
                return;
            }
        }
        fail("no " + text + " in the spinner");
    }

    /** Taps a date field and picks the date (month 1-12) in the dialog that opens. */
    static void pickDate(Activity screen, int field, int year, int month, int day) {
        click(screen.findViewById(field));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The screen's list, R.id.listview. */
    static ListView list(Activity screen) {
        return screen.findViewById(R.id.listview);
    }

    /** The text of a view in a list row. */
    static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps a list row as a user would and waits for what it loads. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitForLoading();
    }

    /** Taps a row of the screen's list and picks a choice in the dialog it opens. */
    static void chooseStatus(Activity screen, int row, int choice) {
        tapRow(list(screen), row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    /** The title of the latest message box. */
    static String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** The URL the screen's WebView (R.id.webview) loaded last. */
    static String loadedUrl(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** What the stand-in serves at the URL (spaces sent as %20). */
    static byte[] fetchBytes(String url) throws IOException {
        try (InputStream in = new URL(url.replace(" ", "%20")).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The page the stand-in serves at the URL, as text. */
    static String fetch(String url) throws IOException {
        return new String(fetchBytes(url), StandardCharsets.UTF_8);
    }

    /** Allows the storage permissions the screen asked for, as the user would. */
    static void allowStorage(Activity screen) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        screen.onRequestPermissionsResult(20, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /** Waits for the toast of a finished download and returns the file saved in Schools. */
    static File waitForDownload(String file) {
        waitUntil("the download", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("File saved to"));
        return new File(new File(Environment.getExternalStorageDirectory(), "Schools"), file);
    }

    /** Today's date in the given pattern. */
    static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Opens each screen as Android does one that finishes in onCreate (onCreate alone), with the
     * stored login, if there is one, marked deactivated ("N"), and checks that the screen logs out
     * and closes. The stored login is put back before each screen.
     */
    @SafeVarargs
    static void assertClosesLoggedOut(Class<? extends Activity>... screens) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("volleyregisterlogin", Context.MODE_PRIVATE);
        Map<String, ?> login = prefs.getAll();
        for (Class<? extends Activity> screen : screens) {
            SharedPreferences.Editor stored = prefs.edit().clear();
            for (Map.Entry<String, ?> entry : login.entrySet()) {
                if (entry.getValue() instanceof Integer) stored.putInt(entry.getKey(), (Integer) entry.getValue());
                else stored.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
            if (!login.isEmpty()) stored.putString("keyuserstatus", "N");
            stored.commit();
            Activity activity = Robolectric.buildActivity(screen).create().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.getSimpleName() + " closes", activity.isFinishing());
            assertFalse(screen.getSimpleName() + " logs out", SharedPrefManager.getInstance(activity).isLoggedIn());
        }
    }
}
