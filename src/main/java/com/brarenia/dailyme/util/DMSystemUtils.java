/*
 * Helpers for a picture project's media folder and its file dates. add_nomedia marks the folder
 * with an empty marker file, getSystemLastPic finds the newest JPEG and stores the picture count
 * on the project, and copyAssetsDoodles fills the folder from bundled assets through copyFile. The
 * date helpers work in two ways: some read the file's last-modified time, and the "FromText" ones
 * parse a "yyyyMMdd_HHmmss.jpg" ending on the path.
 */
package com.brarenia.dailyme.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.util.Log;
import android.view.ViewConfiguration;

import com.brarenia.dailyme.db.ProObj;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class DMSystemUtils {
  public static final String TAG = "DMSystemTools";
  
  public static final String NOMEDIA_FILE = ".nomedia";
  
  /**
   * Does nothing if the marker already exists; a failed create is only printed, never thrown.
   */
  public static void add_nomedia(String projPath) {
    Log.d(TAG, "Enter add nomedia");
    
    File f = new File(projPath, NOMEDIA_FILE);

    if (!f.exists()) {
      try {
        f.createNewFile();
        Log.d(TAG, NOMEDIA_FILE + " ADDED");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Returns an empty string when the folder is missing or has no ".jpg" file, and leaves the
   * project's count unchanged in that case.
   */
  public static String getSystemLastPic(Context context, ProObj proj) {
    String lastPic = "";
    File projectDir = DMBitmapUtils.getMediaStorageDir(context, proj.getName());
    if (null != projectDir) {
      File[] listFile = projectDir.listFiles(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
          // only get jpeg files from the directory
          return name.toLowerCase(Locale.getDefault()).endsWith(".jpg");
        }
      });

      if (listFile != null && listFile.length > 0) {
        int totalPics = listFile.length;
        proj.setNbpic(totalPics);
        // Files sort by path, so the last entry has the greatest name; with timestamped names that
        // is the latest picture.
        Arrays.sort(listFile);
        lastPic = listFile[totalPics - 1].getAbsolutePath();
      }
    }
    return lastPic;
  }
  
  /**
   * Sets a private static field through reflection; any failure, such as the field being absent,
   * is swallowed.
   */
  public static void forceActionBarMoreButton(Context context) {
    try {
      ViewConfiguration config = ViewConfiguration.get(context);
      Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      if(menuKeyField != null) {
          menuKeyField.setAccessible(true);
          menuKeyField.setBoolean(config, false);
      }
  } catch (Exception ex) {
      // ignore
  }
  }
  
  /**
   * Grows the size from 11 until the measured width reaches maxWidth less size times f, or maxSize
   * is reached. For example, "sss" gives f = 0.51, so at size 20 the limit is maxWidth - 10.2. The
   * result is at least 11, even when maxSize is smaller.
   */
  public static int determineMaxTextSize(String str, float maxWidth, int maxSize) {
    int size = 10;

    Paint paint = new Paint();
    float f = 0f;
    for (char c : str.toCharArray()) {
      if (c == 's') {
        f += 0.17;
      }
    }
    do {
      paint.setTextSize(++size);
    } while (paint.measureText(str) < (maxWidth - (size * f)) && size < maxSize);

    return size;
  }
  
  /**
   * Each copied file keeps the asset name without its last four characters and gets a counter and
   * a fixed timestamp-shaped ending.
   */
  public static void copyAssetsDoodles(Context context, ProObj proj) {
    File projectDir = DMBitmapUtils.getMediaStorageDir(context, proj.getName());
    String targetDoodlePath = "doodles";
    
    Log.d(TAG, "ProjDir : " + projectDir.getAbsolutePath());

    AssetManager assetManager = context.getAssets();
    String[] files = null;
    try {
        files = assetManager.list(targetDoodlePath);
    } catch (IOException e) {
        Log.e(TAG, "Failed to get asset file list.", e);
    }
    
    int iPic = 0;
    for (String filename : files) {
        InputStream in = null;
        OutputStream out = null;
        try {
          Log.d(TAG, "COPY DOODLE : " + filename);
          in = assetManager.open(targetDoodlePath + "/" + filename);
          File outFile = new File(projectDir, filename.substring(0, filename.length() - 4) + 
                  "_2014" + "090" + (++iPic) + "_153956" + ".jpg");
          out = new FileOutputStream(outFile);
          copyFile(in, out);
          // The streams are nulled after closing. If a copy fails, that file is skipped, its
          // streams are closed in finally, and the loop goes on with the next asset.
          in.close();
          in = null;
          out.flush();
          out.close();
          out = null;
      } catch(IOException e) {
          Log.e(TAG, "Failed to copy asset file: " + filename, e);
      } finally {
          DMBitmapUtils.closeSilently(in);
          DMBitmapUtils.closeSilently(out);
      }
    }
  }
  
  /**
   * Copies in 1 KB chunks until end of stream; the caller opens and closes both streams.
   */
  public static void copyFile(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];
    int read;
    while((read = in.read(buffer)) != -1){
       out.write(buffer, 0, read);
    }
  }
  
  /**
   * The week number comes from the default locale's calendar, so it depends on that locale's first
   * day of the week.
   */
  public static int getWeek(String filePath) {
    File f = new File(filePath);
    Date lastModDate = new Date(f.lastModified());
    SimpleDateFormat dateFormat = new SimpleDateFormat("w");
    String formatted = dateFormat.format(lastModDate);
    int week = Integer.parseInt(formatted);
    
    return week;
  }
  
  public static int getWeekFromText(String filePath) {
    // Cuts the 15 characters before ".jpg", e.g. "..._20150312_101500.jpg" gives
    // "20150312_101500".
    String nameOfTheFile = filePath.substring(filePath.length() - 19, filePath.length() - 4);
    Date lastModDate = fromStringToDate(nameOfTheFile);
    SimpleDateFormat dateFormat = new SimpleDateFormat("w");
    String formatted = dateFormat.format(lastModDate);
    int week = Integer.parseInt(formatted);
    return week;
  }
  
  public static int getMonthNumber(String filePath) {
    File f = new File(filePath);
    Date lastModDate = new Date(f.lastModified());
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
    String formatted = dateFormat.format(lastModDate);
    int month = Integer.parseInt(formatted);
    
    return month;
  }
  
  /**
   * Counting from the end, "...20150312_101500.jpg" yields "03", so the method returns 3.
   */
  public static int getMonthNumberFromText(String filePath) {
    // month digits of the "yyyyMMdd_HHmmss.jpg" suffix
    String formatted = filePath.substring(filePath.length() - 15, filePath.length() - 13);
    int month = Integer.parseInt(formatted);
    
    return month;
  }
  
  public static String getMonth(String filePath) {
    File f = new File(filePath);
    Date lastModDate = new Date(f.lastModified());
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM");
    String formatted = dateFormat.format(lastModDate);
    
    return formatted;
  }
  
  public static String getMonthFromText(String filePath) {
    DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
    
    int monthNumber = getMonthNumberFromText(filePath);
    
    // monthNumber runs from 1 to 12, while the names array starts at 0.
    String formatted = dfs.getMonths()[monthNumber-1];
    
    return formatted;
  }
  
  public static int getDayFromText(String filePath) {
    // The two characters after the month, e.g. "12" in "20150312_101500.jpg".
    String formatted = filePath.substring(filePath.length() - 13, filePath.length() - 11);
    return Integer.parseInt(formatted);
  }
  
  public static int getDay(String filePath) {
    File f = new File(filePath);
    Date lastModDate = new Date(f.lastModified());
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
    String formatted = dateFormat.format(lastModDate);
    
    return Integer.parseInt(formatted);
  }
  
  /**
   * On a parse failure the error is printed and the epoch date (0 ms) is returned instead of null.
   */
  public static Date fromStringToDate(String date) {
    SimpleDateFormat dtParser = new SimpleDateFormat("yyyyMMdd_HHmmss");
    Date dt = new Date(0);
    try {
      dt = dtParser.parse(date);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return dt;
  }
}
