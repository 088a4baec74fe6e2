package com.jalratix.teacherstab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test gets the stand-in school server (stubs/school_server.py) with a
 * fresh database, on one port that teacherstab.server names before the first screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String SERVER = server();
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

    static void type(Activity activity, int id, String text) {
        ((android.widget.TextView) activity.findViewById(id)).setText(text);
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
