/*
 * Loads the project record from SnapDB once, at construction, and keeps it for later scans. Each
 * update() lists the project's media directory for files ending in ".jpg" in any letter case,
 * sorts them and keeps their absolute paths for indexed reads. A non-empty scan also writes the
 * last sorted path and the file count back into the project record. Until update() finds at least
 * one file, length() is 0 and getPictures() returns an empty array.
 */
package com.brarenia.dailyme;

import android.content.Context;
import android.util.Log;

import com.brarenia.dailyme.db.ProObj;
import com.brarenia.dailyme.db.SnapDB;
import com.brarenia.dailyme.util.DMBitmapUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Locale;

/**
 * Provides access to the pictures of a project.
 */
public class PicturesController {
    
	 private static final String TAG = "PictureController";
	private String[] mImageIds = null;

	private Context mContext;
	private ProObj mProObj = null;

	/**
	 * The database stays open only while the project is read; mContext is kept for the later scans
	 * and database writes.
	 */
	public PicturesController(Context context,  int PRO_id) {
		SnapDB db = new SnapDB(context);
    	db.open();
    	mProObj=db.getProj(PRO_id);
    	db.close();
    	mImageIds=new String[0];
    	mContext = context;
       
    }

	public int length() {
		return mImageIds.length;
	}

	public String[] getPictures() {
		return mImageIds;
	}

	public String getPicture(int pos) {
		return mImageIds[pos];
	}

	public int update() {
		int nb_imgs=0;
		File mediaStorageDir = DMBitmapUtils.getMediaStorageDir(mContext, mProObj.getName());
		File[] files = null;
		if (mediaStorageDir != null) {
			files = mediaStorageDir.listFiles(
					new FilenameFilter() {

						@Override
						public boolean accept(File dir, String name) {
							// Lowercasing first makes names such as "IMG.JPG" match as well.
							return name.toLowerCase(Locale.getDefault()).endsWith(".jpg");
						}
					});
			if (files!=null && files.length > 0) {
				// File ordering compares pathnames; all files share one directory, so this sorts
				// by file name, and the last entry is the one stored as the latest picture.
				Arrays.sort(files);
				Log.d(TAG, "nb imgs:" + files.length);
				nb_imgs=files.length;
				mImageIds = new String[nb_imgs];
				for (int i = nb_imgs - 1; i >= 0; i--)
					mImageIds[i] = files[i].getAbsolutePath();
				updateLastPic(files);
			} else
				Log.d(TAG, "no imgs in " + mediaStorageDir.toString());

		}
		// Returns 0 when the directory is null or holds no matching files; mImageIds is then left
		// as it was.
		return nb_imgs;
	}
	
	/**
	 * Stores the last picture and the picture count in the database.
	 */
	private void updateLastPic(File[] files) {
		// Only called with a non-empty sorted array, so the last index is valid and holds the
		// greatest name.
		String last_img_path = files[files.length - 1].getAbsolutePath();
		mProObj.setLastPic(last_img_path);
	
    	mProObj.setNbpic(files.length);
    	SnapDB db = new SnapDB(mContext);
    	db.open();
    	db.updatePics(mProObj);
    	db.close();

	}

}
