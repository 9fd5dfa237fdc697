package com.brarenia.dailyme.camera2.gallery;

import android.graphics.Bitmap;
import android.net.Uri;

public interface IImage {
    /**
     * Marks that a size limit is not applied.
     */
    public static final int UNCONSTRAINED = -1;
    public static final int THUMBNAIL_TARGET_SIZE = 320;
    public static final int MINI_THUMB_TARGET_SIZE = 96;
    // upper bounds, in pixels, for decoded bitmaps
    public static final int THUMBNAIL_MAX_NUM_PIXELS = 512 * 384;
    public static final int MINI_THUMB_MAX_NUM_PIXELS = 128 * 128;
    /**
     * The rotation flags give readable names to boolean arguments.
     */
    public static final boolean NO_ROTATE = false;
    public static final boolean ROTATE_AS_NEEDED = true;

    /**
     * Returns the bitmap for the mini-thumbnail. Call
     * {@link Bitmap#recycle() Bitmap.recycle()} when done
     */
    public Bitmap miniThumbBitmap();

    /**
     * Returns the URI of the full-size image rather than a decoded bitmap.
     */
    public Uri fullSizeImageUri();

    public long getDateTaken();
}
