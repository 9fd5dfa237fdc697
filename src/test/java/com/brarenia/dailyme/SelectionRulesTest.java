/*
 * Checks the month, week and day choices of the selection popup. Six files with known stamps are
 * copied into project "Me", and each choice must pick the first picture of every run of pictures
 * that share a month, a week or a day. pick opens the popup, clicks a choice and reads back the
 * stamps of the selected paths.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.brarenia.dailyme.activities.AnimationPicActivity;
import com.brarenia.dailyme.components.SubHorizontalGallery;
import com.brarenia.dailyme.util.DMBitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectionRulesTest {

    private static final String[] DATES = {
            "20140101_100000", "20140102_100000", // same week
            "20140110_100000",                    // next week, same month
            "20140201_080000", "20140201_200000", // new month, same day twice
            "20150101_100000" };                  // back to a January, a year on

    private List<String> pick(AnimationPicActivity main, int action) {
        main.findViewById(R.id.shg_txt_select).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(action).performClick();
        List<String> days = new ArrayList<String>();
        for (String path : ((SubHorizontalGallery) main.findViewById(R.id.proj_show_subHorizontalGallery1)).getSelected())
            days.add(path.substring(path.length() - 19, path.length() - 4));
        return days;
    }

    @Test
    public void monthWeekAndDaySelectionsTakeTheFirstPictureOfEachRun() throws Exception {
        File dir = DMBitmapUtils.getMediaStorageDir(RuntimeEnvironment.getApplication(), "Me");
        for (String date : DATES) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("doodles/doodle2.jpg")) {
                Files.copy(in, new File(dir, "IMG_" + date + ".jpg").toPath());
            }
        }
        AnimationPicActivity main = AppStart.mainScreen();

        // January 2014, February 2014 and January 2015 each start a run, so a January one year
        // later counts as a new month.
        assertEquals(List.of(DATES[0], DATES[3], DATES[5]), pick(main, R.id.pop_selection_action_month));
        // January 1 and 2 fall in one week, so only the first of them is picked.
        assertEquals(List.of(DATES[0], DATES[2], DATES[3], DATES[5]), pick(main, R.id.pop_selection_action_week));
        // Only the second February 1 picture is dropped, because it shares a day with the first.
        assertEquals(List.of(DATES[0], DATES[1], DATES[2], DATES[3], DATES[5]), pick(main, R.id.pop_selection_action_day));
    }
}
