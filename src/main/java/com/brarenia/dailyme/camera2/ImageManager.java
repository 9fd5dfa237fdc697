package com.brarenia.dailyme.camera2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageManager {

    /**
     * The file path behind a picture URI: the media store's DATA column for a content URI, the
     * URI's own path when the resolver has no row for it (a file URI).
     */
    public static String getRealPathFromURI(ContentResolver cr, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = cr.query(contentUri, proj, null, null, null);
        if (cursor != null) {
            try {
                // A cursor with no rows also falls through to the URI's own path. The cursor is
                // closed on every way out.
                if (cursor.moveToFirst())
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            } finally {
                cursor.close();
            }
        }
        // Null for a URI with no path part.
        return contentUri.getPath();
    }
}
