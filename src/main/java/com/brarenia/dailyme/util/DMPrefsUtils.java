/*
 * Process-wide singleton holding three flags mirrored in the SharedPreferences file PREFS_NAME.
 * getPrefs loads them and keeps the context that commitPrefs later uses to write all three back,
 * so getPrefs must run first. The setters change only memory until the next commit.
 */
package com.brarenia.dailyme.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DMPrefsUtils {

    public static final String PREFS_NAME = "MyPrefsFile";


    /**
     * Created eagerly, so the fields hold their defaults until getPrefs runs.
     */
    private static DMPrefsUtils instance = new DMPrefsUtils();
    private boolean start = true;
    private boolean firstTuto = true;
    private boolean specialVersion = false;
    private Context creation_context;

    public boolean get_start() {
        return start;
    }

    /**
     * Only clears the flag; here it returns to true only when getPrefs loads a stored true.
     */
    public void set_start() {
        this.start = false;
    }

    public boolean get_firstTuto() {
        return firstTuto;
    }

    public void set_firstTuto(boolean ok) {
        this.firstTuto = ok;
    }

    public boolean get_specialVersion() {
        return specialVersion;
    }

    public void active_SpecialVersion() {
        this.specialVersion = true;
    }

    public static String get_fic_name() {
        return PREFS_NAME;

    }

    public static DMPrefsUtils getInstance() {
        return instance;
    }

    public void getPrefs(Context context) {
        creation_context = context;
        // The defaults apply on first run, before anything has been committed.
        SharedPreferences settings = creation_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        start = settings.getBoolean("start", true);
        firstTuto = settings.getBoolean("firstTuto", true);
        specialVersion = settings.getBoolean("specialVersion", false);

    }


    public void commitPrefs() {
        SharedPreferences settings = creation_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Every flag is written, and commit writes synchronously on the calling thread.
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("start", this.get_start());
        editor.putBoolean("firstTuto", this.get_firstTuto());
        editor.putBoolean("specialVersion", this.get_specialVersion());

        // Commit the edits!
        editor.commit();
    }
}
