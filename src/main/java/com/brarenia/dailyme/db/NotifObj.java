/*
 * Holds one daily notification of a project: its row id, its project id and its time as minutes
 * since midnight, which getHours and getMinutes split apart. SnapDB fills only the first three
 * from tb_notif, while the Parcel form also carries the last saved time.
 */
package com.brarenia.dailyme.db;

import android.os.Parcel;
import android.os.Parcelable;

public class NotifObj implements Parcelable {
	private int id;
	private int PRO_id;
	private int timestamp; // in minutes, since the beginning of the day
	/**
	 * Holds NOT_YET_MODIF (-1) until savedLastTimestamp copies the current timestamp into it.
	 */
	private int last_timestamp; // in minutes


	public static final String KEY_ID = "i";
	public static final String KEY_PRO_ID = "pi";
	public static final String KEY_HOUR = "h";
	public static final String KEY_MINUTE = "m";
	
	public static final int NOT_YET_MODIF = -1;
	
	
	public NotifObj() {
		this.last_timestamp = NOT_YET_MODIF;
	}
	
	public NotifObj(int id, int PRO_id, int timestamp) {
		this.id = id;
		this.setPRO_id(PRO_id);
		this.setTimestamp(timestamp);
		this.last_timestamp = NOT_YET_MODIF;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPRO_id() {
		return PRO_id;
	}

	public void setPRO_id(int pRO_id) {
		PRO_id = pRO_id;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
	
	public int getHours() {
		// Removes the leftover minutes before dividing, so 750 gives (750 - 30) / 60 = 12, and
		// getMinutes gives 30.
		return (timestamp-timestamp%60) / 60; 
	}
	
	public int getMinutes() {
		return timestamp % 60; 
	}

	
	public void savedLastTimestamp() {
		this.last_timestamp = timestamp;
	}

	public int getLastTimestamp() {
		return this.last_timestamp;
	}



	@Override
	public int describeContents() {
		return 0;
	}
	
	// Parcelable
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in NotifObj(Parcel): id, project id, time,
		// last time.
		dest.writeInt(id);
		dest.writeInt(PRO_id);
		dest.writeInt(timestamp);
		dest.writeInt(last_timestamp);
	}
	
	public static final Parcelable.Creator<NotifObj> CREATOR = new Parcelable.Creator<NotifObj>() {
		public NotifObj createFromParcel(Parcel source) {
			return new NotifObj(source);
		}

		public NotifObj[] newArray(int size) {
			return new NotifObj[size];
		}
	};
	
	public NotifObj(Parcel in) {
		id = in.readInt();
		PRO_id = in.readInt();
		timestamp = in.readInt();
		last_timestamp = in.readInt();
	}
	

}
