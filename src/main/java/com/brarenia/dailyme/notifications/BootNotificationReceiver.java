/*
 * Re-registers a repeating daily alarm for every stored notification of every project, reading all
 * projects and their notifications over one open database connection.
 */
package com.brarenia.dailyme.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brarenia.dailyme.db.NotifObj;
import com.brarenia.dailyme.db.ProObj;
import com.brarenia.dailyme.db.SnapDB;

import java.util.List;

public class BootNotificationReceiver extends BroadcastReceiver {

    public static final String TAG = "BootNotifReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "BootNotif !");

        SnapDB snapDB = new SnapDB(context);

        snapDB.open();
        List<ProObj> LProjs = snapDB.getAllProj();

        for (ProObj p : LProjs) {
            List<NotifObj> lNotifs = snapDB.getAllNotifs(p.getId());
            // A null list is skipped.
            if (lNotifs != null) {
                for (NotifObj n : lNotifs) {
                    // The timestamp holds hours * 60 + minutes in a single int: 510 gives hours
                    // (510 - 30) / 60 = 8 and minutes 30.
                    int hours = (n.getTimestamp() - (n.getTimestamp() % 60)) / 60;
                    int minutes = n.getTimestamp() % 60;
                    DMNotifs.setRecurringAlarm(context, n.getId(), p.getId(), hours, minutes);
                }
            }
        }

        snapDB.close();
    }
}
