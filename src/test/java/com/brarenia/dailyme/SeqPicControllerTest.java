/*
 * Checks how the size of the preview bitmap from SeqPicController changes with the number of
 * pictures encoded. Copies of one sample image are written to the app's files directory and
 * encoded as four pictures and then as five. The two preview heights, together with their shared
 * width, show how pictures are laid out in rows.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SeqPicControllerTest {

    /** n copies of a 320x240 sample, dated one day apart. */
    private static Vector<String> pictures(int n) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Vector<String> paths = new Vector<String>();
        for (int i = 1; i <= n; i++) {
            // The %02d format pads i to two digits, so i = 5 gives "05". The names differ only in
            // that field.
            File f = new File(app.getFilesDir(), "IMG_201409" + String.format("%02d", i) + "_120000.jpg");
            // Files.copy throws if the target already exists, so this helper can run only once per
            // test.
            try (InputStream in = app.getAssets().open("doodles/doodle1.jpg")) {
                Files.copy(in, f.toPath());
            }
            paths.add(f.getPath());
        }
        return paths;
    }

    @Test
    public void gridHasARowPerColumnsWorthOfPicturesAndAFullRowForAPartialOne() throws Exception {
        SeqPicController seq = new SeqPicController(RuntimeEnvironment.getApplication(), "test", 200);
        Vector<String> five = pictures(5);
        // The four pictures give one row. Five pictures give two rows. Since rows grow only when
        // the fifth picture is added, each row holds exactly four pictures.
        seq.encode(RuntimeEnvironment.getApplication(), new Vector<String>(five.subList(0, 4)));
        Bitmap oneRow = seq.getCurrentPreview();
        // tiles are 200 high (the samples' short side brought to 200), 10 above each row, 60 below the grid
        assertEquals(10 + 200 + 60, oneRow.getHeight());
        int width = oneRow.getWidth();

        seq.encode(RuntimeEnvironment.getApplication(), five);
        // 2 * (10 + 200) + 60 = 480. The lone fifth picture still adds a whole 210-pixel row.
        assertEquals(2 * (10 + 200) + 60, seq.getCurrentPreview().getHeight());
        // The width stays the same because it follows the column count, not the number of
        // pictures.
        assertEquals(width, seq.getCurrentPreview().getWidth());
        assertEquals(5, seq.getCurrentNbImages());
    }
}
