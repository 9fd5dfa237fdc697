package com.brarenia.dailyme.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.brarenia.dailyme.AppController;
import com.brarenia.dailyme.PicturesController;
import com.brarenia.dailyme.R;
import com.brarenia.dailyme.components.SubHorizontalGallery;
import com.brarenia.dailyme.db.ProObj;
import com.brarenia.dailyme.db.SnapDB;
import com.brarenia.dailyme.tasks.BitmapWorkerTask;
import com.brarenia.dailyme.util.DMPrefsUtils;
import com.brarenia.dailyme.util.DMSystemUtils;

/*
 * Splash screen
 * 	- updates the pictures of the default project
 * 	- adds sample pictures if the project has none
 * 	- loads picture thumbnails
 */
public class SplashActivity extends Activity {

    private static final String TAG = "Splash";
    private final int SPLASH_DISPLAY_LENGHT = 1000; // 1 Seconds
    private final Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splash);

        // Project 1 is always treated as the default project.
        int proId = 1; // default project id
        
        SnapDB snapDB = new SnapDB(getApplicationContext());
        snapDB.open();
        ProObj proj = snapDB.getProj(proId);
        Log.d(TAG, "nb pic : "+ proj.getNbpic());
        
        PicturesController mPictureController = AppController.getInstance().initPictureController(getApplicationContext(), proId);
        // Syncs the picture list with storage before the count is read again below.
        mPictureController.update();
        
        proj = snapDB.getProj(proId);
        Log.d(TAG, "nb pic : "+ proj.getNbpic());
        
        /* If no picture add assets sample pictures */
        if(proj.getNbpic() == 0){
        	// Sample pictures are copied; the count is raised once per call, four times in all,
        	// which assumes four samples.
        	DMSystemUtils.copyAssetsDoodles(getApplicationContext(), proj);
        	snapDB.addNbPicProj(proj);
        	snapDB.addNbPicProj(proj);
        	snapDB.addNbPicProj(proj);
        	snapDB.addNbPicProj(proj);
        }

        snapDB.close();
        // Loads thumbnails in the background, last picture first, at the gallery's thumbnail size.
        for(int i=mPictureController.length()-1;i>=0;i--) {
        	BitmapWorkerTask mPictureWorker = new BitmapWorkerTask(this, null, SubHorizontalGallery.THUMBAIL_SIZE);
        	mPictureWorker.execute(mPictureController.getPicture(i));
        }

        // The next screen opens after about one second whether or not the thumbnail tasks have
        // finished, unless the splash is closed before.
        mHandler.postDelayed(new Runnable(){

	            @Override
	            public void run() {
	                //get prefs
	                DMPrefsUtils prefs =  DMPrefsUtils.getInstance();
	                prefs.getPrefs(getApplicationContext());
	                /* Start screen on first launch, otherwise the main activity */
	                Intent mainIntent;
	                // The start screen is shown while the start preference is set; otherwise the
	                // main animation screen opens.
	                if(prefs.get_start())
	                	mainIntent = new Intent(SplashActivity.this, StartScreenActivity.class);
	                else
	                	mainIntent = new Intent(SplashActivity.this, AnimationPicActivity.class);
					SplashActivity.this.startActivity(mainIntent);
		            // Finished so going back from the next screen does not return to the splash.
		            SplashActivity.this.finish();
	            }
            }, SPLASH_DISPLAY_LENGHT);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
