/*
 * Static helpers for pictures: decoding files whole or subsampled, scaling and center-cropping
 * bitmaps, reading image dimensions, building folders and timestamped file names under
 * Pictures/<app_name>, and drawing a day number onto a picture. decodeSampledBitmapFromResource
 * pairs a bounds-only decode with calculateInSampleSize. The other two decode methods load the
 * full image and pass it to getResizedBitmap or getResizedBitmapCrop. newGifPath and newJpegPath
 * build on getMediaStorageDir and add a .nomedia file to each subfolder they create.
 */
package com.brarenia.dailyme.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.brarenia.dailyme.R;

import java.io.Closeable;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DMBitmapUtils {

    public static final String TAG = "DMBitmapTools";
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Picks the larger rounded ratio so both sides come out near or below the request: 4000x3000
     * for 1000x1000 gives ratios 4 and 3, so 4. BitmapFactory rounds the value down to a power of
     * two, so 3 acts as 2. Images already within bounds keep 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float)height / (float)reqHeight);
            final int widthRatio = Math.round((float)width / (float)reqWidth);

            // Use the larger of the two ratios as inSampleSize value
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Decodes the file at full size before scaling, so the whole bitmap is held in memory once.
     */
    public static Bitmap decodeResizedBitmapFromResource(String filename, int reqMin) {

        Bitmap bm = BitmapFactory.decodeFile(
                filename);

        return getResizedBitmap(bm, reqMin);
    }

    public static Bitmap decodeResizedBitmapFromResourceCrop(String filename, int widthBound, int heightBound) {

        Bitmap bm = BitmapFactory.decodeFile(
                filename);

        return getResizedBitmapCrop(bm, widthBound, heightBound);
    }

    /**
     * Center-crops to exactly widthBound x heightBound when the image is at least that large on
     * both sides; otherwise bm is returned unchanged. The larger scale factor makes the scaled
     * image cover both bounds, and the overflow on the other axis is split evenly. Example:
     * 2000x1000 to 500x500 gives factors 0.25 and 0.5, so 0.5 is used, giving a 1000x500 image
     * cropped from x 250.
     */
    public static Bitmap getResizedBitmapCrop(Bitmap bm, int widthBound, int heightBound) {

        Bitmap result;

        if (bm.getWidth() >= widthBound && bm.getHeight() >= heightBound) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            float diff_w;
            float diff_h;
            Log.d(TAG,"CROP : w" + width + " h" + height );
            diff_w = widthBound / (float)width;
            diff_h = heightBound / (float)height;
            Matrix matrix = new Matrix();
            float new_scale;
                if (diff_w > diff_h) {

                    new_scale = widthBound / (float)width;
                    matrix.postScale(new_scale, new_scale);
                    Bitmap resized = Bitmap.createBitmap(bm, 0, 0,width, height, matrix, false);
                    Log.d(TAG,"resized:" + resized.getHeight() + " h" +heightBound );

                    result = Bitmap.createBitmap(resized, 0, (resized.getHeight() - heightBound) / 2, widthBound, heightBound);
                }
                    else {

                    new_scale = heightBound / (float) height;
                    matrix.postScale(new_scale,new_scale);
                    Bitmap resized = Bitmap.createBitmap(bm, 0, 0,width, height, matrix, false);
                    int diff = (resized.getWidth() - widthBound);

                    result = Bitmap.createBitmap(resized, diff / 2, 0, widthBound, heightBound);

            }
        } else {
            result = bm;
        }
        return result;
    }

    /**
     * Scales so the shorter side equals newMin, keeping the aspect ratio: 3000x2000 with 1000
     * gives 1500x1000. An image shorter than newMin on either side is returned as is.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newMin) {

        Bitmap result;

        if (bm.getWidth() >= newMin && bm.getHeight() >= newMin) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            float new_scale;
            if (width < height)
                new_scale = newMin / (float) width;
            else
                new_scale = newMin / (float) height;

            Matrix matrix = new Matrix();
            matrix.postScale(new_scale, new_scale);
            result = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        } else {
            result = bm;
        }
        return result;
    }

    /**
     * Shrinks so the longer side equals minSize: 1600x1200 with 800 gives 800x600. A square takes
     * the else branch and becomes minSize on both sides. An image within minSize on both sides is
     * returned unchanged.
     */
    public static Bitmap getScaledBitmap(Context context, Bitmap d, int minSize) {

        Log.d(TAG, "start : w " + d.getWidth() + " l " + d.getHeight() + " minSize " + minSize);
        if (d.getWidth() > minSize || d.getHeight() > minSize) {
            int nw, nh;

            if (d.getWidth() > d.getHeight()) {
                nw = minSize;
                nh = (int) (d.getHeight() * (minSize * 1.0 / d.getWidth()));
            } else {
                nw = (int) (d.getWidth() * ((minSize )* 1.0 / d.getHeight()));
                nh = minSize;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(d, nw, nh, true);
            Log.d(TAG, "end : w " + scaled.getWidth() + " l " + scaled.getHeight());
            return scaled;
        } else
            return d;
    }

    /**
     * Only the header is read, so no pixel memory is allocated; the result reads like "4000x3000",
     * width first.
     */
    public static String decodeSizeFromResource(String filename) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        Log.d(TAG, options.outHeight + " " + options.outWidth);
        return options.outWidth + "x" + options.outHeight;
    }

    public static Bitmap decodeSampledBitmapFromResource(String filename, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        Log.d(TAG, options.outHeight + " " + options.outWidth);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The result can exceed the request, since the sample size is rounded and applied by
        // powers of two.
        Bitmap bitmapResized = BitmapFactory.decodeFile(filename, options);
        Log.d(TAG, "resized:" + options.outHeight + " " + options.outWidth);
        Log.d(TAG, "resized2:" + bitmapResized.getHeight() + " " + bitmapResized.getWidth());
        return bitmapResized;
    }

    /**
     * Resolves Pictures/<app_name>/<projName> on shared external storage and creates it if
     * missing, returning null when creation fails. No .nomedia file is added here.
     */
    public static File getMediaStorageDir(Context context, String projName) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name)
                + File.separator + projName);
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory");
                return null;
            }
        }
        return mediaStorageDir;
    }

    /**
     * Same as the project version, but for the top Pictures/<app_name> folder.
     */
    public static File getMediaStorageDir(Context context) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory");
                return null;
            }
        }
        return mediaStorageDir;
    }

    /**
     * A null is ignored, and anything thrown by close, even an Error, is swallowed, so it suits
     * finally blocks after an explicit close.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();

        } catch (Throwable t) {

        }
    }

    /**
     * Builds a path in the project's gifs subfolder, adding .nomedia only when that folder is
     * first created. A failed mkdirs still passes if the folder exists by then. The stamp has
     * one-second resolution, so two calls in the same second give the same path, and the file
     * itself is not created.
     */
    public static String newGifPath(Context context, String projName) {

        File mediaStorageDir = getMediaStorageDir(context, projName);
        File mediaStorageDirGif = new File(mediaStorageDir, "gifs");
        if (!mediaStorageDirGif.exists()) {
            if (!mediaStorageDirGif.mkdirs()) {
                if (!mediaStorageDirGif.isDirectory()) {
                    Log.d("MainLoggedActivity", "failed to create directory");
                    return null;
                }
            }
            DMSystemUtils.add_nomedia(mediaStorageDirGif.getAbsolutePath());
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return mediaStorageDirGif.getPath() + File.separator + "dailyme_" + projName + "_" + timeStamp + ".gif";
    }


    /**
     * Same scheme as newGifPath, in a DailyMe subfolder with a .jpg name.
     */
    public static String newJpegPath(Context context, String projName) {

        File mediaStorageDir = getMediaStorageDir(context, projName);
        File mediaStorageDirJpeg = new File(mediaStorageDir, "DailyMe");
        if (!mediaStorageDirJpeg.exists()) {
            if (!mediaStorageDirJpeg.mkdirs()) {
                if (!mediaStorageDirJpeg.isDirectory()) {
                    Log.d("MainLoggedActivity", "failed to create directory");
                    return null;
                }
            }
            DMSystemUtils.add_nomedia(mediaStorageDirJpeg.getAbsolutePath());
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return mediaStorageDirJpeg.getPath() + File.separator + "dailyme_" + projName + "_" + timeStamp + ".jpg";
    }

    public static Uri getOutputMediaFileUri(Context ctx, int type, String path) {
        return Uri.fromFile(getOutputMediaFile(ctx, type, path));
    }

    /**
     * Create a File for saving an image or video
     */
    public static File getOutputMediaFile(Context ctx, int type, String path) {
        if (path == null)
            return null;

        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), ctx.getString(R.string.app_name)
                + File.separator + path);
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
            DMSystemUtils.add_nomedia(mediaStorageDir.getAbsolutePath());
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "Dailyme_" + path + "_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    public static String formatedSize(long size) {

        // 1048576 is 1024 * 1024 bytes, so 1572864 gives "1.50 MB"; the decimal separator follows
        // the default locale.
        double m = (double) size / 1048576;
        DecimalFormat dec = new DecimalFormat("0.00");

        return dec.format(m).concat(" MB");
    }


    public static void addDayToPic(Context context, Bitmap pic, int day) {

        // Draws straight onto pic, which therefore must be a mutable bitmap.
        Canvas c_bar = new Canvas(pic);

        Typeface tf = Typeface.create("libelsuit", Typeface.NORMAL);

        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getResources().getColor(R.color.DM2_orange_light2));
        paint.setShadowLayer(1f, 1f, 1f, Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setTypeface(tf); // set the font
        paint.setTextScaleX(0.8f);
        paint.setAntiAlias(true);
        // Text size is a fixed 20 pixels, whatever the picture size.
        paint.setTextSize(20f);
        int pos_left = pic.getWidth()- (pic.getWidth()/4);
        int pos_top = pic.getHeight() - (pic.getHeight()/4);

        // For a 400x400 picture, pos_left and pos_top are 300, so the baseline starts at x = 400 -
        // 100 / 1.1 ≈ 309.1 and y = 400 - 100 / 4 = 375, near the bottom-right corner.
        c_bar.drawText("" + day, pic.getWidth() - (pic.getWidth() - pos_left) / 1.1f,
                pic.getHeight() - (pic.getHeight() - pos_top) / 4, paint);

    }
}
