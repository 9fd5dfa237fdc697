/*
 * Runs a still camera for one project: onCreate reads the project named by the "PRO_id" extra and
 * hooks the preview surface, onResume opens the device and onPause releases it. The preview starts
 * from whichever comes last, the opened device or the created surface, which mSurfaceReady tracks.
 * A shutter tap asks for a JPEG only; mJpegCallback writes it to a new file in the project's
 * folder, passes the file URI and the project id to the preview screen, and closes this one.
 */
package com.brarenia.dailyme.camera2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.brarenia.dailyme.R;
import com.brarenia.dailyme.activities.PreviewPictureActivity;
import com.brarenia.dailyme.db.ProObj;
import com.brarenia.dailyme.db.SnapDB;
import com.brarenia.dailyme.util.DMBitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes the picture of the day for the project given as "PRO_id": a preview, a shutter, and the
 * JPEG written in the project's folder, then handed to PreviewPictureActivity.
 */
public class Camera extends NoSearchActivity implements SurfaceHolder.Callback {

    private static final String TAG = "Camera";

    /**
     * Null whenever the screen is paused or opening failed; the shutter checks it.
     */
    private android.hardware.Camera mCameraDevice;
    private SurfaceHolder mSurfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed, the only window in which the preview can
     * be bound to the surface.
     */
    private boolean mSurfaceReady = false;
    private ProObj mProObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);

        SnapDB snapDB = new SnapDB(this);
        snapDB.open();
        // Read once and kept, because the JPEG callback needs the project's name for the folder
        // and its id for the next screen.
        mProObj = snapDB.getProj(getIntent().getIntExtra("PRO_id", -1));
        snapDB.close();

        mSurfaceHolder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
        mSurfaceHolder.addCallback(this);

        findViewById(R.id.camera_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraDevice != null)
                    mCameraDevice.takePicture(null, null, mJpegCallback);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mCameraDevice = openCamera();
            // Otherwise the preview starts once the surface is made.
            if (mSurfaceReady)
                startPreview();
        } catch (CameraHardwareException e) {
            Log.e(TAG, "camera open failed", e);
            Toast.makeText(this, R.string.camera_error, Toast.LENGTH_LONG).show();
            // Without a device there is nothing to show, so the screen closes after the message.
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Releasing on pause lets other apps take the camera; setting the field to null keeps a
        // late shutter tap from reaching a released device.
        if (mCameraDevice != null) {
            mCameraDevice.stopPreview();
            mCameraDevice.release();
            mCameraDevice = null;
        }
        super.onPause();
    }

    private android.hardware.Camera openCamera() throws CameraHardwareException {
        android.hardware.Camera camera;
        try {
            // A camera held elsewhere makes open throw, and a device without a back camera makes
            // it return null; both become the one checked exception that onResume handles.
            camera = android.hardware.Camera.open();
        } catch (RuntimeException e) {
            throw new CameraHardwareException(e);
        }
        if (camera == null)
            throw new CameraHardwareException(new RuntimeException("no camera"));
        return camera;
    }

    private void startPreview() {
        try {
            // A failed display binding is only logged; the preview is still started.
            mCameraDevice.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            Log.e(TAG, "preview display", e);
        }
        mCameraDevice.startPreview();
    }

    private final android.hardware.Camera.PictureCallback mJpegCallback = new android.hardware.Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
            File picture = DMBitmapUtils.getOutputMediaFile(Camera.this, DMBitmapUtils.MEDIA_TYPE_IMAGE, mProObj.getName());
            try {
                FileOutputStream out = new FileOutputStream(picture);
                out.write(data);
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "picture not saved", e);
                Toast.makeText(Camera.this, R.string.main_save_picture_error, Toast.LENGTH_LONG).show();
                // On a write failure the screen stays open, so the person can shoot again.
                return;
            }
            Intent intent = new Intent(Camera.this, PreviewPictureActivity.class);
            intent.putExtra("photoPath", Uri.fromFile(picture).toString());
            intent.putExtra("PRO_id", mProObj.getId());
            startActivity(intent);
            finish();
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCameraDevice != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }
}
