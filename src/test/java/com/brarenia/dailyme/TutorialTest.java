/*
 * Checks the ShowcaseView tutorials. showing finds a visible overlay among the window's decor
 * children. walkThrough taps its button step by step, checking that each target point falls inside
 * the overlay and that the last tap closes it. The main screen's tutorial does not return after a
 * restart through the splash but replays from the menu. The generate screen's tutorial takes four
 * taps.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brarenia.dailyme.activities.AnimationPicActivity;
import com.brarenia.dailyme.activities.GenerateSeqActivity;
import com.brarenia.dailyme.activities.SplashActivity;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /** The tutorial on the screen, if one is showing: it covers the whole window, action bar included. */
    static ShowcaseView showing(Activity screen) {
        // The decor view is the window's root, so an overlay attached there also covers the action
        // bar.
        ViewGroup window = (ViewGroup) screen.getWindow().getDecorView();
        // Scans from the last child, which is drawn on top, and returns the first showing overlay.
        // It returns null when none is showing.
        for (int i = window.getChildCount() - 1; i >= 0; i--) {
            View child = window.getChildAt(i);
            if (child instanceof ShowcaseView && ((ShowcaseView) child).isShowing())
                return (ShowcaseView) child;
        }
        return null;
    }

    /** Taps the tutorial's button through its steps, each pointing within the overlay, and checks that the last tap closes it. */
    static void walkThrough(Activity screen, int taps) {
        ShowcaseView tutorial = showing(screen);
        View next = tutorial.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
        // Makes taps - 1 clicks, with each step's pointer checked. The click after the loop is the
        // one that must close the overlay.
        for (int step = 1; step < taps; step++) {
            next.performClick();
            // One second of looper time lets each step's posted work run before its position is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(tutorial.isShowing());
            // A target point outside [0, width), such as a negative coordinate, fails with the
            // step number in the message.
            assertTrue("step " + step + " x", tutorial.getShowcaseX() >= 0 && tutorial.getShowcaseX() < tutorial.getWidth());
            assertTrue("step " + step + " y", tutorial.getShowcaseY() >= 0 && tutorial.getShowcaseY() < tutorial.getHeight());
        }
        next.performClick();
        // idle() runs only tasks that are already due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tutorial.isShowing());
    }

    @Test
    public void mainScreenTutorialShowsOnceAndReplaysFromTheMenu() {
        AnimationPicActivity main = AppStart.mainScreen();
        // Five taps means four steps are checked and the fifth closes the tutorial.
        walkThrough(main, 5);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The restarted main screen shows no overlay, so the tutorial having been seen persists
        // across launches.
        assertNull(showing(AppStart.next(splash, AnimationPicActivity.class)));

        // The menu item replays the full tutorial on the original main screen instance.
        shadowOf(main).clickMenuItem(R.id.action_glob_tutorial);
        walkThrough(main, 5);
    }

    @Test
    public void firstMontageScreenHasItsTutorial() {
        AnimationPicActivity main = AppStart.mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_glob_generate);
        // The generate screen is reached from the main screen's menu. Its tutorial has three
        // checked steps before the closing tap.
        walkThrough(AppStart.next(main, GenerateSeqActivity.class), 4);
    }
}
