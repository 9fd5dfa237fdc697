/*
 * Lists every picture the media store holds on external storage, once, in onCreate, as items in
 * mItems that a grid shows through GalleryAdapter. A tap flips the item's selected flag and
 * redraws the grid; OK returns RESULT_OK with the selected paths, in the store's row order, as a
 * string array under "all_path", and closes the screen.
 */
package com.mitalio.pick;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brarenia.dailyme.R;

import java.util.ArrayList;

/**
 * Pick screen for "luminous.ACTION_MULTIPLE_PICK": the device's pictures in a grid, a tap toggles
 * one, OK returns the selected paths as "all_path".
 */
public class CustomGalleryActivity extends Activity {

    private static final int THUMB_SIZE = 150;
    /**
     * Unselected cells are drawn at this alpha out of 255, so selected ones, at full opacity,
     * stand out.
     */
    private static final int ALPHA_UNSELECTED = 100;

    private ArrayList<CustomGallery> mItems = new ArrayList<CustomGallery>();
    private GalleryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_gallery);

        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        // A null cursor leaves the list empty, and OK then returns an empty array.
        if (c != null) {
            while (c.moveToNext()) {
                CustomGallery item = new CustomGallery();
                // Column 0 is the only one asked for: the file path.
                item.sdcardPath = c.getString(0);
                mItems.add(item);
            }
            c.close();
        }

        GridView grid = (GridView) findViewById(R.id.pick_grid);
        mAdapter = new GalleryAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                CustomGallery item = mItems.get(position);
                item.isSeleted = !item.isSeleted;
                // Redraws every visible cell so the changed alpha shows.
                mAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.pick_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = new ArrayList<String>();
                for (CustomGallery item : mItems) {
                    if (item.isSeleted)
                        paths.add(item.sdcardPath);
                }
                // With nothing selected the result is still RESULT_OK, with a zero-length array.
                setResult(RESULT_OK, new Intent().putExtra("all_path", paths.toArray(new String[paths.size()])));
                finish();
            }
        });
    }

    private class GalleryAdapter extends BaseAdapter {

        public int getCount() {
            return mItems.size();
        }

        public Object getItem(int position) {
            return mItems.get(position);
        }

        public long getItemId(int position) {
            // Positions serve as ids, since the list is only filled in onCreate.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = (ImageView) convertView;
            // A recycled cell keeps its size and crop; only a new one gets them.
            if (iv == null) {
                iv = new ImageView(CustomGalleryActivity.this);
                iv.setLayoutParams(new AbsListView.LayoutParams(THUMB_SIZE, THUMB_SIZE));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            CustomGallery item = mItems.get(position);
            // Each bind decodes the whole file and crops its centre to a 150-pixel square; nothing
            // is cached, so scrolling back decodes the file again.
            iv.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(item.sdcardPath), THUMB_SIZE, THUMB_SIZE));
            iv.setImageAlpha(item.isSeleted ? 255 : ALPHA_UNSELECTED);
            return iv;
        }
    }
}
