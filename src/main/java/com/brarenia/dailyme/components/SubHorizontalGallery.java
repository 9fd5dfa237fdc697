/*
 * Shows a horizontal strip of picture thumbnails given as file paths, and keeps a sorted set of
 * selected indices into that path array. In the select state a tap toggles one index. A popup
 * offers bulk selections based on month, week and day numbers parsed from the paths. A long press
 * opens a share, delete or select-only-this popup. Every selection change redraws the adapter,
 * whose views dim unselected items once anything is selected, refreshes the count label and
 * usually notifies the state listener.
 */
package com.brarenia.dailyme.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarenia.dailyme.AppController;
import com.brarenia.dailyme.R;
import com.brarenia.dailyme.tasks.BitmapWorkerTask;
import com.brarenia.dailyme.util.DMBitmapUtils;
import com.brarenia.dailyme.util.DMSystemUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Horizontal thumbnail strip with a set of selected positions. Selection is by index into
 * mThumbIds, so replacing the array clears mSelectIds.
 */
public class SubHorizontalGallery extends LinearLayout implements AdapterView.OnItemSelectedListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	private final static String TAG = "SubHorizontalGallery";
	/**
	 * Edge length in pixels of the square thumbnails the adapters produce.
	 */
	public static final int THUMBAIL_SIZE = 100;

	private Context mContext;
	private Activity mAct;
	private PopupWindow mPopupSelect;

	private LayoutInflater mInflater;
	private TextView mTextSelect;
	private TextView mTxtMonth;

	/**
	 * Alpha, out of 255, for items left out of a non-empty selection.
	 */
	private static final int ALPHA_UNSELECTED = 100;
	private static final int SELECT_ALL = 0;
	private static final int SELECT_8_FROM_ALL = 1;
	private static final int SELECT_MONTH = 2;
	private static final int SELECT_WEEK = 3;
	private static final int SELECT_DAY = 4;
	private static final int SELECT_LAST = 5;

	public static final int STATE_SHOW = 0;
	public static final int STATE_SELECT = 1;
	/**
	 * Starts in the select state. onItemClick ignores taps in STATE_SHOW, and only cleanSelection
	 * or setState change the state.
	 */
	private int mState = STATE_SELECT;

	private onStateChangeListener mOnStateChangeListener;
	private onGalleryItemSelectedListener mOnGalleryItemSelectedListener;
	private onDeletePicListener mOnDeletePicListener;

	/**
	 * File paths shown in the gallery; mSelectIds holds indices into this array, not paths.
	 */
	private String[] mThumbIds = null;
	private SortedSet<Integer> mSelectIds = null;

	/**
	 * Path of the last long-pressed item. The delete listener gets no argument, so its handler can
	 * learn the file through getSelectedPicLongClick.
	 */
	private String mSelectedPicLongClick = null;
	private PopupWindow mPopupLongClickItem;

	private Gallery mGallery = null;
	private CacheGalleryBaseAdapter mAdapter = null;
	/**
	 * Index of the gallery's focused item, recorded in onItemSelected; it is not tied to the
	 * selected set.
	 */
	private int mPosition = 0;
	private LinearLayout mLayoutMenuSelection;
	/**
	 * When true, menuSelectionSetVisibility(false) is ignored and setVisibility(true) shows the
	 * menu.
	 */
	private boolean menuSelectionAlwaysVisible = false;

	/**
	 * Builds no child views, so mGallery, mAdapter and mSelectIds stay null; only the XML
	 * constructor below sets up the widget that the other methods rely on.
	 */
	public SubHorizontalGallery(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Inflates the layout and attaches the adapter and this class's three listeners to the
	 * gallery. The path array and selection start empty, so the count label reads zero and the
	 * selection menu starts hidden.
	 */
	public SubHorizontalGallery(Context context, AttributeSet attrs) {
		super(context, attrs);

		Log.d(TAG, "SubHorizontalGallery init");

		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.shg_sub_horizontal_galery_view, null);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(linearLayout);
		mGallery = (Gallery) findViewById(R.id.proj_show_gallery);

		mAdapter = new CacheGalleryBaseAdapter(context);
		mGallery.setAdapter(mAdapter);
		mGallery.setOnItemClickListener(this);
		mGallery.setOnItemSelectedListener(this);
		mGallery.setOnItemLongClickListener(this);

		// A TreeSet keeps indices ascending, so getSelected returns paths in gallery order.
		mSelectIds = new TreeSet<Integer>();
		mThumbIds = new String[0];

		mTextSelect = (TextView) findViewById(R.id.shg_txt_select);
		mTextSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View w) {
				initiatePopupSelection();
			}
		});

		mTxtMonth = (TextView) findViewById(R.id.shg_month_indicator);

		updatePrintNbPic();

		mLayoutMenuSelection = (LinearLayout) findViewById(R.id.proj_show_select_txt);

		menuSelectionSetVisibility(false);

	}

	/**
	 * Must be called before a long click or a tap on the count label, since both dereference mAct.
	 */
	public void setActivityContext(Activity act) {
		mAct = act;
	}

	/**
	 * Asks to confirm deleting one picture. OK only fires mOnDeletePicListener and cancel does
	 * nothing; no file is touched in this class.
	 */
	private void deleteDiag() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		// The message format takes a count, which is always 1 here.
		builder.setMessage(String.format(mContext.getString(R.string.project_show_delete_message), 1)).setTitle(R.string.project_show_delete_title);

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				if (mOnDeletePicListener != null) {
					mOnDeletePicListener.onEvent();
				}

			}
		});

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// canceled

			}
		});

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * Records an analytics event, remembers the pressed path and opens the per-item popup.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

		Tracker t = ((AppController) mAct.getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("long_click").setLabel("thumbails_longclick").build());

		mSelectedPicLongClick = mThumbIds[position];
		initiatePopupWindow(position);
		mAdapter.notifyDataSetChanged();
		return false;
	}

	/**
	 * Shared tail of every bulk selection: refresh the count label, redraw every item's alpha,
	 * then notify the state listener.
	 */
	private void updateViewAfterSelect() {
		updatePrintNbPic();
		mAdapter.notifyDataSetChanged();
		if (mOnStateChangeListener != null) {
			mOnStateChangeListener.onEvent();
		}
	}

	/**
	 * Builds a focusable popup with one row per bulk selection. Each row first clears the set, so
	 * a choice replaces the selection rather than adding to it. It then fills the set, refreshes
	 * and dismisses. An exception while building is printed, and the popup simply does not appear.
	 */
	private void initiatePopupSelection() {
		try {

			// We need to get the instance of the LayoutInflater
			LayoutInflater inflater = (LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.shg_dialog_selection_box, (ViewGroup) findViewById(R.id.popup_element));
			mPopupSelect = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

			mContext.getResources().getDrawable(R.drawable.border_light_shadow);

			mPopupSelect.setOutsideTouchable(true);
			mPopupSelect.setTouchable(true);
			mPopupSelect.setFocusable(true);
			// PopupWindow dismisses on an outside touch only when it has a background, so an empty
			// drawable is set.
			mPopupSelect.setBackgroundDrawable(new BitmapDrawable());

			LinearLayout action_select_all = (LinearLayout) layout.findViewById(R.id.pop_selection_action_all);
			action_select_all.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mSelectIds.clear();
					pGetSelectedAll();
					updateViewAfterSelect();
					mPopupSelect.dismiss();

				}
			});

			LinearLayout action_select_8fromall = (LinearLayout) layout.findViewById(R.id.pop_selection_action_8fromall);
			action_select_8fromall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mSelectIds.clear();
					// With 20 pictures this picks indices 0, 2, 4 … 14; see getSelectedNFromAll.
					getSelectedNFromAll(8);
					updateViewAfterSelect();
					mPopupSelect.dismiss();

				}
			});

			LinearLayout action_select_1permonth = (LinearLayout) layout.findViewById(R.id.pop_selection_action_month);
			action_select_1permonth.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mSelectIds.clear();
					getSelectedMonth();
					updateViewAfterSelect();
					mPopupSelect.dismiss();

				}
			});

			LinearLayout action_select_week = (LinearLayout) layout.findViewById(R.id.pop_selection_action_week);
			action_select_week.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mSelectIds.clear();
					getSelectedWeek();
					updateViewAfterSelect();
					mPopupSelect.dismiss();

				}
			});

			LinearLayout action_select_day = (LinearLayout) layout.findViewById(R.id.pop_selection_action_day);
			action_select_day.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mSelectIds.clear();
					getSelectedDay();
					updateViewAfterSelect();
					mPopupSelect.dismiss();

				}
			});

			LinearLayout action_select_last = (LinearLayout) layout.findViewById(R.id.pop_selection_action_last);
			action_select_last.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mSelectIds.clear();
					// With no thumbnails there is no last one, and nothing is selected.
					if (mThumbIds.length > 0)
						mSelectIds.add(mThumbIds.length - 1);
					updateViewAfterSelect();
					mPopupSelect.dismiss();

				}
			});

			// Show the popup window centered
			mPopupSelect.showAtLocation(layout, Gravity.CENTER, 0, 0);

			Log.d(TAG, "End INIT POPUP");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Popup for one long-pressed item. The row handlers capture pos, so they act on the pressed
	 * index even if the gallery moves afterwards.
	 */
	private void initiatePopupWindow(final int pos) {
		try {

			// We need to get the instance of the LayoutInflater
			LayoutInflater inflater = (LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.shg_dialog_longclick, (ViewGroup) findViewById(R.id.popup_element));
			mPopupLongClickItem = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

			mContext.getResources().getDrawable(R.drawable.border_light_shadow);

			mPopupLongClickItem.setOutsideTouchable(true);
			mPopupLongClickItem.setTouchable(true);
			mPopupLongClickItem.setFocusable(true);

			mPopupLongClickItem.setBackgroundDrawable(new BitmapDrawable());

			LinearLayout action_list_share = (LinearLayout) layout.findViewById(R.id.pop_action_share);
			action_list_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Log.d(TAG, "SHARE !!!");
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					// Shares the file at that path as a file Uri typed image/jpeg, through a
					// chooser.
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mThumbIds[pos])));
					shareIntent.setType("image/jpeg");
					mAct.startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.preview_pic_share_sendto)));
					mPopupLongClickItem.dismiss();

				}
			});

			LinearLayout action_list_delete = (LinearLayout) layout.findViewById(R.id.pop_action_delete);
			action_list_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Log.d(TAG, "delete !!!");
					// The popup closes first; the delete listener only runs on the dialog's OK.
					mPopupLongClickItem.dismiss();
					deleteDiag();

				}
			});
			LinearLayout action_list_selectone = (LinearLayout) layout.findViewById(R.id.pop_action_selectone);
			action_list_selectone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Log.d(TAG, "Select !!!");
					// Replaces the whole selection with this one index, repeating the steps of
					// updateViewAfterSelect inline.
					mSelectIds.clear();
					mSelectIds.add(pos);
					updatePrintNbPic();
					mAdapter.notifyDataSetChanged();
					if (mOnStateChangeListener != null) {
						mOnStateChangeListener.onEvent();
					}
					mPopupLongClickItem.dismiss();
				}
			});

			// Show the popup window centered
			mPopupLongClickItem.showAtLocation(layout, Gravity.CENTER, 0, 0);

			Log.d(TAG, "End INIT POPUP");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles one index, only in STATE_SELECT; Set.remove returns false for an absent index, which
	 * leads to the add branch. Usually only the tapped view's alpha is set directly. The first
	 * selection and an emptied selection change every other item's alpha, so the adapter redraws
	 * all views in those two cases. After every tap in this state, the item-selected listener
	 * fires and the count label updates.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		if (mState == STATE_SELECT) {
			ImageView iv = (ImageView) v;
			if (!mSelectIds.remove(position)) {
				mSelectIds.add(position);
				iv.setAlpha(255);
				// The first selected item dims all the others, so the whole list is redrawn.
				if (mSelectIds.size() == 1)
					updateViewAfterSelect();

			} else {
				if (mSelectIds.isEmpty()) {
					menuSelectionSetVisibility(false);

					mAdapter.notifyDataSetChanged();
					if (mOnStateChangeListener != null) {
						mOnStateChangeListener.onEvent();
					}
				} else {
					iv.setAlpha(ALPHA_UNSELECTED);
				}
			}

			if (mOnGalleryItemSelectedListener != null) {
				mOnGalleryItemSelectedListener.onEvent();
			}
			updatePrintNbPic();
		}

	}

	/**
	 * Records the focused index and shows the month parsed from its path; positions at or past the
	 * array length are ignored.
	 */
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		Log.d(TAG, "onItemSelected");

		if (mThumbIds != null && position < mThumbIds.length) {
			mPosition = position;
			mTxtMonth.setText(DMSystemUtils.getMonthFromText(mThumbIds[position]));
			if (mOnGalleryItemSelectedListener != null) {

				mOnGalleryItemSelectedListener.onEvent();

			}
		}

	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Leaves select mode and clears the set, so every item redraws at full alpha, then notifies
	 * the state listener. If there are items, it scrolls to the last one and fires the
	 * item-selected listener.
	 */
	public void cleanSelection() {
		mState = STATE_SHOW;

		if (mSelectIds != null) {
			mSelectIds.clear();
			updatePrintNbPic();
			mAdapter.notifyDataSetChanged();
		}

		if (mOnStateChangeListener != null) {
			mOnStateChangeListener.onEvent();
		}

		if (mAdapter.getCount() > 0) {
			mGallery.setSelection(mAdapter.getCount() - 1);
			if (mOnGalleryItemSelectedListener != null) {
				mOnGalleryItemSelectedListener.onEvent();
			}
		}
	}

	/**
	 * Stores the value as is; no redraw or listener call follows.
	 */
	public void setState(int state) {
		mState = state;
	}

	/**
	 * Selection indices are cleared here, as they would point to other files once the array changes.
	 */
	public void setThumbIds(String[] filesnames) {
		// filesnames must not be null, as its length is read below. The first log shows the old
		// size, the second the new one.
		Log.v(TAG, "size:" + mThumbIds.length);
		mThumbIds = filesnames;
		mSelectIds.clear();
		mAdapter.notifyDataSetChanged();
		Log.v(TAG, "size:" + mThumbIds.length);

		// Scrolls to the last path; an empty array leaves the gallery position alone.
		if (mThumbIds.length > 0) {
			mGallery.setSelection(mThumbIds.length - 1);
		}
	}

	/**
	 * Showing always works; hiding is skipped while the menu is pinned visible.
	 */
	public void menuSelectionSetVisibility(boolean visible) {
		Log.d(TAG, "setMenuSelectionVisibility " + visible);
		if (visible) {
			mLayoutMenuSelection.setVisibility(View.VISIBLE);
		} else {
			if (!menuSelectionAlwaysVisible) {
				mLayoutMenuSelection.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Pins or unpins the menu and applies it at once through setVisibility(boolean), which also
	 * shows or hides the gallery.
	 */
	public void setMenuSelectionAlwaysVisible(boolean visible) {
		this.menuSelectionAlwaysVisible = visible;
		setVisibility(visible);
	}

	/**
	 * An overload of View.setVisibility(int) that changes only the gallery and menu children, not
	 * this layout itself.
	 */
	public void setVisibility(boolean visible) {
		Log.d(TAG, "setVisibility " + visible);
		if (visible) {
			mGallery.setEnabled(true);
			mGallery.setVisibility(View.VISIBLE);
			if (menuSelectionAlwaysVisible) {
				Log.d(TAG, "ARGGG");
				mLayoutMenuSelection.setVisibility(View.VISIBLE);
			}else{
				Log.d(TAG, "GONNNNE");
				mLayoutMenuSelection.setVisibility(View.GONE);
			}

		} else {
			mGallery.setEnabled(false);
			mGallery.setVisibility(View.GONE);
			mLayoutMenuSelection.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns selected paths in ascending index order and skips indices past the current array.
	 * With an empty selection it builds a default selection and stores it in mSelectIds, so the
	 * call changes what later calls and the strip show.
	 */
	public Vector<String> getSelected() {

		Vector<String> selectedFile = new Vector<String>();
		int pos;
		if (mSelectIds.size() != 0) {
			Iterator<Integer> itr = mSelectIds.iterator();
			while (itr.hasNext()) {
				pos = itr.next();
				if (pos < mThumbIds.length) {
					selectedFile.add(mThumbIds[pos]);
				}
			}
		} else {
			// nothing selected: take 8 evenly spaced pics, or all of them if there are few
			if (mThumbIds.length > 16) {
				for (int i = 0; i < 8; i++) {
					// The step is length / 8 rounded down: 20 pictures give step 2 and indices 0,
					// 2 … 14; 17 pictures also give step 2.
					pos = (mThumbIds.length / 8) * i;
					selectedFile.add(mThumbIds[pos]);
					mSelectIds.add(pos);
				}
			} else {
				// With 16 or fewer pictures all are taken, so a 16-picture strip yields 16 paths,
				// not 8.
				for (int i = 0; i < mThumbIds.length; i++) {
					selectedFile.add(mThumbIds[i]);
					mSelectIds.add(i);
				}
			}
			mAdapter.notifyDataSetChanged();
			updatePrintNbPic();
		}
		return selectedFile;
	}

	/**
	 * Adds every index without clearing, refreshing or notifying; callers do that.
	 */
	private void pGetSelectedAll() {
		for (int i = 0; i < mThumbIds.length; i++) {
			mSelectIds.add(i);
		}
	}

	/**
	 * Adds every index and refreshes the count label; the gallery views are not redrawn here.
	 */
	public void getSelectedAll() {
		pGetSelectedAll();
		updatePrintNbPic();
	}

	/**
	 * Picks n evenly spaced positions from the start. With fewer than n pictures the step is 1, so
	 * all of them are added.
	 */
	private void getSelectedNFromAll(int n) {
		int pos;
		for (int i = 0; i < n; i++) {
			// For n = 8 and 20 pictures the step is 2, giving 0 … 14. With 5 pictures the step is
			// 1, i = 5 … 7 fail the bound check, and 0 … 4 are kept. An empty array adds nothing.
			pos = Math.max(1, mThumbIds.length / n) * i;
			if (pos < mThumbIds.length) {
				mSelectIds.add(pos);
			}
		}

	}

	/**
	 * Selects the first index of each run of equal week numbers parsed from the paths. lastWeek
	 * starts at 0, so index 0 is picked unless its week parses to 0. Each path is compared only
	 * with the one before it, so a week that reappears later starts a new run.
	 */
	private void getSelectedWeek() {
		int actWeek;
		int lastWeek = 0;

		for (int i = 0; i < mThumbIds.length; i++) {
			actWeek = DMSystemUtils.getWeekFromText(mThumbIds[i]);

			if (actWeek != lastWeek) {
				mSelectIds.add(i);
			}
			lastWeek = actWeek;
		}
	}

	/**
	 * Same run logic as getSelectedWeek, using month numbers: months 3, 3, 4, 3 pick indices 0, 2
	 * and 3.
	 */
	private void getSelectedMonth() {
		int actMonth;
		int lastMonth = 0;

		for (int i = 0; i < mThumbIds.length; i++) {
			actMonth = DMSystemUtils.getMonthNumberFromText(mThumbIds[i]);

			if (actMonth != lastMonth) {
				mSelectIds.add(i);
			}
			lastMonth = actMonth;
		}
	}

	/**
	 * A new run starts when the day or the month differs from the previous path. Parsed (month,
	 * day) pairs (3,3), (3,3), (4,3) pick indices 0 and 2; comparing days alone would miss index
	 * 2.
	 */
	private void getSelectedDay() {
		int actDay;
		int lastDay = 0;
		int actMonth;
		int lastMonth = 0;

		for (int i = 0; i < mThumbIds.length; i++) {
			actMonth = DMSystemUtils.getMonthNumberFromText(mThumbIds[i]);
			actDay = DMSystemUtils.getDayFromText(mThumbIds[i]);

			if (actDay != lastDay || (actDay == lastDay && actMonth != lastMonth)) {
				mSelectIds.add(i);
			}
			lastDay = actDay;
			lastMonth = actMonth;
		}
	}

	/**
	 * Picks the plural form for the current count, then formats that count into it.
	 */
	private void updatePrintNbPic() {

		mTextSelect.setText(String.format(getResources().getQuantityString(R.plurals.project_show_selected_nbpics2, mSelectIds.size()),
				mSelectIds.size()));
	}

	public int getState() {
		return mState;
	}

	public int getSelectedItemPos() {
		return mPosition;
	}

	public void setOnGalleryItemSelected(onGalleryItemSelectedListener eventListener) {
		mOnGalleryItemSelectedListener = eventListener;
	}

	public void setOnStateChange(onStateChangeListener eventListener) {
		mOnStateChangeListener = eventListener;
	}

	public void setOnDeletePic(onDeletePicListener eventListener) {
		mOnDeletePicListener = eventListener;
	}

	public String getSelectedPicLongClick() {
		return mSelectedPicLongClick;
	}

	/**
	 * These listener callbacks carry no arguments; handlers query this view for state, position or
	 * paths.
	 */
	public interface onGalleryItemSelectedListener {
		void onEvent();
	}

	public interface onStateChangeListener {
		void onEvent();
	}

	public interface onDeletePicListener {
		void onEvent();
	}

	/**
	 * Adapter installed on the gallery. It looks up the shared bitmap cache by path. On a miss it
	 * starts a BitmapWorkerTask with this ImageView and returns the view with no bitmap yet.
	 * Unlike ImageAdapter.getView, it does not call addDayToPic.
	 */
	public class CacheGalleryBaseAdapter extends ImageAdapter {

		CacheGalleryBaseAdapter(Context context) {
			super(context);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ImageView imageView = new ImageView(mContext);

			// Dims an item only when something is selected and this index is not; an empty set
			// shows everything at full alpha.
			if (!mSelectIds.contains(position) && mSelectIds.size() != 0) {
				imageView.setAlpha(ALPHA_UNSELECTED);
			} else {
				imageView.setAlpha(255);
			}
			String imageKey = mThumbIds[position];
			Bitmap bm = AppController.getInstance().getBitmapFromMemCache(imageKey);
			if (bm == null) {
				BitmapWorkerTask task = new BitmapWorkerTask(getContext(), imageView, THUMBAIL_SIZE);
				task.execute(imageKey);

			}
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			imageView.setImageBitmap(bm);

			return imageView;
		}
	}

	/* Adapter class to serve the thumbnails to the gallery */

	public class ImageAdapter extends BaseAdapter {
		/** The parent context */
		private Context mContext;

		/** Simple Constructor saving the 'parent' context. */
		public ImageAdapter(Context context) {
			this.mContext = context;
		}

		// ===========================================================
		// Methods from SuperClass/Interfaces
		// ===========================================================

		public int getCount() {
			// The count follows the outer array, so notifyDataSetChanged after mThumbIds is
			// replaced is enough to resize the strip.
			return mThumbIds != null ? mThumbIds.length : 0;
		}

		public Object getItem(int position) {
			// Items are identified by index only; getView reads the path from mThumbIds.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new view on every call and ignores convertView. It decodes the whole file
		 * synchronously, scales it to a THUMBAIL_SIZE square and passes it to
		 * DMBitmapUtils.addDayToPic with the day parsed from the path. Positions outside the array
		 * get an empty view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);

			if (mThumbIds != null && position < mThumbIds.length) {
				if (!mSelectIds.contains(position) && mSelectIds.size() != 0) {

					i.setAlpha(ALPHA_UNSELECTED);
				} else {

					i.setAlpha(255);
				}

				Bitmap pic = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(mThumbIds[position]), THUMBAIL_SIZE, THUMBAIL_SIZE);

				DMBitmapUtils.addDayToPic(mContext, pic, DMSystemUtils.getDayFromText(mThumbIds[position]));

				i.setImageBitmap(pic);
				i.setAdjustViewBounds(true);
				i.setLayoutParams(new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			}

			return i;
		}

	}
}
