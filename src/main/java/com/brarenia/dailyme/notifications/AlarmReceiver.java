/*
 * Handles the alarm broadcast set by DMNotifs. It reads the project id "pi" and the notification
 * id "i" from the extras and loads that notification. If now is still before its hour and minute
 * plus two, it loads the project and posts the reminder through DMNotifs.push_notif_dailymize. The
 * database is opened and closed around each read.
 */
package com.brarenia.dailyme.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brarenia.dailyme.db.NotifObj;
import com.brarenia.dailyme.db.ProObj;
import com.brarenia.dailyme.db.SnapDB;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {


    public AlarmReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {


        SnapDB snapDB = new SnapDB(context);

        Bundle extra = intent.getExtras();
        if (extra != null) {
            // An intent without a "pi" extra gets -1 and is ignored.
            int PRO_id = extra.getInt("pi", -1);
            if (PRO_id != -1) {//bogus id means bogus notif :-)
                int NOT_id = extra.getInt("i");

                snapDB.open();
                NotifObj notif = snapDB.getNotif(NOT_id);
                snapDB.close();

                if (notif != null) {
                    Calendar notifTime = Calendar.getInstance();
                    notifTime.set(Calendar.HOUR_OF_DAY, notif.getHours());
                    // Seconds stay those of now, so an 8:30 notification gives a cutoff of 8:32
                    // today. For 23:59 the lenient Calendar rolls minute 61 into 00:01 of the next
                    // day.
                    notifTime.set(Calendar.MINUTE, notif.getMinutes() + 2);
                    // An alarm delivered after that window, such as one held back while the
                    // device slept, is dropped by this check.
                    if (notifTime.after(Calendar.getInstance())) {
                        snapDB.open();
                        ProObj proObj = snapDB.getProj(PRO_id);
                        snapDB.close();

                        DMNotifs.push_notif_dailymize(context, NOT_id, PRO_id, proObj.getName(), proObj.getNbpic());
                    }
                }
            }
        }
    }
}
