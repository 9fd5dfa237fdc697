/*
 * Checks the app's date readers against fixed inputs: the day, month, week and stamp read from a
 * picture path, the text formats DateUtils.convertToDate accepts, and how DateUtils.findBestDate
 * falls back from an EXIF date to the stamp in the file name and then to the file's modification
 * time. Every date is printed through format, which uses the default time zone just as parsing
 * does, so the local clock fields come back unchanged.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.ExifInterface;

import com.brarenia.dailyme.util.DMSystemUtils;
import com.brarenia.dailyme.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateReadersTest {

    /**
     * Prints in the same yyyyMMdd_HHmmss pattern the file names use, so an expected value can be
     * written as the stamp itself.
     */
    private static String format(Date date) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
    }

    @Test
    public void fileNameReadersTakeTheStampBeforeTheExtension() {
        String path = "/pictures/Me/Dailyme_Me_20141103_153956.jpg";
        // The stamp 20141103 gives day 3, month 11 and week 45; the folders and the prefix before
        // the stamp don't affect the result.
        assertEquals(3, DMSystemUtils.getDayFromText(path));
        assertEquals(11, DMSystemUtils.getMonthNumberFromText(path));
        assertEquals("November", DMSystemUtils.getMonthFromText(path));
        assertEquals(45, DMSystemUtils.getWeekFromText(path));
        assertEquals("20141103_153956", format(DMSystemUtils.fromStringToDate("20141103_153956")));
        // Text with no stamp gives the epoch (time 0) rather than null.
        assertEquals(0, DMSystemUtils.fromStringToDate("no date").getTime());
    }

    @Test
    public void convertToDateTriesEachFormatInTurn() {
        assertEquals("20140901_153956", format(DateUtils.convertToDate("20140901_153956.jpg")));
        assertEquals("20150304_101112", format(DateUtils.convertToDate("2015:03:04 10:11:12")));
        assertEquals("20150304_101112", format(DateUtils.convertToDate("2015-03-04_10_11_12")));
        assertEquals("20150304_000000", format(DateUtils.convertToDate("04-Mar-2015")));
        // A name with no known date pattern and null itself both give null instead of throwing.
        assertNull(DateUtils.convertToDate("holiday.jpg"));
        assertNull(DateUtils.convertToDate(null));
    }

    @Test
    public void bestDateFallsBackFromNameToFileTime() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File named = new File(dir, "20150405_060708.jpg");
        File unnamed = new File(dir, "holiday.jpg");
        for (File f : new File[] { named, unnamed })
            Files.write(f.toPath(), new byte[] { 1, 2, 3 });
        // This name has no stamp, so its result must equal this exact modification time in
        // milliseconds.
        unnamed.setLastModified(1400000000000L);
        assertEquals("20150405_060708", format(DateUtils.findBestDate(named.getPath())));
        assertEquals(1400000000000L, DateUtils.findBestDate(unnamed.getPath()).getTime());
    }

    @Test
    public void blankExifDateFallsBackToTheName() throws Exception {
        File pic = new File(RuntimeEnvironment.getApplication().getFilesDir(), "20150506_070809.jpg");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("doodles/doodle1.jpg")) {
            Files.copy(in, pic.toPath());
        }
        ExifInterface exif = new ExifInterface(pic.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "    :  :     :  :  ");
        exif.saveAttributes();
        // Confirms the blank value really was stored, so the next assert exercises the blank EXIF
        // date and not a missing tag.
        assertEquals("    :  :     :  :  ", new ExifInterface(pic.getPath()).getAttribute(ExifInterface.TAG_DATETIME));
        assertEquals("20150506_070809", format(DateUtils.findBestDate(pic.getPath())));
    }
}
