/*
 * Covers the first launch of SplashActivity. Once setup returns, the database, the alarm manager
 * and the project directory already hold the first project, its 12 * 60 reminder, four pictures,
 * one alarm and four sample files. One second of main-looper time then lets the splash finish and
 * hand over to StartScreenActivity.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.brarenia.dailyme.activities.SplashActivity;
import com.brarenia.dailyme.activities.StartScreenActivity;
import com.brarenia.dailyme.db.SnapDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartMakesProjectReminderAndSamplesThenStartScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume, so the first-start work is checked synchronously
        // right after it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        SnapDB db = new SnapDB(app);
        db.open();
        assertEquals(app.getString(R.string.first_project), db.getProj(1).getName());
        assertEquals(12 * 60, db.getAllNotifs(1).get(0).getTimestamp());
        assertEquals(4, db.getProj(1).getNbpic());
        db.close();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // The count of files ending in _153956.jpg matches the project's picture count of 4.
        assertEquals(4, AppStart.projectDir().list((dir, name) -> name.endsWith("_153956.jpg")).length);

        // Advances the paused main looper by one second, running any task posted with a delay of
        // up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        AppStart.next(splash, StartScreenActivity.class);
    }
}
