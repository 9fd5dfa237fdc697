package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.brarenia.dailyme.activities.AnimationPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void noPicturesShowsTheNoPicturesText() {
        AnimationPicActivity main = AppStart.mainScreenWithNoPictures();
        assertEquals(View.VISIBLE, main.findViewById(R.id.proj_show_txt_nopics).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.proj_show_gallery).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.proj_show_switcher).getVisibility());
    }
}
