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

    /** The tutorial on the screen, if one is showing. */
    static ShowcaseView showing(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof ShowcaseView && ((ShowcaseView) child).isShowing())
                return (ShowcaseView) child;
        }
        return null;
    }

    /** Taps the tutorial's button through its five steps, and checks that it closes. */
    static void walkThrough(Activity screen) {
        ShowcaseView tutorial = showing(screen);
        View next = tutorial.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
        for (int step = 0; step < 5; step++) {
            assertTrue(tutorial.isShowing());
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(tutorial.isShowing());
    }

    @Test
    public void mainScreenTutorialShowsOnceAndReplaysFromTheMenu() {
        AnimationPicActivity main = AppStart.mainScreen();
        walkThrough(main);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(showing(AppStart.next(splash, AnimationPicActivity.class)));

        shadowOf(main).clickMenuItem(R.id.action_glob_tutorial);
        walkThrough(main);
    }

    @Test
    public void firstMontageScreenHasItsTutorial() {
        AnimationPicActivity main = AppStart.mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_glob_generate);
        walkThrough(AppStart.next(main, GenerateSeqActivity.class));
    }
}
