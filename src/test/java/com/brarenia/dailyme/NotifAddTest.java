/*
 * Checks the reminder screen. A reminder can be added through the time picker, changed by tapping
 * its row, or deleted with its row's button. Each change must show in the SnapDB reminders and in
 * the alarms that AppStart.alarmTimes reports, keyed by reminder id with an HH:mm time. Times are
 * stored as minutes after midnight.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.brarenia.dailyme.activities.AnimationPicActivity;
import com.brarenia.dailyme.activities.NotifAddActivity;
import com.brarenia.dailyme.db.NotifObj;
import com.brarenia.dailyme.db.SnapDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotifAddTest {

    /**
     * Sets the latest time picker, presses OK, then idles the main looper so the save and alarm
     * work it posts has run.
     */
    private static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads project 1's reminders, opening and closing the database around that one read.
     */
    private static List<NotifObj> stored(NotifAddActivity screen) {
        SnapDB db = new SnapDB(screen);
        db.open();
        List<NotifObj> notifs = db.getAllNotifs(1);
        db.close();
        return notifs;
    }

    @Test
    public void withNoProjectAReminderIsAddedBesideThePlaceholder() {
        // PRO_id -1 opens the screen with no project; the added reminder appears beside the one
        // placeholder row, making 2.
        NotifAddActivity screen = Robolectric.buildActivity(NotifAddActivity.class, new Intent().putExtra("PRO_id", -1)).setup().get();
        shadowOf(screen).clickMenuItem(R.id.action_add_notif);
        pickTime(8, 30);
        assertEquals(2, ((ListView) screen.findViewById(R.id.padd_lv_notifs)).getAdapter().getCount());
    }

    @Test
    public void addChangeAndDeleteUpdateTheDatabaseAndTheAlarms() {
        AnimationPicActivity main = AppStart.mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_glob_notifs);
        NotifAddActivity screen = AppStart.next(main, NotifAddActivity.class);
        ListView list = screen.findViewById(R.id.padd_lv_notifs);
        // Project 1 starts with one reminder, whose id is 1.
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(screen).clickMenuItem(R.id.action_add_notif);
        pickTime(8, 30);
        List<NotifObj> notifs = stored(screen);
        assertEquals(2, notifs.size());
        int added = notifs.get(0).getId();
        // 8:30 is stored as 8 * 60 + 30 = 510 minutes, and the new reminder comes first in the
        // stored list.
        assertEquals(8 * 60 + 30, notifs.get(0).getTimestamp());
        assertEquals("08:30", AppStart.alarmTimes().get(added));

        // Row 0 on screen is reminder 1, not the new one, so changing it to 9:15 shows in the
        // second stored entry and under alarm id 1.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        pickTime(9, 15);
        assertEquals(9 * 60 + 15, stored(screen).get(1).getTimestamp());
        Map<Integer, String> alarms = AppStart.alarmTimes();
        assertEquals("09:15", alarms.get(1));
        // Changing a time replaces that reminder's alarm instead of adding one, so there are still
        // 2 alarms.
        assertEquals(2, alarms.size());

        // Row 1 holds the 8:30 reminder; its delete button removes the row, the database entry and
        // the alarm together.
        list.getAdapter().getView(1, null, list).findViewById(R.id.notif_action_delete).performClick();
        assertEquals(1, stored(screen).size());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Map.of(1, "09:15"), AppStart.alarmTimes());
    }
}
