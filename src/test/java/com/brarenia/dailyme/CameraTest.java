/*
 * Drives the camera screen from the main screen's menu under Robolectric, with shadows replacing
 * the image decoder and the camera device. takePicture goes from the menu through the shutter to
 * the preview, and picture recovers the saved file from the preview's intent extra. The tests
 * check where the picture lands and that saving lists it, that sharing sends it and that leaving
 * by Back or Up deletes it, and that a camera that cannot open is reported before the screen
 * closes.
 */
package com.brarenia.dailyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.view.View;
import android.widget.Gallery;

import com.brarenia.dailyme.activities.AnimationPicActivity;
import com.brarenia.dailyme.activities.PreviewPictureActivity;
import com.brarenia.dailyme.camera2.Camera;
import com.brarenia.dailyme.db.SnapDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraTest.JpegCamera.class, CameraTest.FileImageDecoder.class })
public class CameraTest {

    /** Robolectric's decoder, reached by SDK 35's file form too (the preview shows its picture by URI). */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                ImageDecoder.Source src) throws IOException {
            // Reads the file descriptor as a stream, so the file form decodes through the stream
            // form with an 8192-byte buffer.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
        }
    }

    /** The camera device: Robolectric's, handing the shutter a real JPEG (a sample) where its own hands an empty one. */
    @Implements(android.hardware.Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter,
                android.hardware.Camera.PictureCallback raw, android.hardware.Camera.PictureCallback jpeg) {
            // The shutter and raw callbacks are ignored, and the JPEG callback runs at once with
            // the asset's bytes, so the picture is saved before performClick returns.
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("doodles/doodle4.jpg")) {
                jpeg.onPictureTaken(in.readAllBytes(), null);
            } catch (IOException e) {
                // A missing asset fails the test instead of saving nothing.
                throw new RuntimeException(e);
            }
        }
    }

    /** A camera that another app holds. */
    @Implements(android.hardware.Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static android.hardware.Camera open() {
            // Thrown from open, this reaches Camera.openCamera, which turns it into the error
            // toast and a finish.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** From the main screen's menu, through the shutter, to the preview of the new picture. */
    static PreviewPictureActivity takePicture(AnimationPicActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_glob_takepicture);
        Camera camera = AppStart.next(main, Camera.class);
        camera.findViewById(R.id.camera_shutter).performClick();
        // The callback runs synchronously, so the camera has already called finish.
        assertTrue(camera.isFinishing());
        return AppStart.next(camera, PreviewPictureActivity.class);
    }

    static File picture(PreviewPictureActivity preview) {
        // photoPath holds a file URI string; its path is the file on disk.
        return new File(Uri.parse(preview.getIntent().getStringExtra("photoPath")).getPath());
    }

    @Test
    public void savedPictureIsTheLastOneAndListedOnTheMainScreen() {
        PreviewPictureActivity preview = takePicture(AppStart.mainScreen());
        File picture = picture(preview);
        assertEquals(AppStart.projectDir(), picture.getParentFile());
        // The name carries the project's name, Me.
        assertTrue(picture.getName().startsWith("Dailyme_Me_"));
        // The field is hidden here because the special version is off.
        assertEquals(View.GONE, preview.findViewById(R.id.preview_ed_txt).getVisibility());

        shadowOf(preview).clickMenuItem(R.id.prev_pic_action_save);
        SnapDB db = new SnapDB(preview);
        db.open();
        assertEquals(picture.getAbsolutePath(), db.getProj(1).getLastPic());
        db.close();
        AnimationPicActivity main = AppStart.next(preview, AnimationPicActivity.class);
        // The four pictures from the start plus the new one.
        assertEquals(5, ((Gallery) main.findViewById(R.id.proj_show_gallery)).getAdapter().getCount());
    }

    @Test
    public void shareSendsThePictureAndBackOrUpDeletesIt() {
        AnimationPicActivity main = AppStart.mainScreen();
        PreviewPictureActivity preview = takePicture(main);
        shadowOf(preview).clickMenuItem(R.id.prev_pic_action_share);
        Intent send = AppStart.chosen(preview);
        assertEquals(Uri.fromFile(picture(preview)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        preview.onBackPressed();
        // Back from the preview deletes the unsaved picture, even after it was shared.
        assertFalse(picture(preview).exists());

        preview = takePicture(main);
        // Up from the action bar deletes a second picture the same way.
        shadowOf(preview).clickMenuItem(android.R.id.home);
        assertFalse(picture(preview).exists());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void cameraThatCannotOpenIsToldAndTheScreenCloses() {
        AnimationPicActivity main = AppStart.mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_glob_takepicture);
        Camera camera = AppStart.next(main, Camera.class);
        // onResume failed to open the device, so the screen is finishing and the camera_error
        // toast has been shown.
        assertTrue(camera.isFinishing());
        assertEquals(camera.getString(R.string.camera_error), ShadowToast.getTextOfLatestToast());
    }
}
