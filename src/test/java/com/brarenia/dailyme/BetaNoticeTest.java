/*
 * Checks that tapping the notice component on the main screen opens a chooser for a feedback mail.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import com.brarenia.dailyme.activities.AnimationPicActivity;
import com.brarenia.dailyme.components.BetaNoticeComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BetaNoticeTest {

    /**
     * Searches depth-first in child order and returns the first notice found, or null if there is
     * none; on a match inside a nested group it searches that group again to return it.
     */
    private static BetaNoticeComponent find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof BetaNoticeComponent)
                return (BetaNoticeComponent) group.getChildAt(i);
            if (group.getChildAt(i) instanceof ViewGroup && find((ViewGroup) group.getChildAt(i)) != null)
                return find((ViewGroup) group.getChildAt(i));
        }
        return null;
    }

    @Test
    public void tapOnTheMainScreenNoticeOpensTheFeedbackMailChooser() {
        AnimationPicActivity main = AppStart.mainScreen();
        // The tap goes to the component's first child.
        find(main.findViewById(R.id.container)).getChildAt(0).performClick();
        Intent mail = AppStart.chosen(main);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
    }
}
