package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;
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
import com.brarenia.dailyme.db.SnapDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderReceiversTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Starts the app (its noon reminder) and fires the alarm at that local time: the receiver reads the
     * real clock, so the local time zone is chosen to make it that time now.
     */
    private List<Notification> noonAlarmFiresAt(int hour, int minute) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        long day = 24 * 3600 * 1000L;
        long offset = (hour * 60 + minute) * 60000L - System.currentTimeMillis() % day;
        offset = offset > day / 2 ? offset - day : offset <= -day / 2 ? offset + day : offset;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "reminder"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getScheduledAlarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void reminderDueNowPostsANotificationThatOpensTheCamera() throws Exception {
        List<Notification> posted = noonAlarmFiresAt(12, 1);
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Camera.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("PRO_id", -1));
    }

    @Test
    public void reminderOutsideItsTwoMinutesPostsNothing() throws Exception {
        assertEquals(0, noonAlarmFiresAt(12, 3).size());
    }

    @Test
    public void bootSetsEveryStoredReminderAgain() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        SnapDB db = new SnapDB(app);
        db.open();
        int id = (int) db.addNotif(new NotifObj(0, 1, 8 * 60 + 30));
        db.close();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of(1, "12:00", id, "08:30"), AppStart.alarmTimes());
    }
}
