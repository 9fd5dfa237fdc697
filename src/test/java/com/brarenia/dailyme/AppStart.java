package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;

import com.brarenia.dailyme.activities.AnimationPicActivity;
import com.brarenia.dailyme.activities.SplashActivity;
import com.brarenia.dailyme.activities.StartScreenActivity;
import com.brarenia.dailyme.db.ProObj;
import com.brarenia.dailyme.db.SnapDB;
import com.brarenia.dailyme.util.DMBitmapUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** Test helper: starts the app the way a person does, and waits for its background tasks. */
public final class AppStart {

    /** The launcher, then the start screen's button, up to the main screen. */
    public static AnimationPicActivity mainScreen() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock one second so the splash's delayed work starts its next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each test starts on fresh app data, so the splash leads to the start screen rather than
        // the main one.
        Activity start = next(splash, StartScreenActivity.class);
        start.findViewById(R.id.start_screen_go).performClick();
        return next(start, AnimationPicActivity.class);
    }

    /** A returning person whose pictures are all gone: the project counts some, its folder has none. */
    public static AnimationPicActivity mainScreenWithNoPictures() {
        SnapDB db = new SnapDB(RuntimeEnvironment.getApplication());
        db.open();
        // Project 1 is the "Me" project of projectDir. It is made to count one picture while its
        // folder holds none.
        ProObj proj = db.getProj(1);
        proj.setNbpic(1);
        db.updatePics(proj);
        db.close();
        return mainScreen();
    }

    /** The project's folder, where its pictures are. */
    public static File projectDir() {
        return DMBitmapUtils.getMediaStorageDir(RuntimeEnvironment.getApplication(), "Me");
    }

    /** The chooser's inner intent, for the activity that {@code from} started last. */
    public static Intent chosen(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the intent that was actually built.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Builds and shows the activity that {@code from} started last, which must be of this class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Reading consumes the recorded intent, so each started activity can be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, resume and makes the window visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The options menu as the window builds it: the activity's items and its fragments'. */
    public static Menu optionsMenu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        // Create then prepare, as the window does, so items changed in onPrepareOptionsMenu show
        // their final state.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** The scheduled alarms' times of day, "HH:mm", by request code (the reminder's id). */
    public static Map<Integer, String> alarmTimes() {
        Context app = RuntimeEnvironment.getApplication();
        Map<Integer, String> times = new TreeMap<Integer, String>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            times.put(shadowOf(alarm.operation).getRequestCode(), new SimpleDateFormat("HH:mm").format(new Date(alarm.triggerAtTime)));
        return times;
    }

    /** Runs the main looper, giving background tasks real time, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        // At most 1500 rounds with a 10 ms sleep, about 15 s, before the test fails.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                // Real sleep lets AsyncTask threads progress. idle only runs what they posted
                // back.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met");
    }
}
