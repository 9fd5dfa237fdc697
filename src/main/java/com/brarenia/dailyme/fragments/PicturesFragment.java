/*
 * Shows the pictures of project 1: a thumbnail gallery, a large ImageSwitcher view with a date
 * taken from the file name, and an options menu for play or pause preview, share, delete and
 * generate-sequence. PicturesController supplies the file list, and update_pictures reloads it and
 * switches between the gallery view and a "no pictures" text. The play action starts AsyncPreview,
 * which cycles the selected pictures into the switcher until the volatile isPlaying flag is
 * cleared by pause, onPause or the end of the task. The selection list is re-read from the gallery
 * before share, delete and each preview pass.
 */
package com.brarenia.dailyme.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.brarenia.dailyme.AppController;
import com.brarenia.dailyme.PicturesController;
import com.brarenia.dailyme.R;
import com.brarenia.dailyme.activities.GenerateSeqActivity;
import com.brarenia.dailyme.components.SubHorizontalGallery;
import com.brarenia.dailyme.db.ProObj;
import com.brarenia.dailyme.db.SnapDB;
import com.brarenia.dailyme.util.DMBitmapUtils;
import com.brarenia.dailyme.util.DMSystemUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class PicturesFragment extends Fragment implements ViewSwitcher.ViewFactory {

	private static final String TAG = "PicturesFragment";
	
	private SubHorizontalGallery mSubHorGallery;
	private TextView mTxtDate;
	private TextView mTxtNoPics;
	private ImageSwitcher mSwitcher;
	private Context mContext;

	/**
	 * Written on the UI thread and read by the preview task's background thread; volatile makes
	 * each write visible to the loop at its next check.
	 */
	private volatile boolean isPlaying = false;
	
	protected ProObj mProObj = null;

	/**
	 * Snapshot of the gallery selection, replaced rather than changed in place, and read by share,
	 * the delete dialog and the preview loop.
	 */
	private Vector<String> mSelectedPic = null;
	
	private PicturesController mPictureController = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View tv = inflater.inflate(R.layout.animationpic_fragment_principal, container, false);
        // The project id is fixed at 1 here, and so is the one passed to the generate screen.
        int proId = 1;
        SnapDB snapDB = new SnapDB(getActivity().getApplicationContext());
		snapDB.open();
		mProObj = snapDB.getProj(proId);
		snapDB.close();

		// Must be set before setup_view, which loads the switcher animations with it and whose
		// setFactory call builds views through makeView.
		mContext = getActivity().getApplicationContext();
		
		mSelectedPic = new Vector<String>();
		// The controller must exist before setup_view, because setup_view ends with
		// update_pictures, which queries it.
		mPictureController = AppController.getInstance().initPictureController(getActivity().getApplicationContext(), proId);
		setup_view(tv);

		setHasOptionsMenu(true);
		return tv;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clearing the flag makes the preview loop return at its next check, so no frames keep
		// being posted while paused.
		isPlaying = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume" );
		// Reloads on every return so that files added or deleted elsewhere show up.
		update_pictures();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
		    // The hint can arrive before onCreateView has created the switcher, so a null switcher
		    // skips the update.
		    if (mSwitcher != null) {
				Log.d(TAG, "switcher height:" + mSwitcher.getHeight() + " width:" + mSwitcher.getWidth());

				// Shows the last picture, at index length - 1, when the page becomes visible.
				if (mPictureController.length() > 0)
					printToSwitcher(mPictureController.getPicture(mPictureController.length() - 1));
				
		    }
		}
		
	}


	public void update_pictures() {
		// A positive count shows the gallery, switcher and date and hides the no-pictures text;
		// zero does the reverse.
		if (mPictureController.update() > 0) {
			mTxtNoPics.setVisibility(View.GONE);
			Log.v(TAG, "UPDATE PICTURE");
			mSubHorGallery.setThumbIds(mPictureController.getPictures());
			mSubHorGallery.getSelectedAll();
			mSubHorGallery.setVisibility(true);

			mSwitcher.setVisibility(View.VISIBLE);
			mTxtDate.setVisibility(View.VISIBLE);
			
		} else {
			mTxtNoPics.setVisibility(View.VISIBLE);
			mSubHorGallery.setVisibility(false);

			mSwitcher.setVisibility(View.GONE);
			mTxtDate.setVisibility(View.GONE);
		}
		
		// Reads the gallery's selection again after the reload.
		mSelectedPic = mSubHorGallery.getSelected();
	}

	private void setup_view(View tv) {
		mSubHorGallery = (SubHorizontalGallery) tv.findViewById(R.id.proj_show_subHorizontalGallery1);
		mSubHorGallery.setActivityContext(getActivity());

        // Gallery state changes rebuild the menu, so onPrepareOptionsMenu runs again.
        mSubHorGallery.setOnStateChange(new SubHorizontalGallery.onStateChangeListener() {
			
			public void onEvent() {
				getActivity().supportInvalidateOptionsMenu();
			}
		});
        
        // Tapping a thumbnail shows the controller's picture at the gallery's selected position.
        mSubHorGallery.setOnGalleryItemSelected( new SubHorizontalGallery.onGalleryItemSelectedListener() {
			
			public void onEvent() {
				printToSwitcher(mPictureController.getPicture(mSubHorGallery.getSelectedItemPos()));
			}
		});
        
        mSubHorGallery.setOnDeletePic( new SubHorizontalGallery.onDeletePicListener() {
			
			public void onEvent() {
				// Deletes the long-clicked file from disk and then reloads, so the gallery and
				// controller drop it.
				File f = new File(mSubHorGallery.getSelectedPicLongClick());
				f.delete();
				update_pictures();
			}
		});

        mSwitcher = (ImageSwitcher) tv.findViewById(R.id.proj_show_switcher);
		mSwitcher.setFactory(this);
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out));

		mTxtDate = (TextView) tv.findViewById(R.id.proj_show_txt_gal_date);
		mTxtNoPics = (TextView) tv.findViewById(R.id.proj_show_txt_nopics);
		
		update_pictures();
	}
	
	private void printToSwitcher(String filename) {
		File f = new File(filename);
		if (f != null && f.exists()) {
			// Decodes a downsampled bitmap bounded by 1000 by 1000 rather than the full-size file.
			Bitmap th = DMBitmapUtils.decodeSampledBitmapFromResource(filename, 1000, 1000);
			mSwitcher.setImageDrawable(new BitmapDrawable(th));
	
			
			// The name must be at least 19 characters long: the 4 last characters, the extension
			// such as ".jpg", are dropped and the 15 before them are parsed as the date; '' in the
			// pattern prints one apostrophe before the two-digit year.
			mTxtDate.setText(new SimpleDateFormat("dd MMM''yy HH:mm:ss").format(
					DMSystemUtils.fromStringToDate(
							filename.substring(filename.length()-19, filename.length()-4))
				));
		}
	}
	
	/**
	 * ViewSwitcher.ViewFactory callback that the switcher calls to build its child views, each a
	 * full-size ImageView on white that fits the whole picture.
	 */
	public View makeView() {
		ImageView i = new ImageView(mContext);
		Log.d(TAG, "Switcher makeview ! ");
		i.setBackgroundColor(Color.WHITE);
		// FrameLayout parameters because ImageSwitcher is a FrameLayout subclass.
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		i.setLayoutParams(params);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return i;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem mi;
		// Exactly one of play and pause is shown and enabled, chosen by isPlaying; each invalidate
		// call reruns this.
		if (isPlaying) {
			mi = menu.findItem(R.id.action_play_preview);
			mi.setEnabled(false);
			mi.setVisible(false);
			
			mi = menu.findItem(R.id.action_pause_preview);
			mi.setEnabled(true);
			mi.setVisible(true);
		} else {
			mi = menu.findItem(R.id.action_pause_preview);
			mi.setEnabled(false);
			mi.setVisible(false);
			
			mi = menu.findItem(R.id.action_play_preview);
			mi.setEnabled(true);
			mi.setVisible(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d(TAG, "creation menu frag");
		inflater.inflate(R.menu.menu_frag_pictures, menu);		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_play_preview:
			// Playing needs at least one picture; otherwise a toast explains why nothing starts.
			if (mPictureController.length() > 0) {
				isPlaying = true;
				ActivityCompat.invalidateOptionsMenu(getActivity());
				AsyncPreview pre = new AsyncPreview();
				pre.execute();
			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						getString(R.string.project_show_nopics), Toast.LENGTH_LONG).show();
			}
			return true;
		case R.id.action_pause_preview:
			// Pause only clears the flag; the running task sees it and stops, and its
			// onPostExecute resets the menu as well.
			isPlaying = false;
			ActivityCompat.invalidateOptionsMenu(getActivity());
			return true;
		case R.id.action_share:
			mSelectedPic = mSubHorGallery.getSelected();
			// One selected file goes out with ACTION_SEND and a single stream, several with
			// ACTION_SEND_MULTIPLE and a Uri list, and none shows a toast.
			if (mSelectedPic.size() == 1) {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mSelectedPic.firstElement())));
				shareIntent.setType("image/jpeg");
				startActivity(Intent.createChooser(
						shareIntent, 
						getResources().getText(R.string.preview_pic_share_sendto)));
			} else {
				if (mSelectedPic.size() > 1) {
					Intent shareIntent = new Intent();
			        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			        shareIntent.setType("image/jpeg");
			        ArrayList<Uri> files = new ArrayList<Uri>();
			        Log.d(TAG, "Multiple Share " + mSelectedPic.size());
					
					for (String path : mSelectedPic) {
						 File file = new File(path);
					     Uri uri = Uri.fromFile(file);
					     files.add(uri);
					}
					 
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
					startActivity(Intent.createChooser(
							shareIntent, 
							getResources().getText(R.string.preview_pic_share_sendto)));
				} else {
					Toast.makeText(getActivity(), getString(R.string.main_save_picture_no_text), Toast.LENGTH_LONG).show();
				}
					
			}
			break;
		case R.id.action_delete:
			// Takes the selection now, so the dialog count and the files deleted on OK are the
			// same list.
			mSelectedPic = mSubHorGallery.getSelected();
			deleteDiag();
			return true;
			
		case R.id.action_glob_generate:
			// send to generatesequenceact
			Intent intentSettings = new Intent(getActivity(), GenerateSeqActivity.class);
			int proj_id = 1;
			intentSettings.putExtra("PRO_id", proj_id);
			startActivity(intentSettings);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Reached only from the share case's break; every other case returns directly.
		return true;
	}

	private void deleteSelectFiles() {

		// The boolean result of each delete is ignored.
		Iterator<String> itr = mSelectedPic.iterator();
		while(itr.hasNext()) {
			File f = new File(itr.next());
			f.delete();
		}
	}

	private void deleteDiag() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				deleteSelectFiles();
				update_pictures();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// just dismiss
			}
		});
		// The message format gets the selection size, e.g. 3 selected files give the resource text
		// filled with 3.
		builder.setMessage(String.format(getString(R.string.project_show_delete_message), mSelectedPic.size()))
		.setTitle(R.string.project_show_delete_title);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Runs the slideshow off the UI thread and posts each frame back to it.
	 */
	private class AsyncPreview extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			// Each outer pass re-reads the selection, so selection changes during playback apply
			// from the next pass.
			while(isPlaying) {
				mSelectedPic = mSubHorGallery.getSelected();
				Log.d("ASYNCPREVIEW", "" + mSelectedPic.size());
				Iterator<String> itr = mSelectedPic.iterator();

				while(itr.hasNext()) {
					final String picToPrint = itr.next();
					// Checked before every frame, so a pause takes effect within one 400 ms step.
					if(!isPlaying) {
						return null;
					}
					// Views may only be touched on the UI thread, so the switcher update is posted
					// there.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							printToSwitcher(picToPrint);
						}
					});

					// At 400 ms per frame, about 2.5 pictures show per second; 5 selected pictures
					// take about 2 s per pass.
					SystemClock.sleep(400);
				} 
			}
			Log.d("GENEREATE GIF", "...End");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Resetting the state and the menu here covers every way the loop can end; once the
			// fragment has left its activity there is no menu to reset.
			isPlaying = false;
			if (getActivity() != null)
				ActivityCompat.invalidateOptionsMenu(getActivity());
		}

	}

}
