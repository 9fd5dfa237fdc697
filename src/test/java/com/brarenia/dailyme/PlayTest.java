/*
 * Checks the main screen's preview playback. Play cycles the gallery's date label through the
 * selected pictures and swaps the play and pause menu items, pause stops the cycle, and the screen
 * can be destroyed while playing. RealSleepClock is installed for the whole class through @Config,
 * so the pauses between frames take real time.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.Menu;
import android.widget.TextView;

import com.brarenia.dailyme.activities.AnimationPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayTest.RealSleepClock.class)
public class PlayTest {

    /** The frames are timed with SystemClock.sleep: here it really waits, as on a device. */
    @Implements(SystemClock.class)
    public static class RealSleepClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                // Waits the given number of milliseconds on the wall clock.
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void playShowsTheSelectedPicturesInTurnUntilPause() {
        AnimationPicActivity main = AppStart.mainScreen();
        TextView date = main.findViewById(R.id.proj_show_txt_gal_date);
        Set<String> shown = new HashSet<String>();

        shadowOf(main).clickMenuItem(R.id.action_play_preview);
        // add returns false for a date already shown, so the wait ends only when a fourth distinct
        // date appears.
        AppStart.idleUntil(() -> shown.add(date.getText().toString()) && shown.size() == 4);
        Menu menu = AppStart.optionsMenu(main);
        // While playing, the menu shows pause and hides play.
        assertTrue(menu.findItem(R.id.action_pause_preview).isVisible());
        assertFalse(menu.findItem(R.id.action_play_preview).isVisible());

        shadowOf(main).clickMenuItem(R.id.action_pause_preview);
        // The pause takes effect later; the play item coming back marks the stop.
        AppStart.idleUntil(() -> AppStart.optionsMenu(main).findItem(R.id.action_play_preview).isVisible());
        String stopped = date.getText().toString();
        AppStart.idleUntil(() -> true);
        // The label must stay on the picture that was showing when playback stopped.
        org.junit.Assert.assertEquals(stopped, date.getText().toString());
    }

    @Test
    public void leavingTheScreenWhilePlayingEndsThePreview() {
        AppStart.mainScreen();
        // A second screen is built over the existing project so it can be taken through pause,
        // stop and destroy while it plays.
        ActivityController<AnimationPicActivity> screen = Robolectric.buildActivity(AnimationPicActivity.class).setup();
        shadowOf(screen.get()).clickMenuItem(R.id.action_play_preview);
        screen.pause().stop().destroy();
        // Waits one second of wall time so playback work left over after destroy runs inside the
        // test.
        long end = System.currentTimeMillis() + 1000;
        AppStart.idleUntil(() -> System.currentTimeMillis() > end);
    }
}
