/*
 * Imports device pictures through the pick screen and checks where they land in the project.
 * devicePicture copies a bundled sample into the public DCIM folder, MediaProvider.install lists
 * those files as the device's media, and pick opens the pick screen from the main menu, taps grid
 * cells, presses OK and hands the result back to the main screen. Copies are named IMG_ plus the
 * picture's date, taken from EXIF for one file and from the name stamp for another, with _1 added
 * when two share a second. The project starts with four pictures, so gallery counts are four plus
 * the imports.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.Gallery;
import android.widget.GridView;

import com.brarenia.dailyme.activities.AnimationPicActivity;
import com.mitalio.pick.CustomGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    private static File devicePicture(String name, String sample) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File f = new File(dir, name);
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("doodles/" + sample)) {
            Files.copy(in, f.toPath());
        }
        return f;
    }

    /** Picks the given grid positions on the pick screen that the menu opens, then OK. */
    private static void pick(AnimationPicActivity main, int... positions) {
        shadowOf(main).clickMenuItem(R.id.action_import_pictures);
        // The intent the menu started must resolve to CustomGalleryActivity and is then used to
        // build that screen, so the pick follows the app's own route.
        Intent pickIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CustomGalleryActivity.class.getName(),
                main.getPackageManager().resolveActivity(pickIntent, 0).activityInfo.name);
        Activity pick = Robolectric.buildActivity(CustomGalleryActivity.class, new Intent(pickIntent)).setup().get();
        GridView grid = pick.findViewById(R.id.pick_grid);
        // The grid shows one cell per path the provider lists.
        assertEquals(MediaProvider.paths.length, grid.getAdapter().getCount());
        for (int position : positions)
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        pick.findViewById(R.id.pick_ok).performClick();
        // Delivers the pick screen's result code and data to the main screen as the result of the
        // same request.
        shadowOf(main).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    @Test
    public void importedPicturesAreCopiedUnderTheirBestDateAndListed() throws Exception {
        File withExif = devicePicture("holiday.jpg", "doodle1.jpg");
        ExifInterface exif = new ExifInterface(withExif.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2015:03:04 10:11:12");
        exif.saveAttributes();
        File named = devicePicture("20150405_060708.jpg", "doodle2.jpg");
        MediaProvider.install(withExif.getAbsolutePath(), devicePicture("other.jpg", "doodle3.jpg").getAbsolutePath(), named.getAbsolutePath());

        AnimationPicActivity main = AppStart.mainScreen();
        // Position 1 is tapped twice, which leaves other.jpg unpicked: only two files are added,
        // taking the gallery from 4 to 6.
        pick(main, 0, 2, 1, 1);
        Gallery gallery = main.findViewById(R.id.proj_show_gallery);
        AppStart.idleUntil(() -> gallery.getAdapter().getCount() == 6);
        // holiday.jpg has no stamp in its name, so its EXIF date names the copy.
        assertTrue(new File(AppStart.projectDir(), "IMG_20150304_101112.jpg").exists());
        assertTrue(new File(AppStart.projectDir(), "IMG_20150405_060708.jpg").exists());
    }

    @Test
    public void picturesOfTheSameSecondAreAllKept() throws Exception {
        File first = devicePicture("burst1.jpg", "doodle1.jpg");
        File second = devicePicture("burst2.jpg", "doodle2.jpg");
        for (File burst : new File[] { first, second }) {
            ExifInterface exif = new ExifInterface(burst.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_DATETIME, "2015:03:04 10:11:12");
            exif.saveAttributes();
        }
        MediaProvider.install(first.getAbsolutePath(), second.getAbsolutePath());

        AnimationPicActivity main = AppStart.mainScreen();
        pick(main, 0, 1);
        Gallery gallery = main.findViewById(R.id.proj_show_gallery);
        AppStart.idleUntil(() -> gallery.getAdapter().getCount() == 6);
        // Both pictures carry the same EXIF second; the second copy gets a _1 suffix instead of
        // overwriting the first.
        assertTrue(new File(AppStart.projectDir(), "IMG_20150304_101112_1.jpg").exists());
    }

    @Test
    public void anImportEndingAfterTheScreenIsRecreatedIsListed() throws Exception {
        MediaProvider.install(devicePicture("20150405_060708.jpg", "doodle2.jpg").getAbsolutePath());
        AppStart.mainScreen();

        // The pick is made on a screen that has been recreated, and the single import must still
        // reach its gallery, making 5.
        AnimationPicActivity main = Robolectric.buildActivity(AnimationPicActivity.class).setup().recreate().get();
        pick(main, 0);
        Gallery gallery = main.findViewById(R.id.proj_show_gallery);
        AppStart.idleUntil(() -> gallery.getAdapter().getCount() == 5);
    }

    @Test
    public void okWithNothingSelectedImportsNothing() throws Exception {
        MediaProvider.install(devicePicture("20150405_060708.jpg", "doodle2.jpg").getAbsolutePath());

        AnimationPicActivity main = AppStart.mainScreen();
        pick(main);
        // OK with no cell tapped still ends with the finish toast for a count of 0.
        AppStart.idleUntil(() -> main.getString(R.string.import_file_end, 0).equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was copied: the project folder keeps its four files.
        assertEquals(4, AppStart.projectDir().list().length);
    }
}
