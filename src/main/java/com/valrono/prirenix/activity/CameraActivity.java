package com.valrono.prirenix.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.controllor.ImageProcessController;
import com.valrono.prirenix.utlis.camera.CameraFileUtils;
import com.valrono.prirenix.utlis.storage.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 拍照: takes a photo with the system camera into the system photo folder and hands it to
 * ImageProcessController.startCrop, so the flow goes on as for a photo picked in the album.
 */
public class CameraActivity extends BaseCameraActivity {
    private static final int REQUEST_CAMERA = 1;
    private static final String KEY_PHOTO_PATH = "photoPath";
    private static final String KEY_PHOTO_URI = "photoUri";
    private String photoPath;
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the camera was open: its result still arrives in onActivityResult.
            photoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
            photoUri = savedInstanceState.getParcelable(KEY_PHOTO_URI);
            return;
        }
        File dir = new File(CameraFileUtils.getInst().getSystemPhotoPath());
        dir.mkdirs();
        photoPath = new File(dir, System.currentTimeMillis() + ".jpg").getPath();
        // The camera writes through a media store uri, as a file uri may not be handed to another app.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photoPath);
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PHOTO_PATH, photoPath);
        outState.putParcelable(KEY_PHOTO_URI, photoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode == RESULT_OK) {
            Map<String, String> param = new HashMap<String, String>();
            param.put(ImageProcessController.PARAM_IMG_CLICK_ACTION, CropActivity.class.getName());
            param.put(ImageProcessController.PARAM_IMG_URI, photoPath);
            param.put(ImageProcessController.PARAM_OUTPUT_URI, FileUtils.cropFile().getPath() + "/" + System.currentTimeMillis() + ".jpg");
            String action = ControllerAction.getActionUri(ImageProcessController.class.getName(),
                    ImageProcessController.FUNS_START_CROP, param);
            ActionUtils.runAction(this, action);
        } else if (photoUri != null) {
            // No photo was taken: drops the empty media store entry.
            getContentResolver().delete(photoUri, null, null);
        }
        finish();
    }
}
