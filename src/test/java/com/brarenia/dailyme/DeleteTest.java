/*
 * Drives deletion from the main screen's menu. Cancelling the confirmation leaves every file in
 * place. Narrowing the selection to the last picture and then confirming deletes only that file
 * and reloads the list with the rest selected.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.brarenia.dailyme.activities.AnimationPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeleteTest {

    @Test
    public void confirmedDeleteRemovesTheSelectedFilesAndReloads() {
        AnimationPicActivity main = AppStart.mainScreen();
        // Cloned so the paths stay known after the delete reloads the controller's list.
        String[] pics = AppController.getInstance().initPictureController(main, 1).getPictures().clone();

        shadowOf(main).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The main screen starts with all four of its pictures selected.
        assertEquals("Delete 4 picture(s)?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's click posts its work to the main looper, so the looper is idled before the
        // files are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(pics[0]).exists());

        // Opens the selection popup and keeps only the last picture, which is pics[3].
        main.findViewById(R.id.shg_txt_select).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_selection_action_last).performClick();
        shadowOf(main).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(pics[3]).exists());
        assertTrue(new File(pics[2]).exists());
        // The three surviving pictures come back selected after the reload.
        assertEquals("3 selected", BrowseTest.text(main.getWindow().getDecorView(), R.id.shg_txt_select));
    }
}
