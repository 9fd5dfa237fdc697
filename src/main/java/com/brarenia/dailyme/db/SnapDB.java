/*
 * Stores projects and their daily notification times in an SQLite file through SQLiteOpenHelper,
 * mapping tb_proj rows to ProObj and tb_notif rows to NotifObj. Callers must call open first,
 * because every query runs on the database it sets, and call close when done. On first open the
 * inner helper creates both tables and seeds one project with a noon notification and its alarm.
 * On an upgrade from version 1 it adds the notification table, with a noon notification for each
 * project. The list getters return null rather than an empty list when nothing matches.
 */
package com.brarenia.dailyme.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brarenia.dailyme.R;
import com.brarenia.dailyme.notifications.DMNotifs;

import java.util.ArrayList;
import java.util.List;

public class SnapDB {


	private static final String TAG = "SnapDB";
	
	private MyBaseJnjOpenHelper baseHelper;
	/**
	 * Raising this makes the helper call onUpgrade with the old value on the next open.
	 */
	private static final int BASE_VERSION = 4;
	private static final String BASE_NOM = "snap.db";
	private static final String TABLE_PROJ = "tb_proj";
	private static final String TABLE_NOTIF = "tb_notif";
	private SQLiteDatabase myDB;
	private Context ctx;

	public static final String COLUMN_ID = "PRO_id";
	/**
	 * These indexes follow the order of the columns in each query's projection array, not the
	 * column names. The projections in getProj, getLastProj and getAllProj must therefore keep id,
	 * name, nbpic and lastPic in that order, and the notification queries must likewise keep id,
	 * project id and time.
	 */
	public static final int COLUMN_ID_ID = 0;
	public static final String COLUMN_NAME = "PRO_name";
	public static final int COLUMN_NAME_ID = 1;
	public static final String COLUMN_NBPIC = "PRO_nbpic";
	public static final int COLUMN_NBPIC_ID = 2;
	public static final String COLUMN_LASTPIC = "PRO_lastPic";
	public static final int COLUMN_LASTPIC_ID = 3;


	public static final String COLUMN_NOT_ID = "NOT_id";
	public static final int COLUMN_NOT_ID_ID = 0;
	public static final String COLUMN_NOT_PRO_ID = "NOT_PRO_id";
	public static final int COLUMN_NOT_PRO_ID_ID = 1;

	public static final String COLUMN_NOT_TIMESTAMP = "NOT_PRO_TIMESTAMP";
	public static final int COLUMN_NOT_TIMESTAMP_ID = 2;




	public SnapDB(Context ctx) {
		// The helper does not touch the database until open calls getWritableDatabase, so ctx, set
		// on the next line, is already assigned when onCreate or onUpgrade use it.
		baseHelper = new MyBaseJnjOpenHelper(ctx, BASE_NOM, null, BASE_VERSION);		
		this.ctx = ctx;
	}

	public SQLiteDatabase open() {
		// On first use this creates or upgrades the file, running the helper's onCreate or
		// onUpgrade before it returns.
		myDB = baseHelper.getWritableDatabase();	
		return myDB;
	}

	public void close() {
		myDB.close();
	}

	public SQLiteDatabase getBaseDonnees() {
		return myDB;
	}

	public int nbProj() {
		Cursor c = myDB.query(TABLE_PROJ, new String[] {
				COLUMN_ID
		}, null, null, null, null, null);

		int nb = c.getCount();
		c.close();
		return nb;
	}

