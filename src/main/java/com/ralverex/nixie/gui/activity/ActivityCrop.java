/*
 * Lets the user take a photo and crop it for the alert picture. onCreate sets up the views and
 * immediately calls captureImage, which creates a MediaStore entry and asks a camera app to write
 * into it. A RESULT_OK result loads that picture into the CropIwaView; any other result goes back.
 * Saving writes the crop as a PNG into app-private storage while a loading dialog shows, and the
 * completion listener dismisses the dialog and goes back. Back navigation opens
 * ActivityAlertCustomisation when an activation key is stored and finishes in every case. Missing
 * permissions are requested, and a full grant retries the capture.
 */
package com.ralverex.nixie.gui.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralverex.nixie.R;
import com.ralverex.nixie.license.ActivationStore;
import com.ralverex.nixie.modal.LoadingDialog;
import com.ralverex.nixie.util.PermissionChecker;
import com.steelkiwi.cropiwa.CropIwaView;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.File;

public class ActivityCrop extends AppCompatActivity {

    /**
     * Vars and refs
     */
    private CropIwaView cropView;
    private LoadingDialog progressModal;
    private PermissionChecker permissionHelper;

    /**
     * Set in captureImage before the camera starts and read by loadImage after the result arrives.
     */
    private Uri imageUri;

    private void onCancel(){
        onBackPressed();
    }

    private void loadImage(){
        cropView.setImageUri(imageUri);
        // Shows the photo at half scale initially, which the user can then adjust.
        cropView.configureImage().setScale(0.5f);
    }

    private void saveCroppedImage(){
        progressModal.show();
        // Every save targets the same file name in the app's files directory.
        File file =  new File(getFilesDir(), "parent_selfie_crop.png");
        CropIwaSaveConfig.Builder builder = new CropIwaSaveConfig.Builder(Uri.fromFile(file));
        builder.setCompressFormat(Bitmap.CompressFormat.PNG);
        builder.setQuality(100);
        CropIwaSaveConfig config = builder.build();
        cropView.crop(config);
    }

    /**
     * With permissions, inserts an empty MediaStore image entry, passes its URI as the camera
     * output and starts the camera with request code 1. If no app can handle the capture intent,
     * nothing is started. Without permissions it only requests them, and
     * onRequestPermissionsResult calls this again.
     */
    private void captureImage() {
        if (permissionHelper.hasPermissions()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "User Picture");
            values.put(MediaStore.Images.Media.DESCRIPTION, "Nixie alert user photo");
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 1);
            }
        } else {
            permissionHelper.requestPermissions(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user cancelling in the camera, leaves the screen through
        // onBackPressed.
        if(requestCode == 1  && resultCode == Activity.RESULT_OK){
            loadImage();
        }else {
            onBackPressed();
        }
    }

    /**
     * With a stored key, a new ActivityAlertCustomisation is started in place of the normal back
     * behaviour. finish runs in both branches.
     */
    @Override
    public void onBackPressed() {
        ActivationStore store = new ActivationStore(this);
        if(store.hasKey()){
            startActivity(new Intent(this, ActivityAlertCustomisation.class));
        }else {
            super.onBackPressed();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        permissionHelper = new PermissionChecker(this);
        progressModal = new LoadingDialog(this);
        progressModal.setDescription(R.string.layoutModalLoadingDescriptionPictureSaving);

        cropView = findViewById(R.id.crop_view);
        Button button = findViewById(R.id.btn_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
            }
        });
        button = findViewById(R.id.btn_save);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving is also gated on permissions; without them it only requests them and does
                // not retry the save.
                if (permissionHelper.hasPermissions()) {
                    saveCroppedImage();
                } else {
                    permissionHelper.requestPermissions(ActivityCrop.this);
                }
            }
        });
        cropView.setCropSaveCompleteListener(new CropIwaView.CropSaveCompleteListener() {
            @Override
            public void onCroppedRegionSaved(Uri uri) {
                progressModal.dismiss();
                Toast.makeText(ActivityCrop.this, getString(R.string.toastCropFragmentPictureSaved), Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        });

        // Capture starts as soon as the screen opens; there is no picker step.
        captureImage();
    }

    /**
     * A single denied permission stops the flow with no message. An empty result array passes the
     * loop and goes to captureImage, which checks the permissions again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        captureImage();
    }

}
