/*
 * Reads the source and destination file paths from the imguri and outputUri query parameters of
 * its intent URI. It decodes the source scaled down so its long side stays near MAX_SIZE, turns it
 * upright by its EXIF angle, and lets the user frame a 16:9 region. On completion it writes that
 * region as a JPEG and runs the crop-success controller function.
 */
package com.valrono.prirenix.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prirenix.common.simplecropview.CropImageView;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.controllor.ImageProcessController;
import com.valrono.prirenix.utlis.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 背景图裁剪: crops the picture given as imguri to the banner's 16:9, writes it to outputUri and
 * reports cropSuccess; the callback of the album call then uploads it and updates the user's banner.
 */
public class BannerCropActivity extends BaseCameraActivity {
    private static final String TAG = "BannerCropActivity";
    // 图片长边的限制大小
    private static final int MAX_SIZE = 1920;
    @ViewInject(R.id.cropImageView)
    private CropImageView cropImageView;
    private String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banner_crop_activity_layout);
        ViewUtils.inject(this);
        Uri uri = getIntent().getData();
        // Both query parameters are URIs in their own right, and getPath keeps only their file
        // path.
        String imgPath = Uri.parse(uri.getQueryParameter(ImageProcessController.PARAM_IMG_URI)).getPath();
        outputPath = Uri.parse(uri.getQueryParameter(ImageProcessController.PARAM_OUTPUT_URI)).getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the bounds, so the sample size can be chosen before any
        // pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        // The long side is divided by MAX_SIZE with integer division. A 4000x3000 photo gives
        // 4000/1920 = 2 and is decoded at 2000x1500, while anything up to 3839 pixels long gives 1
        // and is decoded at full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
        // A file that does not decode leaves nothing to crop, so the screen closes.
        if (bitmap == null) {
            finish();
            return;
        }
        int angle = readPictureDegree(imgPath);
        // A photo stored sideways with an EXIF angle is rotated first, so the 16:9 frame applies
        // to the picture as it looks.
        if (angle != 0) {
            bitmap = CropActivity.rotaingImageView(angle, bitmap);
        }
        cropImageView.setImageBitmap(bitmap);
        cropImageView.setCustomRatio(16, 9);
    }

    @OnClick(R.id.back)
    public void onBackClicked(View view) {
        finish();
    }

    @OnClick(R.id.complete)
    public void onCompleteClicked(View view) {
        try {
            FileOutputStream out = new FileOutputStream(outputPath);
            // The crop is written as a JPEG at quality 90 out of 100.
            cropImageView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "write banner failed : " + outputPath, e);
            // On a write failure, no success is reported and the screen stays open.
            return;
        }
        // The success call carries no parameters, only the signal.
        String action = ControllerAction.getActionUri(ImageProcessController.class.getName(),
                ImageProcessController.FUNS_CROP_SUCCESS, null);
        ActionUtils.runAction(this, action);
        // Closes the album and this screen; the upload goes on in the callback.
        PrireNixApp.INSATNCE.finishPostNoteActivity();
    }

    /**
     * 读取图片exif信息中的旋转角度
     */
    public static int readPictureDegree(String path) {
        // Returns the angle that onCreate passes to rotaingImageView; 0 means the picture is shown
        // as decoded.
        return CropStoteImageActivity.readPictureDegree(path);
    }
}
