package com.brarenia.dailyme.activities.interfaces;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base screen with support fragments and the activity's native action bar in mActionBar.
 */
public class CustomActionBarActivity extends FragmentActivity {

	protected ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the window's theme has no action bar. Set only after super.onCreate.
		mActionBar = getActionBar();
	}
}
