/*
 * Covers selection on the main screen. Tapping a gallery item toggles it, and the popup opened
 * from the count label replaces the whole selection. The long-click popup shares the pressed
 * picture, selects only it, or deletes it. Every result is read from the count label through
 * selected. Each test sets main and gallery before the helpers use them.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.PopupWindow;

import com.brarenia.dailyme.activities.AnimationPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SelectTest {

    private AnimationPicActivity main;
    private Gallery gallery;

    private String selected() {
        return BrowseTest.text(main.getWindow().getDecorView(), R.id.shg_txt_select);
    }

    private View popup(int actionId) {
        // Reads from the application's most recent popup, so it must follow the click that opened
        // that popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(actionId);
    }

    private void longClick(int position) {
        // Calls the gallery's long-click listener directly, passing a new blank view.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, new View(main), position, position);
    }

    @Test
    public void tapTogglesAndTheSelectionPopupReplacesTheSelection() {
        main = AppStart.mainScreen();
        gallery = main.findViewById(R.id.proj_show_gallery);
        gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
        // All four pictures start selected; tapping item 1 drops it, and a second tap adds it
        // back.
        assertEquals("3 selected", selected());
        gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
        assertEquals("4 selected", selected());

        main.findViewById(R.id.shg_txt_select).performClick();
        popup(R.id.pop_selection_action_8fromall).performClick();
        // The 8fromall choice with only four pictures still selects all four.
        assertEquals("4 selected", selected());
        main.findViewById(R.id.shg_txt_select).performClick();
        popup(R.id.pop_selection_action_last).performClick();
        // The last choice keeps just one picture.
        assertEquals("1 selected", selected());
        main.findViewById(R.id.shg_txt_select).performClick();
        popup(R.id.pop_selection_action_all).performClick();
        assertEquals("4 selected", selected());
    }

    @Test
    public void lastWithNoPicturesSelectsNothing() {
        main = AppStart.mainScreenWithNoPictures();
        main.findViewById(R.id.shg_txt_select).performClick();
        popup(R.id.pop_selection_action_last).performClick();
        // With an empty project, the last choice selects nothing, and sharing then gives only the
        // no-picture toast.
        assertEquals("0 selected", selected());
        shadowOf(main).clickMenuItem(R.id.action_share);
        assertEquals(main.getString(R.string.main_save_picture_no_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longClickPopupSharesDeletesOrSelectsOnlyThatPicture() {
        main = AppStart.mainScreen();
        gallery = main.findViewById(R.id.proj_show_gallery);
        String[] pics = AppController.getInstance().initPictureController(main, 1).getPictures();

        longClick(2);
        popup(R.id.pop_action_share).performClick();
        Intent send = AppStart.chosen(main);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chooser wraps an ACTION_SEND whose stream is the file Uri of the long-pressed
        // picture.
        assertEquals(Uri.fromFile(new File(pics[2])), send.getParcelableExtra(Intent.EXTRA_STREAM));

        longClick(0);
        popup(R.id.pop_action_selectone).performClick();
        // Select-one replaces the selection with just that picture.
        assertEquals("1 selected", selected());

        longClick(3);
        popup(R.id.pop_action_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // A delete from the long-click popup counts only the pressed picture, whatever else is
        // selected.
        assertEquals("Delete 1 picture(s)?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(pics[3]).exists());
        // After the confirmed delete, the gallery reloads with three pictures.
        assertEquals(3, gallery.getAdapter().getCount());
    }
}
