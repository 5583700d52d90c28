/*
 * Lets the user turn or mirror one photo picked for a post and save the result as a JPEG. onCreate
 * reads the selection index from the intent, looks up the photo path in PublishNoteFigureHelper
 * and builds an output path in the capture directory. getImageInfo then reads the image bounds,
 * and onFirstOpen decodes a downsampled copy, applies the EXIF turn and fits it to the
 * CropImageView. The rotate and mirror buttons act on the view. The complete button takes the
 * view's bitmap, writes it to the output path and, if the write completed, points the selection at
 * the new file before closing.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirenix.common.simplecropview.CropImageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrono.prirenix.R;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.utlis.PublishNoteFigureHelper;
import com.valrono.prirenix.utlis.storage.FileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//拍摄图片旋转,翻转界面
public class CropStoteImageActivity extends Activity implements View.OnClickListener {

    private CropImageView cropImageView;

    private RelativeLayout back;

    private RelativeLayout complete;

    /**
     * Set back to true when the animator set ends.
     */
    private boolean canAnimator = true;

    private ObjectAnimator rotateAnimator, scaleXAnimator, scaleYAnimator;

    private AnimatorSet animatorSet;

    private long animDuration = 350;

    /**
     * Turn in degrees, starting at 0. Its count of quarter turns picks the mirror direction, and
     * getResultBitmap turns the saved bitmap by it when it is non-zero.
     */
    private float currentRotation;

    private float currentScale = 1.0f;

    private int viewWidth;

    private int viewHeight;

    /**
     * Size the image takes when fitted inside the view, set in onFirstOpen.
     */
    private float displayWidth;

    private float displayHeight;

    private Uri uri;

    private String newurl;

    /**
     * True only after writeToFile has written and closed the output. The complete handler checks
     * it before repointing the selection.
     */
    private boolean cropWritten;

    private String imageurl;

    private BitmapFactory.Options options;

    /**
     * Decode limits: the longer side is sampled down toward 1080 for landscape images or 1920 for
     * portrait ones.
     */
    private int maxWidth = 1080;

    private int maxHeight = 1920;

    /**
     * Full source dimensions from getImageInfo, swapped in onFirstOpen when EXIF reports a 90 or
     * 270 degree turn.
     */
    private int imgWidth, imgHeight;

    /**
     * Integer division gives 540. setCropFrame scales this many source pixels to screen pixels.
     */
    private float frameSize = maxWidth / 2;

    private ImageView rotate_left, rotate_right, mirror_1, mirror_2;

    protected ImageLoader imageLoader;

    private DisplayImageOptions option;

    /**
     * Index into the shared selection list, from the selectNum extra, default 0.
     */
    private int num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate_image);

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        back = (RelativeLayout) findViewById(R.id.back);
        complete = (RelativeLayout) findViewById(R.id.complete);
        rotate_right = (ImageView) findViewById(R.id.rotate_right);
        rotate_left = (ImageView) findViewById(R.id.rotate_left);
        mirror_1 = (ImageView) findViewById(R.id.mirror_1);
        mirror_2 = (ImageView) findViewById(R.id.mirror_2);

        rotate_right.setOnClickListener(this);
        rotate_left.setOnClickListener(this);
        mirror_1.setOnClickListener(this);
        mirror_2.setOnClickListener(this);
        complete.setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();

        // EXIF-aware options so the loader shows the photo upright.
        option = new DisplayImageOptions.Builder().considerExifParams(true).build();

        // Cropping is turned off; the view is used only for turning and mirroring.
        cropImageView.setCropEnabled(false);

        num = getIntent().getIntExtra("selectNum", 0);
        imageurl = PublishNoteFigureHelper.getInstance().getSelectPhotos().get(num).getImageUri();

        uri = Uri.fromFile(new File(imageurl));

        imageLoader.displayImage(uri + "", cropImageView, option);

        // The output path keeps the source file name in the capture directory. For example, a
        // source ending in /p.jpg becomes the capture directory plus /p.jpg, because the substring
        // from the last slash keeps that slash.
        newurl = FileUtils.getVideoImageCapturePath().getFile().toString() + imageurl.substring(imageurl.lastIndexOf("/"), imageurl.length());
        // A photo already in the capture directory gets a new name, so it stays as it was.
        if (newurl.equals(imageurl)) {
            newurl = FileUtils.getVideoImageCapturePath().getFile().toString() + "/" + System.currentTimeMillis() + ".jpg";
        }

        // Order matters: getImageInfo creates options and fills imgWidth and imgHeight, which
        // onFirstOpen needs for the sample size and the fitting.
        getImageInfo();
        initAnimtor();
        onFirstOpen();

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        EventHandler.instance.handleEvent(EventHandler.LEVEL_POSSIBLE, "more_post_rotate");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.rotate_right:

                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
            case R.id.rotate_left:
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_270D);
                break;
            case R.id.mirror_1:
                // currentRotation / 90 % 2 is 0 for 0 or 180 degrees and 1 for 90 or 270. So
                // mirror_1 passes true at even quarter turns and false at odd ones, and mirror_2
                // below does the opposite.
                if(currentRotation / 90 % 2 == 0) {
                    cropImageView.mirrorImage(true);
                } else {
                    cropImageView.mirrorImage(false);
                }

                break;
            case R.id.mirror_2:
                if(currentRotation / 90 % 2 == 0) {
                    cropImageView.mirrorImage(false);
                } else {
                    cropImageView.mirrorImage(true);
                }

                break;
            case R.id.complete:
                getResultBitmap();

                if (cropWritten) {
                    // The selected item now names the saved file. Both loader caches are cleared
                    // so images are loaded again rather than served from cache.
                    PublishNoteFigureHelper.getInstance().getSelectPhotos().get(num).setImageUri(newurl);
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                }
                finish();
                break;
        }
    }

    /**
     * Gives a scale only when the turn is an even number of quarter turns: the view's height over
     * the fitted width for wide images, or the view's width over the fitted height for tall ones.
     * Otherwise it returns 1. For example, a fitted width of 1080 in a view 1620 high gives 1.5.
     */
    private float getScale(float currentRotation) {
        float scale = 1;
        if(displayWidth >= displayHeight) {
            if(currentRotation / 90 % 2 == 0)
                scale = viewHeight / displayWidth;
        } else {
            if(currentRotation / 90 % 2 == 0)
                scale = viewWidth / displayHeight;
        }
        return scale;
    }

    /**
     * Builds three animators on the view's rotation, scaleX and scaleY, played together for 350
     * ms; their target values are not set here. When the set ends, canAnimator becomes true again.
     */
    private void initAnimtor() {
        rotateAnimator = new ObjectAnimator();
        rotateAnimator.setPropertyName("rotation");
        rotateAnimator.setTarget(cropImageView);

        scaleXAnimator = new ObjectAnimator();
        scaleXAnimator.setPropertyName("scaleX");
        scaleXAnimator.setTarget(cropImageView);

        scaleYAnimator = new ObjectAnimator();
        scaleYAnimator.setPropertyName("scaleY");
        scaleYAnimator.setTarget(cropImageView);

        animatorSet = new AnimatorSet();
        animatorSet.play(rotateAnimator).with(scaleXAnimator).with(scaleYAnimator);
        animatorSet.setDuration(animDuration);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                canAnimator = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Takes the bitmap from the view and turns it by currentRotation if that is non-zero. It then
     * encodes the bitmap as JPEG into memory and writes the bytes to newurl, and cropWritten
     * reports the outcome.
     */
    private void getResultBitmap() {

        Bitmap bitmap = cropImageView.getImageBitmap();

        if(currentRotation != 0) {
            bitmap = rotaingImageView((int) currentRotation, bitmap);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        compressQuality(bitmap, baos);
        writeToFile(baos, new File(newurl));

    }

    /**
     * Errors are only printed; cropWritten records whether the write completed.
     */
    private void writeToFile(ByteArrayOutputStream baos, File outFile) {
        // Reset first so a failure on this call is not masked by an earlier success.
        cropWritten = false;
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(outFile));
            baos.writeTo(os);
            baos.flush();
            baos.close();
            os.flush();
            os.close();
            cropWritten = true;

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    // Second close in case the write failed before the close in the try block.
                    os.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void compressQuality(Bitmap bitmap, ByteArrayOutputStream baos) {
        int quality = 100;
        // Reset drops any bytes already in the stream so only this JPEG is written; quality 100 is
        // the highest JPEG setting.
        baos.reset();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
    }

    /**
     * Returns a new bitmap drawn through a rotation matrix with filtering. For 90 or 270 degrees
     * its width and height are swapped, so 3000x4000 becomes 4000x3000.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Decodes a downsampled copy of the file, turns it upright from its EXIF orientation and sets
     * it on the view. It then fits the image to the view's current size and sets the minimum crop
     * frame from that fit.
     */
    public void onFirstOpen() {
        setOption(imgWidth, imgHeight, options);
        Bitmap inBitmap = BitmapFactory.decodeFile(imageurl, options);
        int angle = readPictureDegree(imageurl);
        if(angle != 0) {
            inBitmap = rotaingImageView(angle, inBitmap);
        }
        // angle / 90 % 2 is 1 for 90 and 270, so the stored dimensions are swapped to match the
        // turned bitmap; 180 leaves them as they are.
        if(angle / 90 % 2 != 0) {
            int temp = imgHeight;
            imgHeight = imgWidth;
            imgWidth = temp;
        }
        // If the file could not be decoded, the screen closes.
        if(inBitmap == null) {
            finish();
        } else {
            cropImageView.setImageBitmap(inBitmap);
            viewWidth = cropImageView.getWidth();
            viewHeight = cropImageView.getHeight();
            // If the image is wider in proportion than the view, its width fills the view;
            // otherwise its height does. Example: a 1080x1620 view (ratio 1.5) and a 4000x3000
            // image (ratio 0.75) give a fitted size of 1080x810.
            float rateView = (float) viewHeight / viewWidth;
            if((float) imgHeight / imgWidth < rateView) {
                displayWidth = viewWidth;
                displayHeight = (float) imgHeight * viewWidth / imgWidth;
            } else {
                displayHeight = viewHeight;
                displayWidth = (float) imgWidth * viewHeight / imgHeight;
            }

            setCropFrame(displayWidth, displayHeight);
        }
    }

    /**
     * The sample size rounds the ratio of the longer side to its limit. A 4000-pixel-wide
     * landscape image gives 4000 / 1080 + 0.5 = 4.2, so 4, and a square image uses the height
     * branch. Clearing inJustDecodeBounds, which getImageInfo set, makes the next decode return
     * pixels.
     */
    private void setOption(int width, int height, BitmapFactory.Options opt) {
        opt.inSampleSize = 1;
        if(width > height) {
            if(width > maxWidth) {
                opt.inSampleSize = (int) ((float) width / (float) maxWidth + 0.5);
            }
        } else {
            if(height > maxHeight) {
                opt.inSampleSize = (int) ((float) height / (float) maxHeight + 0.5);
            }
        }
        opt.inJustDecodeBounds = false;
    }

    /**
     * Scales 540 source pixels to screen size, along the fitted height for wide images and along
     * the fitted width for tall ones. With the 1080x810 fit of a 4000x3000 image, 540 * 810 / 3000
     * = 145.8, so the minimum frame is 145 pixels.
     */
    private void setCropFrame(float width, float height) {
        int minFrameSize;
        if(displayWidth >= displayHeight)
            minFrameSize = (int) (frameSize * height / imgHeight);
        else
            minFrameSize = (int) (frameSize * width / imgWidth);
        cropImageView.setMinFrameSizeInPx(minFrameSize);
    }

    private void getImageInfo() {
        // A bounds-only decode fills outWidth and outHeight without loading pixels. setOption
        // reuses the same options object.
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imageurl, options);

        imgWidth = options.outWidth;
        imgHeight = options.outHeight;

    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, a missing tag or a
     * read error gives 0.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

}
