/*
 * Walks the about screen, reached from the main screen's menu, under Robolectric. The first test
 * checks the version line, the two toast items, the three link items and the feedback mail. The
 * second checks that a link no app can open starts nothing. The third counts the taps that turn on
 * the special version and sees its effect on the picture preview. The camera shadows are listed
 * because that test takes a picture.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarenia.dailyme.activities.AboutActivity;
import com.brarenia.dailyme.activities.AnimationPicActivity;
import com.brarenia.dailyme.activities.PreviewPictureActivity;
import com.brarenia.dailyme.util.DMPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraTest.JpegCamera.class, CameraTest.FileImageDecoder.class })
public class AboutTest {

    @Test
    public void aboutShowsVersionToastsLinksAndFeedbackMail() {
        AnimationPicActivity main = AppStart.mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_glob_about);
        AboutActivity about = AppStart.next(main, AboutActivity.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.TxtAboutV)).getText().toString());

        about.findViewById(R.id.legal).performClick();
        assertEquals(about.getString(R.string.about_pp_tos_details), ShadowToast.getTextOfLatestToast());
        LinearLayout items = about.findViewById(R.id.AboutListItem);
        items.getChildAt(0).performClick();
        assertEquals(about.getString(R.string.about_faq_details), ShadowToast.getTextOfLatestToast());
        // Children 1 to 3 of the list open these addresses, in this order; child 0 is the one that
        // shows a toast.
        String[] links = { "market://details?id=com.brarenia.jenaijamais", "https://facebook.example/app-page", "https://twitter.example/app-page" };
        for (int i = 0; i < links.length; i++) {
            items.getChildAt(i + 1).performClick();
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(links[i]), view.getData());
        }

        about.findViewById(R.id.TxtMail).performClick();
        // The mail goes through a chooser, so the intent checked is the one it wraps.
        Intent mail = AppStart.chosen(about);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(about.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void aLinkThatNoAppOpensIsLeft() {
        AnimationPicActivity main = AppStart.mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_glob_about);
        AboutActivity about = AppStart.next(main, AboutActivity.class);
        // With activity checks on, an intent that nothing resolves fails instead of being
        // recorded; a null next activity means the tap was handled without a crash.
        shadowOf(about.getApplication()).checkActivities(true);
        ((LinearLayout) about.findViewById(R.id.AboutListItem)).getChildAt(1).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void nineTapsOnTheFirstImageTurnOnTheSpecialVersionAndItsTextField() {
        AnimationPicActivity main = AppStart.mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_glob_about);
        AboutActivity about = AppStart.next(main, AboutActivity.class);
        View image = about.findViewById(R.id.AboutItem_image);
        DMPrefsUtils prefs = DMPrefsUtils.getInstance();
        // Before each of the nine taps the flag is still false; it turns true only after the
        // ninth.
        for (int tap = 1; tap <= 9; tap++) {
            prefs.getPrefs(about);
            assertEquals(false, prefs.get_specialVersion());
            image.performClick();
        }
        prefs.getPrefs(about);
        assertEquals(true, prefs.get_specialVersion());

        PreviewPictureActivity preview = CameraTest.takePicture(main);
        // The preview's text field shows only with the special version; CameraTest sees it hidden
        // without it.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_ed_txt).getVisibility());
    }
}
