/*
 * Shows a project's daily reminders and lets the user add one or change its time through
 * time-picker dialogs, saving each change to the database and scheduling its recurring alarm.
 * onCreate fills lNotifs, which the adapter displays, from SnapDB or from the list saved in
 * onSaveInstanceState. Tapping a row records its position and opens a picker whose callback edits
 * that entry. The add menu item opens a picker whose callback appends a new entry. Both callbacks
 * then call deleteAndSetNotif, which inserts new reminders (id -1) or reschedules and updates
 * changed ones.
 */
package com.brarenia.dailyme.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.brarenia.dailyme.R;
import com.brarenia.dailyme.activities.interfaces.CustomActionBarActivity;
import com.brarenia.dailyme.adapters.NotifAddAdapter;
import com.brarenia.dailyme.db.NotifObj;
import com.brarenia.dailyme.db.ProObj;
import com.brarenia.dailyme.db.SnapDB;
import com.brarenia.dailyme.notifications.DMNotifs;

import java.util.ArrayList;
import java.util.List;

public class NotifAddActivity extends CustomActionBarActivity {
    public static final String TAG = "NotifAddActivity";

    protected ProObj proObj = null;
    private String KEY_LNOTIFS = "LNOTIF";
    private ListView lvNotifs = null;
    private ArrayList<NotifObj> lNotifs = new ArrayList<>();
    private NotifAddAdapter notifAdapter = null;
    /**
     * Position of the last tapped row; it is set before the edit dialog opens, and
     * mTimeSetListener uses it to find the entry to change.
     */
    private int notifLastClickedPosition = 0;

    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                // Times are stored as minutes since midnight, so 9:30 becomes 9*60+30 = 570.
                public void onTimeSet(TimePicker view, int hourOfDay, int min) {
                    NotifObj n = lNotifs.get(notifLastClickedPosition);
                    // The previous time is kept only on the first edit. deleteAndSetNotif
                    // reschedules an existing reminder only once its last timestamp differs from
                    // NOT_YET_MODIF.
                    if(n.getLastTimestamp() == NotifObj.NOT_YET_MODIF)
                        n.savedLastTimestamp();
                    n.setTimestamp(hourOfDay*60+min);
                    lNotifs.set(notifLastClickedPosition, n);

                    deleteAndSetNotif(n);
                    notifAdapter.notifyDataSetChanged();
                }
            };

    // Guards against the time picker firing onTimeSet more than once per dialog
    private static int countCallSetTime = 0;
    /**
     * Callback for the add dialog; the new entry has id -1, so deleteAndSetNotif inserts it rather
     * than updating a row.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListenerCreating =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int min) {
                    // Only the first callback after the menu item resets the counter to 0 adds an
                    // entry, so at most one reminder is added per dialog.
                    if(countCallSetTime == 0){
                        Log.d(TAG, "onTimeSet Called");
                        NotifObj n = new NotifObj(-1, proObj.getId(), hourOfDay*60+min);
                        lNotifs.add(n);

                        deleteAndSetNotif(n);
                        notifAdapter.notifyDataSetChanged();

                        countCallSetTime++;
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notif_layout);
        this.mActionBar.setDisplayHomeAsUpEnabled(true);

        SnapDB snapDB = new SnapDB(this);
        Bundle extra = getIntent().getExtras();
        // An id of -1, or none, names no project: the placeholder project below is used instead.
        if (extra != null && extra.getInt("PRO_id", -1) != -1) {
            int proId = extra.getInt("PRO_id");
            Log.d(TAG, "extra: proId " + proId);
            snapDB.open();
            if (proId != -1) {
                proObj = snapDB.getProj(proId);
                List<NotifObj> ltmp;
                // After recreation the saved list is used instead of a new database query.
                if (savedInstanceState != null)
                    ltmp = savedInstanceState.getParcelableArrayList(KEY_LNOTIFS);
                else
                    ltmp = snapDB.getAllNotifs(proObj.getId());
                if (ltmp != null)
                    lNotifs.addAll(ltmp);
            }
            snapDB.close();
        }else {
            // With no project, a placeholder project and one reminder at 12:00 (720 minutes) are
            // shown; neither is saved until edited. After recreation the saved list is shown.
            proObj =  new ProObj(-1,getResources().getString(R.string.project_add_nameofproject), 0, "");
            NotifObj n = new NotifObj(-1, -1, 12*60);
            if (savedInstanceState != null)
                lNotifs.addAll(savedInstanceState.<NotifObj>getParcelableArrayList(KEY_LNOTIFS));
            else
                lNotifs.add(n);
        }

        lvNotifs = (ListView) findViewById(R.id.padd_lv_notifs);
        notifAdapter = new NotifAddAdapter(this, lNotifs);
        lvNotifs.setAdapter(notifAdapter);
        lvNotifs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                NotifObj n = (NotifObj) notifAdapter.getItem(position);
                Log.v(TAG, "id:" + n.getId());
                notifLastClickedPosition = position;
                // The picker opens at the entry's current time, in 12-hour mode (the false
                // argument).
                Dialog d = new TimePickerDialog(NotifAddActivity.this, mTimeSetListener,
                        n.getHours(), n.getMinutes(), false);
                d.show();
            }
        });

        set_view_mode_modify();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the list under the key onCreate reads back after recreation.
        outState.putParcelableArrayList(KEY_LNOTIFS, lNotifs);
    }

    private void deleteAlarm(NotifObj n) {
        Log.d(TAG, "Pro_id:"+proObj.getId() +" desactivate alarm "+n.getId());
        // The hour comes from subtracting the minutes and dividing by 60, e.g. 570 gives
        // (570-30)/60 = 9 and minute 30.
        int old_hour = (n.getTimestamp() - n.getTimestamp() % 60) / 60;
        int old_minute = n.getTimestamp() % 60;
        // The alarm to cancel is identified by reminder id, project id and the time currently held
        // in n.
        DMNotifs.deleteAlarm(this, n.getId(), proObj.getId(), old_hour, old_minute);
    }

    private void setAlarm(NotifObj n) {
        Log.d(TAG, "set alarm "+n.getId());
        int hour = (n.getTimestamp() - n.getTimestamp() % 60) / 60;
        int minute = n.getTimestamp() % 60;
        DMNotifs.setRecurringAlarm(this, n.getId(), proObj.getId(), hour, minute);
    }

    /**
     * A new reminder is attached to the current project, inserted, and only then scheduled,
     * because the alarm is keyed by the row id the insert returns. An existing reminder whose last
     * timestamp still equals NOT_YET_MODIF is left unchanged.
     */
    private void deleteAndSetNotif(NotifObj n){
        SnapDB snapDB = new SnapDB(this);
       if(n.getId() == -1) {
           Log.d(TAG, "new notif !");

           snapDB.open();
           n.setPRO_id(proObj.getId());
           n.setId((int)snapDB.addNotif(n));
           snapDB.close();
           setAlarm(n);
       }
        else {
           Log.d(TAG, "old notif !");
           if(n.getLastTimestamp() != NotifObj.NOT_YET_MODIF) {
               deleteAlarm(n);
               setAlarm(n);
               snapDB.open();
               snapDB.updateNotif(n);
               snapDB.close();
           }
       }
    }

	private void set_view_mode_modify(){
	}

  	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_notif_add, menu);
		return true;
	}
  	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            case R.id.action_add_notif:
                // Reset so the dialog shown next can add one reminder; it opens at 12:00.
                countCallSetTime = 0;
                Dialog d = new TimePickerDialog(this, mTimeSetListenerCreating, 12, 0, false);
                d.show();

                ret = true;

			break;
        default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
	}
}
