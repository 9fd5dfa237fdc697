/*
 * Hosts the pictures list of project 1 and an action-bar menu for importing, taking pictures,
 * notifications, the tutorial and the about screen. onCreate loads the project record, whose name
 * later sets the folder that imported pictures are written to. Paths picked by the multiple-pick
 * activity come back in onActivityResult, get unique date-based output names, and go to
 * ImportFileTask. That task is given this activity as its listener, and callback() then refreshes
 * the fragment. A showcase tutorial is shown on first launch and can be replayed from the menu.
 */
package com.brarenia.dailyme.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brarenia.dailyme.AppController;
import com.brarenia.dailyme.R;
import com.brarenia.dailyme.activities.interfaces.CustomActionBarActivity;
import com.brarenia.dailyme.camera2.Camera;
import com.brarenia.dailyme.db.ProObj;
import com.brarenia.dailyme.db.SnapDB;
import com.brarenia.dailyme.fragments.PicturesFragment;
import com.brarenia.dailyme.tasks.CallBackImportListener;
import com.brarenia.dailyme.tasks.ImportFileTask;
import com.brarenia.dailyme.util.DMBitmapUtils;
import com.brarenia.dailyme.util.DMPrefsUtils;
import com.brarenia.dailyme.util.DMSystemUtils;
import com.brarenia.dailyme.util.DateUtils;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ActionItemTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mitalio.pick.CustomGallery;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class AnimationPicActivity extends CustomActionBarActivity implements CallBackImportListener {
	private static String TAG = "AnimationPicActivity";
	private String filemanagerstring;
	PicturesFragment pictureFragment;

	private String selectedImagePath;
	private static final int SELECT_PICTURE = 1;
	private ShowcaseView showcaseView;
	/**
	 * Index of the tutorial step, advanced by each showcase click: values 0 to 3 move the
	 * highlight to a new action and 4 hides the tutorial.
	 */
	private int counter = 0;

	/**
	 * Stays null until onCreate reads project 1 from the database; onActivityResult reads its name
	 * to build output paths.
	 */
	protected ProObj mProObj = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "start AnimationPicActivity");
		setContentView(R.layout.about_activity_container_fragment);
		DMSystemUtils.forceActionBarMoreButton(this);
	
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores it, and the field is pointed at the restored one.
		if (savedInstanceState == null) {
			
			pictureFragment = new PicturesFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, pictureFragment).commit();
		} else
			pictureFragment = (PicturesFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		
		DMPrefsUtils prefs =  DMPrefsUtils.getInstance();
		prefs.getPrefs(getApplicationContext());
		// The tutorial runs only while the first-launch flag is set, and the flag is cleared and
		// committed right away, so it is not shown again on later launches.
		if(prefs.get_firstTuto()) {
			launchShowViewTuto();
			prefs.set_firstTuto(false);
			prefs.commitPrefs();
		}
		
		// Fixed project id, the same value passed as "PRO_id" to the camera and notification
		// screens.
		int proId = 1;
		SnapDB snapDB = new SnapDB(getApplicationContext());
		snapDB.open();
		mProObj = snapDB.getProj(proId);
		snapDB.close();

	}
	
	
	void launchShowViewTuto(){
		// Below Honeycomb nothing is shown, and showcaseView stays null.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			showcaseView = new ShowcaseView.Builder(this)
		    .useDecorViewAsParent()
		    .setContentTitle(getString(R.string.showcase_anim_welcome_title))
		    .setContentText(getString(R.string.showcase_anim_welcome_details))
		    .setStyle(R.style.CustomShowcaseTheme2).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						
						// Each click moves on one step. For example, the first click (counter 0)
						// highlights play preview and counter becomes 1, and the fifth click
						// (counter 4) hides the view. That click sets counter to -1, and the
						// increment below brings it to 0, so a replay starts from the first step.
						switch (counter) {
						case 0:
							showcaseView.setShowcase(new ActionItemTarget(AnimationPicActivity.this, R.id.action_play_preview), true);
							showcaseView.setContentTitle(getString(R.string.showcase_anim_play_title));
							showcaseView.setContentText(getString(R.string.showcase_anim_play_details));
							break;
						case 1:
							showcaseView.setShowcase(new ActionItemTarget(AnimationPicActivity.this, R.id.action_glob_notifs), true);
							showcaseView.setContentTitle(getString(R.string.showcase_anim_notif_title));
							showcaseView.setContentText(getString(R.string.showcase_anim_notif_details));
							break;
						case 2:
							showcaseView.setShowcase(new ActionItemTarget(AnimationPicActivity.this, R.id.action_glob_generate), true);
							showcaseView.setContentTitle(getString(R.string.showcase_anim_generate_title));
							showcaseView.setContentText(getString(R.string.showcase_anim_generate_details));
							break;
						case 3:
							showcaseView.setShowcase(new ActionItemTarget(AnimationPicActivity.this, R.id.action_glob_takepicture), true);
							showcaseView.setContentTitle(getString(R.string.showcase_anim_camera_title));
							showcaseView.setContentText(getString(R.string.showcase_anim_camera_details));
							// The fourth step is the last one, so its button reads close and the
							// next click takes case 4 and hides the view.
							showcaseView.setButtonText(getString(R.string.showcase_close));
							break;
						case 4:
							showcaseView.hide();
							counter = -1;
							break;
						default:
							break;
						} 
						
						counter++;
						
					}
					
			})
		    .build();
			// The first screen shows the welcome text with a next button; the highlights begin
			// only after the first click.
			showcaseView.setButtonText(getString(R.string.showcase_next));
		}
	}

	/**
	 * Orange icon and background mark selection mode; the plain ones restore the normal bar.
	 */
	public void actionBarModeSelected(boolean isSelectionMode) {
		 if(isSelectionMode) {
		 mActionBar.setIcon(R.drawable.logov3_vert_p);
		 mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_solid_dmactionbarv2_orange));
		 } else {
		 mActionBar.setIcon(R.drawable.logov3_p);
		 mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_solid_dmactionbarv2));
		 }
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_global, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean isEventHandled = false;

	    switch(item.getItemId()) {

			case R.id.action_import_pictures:
			    // Request code 200 must match the check in onActivityResult, which reads the
			    // chosen paths from the "all_path" extra.
			    Intent i = new Intent("luminous.ACTION_MULTIPLE_PICK");            
			    startActivityForResult(i, 200);
			    isEventHandled = true;

		    	break;

			case R.id.action_glob_takepicture:
		    	Intent intent_takepicture = new Intent(this, Camera.class);
		    	intent_takepicture.putExtra("PRO_id", 1);
		    	this.startActivity(intent_takepicture);
			    isEventHandled = true;
		    	break;

			case R.id.action_glob_notifs:
		    	Intent intentSettings = new Intent(this, NotifAddActivity.class);
		    	intentSettings.putExtra("PRO_id", 1);
		    	this.startActivity(intentSettings);
			    isEventHandled = true;
		    	break;

			case R.id.action_glob_tutorial:
				// Records the tutorial replay as an analytics event, then shows the tutorial
				// again.
				Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
				.setCategory("ui_action")
				.setAction("replay_tuto")
				.setLabel("AnimationPicMenu")
				.build());
				
			    launchShowViewTuto();
			    isEventHandled = true;
			    break;

			case R.id.action_glob_about:
			    Intent intentAbout = new Intent(this, AboutActivity.class);
			    this.startActivity(intentAbout);
			    isEventHandled = true;
			    break;

			default:
			    // Items not handled here go to the superclass, which decides the return value.
			    isEventHandled = super.onOptionsItemSelected(item);
			    break;
	    }

	    return isEventHandled;
	}

	@Override
	public void callback() {
		Log.d(TAG, "END IMPORT : callback !!!");
		// Reloads the fragment's pictures so files written by the import appear.
		pictureFragment.update_pictures();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 200) {
				String[] all_path = data.getStringArrayExtra("all_path");
				ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();
				// Holds only the names given out in this batch, so the dedup below does not look
				// at files already in the folder.
				HashSet<String> outputNames = new HashSet<String>();

				for (String string : all_path) {
					CustomGallery item = new CustomGallery();
					item.sdcardPath = string;
					Log.d(TAG, "file import : " + string);
					// Output names come from the picture's best date at one-second resolution,
					// e.g. IMG_yyyyMMdd_HHmmss.jpg. A name already taken in this import, as with
					// burst shots, gets a suffix: IMG_yyyyMMdd_HHmmss_1.jpg.
					Date d1 = DateUtils.findBestDate(string);
					String outputBase = DMBitmapUtils
							.getMediaStorageDir(getApplicationContext(),
									mProObj.getName()).getAbsolutePath()
							+ File.separator
							+ "IMG_"
							+ new SimpleDateFormat("yyyyMMdd_HHmmss")
									.format(d1);
					item.outputName = outputBase + ".jpg";
					// The loop tries suffixes in order until a name is free. For example, with
					// three shots in the same second the first gets base.jpg and the second
					// base_1.jpg, and the third skips both and gets base_2.jpg.
					for (int n = 1; outputNames.contains(item.outputName); n++)
						item.outputName = outputBase + "_" + n + ".jpg";
					outputNames.add(item.outputName);
					dataT.add(item);
				}

				// import task
				ImportFileTask importFiles = new ImportFileTask(
						getApplicationContext());
				// The listener must be set before execute so that callback() refreshes the
				// fragment when the import finishes.
				importFiles.setListener(this);
				importFiles.execute(dataT);

			}
		}
	}

	/**
	 * Looks up the file path stored in the MediaStore DATA column for the uri, reading it from the
	 * first row. It returns null when the query yields no cursor.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery hands the cursor to the activity to manage, so it is not closed here.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} else
			return null;
	}

	/**
	 * Decodes the full image from a read-only file descriptor opened through the content resolver,
	 * then closes the descriptor before returning the bitmap.
	 */
	private Bitmap getBitmapFromUri(Uri uri) throws IOException {
		ParcelFileDescriptor parcelFileDescriptor = getContentResolver()
				.openFileDescriptor(uri, "r");
		FileDescriptor fileDescriptor = parcelFileDescriptor
				.getFileDescriptor();
		Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
		parcelFileDescriptor.close();
		return image;
	}

}
