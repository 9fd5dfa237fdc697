/*
 * Checks the main screen's picture strip and the controller behind it. The first test reads a
 * fresh start's four pictures, waits for each thumbnail in the shared cache, and checks their size
 * and the strip's labels. The second adds a project and shows that a controller updates only its
 * own project's record. The third shows the no-pictures state.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.brarenia.dailyme.activities.AnimationPicActivity;
import com.brarenia.dailyme.db.ProObj;
import com.brarenia.dailyme.db.SnapDB;
import com.brarenia.dailyme.util.DMBitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsThumbnailsCountMonthAndDate() {
        AnimationPicActivity main = AppStart.mainScreen();
        Gallery gallery = main.findViewById(R.id.proj_show_gallery);
        assertEquals(4, gallery.getAdapter().getCount());
        for (String pic : AppController.getInstance().initPictureController(main, 1).getPictures()) {
            // Thumbnails are made by background tasks, so the cache is polled for each path until
            // it appears.
            AppStart.idleUntil(() -> AppController.getInstance().getBitmapFromMemCache(pic) != null);
            Bitmap thumb = AppController.getInstance().getBitmapFromMemCache(pic);
            assertEquals(com.brarenia.dailyme.components.SubHorizontalGallery.THUMBAIL_SIZE, thumb.getWidth());
            assertEquals(com.brarenia.dailyme.components.SubHorizontalGallery.THUMBAIL_SIZE, thumb.getHeight());
        }

        assertEquals(View.GONE, main.findViewById(R.id.proj_show_txt_nopics).getVisibility());
        assertEquals("4 selected", text(main.getWindow().getDecorView(), R.id.shg_txt_select));
        assertEquals("September", text(main.getWindow().getDecorView(), R.id.shg_month_indicator));
        assertEquals("04 Sep'14 15:39:56", text(main.getWindow().getDecorView(), R.id.proj_show_txt_gal_date));
    }

    @Test
    public void aControllerListsTheFolderOfItsOwnProject() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SnapDB db = new SnapDB(app);
        db.open();
        // The returned id, cast to int, identifies the new project in the calls below.
        int cat = (int) db.addProj(new ProObj(0, "Cat", 0, ""));
        // An empty file with a date-and-time name is enough for the controller to count it.
        File pic = new File(DMBitmapUtils.getMediaStorageDir(app, "Cat"), "20150405_060708.jpg");
        assertTrue(pic.createNewFile());

        assertEquals(1, new PicturesController(app, cat).update());
        assertEquals(pic.getAbsolutePath(), db.getProj(cat).getLastPic());
        // Project 1's record is left as it was.
        assertEquals("", db.getProj(1).getLastPic());
        db.close();
    }

    @Test
    public void noPicturesShowsTheNoPicturesText() {
        // The project's count is set to one while its folder stays empty; the screen still shows
        // the no-pictures text.
        AnimationPicActivity main = AppStart.mainScreenWithNoPictures();
        assertEquals(View.VISIBLE, main.findViewById(R.id.proj_show_txt_nopics).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.proj_show_gallery).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.proj_show_switcher).getVisibility());
    }
}
