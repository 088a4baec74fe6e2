/*
 * Saves the logged-in User field by field in one private preferences file and rebuilds a User from
 * it on read. userLogin writes every field through a single editor and applies it, so the fields
 * are stored together. isLoggedIn only checks that a username is stored, and getUser reads the
 * same keys back with defaults. logout clears the file and starts LoginActivity. The single
 * instance holds the application context, so every caller reads the same file whichever screen it
 * passes in.
 */
package com.jalratix.teacherstab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in user in shared preferences, every field under its own key, so the user and
 * the chosen session survive restarts. logout clears them and opens LoginActivity.
 */
public class SharedPrefManager {

    /**
     * Values already saved on a device are found by this file name and these key strings; renaming
     * any of them leaves the earlier value unread.
     */
    private static final String SHARED_PREF_NAME = "volleyregisterlogin";
    private static final String KEY_ID = "keyid";
    private static final String KEY_USERNAME = "keyusername";
    private static final String KEY_SESSIONID = "keysessionid";
    private static final String KEY_SESSIONNAME = "keysessionname";
    private static final String KEY_SCHOOLID = "keyschoolid";
    private static final String KEY_SCHOOLNAME = "keyschoolname";
    private static final String KEY_STAFFID = "keystaffid";
    private static final String KEY_STAFFNAME = "keystaffname";
    private static final String KEY_STUDENTID = "keystudentid";
    private static final String KEY_STUDENTNAME = "keystudentname";
    private static final String KEY_CLASSID = "keyclassid";
    private static final String KEY_CLASSTITLE = "keyclasstitle";
    private static final String KEY_SECTIONID = "keysectionid";
    private static final String KEY_SECTIONTITLE = "keysectiontitle";
    private static final String KEY_ADMNO = "keyadmno";
    private static final String KEY_ROLLNO = "keyrollno";
    private static final String KEY_EMAIL = "keyemail";
    private static final String KEY_PASSWORD = "keypassword";
    private static final String KEY_MOBILE = "keymobile";
    private static final String KEY_USERDESI = "keyuserdesi";
    private static final String KEY_USERTYPE = "keyusertype";
    private static final String KEY_USERDATE = "keyuserdate";
    private static final String KEY_USERSTATUS = "keyuserstatus";

    /**
     * There is one shared instance; getInstance is synchronized so that two threads cannot each
     * create one.
     */
    private static SharedPrefManager mInstance;
    private final Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    /**
     * Callers pass an activity or the application; the application context is kept.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        // The instance is rebuilt only when the application context differs from the one held, so
        // an activity passed in is never kept.
        if (mInstance == null || mInstance.mCtx != context.getApplicationContext()) {
            mInstance = new SharedPrefManager(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * The file is looked up on each use; the platform returns the same SharedPreferences object
     * for the same name.
     */
    private SharedPreferences prefs() {
        return mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores every field of the user, replacing the stored one.
     */
    public void userLogin(User user) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getUser right after sees the new values.
        SharedPreferences.Editor editor = prefs().edit();
        // The id is stored as an int and read back with -1 when it is missing.
        editor.putInt(KEY_ID, user.id);
        editor.putString(KEY_USERNAME, user.username);
        editor.putString(KEY_SESSIONID, user.sessionid);
        editor.putString(KEY_SESSIONNAME, user.sessiontitle);
        editor.putString(KEY_SCHOOLID, user.schoolid);
        editor.putString(KEY_SCHOOLNAME, user.schooltitle);
        editor.putString(KEY_STAFFID, user.staffid);
        editor.putString(KEY_STAFFNAME, user.staffname);
        editor.putString(KEY_STUDENTID, user.studentid);
        editor.putString(KEY_STUDENTNAME, user.studentname);
        editor.putString(KEY_CLASSID, user.classid);
        editor.putString(KEY_CLASSTITLE, user.classtitle);
        editor.putString(KEY_SECTIONID, user.sectionid);
        editor.putString(KEY_SECTIONTITLE, user.sectiontitle);
        editor.putString(KEY_ADMNO, user.admno);
        editor.putString(KEY_ROLLNO, user.rollno);
        editor.putString(KEY_EMAIL, user.email);
        editor.putString(KEY_PASSWORD, user.password);
        editor.putString(KEY_MOBILE, user.mobile);
        editor.putString(KEY_USERDESI, user.userdesi);
        editor.putString(KEY_USERTYPE, user.usertype);
        editor.putString(KEY_USERDATE, user.userdate);
        editor.putString(KEY_USERSTATUS, user.userstatus);
        editor.apply();
    }

    public boolean isLoggedIn() {
        // putString with a null value removes the key, so a User saved with a null username counts
        // as logged out.
        return prefs().getString(KEY_USERNAME, null) != null;
    }

    /**
     * The stored user; when none is stored, a user whose fields are all "".
     */
    public User getUser() {
        SharedPreferences sp = prefs();
        return new User(
                sp.getInt(KEY_ID, -1),
                sp.getString(KEY_USERNAME, ""),
                sp.getString(KEY_SESSIONID, ""),
                sp.getString(KEY_SESSIONNAME, ""),
                sp.getString(KEY_SCHOOLID, ""),
                sp.getString(KEY_SCHOOLNAME, ""),
                sp.getString(KEY_STAFFID, ""),
                sp.getString(KEY_STAFFNAME, ""),
                sp.getString(KEY_STUDENTID, ""),
                sp.getString(KEY_STUDENTNAME, ""),
                sp.getString(KEY_CLASSID, ""),
                sp.getString(KEY_CLASSTITLE, ""),
                sp.getString(KEY_SECTIONID, ""),
                sp.getString(KEY_SECTIONTITLE, ""),
                sp.getString(KEY_ADMNO, ""),
                sp.getString(KEY_ROLLNO, ""),
                sp.getString(KEY_EMAIL, ""),
                sp.getString(KEY_PASSWORD, ""),
                sp.getString(KEY_MOBILE, ""),
                sp.getString(KEY_USERDESI, ""),
                sp.getString(KEY_USERTYPE, ""),
                sp.getString(KEY_USERDATE, ""),
                sp.getString(KEY_USERSTATUS, "")
        );
    }

    /**
     * Forgets the stored user and opens LoginActivity in a new task. The calling screen stays
     * open underneath; callers finish it themselves where they need to.
     */
    public void logout() {
        // clear removes every key, so isLoggedIn returns false for any read after this call.
        prefs().edit().clear().apply();
        Intent intent = new Intent(mCtx, LoginActivity.class);
        // mCtx is the application context, not an activity, so starting an activity from it needs
        // the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mCtx.startActivity(intent);
    }
}
