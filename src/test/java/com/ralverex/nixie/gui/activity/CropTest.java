/*
 * Runs ActivityCrop against a camera activity registered for the image-capture intent. The first
 * test grants the camera, answers the capture's MediaStore output URI with a 40x20 PNG and saves.
 * It reads back a 20x20 file in the app's files directory and sees the own-photo item and the
 * own-photo alert pick it up. The second test starts without the permission: the request is made,
 * a denial starts no capture, and a grant starts one. Cancelling that capture then finishes the
 * activity and no file is written. nextCapture asserts request code 1 on every capture it returns.
 */
package com.ralverex.nixie.gui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ralverex.nixie.R;
import com.ralverex.nixie.billing.BillingHelper;
import com.ralverex.nixie.common.AppPreferences;
import com.ralverex.nixie.gui.view.AlertItemView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 8, own photo: ActivityCrop takes a camera picture into MediaStore, crops it, saves it as
 * parent_selfie_crop.png in the app's files, which the alert choice and the own-photo alert show.
 */
@RunWith(RobolectricTestRunner.class)
public class CropTest {
    private Application app;
    private File selfie;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The file the save should write; the second test expects it not to exist.
        selfie = new File(app.getFilesDir(), "parent_selfie_crop.png");
        BillingHelper.getInstance(app).disconnect();
        // Registers a camera activity for ACTION_IMAGE_CAPTURE so that the intent resolves in the
        // package manager.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void capturedPhotoIsCroppedSavedAndShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity crop = Robolectric.buildActivity(ActivityCrop.class).setup().get();

        ShadowActivity.IntentForResult capture = nextCapture(shadowOf(crop));
        // The output URI must lie under the external images table, so the shot is written to a
        // MediaStore entry.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        // The content resolver shadow serves the 40x20 PNG for that URI, as if the camera had
        // written it there.
        shadowOf(crop.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(png(40, 20)));
        // RESULT_OK comes with no data intent, so the photo can only be reached through the output
        // URI.
        shadowOf(crop).receiveResult(capture.intent, Activity.RESULT_OK, null);

        crop.findViewById(R.id.btn_save).performClick();
        // Runs the main-looper work that the save posted before the file is read.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap saved = BitmapFactory.decodeFile(selfie.getPath());
        // A 40x20 picture goes in and a 20x20 one comes out.
        assertEquals(20, saved.getWidth());
        assertEquals(20, saved.getHeight());
        assertEquals(app.getString(R.string.toastCropFragmentPictureSaved), ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());

        // the alert choice and the own-photo alert show it
        Activity settings = Robolectric.buildActivity(ActivityAlertCustomisation.class).setup().get();
        // hasSelfie shows the saved file reaches the alert choice.
        assertTrue(((AlertItemView) settings.findViewById(R.id.alert_own_photo)).hasSelfie());
        new AppPreferences(app).setAlertItem(R.id.alert_own_photo);
        // With the own-photo item stored, the alert's own-photo image view gets a drawable.
        Activity alert = Robolectric.buildActivity(ActivityAlert.class).setup().get();
        assertNotNull(((ImageView) alert.findViewById(R.id.iv_alert_own_photo)).getDrawable());
    }

    @Test
    public void cameraIsAskedForAndCancelledCaptureLeavesWithoutPhoto() {
        Activity crop = Robolectric.buildActivity(ActivityCrop.class).setup().get();
        ShadowActivity shadowCrop = shadowOf(crop);

        // Without the permission the activity requests only the camera and starts no capture yet.
        ShadowActivity.PermissionsRequest request = shadowCrop.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertNull(nextCapture(shadowCrop));
        // A denied result still starts nothing.
        crop.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(nextCapture(shadowCrop));

        // The shadow grants the permission before the granted result arrives, so any later check
        // by the activity also passes.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        crop.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = nextCapture(shadowCrop);
        // A cancelled capture finishes the activity without writing the file.
        shadowCrop.receiveResult(capture.intent, Activity.RESULT_CANCELED, null);

        assertTrue(crop.isFinishing());
        assertFalse(selfie.exists());
    }

    /**
     * The next capture request, after any permission request the system got before it.
     */
    private static ShadowActivity.IntentForResult nextCapture(ShadowActivity activity) {
        ShadowActivity.IntentForResult next;
        // Other intents started for a result are skipped and consumed; null means no capture is
        // left.
        while ((next = activity.getNextStartedActivityForResult()) != null) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) {
                assertEquals(1, next.requestCode);
                return next;
            }
        }
        return null;
    }

    private static byte[] png(int width, int height) {
        // A solid-colour bitmap is compressed losslessly to PNG, so decoding it gives back the
        // same size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
