/*
 * Follows a first start through the start screen. After the splash, tapping the go button opens
 * AnimationPicActivity and finishes the start screen. It also stores the start flag as false, so a
 * second SplashActivity launch leads straight to the main screen.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brarenia.dailyme.activities.AnimationPicActivity;
import com.brarenia.dailyme.activities.SplashActivity;
import com.brarenia.dailyme.activities.StartScreenActivity;
import com.brarenia.dailyme.util.DMPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void continuingClearsTheStartFlagSoTheNextStartGoesToTheMainScreen() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity start = AppStart.next(splash, StartScreenActivity.class);
        start.findViewById(R.id.start_screen_go).performClick();
        AppStart.next(start, AnimationPicActivity.class);
        assertTrue(start.isFinishing());

        DMPrefsUtils prefs = DMPrefsUtils.getInstance();
        // Loads the stored preferences into the singleton so that get_start reflects what the
        // click wrote.
        prefs.getPrefs(RuntimeEnvironment.getApplication());
        assertFalse(prefs.get_start());

        // The second splash shares the application's stored preferences, so it sees the cleared
        // flag.
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.next(again, AnimationPicActivity.class);
    }
}
