/*
 * Backs a list of notification times, one row per NotifObj, showing its hours and minutes. getView
 * inflates a row or reuses a recycled one, stores a ViewHolder on the row and on its two buttons,
 * then rebinds the holder to the current position. The delete button computes the old alarm time
 * and passes it to DMNotifs.deleteAlarm, removes the record through a SnapDB that is opened and
 * closed around the call, then drops the item from the shared list and refreshes the view.
 */
package com.brarenia.dailyme.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarenia.dailyme.R;
import com.brarenia.dailyme.db.NotifObj;
import com.brarenia.dailyme.db.SnapDB;
import com.brarenia.dailyme.notifications.DMNotifs;

import java.util.List;

public class NotifAddAdapter extends BaseAdapter {
	
	private final String TAG = "ProjectAddNotifAdapter";
	LayoutInflater inflater;
	List<NotifObj> lNotifs;
	Context context = null;
	
	public NotifAddAdapter(Context context, List<NotifObj> lNotifs) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.lNotifs = lNotifs;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lNotifs.size();
	}

	@Override
	public Object getItem(int position) {
		return lNotifs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so every row after a deleted one gets a new id.
		return position;
	}
	
	private class ViewHolder{
		   TextView tvDesc;
		   ImageView bt_activate;
		   ImageView bt_delete;
		   int not_id;
		   int not_Pro_id;
		   int position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
       	if(convertView == null){
       		holder = new ViewHolder();
       		convertView = inflater.inflate(R.layout.notif_item_view, null);
       		holder.tvDesc = (TextView) convertView.findViewById(R.id.notif_item_desc);
           	holder.bt_activate = (ImageView) convertView.findViewById(R.id.notif_item_activ);
        	holder.bt_delete = (ImageView) convertView.findViewById(R.id.notif_action_delete);
       		convertView.setTag(holder);
       		// The holder is tagged on each button so a click handler can find its row from the
       		// clicked view alone.
       		holder.bt_delete.setTag(holder);
     		holder.bt_activate.setTag(holder);
       	}
       	else 
           	holder=(ViewHolder)convertView.getTag();

        // Recycled views must be rebound to the current row
        holder.not_id =  lNotifs.get(position).getId();
        holder.not_Pro_id = lNotifs.get(position).getPRO_id();
        holder.position = position;

        // For example, hours 7 and minutes 5 display as "07 : 05".
        holder.tvDesc.setText(String.format("%02d : %02d", lNotifs.get(position).getHours(),lNotifs.get(position).getMinutes()));
       		holder.bt_delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				ViewHolder vh = (ViewHolder) v.getTag();
				if (vh != null) {
					NotifObj n = (NotifObj) getItem(vh.position);
					Log.d(TAG, "Pro_id:"+vh.not_Pro_id+" desactivate alarm "+vh.not_id);
					// The last timestamp is read as minutes since midnight: 545 gives hour (545 -
					// 5) / 60 = 9 and minute 545 % 60 = 5.
					int old_hour = (n.getLastTimestamp() - n.getLastTimestamp() % 60) / 60;
					int old_minute = n.getLastTimestamp() % 60;
					DMNotifs.deleteAlarm(context, n.getId(), vh.not_Pro_id, old_hour, old_minute);
            		SnapDB snapDB = new SnapDB(context);
                	snapDB.open();
                	snapDB.deleteNotif(n);
                	snapDB.close();
					// This is the same list object passed to the constructor, so the caller sees
					// the removal too, and notifyDataSetChanged then redraws the rows.
					lNotifs.remove(n);
					notifyDataSetChanged();
				}
				else Log.d(TAG, "null...");
			}
		});
            
       	Log.d("adapter", "view created");
	    return convertView;
	}

}
