/*
 * Shows a photo just taken and lets the user keep it, share it or discard it. onCreate reads the
 * photo URI string and project id from the intent extras and loads the project from SnapDB. Saving
 * stores the photo's file path as the project's last picture and opens AnimationPicActivity.
 * Leaving by back or the up arrow deletes the file. Sharing sends the image through a chooser and
 * keeps the file.
 */
package com.brarenia.dailyme.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brarenia.dailyme.R;
import com.brarenia.dailyme.activities.interfaces.CustomActionBarActivity;
import com.brarenia.dailyme.camera2.ImageManager;
import com.brarenia.dailyme.db.ProObj;
import com.brarenia.dailyme.db.SnapDB;
import com.brarenia.dailyme.util.DMPrefsUtils;

import java.io.File;

public class PreviewPictureActivity extends CustomActionBarActivity {
	final static String TAG = "PreviewPictureActivity";

	private ProObj proObj = null;
	private String photoPath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera_preview_picture);
		this.mActionBar.setDisplayHomeAsUpEnabled(true);

		photoPath = getIntent().getExtras().getString("photoPath");
		Log.d(TAG, photoPath);

		// Stays -1 when there are no extras, and that id is then passed to getProj.
		int proId = -1;
		Bundle extra = getIntent().getExtras();
        if (extra != null) {
        	proId = extra.getInt("PRO_id");
        }
		SnapDB snapDB = new SnapDB(this);
        snapDB.open();
        proObj = snapDB.getProj(proId);
        snapDB.close();
        
        Log.d(TAG, "Projet id : "+proId);
		
		setup_view();
	}
	
	private void setup_view() {
		ImageView img = (ImageView)findViewById(R.id.preview_pic);
		img.setImageURI(Uri.parse(photoPath));
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);

		/* Hidden unless special version */
		EditText ed = (EditText) findViewById(R.id.preview_ed_txt);
		DMPrefsUtils prefs =  DMPrefsUtils.getInstance();
		prefs.getPrefs(getApplicationContext());
		// The text field is shown only when the special-version preference is set.
		if(prefs.get_specialVersion())
			ed.setVisibility(View.VISIBLE);
		else
			ed.setVisibility(View.GONE);
	}

	protected void modifyLastPicture(String filename) {
		SnapDB snapDB = new SnapDB(this);
		snapDB.open();
		// The in-memory project is updated first, so the value written by updateLastPic is the new
		// filename.
		proObj.setLastPic(filename);
		snapDB.updateLastPic(proObj);
		snapDB.close();
	}

	private boolean delete_file() {
        // The URI is turned into a file path through ImageManager before deleting. A failed delete
        // is logged and returns false; the callers ignore the result.
        File pict = new File(ImageManager.getRealPathFromURI(this.getContentResolver(), Uri.parse(photoPath)));
		if (!pict.delete()) {
	        Log.d(TAG, "file impossible to delete");
	        return false;
		}
		return true;
	}

    @Override
    public void onBackPressed() {
        delete_file();
        super.onBackPressed();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_preview_picture, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
            delete_file();
    		ret = super.onOptionsItemSelected(item);
			break;
		case R.id.prev_pic_action_save:
			// The stored value is the resolved file path, not the URI string.
			modifyLastPicture(ImageManager.getRealPathFromURI(this.getContentResolver(), Uri.parse(photoPath)));
            Intent intentSettings = new Intent(this, AnimationPicActivity.class);
            intentSettings.putExtra("PRO_id", proObj.getId());
            // CLEAR_TOP brings an existing AnimationPicActivity forward and removes the activities
            // above it; finish then closes this preview.
            intentSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentSettings);

            finish();
			break;
		case R.id.prev_pic_action_share:
			Uri uriToImage = Uri.parse(photoPath);
			if(uriToImage != null) {
				final Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);				
			    shareIntent.putExtra(Intent.EXTRA_TEXT, "Daily me picture with @sampleshots");
			    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Daily me Picture");
			    shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
			    // The stream is declared as JPEG, and the chooser title comes from a string
			    // resource.
			    shareIntent.setType("image/jpeg");
			    startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.preview_pic_share_sendto)));
			}else{
				Toast.makeText(this, getString(R.string.main_save_picture_no_text), Toast.LENGTH_LONG).show();
			}
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}
	
}