	// PROJ
	public long addProj(ProObj proj) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, proj.getName());
		values.put(COLUMN_NBPIC, proj.getNbpic());
		// lastPic is declared not null, so an empty string is stored in place of the object's
		// value. The result is the new row id, or -1 if the insert fails.
		values.put(COLUMN_LASTPIC, "");

		return myDB.insert(TABLE_PROJ, null, values);
	}


	public void deleteProj(ProObj j) {

		// Removes only the project row; notifications with this project id stay in tb_notif.
		myDB.delete(TABLE_PROJ, COLUMN_ID
				+ " = " + j.getId(), null);

	}


	public ProObj getProj(int i) {
		ProObj retJnj = null;
		Cursor c = myDB.query(TABLE_PROJ, new String[] {
				COLUMN_ID, COLUMN_NAME, COLUMN_NBPIC, COLUMN_LASTPIC
		}, COLUMN_ID + " = "
                +i, null, null, null, null);

		// On no match null is returned.
		if (c.getCount() != 0) {
			c.moveToFirst();
			retJnj = cursorToProjObj(c);
		}
		c.close();

		return retJnj;
	}

	public ProObj getLastProj() {
		ProObj retJnj = null;
		// Sorting ids downward puts the highest id first, and with autoincrement that is the
		// project inserted last.
		Cursor c = myDB.query(TABLE_PROJ, new String[] {
				COLUMN_ID, COLUMN_NAME, COLUMN_NBPIC, COLUMN_LASTPIC
		}, null, null, null, null, COLUMN_ID+" desc");

		if (c.getCount() != 0) {
			c.moveToFirst();
			retJnj = cursorToProjObj(c);
		}
		c.close();
		return retJnj;
	}

	public List<ProObj> getAllProj() {
		return getAllProj(myDB);
	}


	private List<ProObj> getAllProj(SQLiteDatabase db) {
		List<ProObj> listJnj = new ArrayList<ProObj>();
		Cursor c = db.query(TABLE_PROJ, new String[] { COLUMN_ID, COLUMN_NAME, COLUMN_NBPIC, COLUMN_LASTPIC },
				null, null, null, null, null);

		// Returns null, not an empty list, when there are no projects.
		if (c.getCount() == 0){
			c.close();
			return null;
		}
		c.moveToFirst();
		while (!c.isAfterLast()) {
			listJnj.add(cursorToProjObj(c));
			c.moveToNext();
		}

		c.close();
		return listJnj;
	}


	public void addNbPicProj(ProObj j) {
		ContentValues values = new ContentValues();
		// Raises the object's count by one and writes it, so each call adds one.
		j.setNbpic(j.getNbpic()+1);
		values.put(COLUMN_NBPIC, j.getNbpic());
		myDB.update(TABLE_PROJ, values, COLUMN_ID + " = " + j.getId(), null);
	}

	/**
	 * Writes only lastPic, whereas updatePics below writes both lastPic and nbpic.
	 */
	public void updateLastPic(ProObj j) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_LASTPIC, j.getLastPic());
		myDB.update(TABLE_PROJ, values, COLUMN_ID + " = " + j.getId(), null);
	}

	public void updatePics(ProObj j) {
		Log.d(TAG, "updateLastPic "+j.getId()+" "+j.getLastPic());
		ContentValues values = new ContentValues();
		values.put(COLUMN_LASTPIC, j.getLastPic());
		values.put(COLUMN_NBPIC, j.getNbpic());
		myDB.update(TABLE_PROJ, values, COLUMN_ID + " = " + j.getId(), null);
	}



	private ProObj cursorToProjObj(Cursor c) {
		if (c.getCount() == 0)
			return null;

		ProObj j = new ProObj(c.getInt(COLUMN_ID_ID), c.getString(COLUMN_NAME_ID), 
				c.getInt(COLUMN_NBPIC_ID), c.getString(COLUMN_LASTPIC_ID));

		return j;
	}

	// NOTIFICATIONS

	public long addNotif(NotifObj n) {

		long resid = -1;
		// A null notification returns -1 without touching the database. The row id comes from
		// autoincrement, so n.getId() is not used.
		if (n != null) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_NOT_PRO_ID, n.getPRO_id());
			values.put(COLUMN_NOT_TIMESTAMP, n.getTimestamp());

			resid = myDB.insert(TABLE_NOTIF, null, values);
		}

		return resid;
	}

	public void deleteNotif(NotifObj n) {
		myDB.delete(TABLE_NOTIF, COLUMN_NOT_ID
				+ " = " + n.getId(), null);
	}


	public NotifObj getNotif(int id) {
		NotifObj retNotif = null;
		Cursor c = myDB.query(TABLE_NOTIF, new String[] { COLUMN_NOT_ID, COLUMN_NOT_PRO_ID, COLUMN_NOT_TIMESTAMP },
				COLUMN_NOT_ID + " = "+id, null, null, null, null);

		if (c.getCount() != 0) {
			c.moveToFirst();
			retNotif = cursorToNotifObj(c);
		}
		c.close();
		return retNotif;	
	}


	public List<NotifObj> getAllNotifs(int PRO_id) {		
		return getAllNotifs(myDB,PRO_id);
	}


	public void updateNotif(NotifObj n)  {
		ContentValues values = new ContentValues();
		// Only the time is rewritten; the project link stays as it was inserted.
		values.put(COLUMN_NOT_TIMESTAMP, n.getTimestamp());

		myDB.update(TABLE_NOTIF, values, COLUMN_NOT_ID + " = " + n.getId(), null);
	}


	private List<NotifObj> getAllNotifs(SQLiteDatabase db,int PRO_id) {
		List<NotifObj> listNotifs = new ArrayList<NotifObj>();
		// Sorted by time ascending, so the earliest notification of the day comes first: 480
		// (8:00) before 720 (12:00).
		Cursor c = db.query(TABLE_NOTIF, new String[] { COLUMN_NOT_ID, COLUMN_NOT_PRO_ID, COLUMN_NOT_TIMESTAMP },
				COLUMN_NOT_PRO_ID + " = " +PRO_id, null, null, null, COLUMN_NOT_TIMESTAMP);

		// Returns null when the project has no notifications.
		if (c.getCount() == 0){
			c.close();
			return null;
		}
		c.moveToFirst();
		while (!c.isAfterLast()) {
			listNotifs.add(cursorToNotifObj(c));
			c.moveToNext();
		}

		c.close();
		return listNotifs;
	}

	private NotifObj cursorToNotifObj(Cursor c) {
		if (c.getCount() == 0)
			return null;

		// last_timestamp has no column in the table, so each object built here starts at
		// NOT_YET_MODIF.
		NotifObj n = new NotifObj(c.getInt(COLUMN_NOT_ID_ID), c.getInt(COLUMN_NOT_PRO_ID_ID), 
				c.getInt(COLUMN_NOT_TIMESTAMP_ID));
		return n;
	}

	/***************************************************************************************
	 * MyBaseJnjOpenHelper
	 *
	 ****************************************************************************************/	
	private class MyBaseJnjOpenHelper extends SQLiteOpenHelper {

		private static final String TAG = "MyBaseDBOpenHelper";

		private static final String RQ_CREATE_DB_PROJ = "create table "+TABLE_PROJ+" ("
				+COLUMN_ID + " integer primary key autoincrement, "
				+COLUMN_NAME + " text not null,"
				+COLUMN_NBPIC + " integer default 0,"
				+COLUMN_LASTPIC + " text not null);";

		private static final String RQ_CREATE_DB_NOTIF = "create table "+TABLE_NOTIF+" ("
				+COLUMN_NOT_ID + " integer primary key autoincrement, "
				+COLUMN_NOT_PRO_ID + " integer default 0,"
				+COLUMN_NOT_TIMESTAMP + " integer default -1"
				+ " );";


		/**
		 * The helper is non-static so that onCreate and onUpgrade can read the outer ctx, for the
		 * project name string and for scheduling alarms.
		 */
		public MyBaseJnjOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(RQ_CREATE_DB_PROJ);
			db.execSQL(RQ_CREATE_DB_NOTIF);


			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME, ctx.getString(R.string.first_project));
			values.put(COLUMN_NBPIC, 0);
			values.put(COLUMN_LASTPIC, "");
			long pro_id = db.insert(TABLE_PROJ, null, values);
			
			// Creating default notification
			ContentValues values_notif = new ContentValues();
			values_notif.put(COLUMN_NOT_PRO_ID,(int)pro_id);
			// 12*60 = 720 minutes after midnight, which is noon and matches the hour 12 and minute
			// 0 passed to the alarm below.
			values_notif.put(COLUMN_NOT_TIMESTAMP,12*60);

			long id = db.insert(TABLE_NOTIF, null, values_notif);
			
			Log.v(TAG, "Create ok");
			DMNotifs.setRecurringAlarm(ctx,(int)id,(int)pro_id,12,0);
			
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Databases older than version 2 have no notification table. It is created here, and
			// each existing project gets a noon notification and an alarm, the same default that a
			// fresh install gets in onCreate.
			if (oldVersion < 2) {
				Log.d(TAG,"UPGRADE 2!");
				db.execSQL(RQ_CREATE_DB_NOTIF);
				
				// Reads through db rather than myDB, because myDB is not yet assigned while open
				// is still running getWritableDatabase.
				List<ProObj> lp = getAllProj(db);
				// getAllProj returns null when there is no project
				if (lp != null) {
					Log.d(TAG,"NB Proj to upgrade : "+lp.size());
					
					for (ProObj p : lp) {
						// Creating default notification
						ContentValues values_notif = new ContentValues();
						values_notif.put(COLUMN_NOT_PRO_ID,p.getId());
						values_notif.put(COLUMN_NOT_TIMESTAMP,12*60);
						int id_notif= (int) db.insert(TABLE_NOTIF, null, values_notif);
						
						DMNotifs.setRecurringAlarm(ctx, id_notif, p.getId(), 12, 0);
					}
				}
				
			}
			// Versions 3 and 4 bring no schema change, so these branches only log.
			if (oldVersion < 3) {
				Log.d(TAG,"UPGRADE 3!");

			}
			else if (oldVersion < 4) {
				Log.d(TAG,"UPGRADE 4!");

			}

		}

	}


}
