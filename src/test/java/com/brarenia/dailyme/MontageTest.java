/*
 * Drives the montage screen, opened from the main menu, through its column count, date and text
 * options, the selection popup, saving and sharing. Each result is read from the size of the
 * preview bitmap. refresh presses the refresh button and waits until the ImageView holds a new
 * bitmap object, so every setting change is checked on a fresh render. Each test sets the montage
 * field before the helpers use it.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarenia.dailyme.activities.AnimationPicActivity;
import com.brarenia.dailyme.activities.GenerateSeqActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MontageTest {

    private GenerateSeqActivity montage;

    private Bitmap preview() {
        // Expects the preview to hold a BitmapDrawable; refresh compares the returned bitmaps by
        // identity.
        return ((BitmapDrawable) ((ImageView) montage.findViewById(R.id.gseq_preview)).getDrawable()).getBitmap();
    }

    /** Refreshes and waits for the new preview. */
    private Bitmap refresh() {
        Bitmap before = preview();
        montage.findViewById(R.id.gseq_refresh).performClick();
        // Only identity is compared, so any newly rendered bitmap ends the wait.
        AppStart.idleUntil(() -> preview() != before);
        // When the render is done, the refresh button is hidden again.
        assertEquals(View.INVISIBLE, montage.findViewById(R.id.gseq_refresh).getVisibility());
        return preview();
    }

    private GenerateSeqActivity open(AnimationPicActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_glob_generate);
        return AppStart.next(main, GenerateSeqActivity.class);
    }

    @Test
    public void previewFollowsColumnsDateAndTextThenSavesAndShares() {
        // Lists no device paths, but registers the provider and clears its insert record for the
        // save below.
        MediaProvider.install();
        montage = open(AppStart.mainScreen());
        AppStart.idleUntil(() -> ((ImageView) montage.findViewById(R.id.gseq_preview)).getDrawable() != null);
        // The first render lays the four pictures out wide: more than three times as wide as it is
        // high.
        assertTrue(preview().getWidth() > 3 * preview().getHeight());

        // Five taps on the column count bring it to 1, shown with the singular "column".
        for (int i = 0; i < 5; i++)
            montage.findViewById(R.id.gseq_bar_features_num).performClick();
        assertEquals("1", ((TextView) montage.findViewById(R.id.gseq_bar_features_num1)).getText().toString());
        assertEquals("column", ((TextView) montage.findViewById(R.id.gseq_bar_columnstxt)).getText().toString());
        // A changed setting shows the refresh button until the preview is redrawn.
        assertEquals(View.VISIBLE, montage.findViewById(R.id.gseq_refresh).getVisibility());
        Bitmap oneColumn = refresh();
        // With one column the pictures are stacked, so the montage is more than three times as
        // high as it is wide.
        assertTrue(oneColumn.getHeight() > 3 * oneColumn.getWidth());

        montage.findViewById(R.id.gseq_bar_features_date).performClick();
        // The date tap answers with the "without date" toast.
        assertEquals(montage.getString(R.string.sub_menu_generate_date_toast_without), ShadowToast.getTextOfLatestToast());
        montage.findViewById(R.id.gseq_bar_features_text).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("My year");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap withText = refresh();
        // The text "My year" adds exactly 60 pixels of height.
        assertEquals(oneColumn.getHeight() + 60, withText.getHeight());

        montage.findViewById(R.id.shg_txt_select).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pop_selection_action_last).performClick();
        // Keeping only the last picture removes three rows, which the assert counts as 200 pixels
        // plus 10 of spacing each: 3 * 210 = 630 pixels less.
        assertEquals(withText.getHeight() - 3 * (200 + 10), refresh().getHeight());

        shadowOf(montage).clickMenuItem(R.id.action_save_seq);
        // The save writes one non-empty JPEG into the DailyMe subfolder of the project folder and
        // records that path in the media store row it inserts.
        File[] saved = new File(AppStart.projectDir(), "DailyMe").listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals(saved[0].getAbsolutePath(), MediaProvider.inserted.get(0).getAsString(MediaStore.Images.ImageColumns.DATA));

        shadowOf(montage).clickMenuItem(R.id.action_share_seq);
        Uri shared = AppStart.chosen(montage).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is the media store row the save inserted; its id is 1 because
        // MediaProvider numbers its first insert 1.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), shared);
    }

    @Test
    public void noPicturesGivesTheToast() {
        montage = open(AppStart.mainScreenWithNoPictures());
        shadowOf(Looper.getMainLooper()).idle();
        // With no pictures, the screen shows the no-pictures toast once the looper has run.
        assertEquals(montage.getString(R.string.project_show_nopics), ShadowToast.getTextOfLatestToast());
    }
}
