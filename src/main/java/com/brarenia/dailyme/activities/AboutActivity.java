/*
 * Hosts the about page in a single container, adding an AboutFragment there on a first creation.
 */
package com.brarenia.dailyme.activities;

import android.os.Bundle;

import com.brarenia.dailyme.R;
import com.brarenia.dailyme.activities.interfaces.CustomActionBarActivity;
import com.brarenia.dailyme.fragments.AboutFragment;

public class AboutActivity extends CustomActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity_container_fragment);

		// After a recreation the fragment manager restores the fragment itself; adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new AboutFragment()).commit();
		}
	}
}
