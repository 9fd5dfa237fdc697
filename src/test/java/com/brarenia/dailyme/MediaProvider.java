/*
 * Answers media store queries and inserts inside Robolectric. install sets the picture paths that
 * every query returns and clears the record of inserts, so each test that calls it starts from an
 * empty record.
 */
package com.brarenia.dailyme;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Test helper: the host's media provider, with the pictures on the device by path and the rows added. */
public class MediaProvider extends ContentProvider {
    /**
     * Static, so all provider instances and the tests share it; the pick grid's expected cell
     * count is read from it.
     */
    static String[] paths = new String[0];
    static List<ContentValues> inserted = new ArrayList<ContentValues>();

    static void install(String... devicePictures) {
        paths = devicePictures;
        inserted.clear();
        // Registers under MediaStore.AUTHORITY, so the app's queries to the media store reach this
        // class.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    public boolean onCreate() { return true; }

    /**
     * The uri, projection, selection and order are ignored: every query gets one DATA column
     * holding the paths in install order.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
        for (String path : paths)
            cursor.addRow(new Object[] { path });
        return cursor;
    }

    public String getType(Uri uri) { return null; }

    public Uri insert(Uri uri, ContentValues values) {
        inserted.add(values);
        // Ids count up from 1 after each install, so the first insert returns id 1.
        return ContentUris.withAppendedId(uri, inserted.size());
    }

    public int delete(Uri uri, String selection, String[] args) { return 0; }

    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
