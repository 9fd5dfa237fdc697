package com.brarenia.dailyme.util;

import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateUtils {

  /**
   * Formats are tried in list order and the first successful parse wins. SimpleDateFormat is not
   * thread-safe, and these instances are shared statically.
   */
  private static List<SimpleDateFormat> dateFormats = new ArrayList<SimpleDateFormat>() {
    {
      add(new SimpleDateFormat("yyyyMMdd_HHmmss"));
      add(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss"));
      add(new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss"));
      add(new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss"));
      add(new SimpleDateFormat("dd-MMM-yyyy"));
    }
  };

  /**
   * This returns null for null input or when no format matches.
   */
  public static Date convertToDate(final String input) {

    Date date = null;
    if (null == input) {
      return null;
    }
    for (final SimpleDateFormat format : dateFormats) {

      try {
        // With lenient parsing, out-of-range fields roll over instead of failing. Parsing also
        // only needs to match a prefix of the input, so "20140901_153956.jpg" parses with the
        // first format.
        format.setLenient(true);
        date = format.parse(input);
      } catch (final ParseException e) {}

      if (date != null) {
        break;
      }
    }

    return date;
  }

  /**
   * Retourne la date de la derniere modification du fichier passe en parametre
   * 
   * @param imagePath
   *          le path sur l'image
   * @return Date - la date de derniere modification
   */
  public static Date getLastModifiedDate(final String imagePath) {
    final File f = new File(imagePath);
    final Date d = new Date(f.lastModified());
    return d;
  }

  /***
   * Finds the date of a picture: the EXIF date stamp if present, else a date parsed from
   * the file name, else the last modification date of the file
   * 
   * @param pFileName
   *          path of the picture
   * @return the date found
   */
  public static Date findBestDate(String pFileName) {
    final File f = new File(pFileName);
    String stamp = "";

    try {
      // An unreadable file leaves the stamp empty, so the date then comes from the name or the
      // modification time.
      final ExifInterface exif = new ExifInterface(pFileName);
      stamp = exif.getAttribute(ExifInterface.TAG_DATETIME);
      Log.d("DateUtils", "stamp : " + stamp);
    } catch (IOException e) {
      e.printStackTrace();
    }

    Date dt = null;
    // A null, empty or unparsable EXIF stamp falls back to the file name, then the file time.
    if (null != stamp && stamp.compareTo("") != 0) {
      dt = convertToDate(stamp);
    }
    if (null == dt) {
      // Essai sur le nom du fichier ?
      Date dt2 = convertToDate(f.getName());
      if (null != dt2) {
        dt = dt2;
      }
      else {
        // On prend la date de modification
        dt = new Date(f.lastModified());
      }
    }

    return dt;
  }
}
