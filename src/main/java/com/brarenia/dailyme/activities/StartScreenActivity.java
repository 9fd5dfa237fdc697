/*
 * Shows the welcome layout and, on its button, stores the start flag and then moves on to the main
 * screen.
 */
package com.brarenia.dailyme.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brarenia.dailyme.R;
import com.brarenia.dailyme.util.DMPrefsUtils;

/**
 * Welcome screen shown while the start flag is set; continuing clears it for good.
 */
public class StartScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_screen);

		findViewById(R.id.start_screen_go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DMPrefsUtils prefs = DMPrefsUtils.getInstance();
				// The prefs are loaded, changed and committed before the main screen starts.
				prefs.getPrefs(getApplicationContext());
				prefs.set_start();
				prefs.commitPrefs();
				startActivity(new Intent(StartScreenActivity.this, AnimationPicActivity.class));
				// Finishing drops the welcome screen, so Back from the main screen does not return
				// to it.
				finish();
			}
		});
	}
}
