/*
 * Drives the main screen's share menu item and checks the Intent that AppStart.chosen returns.
 * With the default selection, several streams go out in one ACTION_SEND_MULTIPLE. After "select
 * one" is chosen from the gallery's long-click popup, a single ACTION_SEND goes out. With no
 * pictures, a toast appears instead.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Gallery;
import android.widget.PopupWindow;

import com.brarenia.dailyme.activities.AnimationPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void severalSelectedAreSentTogether() {
        AnimationPicActivity main = AppStart.mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent send = AppStart.chosen(main);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // With ACTION_SEND_MULTIPLE, the extra holds an ArrayList of Uri. With ACTION_SEND, it
        // holds a single Uri, as read at the end of the next test.
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(4, streams.size());
    }

    @Test
    public void oneSelectedIsSentAlone() {
        AnimationPicActivity main = AppStart.mainScreen();
        Gallery gallery = main.findViewById(R.id.proj_show_gallery);
        // Calls the listener directly with a new View, position 1 and id 1, rather than simulating
        // a real press.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, new View(main), 1, 1);
        // The popup that the long click opened is read back from Robolectric's record of the
        // latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pop_action_selectone).performClick();

        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent send = AppStart.chosen(main);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The expected path is what getPicture(1) returns, which matches the long-clicked position
        // 1.
        String pic = AppController.getInstance().initPictureController(main, 1).getPicture(1);
        assertEquals(Uri.fromFile(new File(pic)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void noPictureGivesAToast() {
        AnimationPicActivity main = AppStart.mainScreenWithNoPictures();
        shadowOf(main).clickMenuItem(R.id.action_share);
        assertEquals(main.getString(R.string.main_save_picture_no_text), ShadowToast.getTextOfLatestToast());
    }
}
