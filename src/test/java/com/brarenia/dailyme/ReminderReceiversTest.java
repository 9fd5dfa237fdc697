/*
 * Checks the reminder alarms from end to end. Starting the app schedules project 1's noon
 * reminder, and firing an alarm posts a notification only near the reminder's time. A boot
 * broadcast schedules every stored reminder again. localTimeIs sets the local time by changing the
 * default time zone, and restoreZone puts the original zone back after each test.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brarenia.dailyme.activities.SplashActivity;
import com.brarenia.dailyme.camera2.Camera;
import com.brarenia.dailyme.db.NotifObj;
import com.brarenia.dailyme.db.ProObj;
import com.brarenia.dailyme.db.SnapDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderReceiversTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Captured when the test instance is created, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The code reads the real clock, so the local time zone is chosen to make it that time now. */
    private static void localTimeIs(int hour, int minute) {
        long day = 24 * 3600 * 1000L;
        // Subtracts the UTC milliseconds since midnight from the wanted local milliseconds since
        // midnight; for 01:00 at 23:00 UTC that is 3,600,000 - 82,800,000 = -79,200,000.
        long offset = (hour * 60 + minute) * 60000L - System.currentTimeMillis() % day;
        // Moves the offset into the range from minus 12 hours (excluded) to plus 12 hours: the
        // -79,200,000 above becomes +7,200,000, a zone two hours ahead, which gives the same local
        // time.
        offset = offset > day / 2 ? offset - day : offset <= -day / 2 ? offset + day : offset;
        // The cast is lossless because the offset is at most 43,200,000 in size.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "reminder"));
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Starts the app (its noon reminder) and fires the alarm at that local time. */
    private List<Notification> noonAlarmFiresAt(int hour, int minute) throws Exception {
        // Starting at the splash screen schedules the reminder that is read below as the first
        // alarm.
        Robolectric.buildActivity(SplashActivity.class).setup();
        localTimeIs(hour, minute);
        // Fires the alarm's PendingIntent at once, at the chosen local time, instead of waiting
        // for its trigger time.
        alarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void reminderDueNowPostsANotificationThatOpensTheCamera() throws Exception {
        // 12:01 is just after noon, so one notification is posted.
        List<Notification> posted = noonAlarmFiresAt(12, 1);
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // The notification opens the camera screen for project 1.
        assertEquals(Camera.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("PRO_id", -1));
    }

    @Test
    public void reminderOutsideItsTwoMinutesPostsNothing() throws Exception {
        // At 12:03 the alarm still fires but posts nothing.
        assertEquals(0, noonAlarmFiresAt(12, 3).size());
    }

    @Test
    public void eachProjectsNotificationOpensTheCameraForThatProject() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        SnapDB db = new SnapDB(app);
        db.open();
        // The new project's id; its reminder is at noon, 12 * 60 = 720 minutes.
        int cat = (int) db.addProj(new ProObj(0, "Cat", 0, ""));
        db.addNotif(new NotifObj(0, cat, 12 * 60));
        db.close();
        localTimeIs(12, 1);
        // The boot broadcast sets alarms for both noon reminders, and each one is then fired at
        // 12:01.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms())
            alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Set<Integer> opened = new HashSet<Integer>();
        for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            opened.add(shadowOf(posted.contentIntent).getSavedIntent().getIntExtra("PRO_id", -1));
        // One notification per project, each opening the camera with its own project id.
        assertEquals(Set.of(1, cat), opened);
    }

    @Test
    public void bootSetsEveryStoredReminderAgainAtItsNextTime() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        SnapDB db = new SnapDB(app);
        db.open();
        int id = (int) db.addNotif(new NotifObj(0, 1, 8 * 60 + 30));
        db.close();

        // 12:30 is after both noon and 8:30, so each alarm must be set for that time on the next
        // day.
        localTimeIs(12, 30);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of(1, "12:00", id, "08:30"), AppStart.alarmTimes());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms())
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
    }
}
