/*
 * Loads the photo from the shared entry picked by "selectNum" into a crop view with cropping off.
 * Cropping turns on only once one of the five ratio buttons is tapped, which also marks that
 * button selected and applies its ratio. The complete button crops the image, encodes the result
 * as JPEG in memory and writes it to newurl. Only if that write finished does it repoint the
 * shared entry there and clear the image loader's caches, and it then closes. Back closes without
 * touching the entry. No result is set; the parent screen reloads from the entry afterwards, so
 * the entry's URI is what carries the outcome back.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prirenix.common.simplecropview.CropImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrono.prirenix.R;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.data.PhotoItem;
import com.valrono.prirenix.utlis.PublishNoteFigureHelper;
import com.valrono.prirenix.utlis.storage.FileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops one selected photo to a chosen aspect ratio, writes it as a JPEG into the capture
 * directory under the original file name (a new one when the photo is already there), and points
 * the photo's shared entry at that file.
 */
public class CropShearImageActivity extends Activity implements View.OnClickListener{

    private CropImageView cropImageView;
    private RelativeLayout back;
    private String imageurl;
    private int num;
    /**
     * Target path for the cropped JPEG, fixed in onCreate; the shared entry is repointed here only
     * after a successful write.
     */
    private String newurl;
    private RelativeLayout complete;
    /** 裁剪比例 **/
    private boolean[] ratioSel = { false, false, false, false, false };
    private RelativeLayout btn_1_1, btn_3_4, btn_4_3, btn_9_16, btn_16_9;
    protected ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Uri uri;
    private LinearLayout crop_layout;
    /**
     * Set by writeToFile and read by the complete handler right after; it is true only when every
     * write and close step in the try block succeeded.
     */
    private boolean cropWritten;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shear_image);
        cropImageView = (CropImageView) this.findViewById(R.id.cropImageView);
        back = (RelativeLayout) this.findViewById(R.id.back);
        complete = (RelativeLayout) this.findViewById(R.id.complete);

        btn_1_1 = (RelativeLayout) this.findViewById(R.id.btn_1_1);
        btn_3_4 = (RelativeLayout) this.findViewById(R.id.btn_3_4);
        btn_4_3 = (RelativeLayout) this.findViewById(R.id.btn_4_3);
        btn_9_16 = (RelativeLayout) this.findViewById(R.id.btn_9_16);
        btn_16_9 = (RelativeLayout) this.findViewById(R.id.btn_16_9);

        btn_1_1.setOnClickListener(this);
        btn_3_4.setOnClickListener(this);
        btn_4_3.setOnClickListener(this);
        btn_9_16.setOnClickListener(this);
        btn_16_9.setOnClickListener(this);
        complete.setOnClickListener(this);


        crop_layout = (LinearLayout) this.findViewById(R.id.crop_layout);
        // Shows the row of ratio buttons; nothing in this screen hides it again.
        selectCrop();

        // Cropping stays off until a ratio is picked; each select method turns it on.
        cropImageView.setCropEnabled(false);
        imageLoader = ImageLoader.getInstance();
        // Only EXIF orientation is set; this builder asks for neither memory nor disk caching.
        options = new DisplayImageOptions.Builder().considerExifParams(true).build();
        Intent intent = getIntent();
        num=intent.getIntExtra("selectNum",0);

        // Uses the same index and shared list as the parent screen, so the entry edited here is
        // the one the parent reloads.
        imageurl = PublishNoteFigureHelper.getInstance().getSelectPhotos().get(num).getImageUri();

        uri= Uri.fromFile(new File(imageurl));
        imageLoader.displayImage("" + uri,cropImageView,options);
        // Capture directory plus the original file name, slash included: "/sd/DCIM/a.jpg" with
        // capture directory "/c" gives "/c/a.jpg". imageurl must contain "/", or substring(-1)
        // throws. A source already in the capture directory gets a new name, so it stays as it was.
        newurl= FileUtils.getVideoImageCapturePath().getFile().toString()+imageurl.substring(imageurl.lastIndexOf("/"), imageurl.length());
        if (newurl.equals(imageurl)) {
            newurl = FileUtils.getVideoImageCapturePath().getFile().toString() + "/" + System.currentTimeMillis() + ".jpg";
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropShearImageActivity.this.finish();
            }
        });
        EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "more_post_clipping");
    }

    private void selectCrop() {
        crop_layout.setVisibility(View.VISIBLE);
    }

    /**
     * 裁剪图片比例 9:16
     */
    private void select9_16() {
        setCropEnabled(true);
        selectBtn(btn_9_16, true);
        selectBtn(btn_3_4, false);
        selectBtn(btn_1_1, false);
        selectBtn(btn_4_3, false);
        selectBtn(btn_16_9, false);
        // Button states update on every tap, but the flags are reset and the ratio applied only
        // when 9:16 was not already active, so a repeat tap does not call setCustomRatio again.
        if (!ratioSel[0]) {
            for (int i = 0; i < ratioSel.length; i++) {
                ratioSel[i] = false;
            }
            ratioSel[0] = true;
            cropImageView.setCustomRatio(9, 16);

        }
    }

    /**
     * 裁剪图片比例 3:4
     */
    private void select3_4() {
        setCropEnabled(true);
        selectBtn(btn_9_16, false);
        selectBtn(btn_3_4, true);
        selectBtn(btn_1_1, false);
        selectBtn(btn_4_3, false);
        selectBtn(btn_16_9, false);
        // Same guard as 9:16, using flag index 1.
        if (!ratioSel[1]) {
            for (int i = 0; i < ratioSel.length; i++) {
                ratioSel[i] = false;
            }
            ratioSel[1] = true;
            cropImageView.setCustomRatio(3, 4);
        }
    }

    /**
     * 裁剪图片比例 1:1
     */
    private void select1_1() {
        setCropEnabled(true);
        selectBtn(btn_9_16, false);
        selectBtn(btn_3_4, false);
        selectBtn(btn_1_1, true);
        selectBtn(btn_4_3, false);
        selectBtn(btn_16_9, false);
        // Same guard, using flag index 2.
        if (!ratioSel[2]) {
            for (int i = 0; i < ratioSel.length; i++) {
                ratioSel[i] = false;
            }
            ratioSel[2] = true;
            cropImageView.setCustomRatio(1, 1);
        }
    }

    /**
     * 裁剪图片比例 4:3
     */
    private void select4_3() {
        setCropEnabled(true);
        selectBtn(btn_9_16, false);
        selectBtn(btn_3_4, false);
        selectBtn(btn_1_1, false);
        selectBtn(btn_4_3, true);
        selectBtn(btn_16_9, false);
        // Same guard, using flag index 3.
        if (!ratioSel[3]) {
            for (int i = 0; i < ratioSel.length; i++) {
                ratioSel[i] = false;
            }
            ratioSel[3] = true;
            cropImageView.setCustomRatio(4, 3);
        }
    }

    /**
     * 裁剪图片比例 16:9
     */
    private void select16_9() {
        setCropEnabled(true);
        selectBtn(btn_9_16, false);
        selectBtn(btn_3_4, false);
        selectBtn(btn_1_1, false);
        selectBtn(btn_4_3, false);
        selectBtn(btn_16_9, true);
        // Same guard, using flag index 4.
        if (!ratioSel[4]) {
            for (int i = 0; i < ratioSel.length; i++) {
                ratioSel[i] = false;
            }
            ratioSel[4] = true;
            cropImageView.setCustomRatio(16, 9);
        }
    }
    /**
     * 设置是否可以自由裁剪
     *
     */
    private void setCropEnabled(boolean enabled) {
        cropImageView.setCropEnabled(enabled);
    }

    /**
     * 设置View的selected属性
     *
     * @param v
     */
    private void selectBtn(View v, boolean sel) {
        // For a group, the selected state goes only to its direct children, not to the group
        // itself or to deeper descendants; any other view is marked directly.
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                group.getChildAt(i).setSelected(sel);
            }
        } else {
            v.setSelected(sel);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.complete:
                // The file is written first, then the shared entry is repointed if the write
                // succeeded. Caches are cleared because the same URI may already be cached with
                // an older bitmap.
                getResultBitmap();

                // On a failed write the entry keeps its old URI and the caches stay, but the
                // screen still closes, so the parent just redisplays the unchanged photo.
                if (cropWritten) {
                    PublishNoteFigureHelper.getInstance().getSelectPhotos().get(num).setImageUri(newurl);
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                }
                finish();
                break;
            case R.id.btn_1_1:  //  1:1
                select1_1();
                break;
            case R.id.btn_3_4:  //  3:4
                select3_4();
                break;
            case R.id.btn_4_3:  //  4:3
                select4_3();
                break;
            case R.id.btn_9_16:  //  9:16
                select9_16();
                break;
            case R.id.btn_16_9:  //  16:9
                select16_9();
                break;



        }
    }

    private void getResultBitmap() {
        File file = null;
        // The bitmap comes from the crop view's current frame, and it is fully encoded into memory
        // before the target file is opened.
        Bitmap result = cropImageView.getCroppedBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        compressQuality(result, baos);
        file = new File(newurl);
        writeToFile(baos, file);
    }

    /**
     * Exceptions are printed and not rethrown; cropWritten records whether the write completed.
     */
    private void writeToFile(ByteArrayOutputStream baos, File file) {
        // Reset first so that a success from an earlier tap cannot stand for this write.
        cropWritten = false;
        BufferedOutputStream fos = null;
        try {
            fos = new BufferedOutputStream(
                    new FileOutputStream(file));
            baos.writeTo(fos);
            baos.flush();
            baos.close();
            fos.flush();
            fos.close();
            cropWritten = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the file stream when an exception skipped the close in the try block; any
            // exception from this second close is ignored.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void compressQuality(Bitmap result, ByteArrayOutputStream baos) {
        // Quality stays at 100, so the JPEG is encoded once with no size reduction step; reset
        // drops any bytes already in the buffer.
        int options = 100;
        baos.reset();
        result.compress(Bitmap.CompressFormat.JPEG, options, baos);
    }

    public void copyFile(String oldPath, String newPath) {
        int bytesum = 0;
        int byteread = 0;
        try {
            File oldfile = new File(oldPath);
            // A missing source copies nothing and reports no error; an existing target file is
            // overwritten.
            if (oldfile.exists()) {  //文件存在时
                InputStream inStream = new FileInputStream(oldPath);  //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                // Reads in 1444-byte chunks until read returns -1 and prints the running total
                // after each chunk; a 3000-byte file prints 1444, 2888 and then 3000.
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread;  //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        // Rotates about the origin, and createBitmap shifts the result back into view, so for 90
        // degrees a 400×300 input yields a 300×400 bitmap; filtering is on and the input bitmap is
        // left as it is.
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * 保存图片到指定的路径
     * @param bitmap
     * @param filePath
     * @param quality
     */
    public void saveImage(Bitmap bitmap, String filePath, int quality) {

        try {
            // Writes a JPEG at the given quality to filePath, replacing any existing file.
            FileOutputStream out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG,quality,out);
            out.flush();
            out.close();
            // After a successful save the bitmap is recycled, so callers must not draw or reuse it
            // afterwards; System.gc only requests a collection.
            if(!bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
