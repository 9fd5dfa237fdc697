/*
 * Copies picked gallery files on a background thread, each from its sdcardPath to its outputName,
 * and reports the start and the number copied with toasts. doInBackground publishes code 1 before
 * copying. onPostExecute publishes code 2 with the count and then calls the listener, so
 * setListener must be called before the task finishes.
 */
package com.brarenia.dailyme.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.brarenia.dailyme.R;
import com.brarenia.dailyme.util.DMBitmapUtils;
import com.brarenia.dailyme.util.DMSystemUtils;
import com.mitalio.pick.CustomGallery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImportFileTask extends AsyncTask<Object, Integer, Integer> {

    public static final String TAG = "ImportFileTask";
    CallBackImportListener mListener;
    private Context mContext;

    public ImportFileTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected Integer doInBackground(Object... params) {

        publishProgress(1);
        // params[0] must be an ArrayList of CustomGallery; a null or empty list skips the loop and
        // returns 0.
        ArrayList<CustomGallery> dataT = (ArrayList<CustomGallery>) params[0];

        if (dataT != null && dataT.size() != 0) {

            // A failed copy is logged and skipped, its streams are closed, and the loop goes on
            // with the next file.
            int nbCopied = 0;
            for (CustomGallery c : dataT) {
                Log.d(TAG, "copy " + c.sdcardPath + " to " + c.outputName);
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(c.sdcardPath);
                    File outFile = new File(c.outputName);
                    out = new FileOutputStream(outFile);
                    DMSystemUtils.copyFile(in, out);
                    // Closing inside the try lets a failed close count as a failed copy; the
                    // second close in finally then has nothing left to do.
                    in.close();
                    out.flush();
                    out.close();
                    nbCopied++;
                } catch (IOException e) {
                    Log.e(TAG, "Failed to copy imported file: " + c.sdcardPath, e);

                } finally {
                    DMBitmapUtils.closeSilently(in);
                    DMBitmapUtils.closeSilently(out);
                }
            }
            // Only the files that were copied are counted.
            return nbCopied;
        }
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... integers) {
        // Code 1 shows the start toast. Any other code shows the end toast with integers[1] placed
        // in the string, so it must come with a count.
        if (integers[0] == 1)
            Toast.makeText(mContext, mContext.getResources().getString(R.string.import_file_start), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(mContext, mContext.getResources().getString(R.string.import_file_end, integers[1]), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPostExecute(Integer nbPic) {
        // With 3 of 4 files copied this publishes (2, 3).
        publishProgress(2, nbPic);
        mListener.callback();
    }

    public void setListener(CallBackImportListener cb) {
        mListener = cb;
    }

}
