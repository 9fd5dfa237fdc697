package com.brarenia.dailyme.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.brarenia.dailyme.AppController;
import com.brarenia.dailyme.util.DMBitmapUtils;
import com.brarenia.dailyme.util.DMSystemUtils;

/**
 * Makes the square thumbnail of one picture, with its day drawn on it, and caches it under the
 * picture's path; the ImageView, when one is given, shows it.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

    private Context mContext;
    private ImageView mImageView;
    private int mSize;

    public BitmapWorkerTask(Context context, ImageView imageView, int size) {
        mContext = context;
        mImageView = imageView;
        mSize = size;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first path is used.
        String path = params[0];
        // decodeFile gives null for an unreadable file, and extractThumbnail then returns null, so
        // nothing is cached.
        Bitmap pic = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), mSize, mSize);
        if (pic == null)
            return null;
        // The day is drawn before caching, so a cached thumbnail already carries it.
        DMBitmapUtils.addDayToPic(mContext, pic, DMSystemUtils.getDayFromText(path));
        AppController.getInstance().addBitmapToMemoryCache(path, pic);
        return pic;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null view means the task only fills the cache.
        if (mImageView != null && bitmap != null)
            mImageView.setImageBitmap(bitmap);
    }
}
