/*
 * Shows one photo from the shared selection list, picked by the "selectNum" extra, and sends it to
 * the crop or rotate screen, which both work on the same list entry. The entry's URI at open time
 * is kept as a baseline. After either child returns, the view reloads whatever URI the entry now
 * holds. Leaving by back compares that URI with the baseline to decide between finishing and
 * asking whether to drop the edit, and dropping writes the baseline back into the entry. A guide
 * overlay is posted on each resume to point at the complete button, and the complete path only
 * finishes the screen, keeping the current URI.
 */
package com.valrono.prirenix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.prirenix.common.simplecropview.CropImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrono.prirenix.R;
import com.valrono.prirenix.controllor.GuideProcessControllor;
import com.valrono.prirenix.data.PhotoItem;
import com.valrono.prirenix.utlis.PublishNoteFigureHelper;
import com.valrono.prirenix.view.alertview.AlertView;
import com.valrono.prirenix.view.alertview.OnBackPressListener;
import com.valrono.prirenix.view.alertview.OnItemClickListener;
import com.valrono.prirenix.view.guide.GuideWindow;

import java.io.File;
import java.util.List;

public class CropFigureActivity extends BaseCameraActivity {

    @ViewInject(R.id.cropImageView)
    private CropImageView cropImageView;
    @ViewInject(R.id.complete)
    private View completeBtn;
    private AlertView alertView;
    protected ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Index into the shared selection list; it is also forwarded to both child screens so they
     * edit the same entry.
     */
    private int selectNum;
    /**
     * Image URI of the entry when the screen opened; it is the reference for detecting an edit and
     * the value restored when the user drops one.
     */
    private String cropImageTag;
    private List<PhotoItem> selectPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_figure_activity_layout);
        ViewUtils.inject(this);
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        selectNum = intent.getIntExtra("selectNum", 0);

        // Without a shared list there is nothing to show, so the screen closes before the loader
        // and view are set up.
        if (PublishNoteFigureHelper.getInstance().getSelectPhotos() != null) {
            selectPhotos = PublishNoteFigureHelper.getInstance().getSelectPhotos();
            cropImageTag = selectPhotos.get(selectNum).getImageUri();
        } else {
            finish();
            return;
        }
        // Cropping is switched off here; the actual editing happens in the child screens started
        // below.
        cropImageView.setCropEnabled(false);
        imageLoader = ImageLoader.getInstance();
        // EXIF orientation is applied when decoding, and results are cached in memory and on disk;
        // the crop screen clears both caches after writing so a reload here does not show a stale
        // bitmap.
        options = new DisplayImageOptions.Builder().considerExifParams(true)
                .cacheInMemory(true).cacheOnDisk(true).build();
        Uri uri = Uri.fromFile(new File(selectPhotos.get(selectNum).getImageUri()));
        imageLoader.displayImage(uri.toString(), cropImageView, options);
    }

    @OnClick(R.id.back)
    public void onBackClicked(View view) {
        // The entry differs from the baseline only if a child screen repointed its URI; when they
        // match there is nothing to discard.
        if (cropImageTag.equals(PublishNoteFigureHelper.getInstance().getSelectPhotos().get(selectNum).getImageUri())) {
            finish();
        } else {
            showCancelChange();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs 300 ms after resume, and the complete button's global visible rect is read only at
        // that point.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect completeRect = new Rect();
                completeBtn.getGlobalVisibleRect(completeRect);
                Rect[] highLightRect = new Rect[] {completeRect};
                Bitmap tipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yd_qr);
                Rect tipRect = new Rect();
                // The tip image sits just below the button and ends at its left edge: with the
                // button at left 900, bottom 200 and a 300×100 tip, tipRect becomes left 600, top
                // 200, right 900, bottom 300.
                tipRect.right = completeRect.left;
                tipRect.top = completeRect.bottom;
                tipRect.bottom = tipRect.top + tipBitmap.getHeight();
                tipRect.left = tipRect.right - tipBitmap.getWidth();
                Bitmap closeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_cancle);
                Rect closeRect = GuideProcessControllor.getPostCloseRect2(getApplicationContext(), closeBitmap);
                GuideProcessControllor.showPostGuide(
                        CropFigureActivity.this,
                        highLightRect,
                        tipBitmap,
                        tipRect,
                        closeBitmap,
                        closeRect,
                        "guide_crop",
                        new GuideWindow.OnDismissListener() {
                            @Override
                            public void onDismiss(boolean clickHighLight, boolean clickClose, int highLightIndex) {
                                // Any dismissal other than the close button, such as a tap on the
                                // highlighted button, runs the complete action and closes the
                                // screen.
                                if (!clickClose) {
                                    onCompleteClicked();
                                }
                            }
                        });
            }
        }, 300);
    }

    @OnClick(R.id.complete)
    public void onCompleteClicked(View view) {
        onCompleteClicked();
    }

    /**
     * Finishing keeps whatever URI the child screens left in the shared entry; only the back path
     * can restore the baseline.
     */
    private void onCompleteClicked() {
        finish();
    }

    @OnClick(R.id.btn_crop)
    public void onCropClicked(View view) {
        selectCrop();
    }

    @OnClick(R.id.btn_rotate)
    public void onRotateClicked(View view) {
        selectRotate();
    }

    private void selectCrop() {
        Intent intent = new Intent(this, CropShearImageActivity.class);
        intent.putExtra("selectNum", selectNum);
        // Request code 1 is shared with the rotate screen, so onActivityResult reloads the same
        // way after either child.
        startActivityForResult(intent, 1);
    }

    private void selectRotate() {
        Intent intent = new Intent(this, CropStoteImageActivity.class);
        intent.putExtra("selectNum", selectNum);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: the entry's current URI is shown whether the child saved
        // or was cancelled, which simply redisplays the same file when nothing changed.
        if (requestCode == 1) {
            Uri uri = Uri.fromFile(new File(selectPhotos.get(selectNum).getImageUri()));
            imageLoader.displayImage(uri.toString(), cropImageView, options);
        }
    }

    @Override
    public void onBackPressed() {
        if (cropImageTag.equals(PublishNoteFigureHelper.getInstance().getSelectPhotos().get(selectNum).getImageUri())) {
            finish();
        } else {
            showCancelChange();
        }
    }

    private void showCancelChange() {
        // The dialog is built once and reused; its item listener reads selectNum and cropImageTag
        // at click time.
        if (alertView == null) {
            alertView = new AlertView(R.string.give_up_editing, R.string.give_up_editing_content, R.string.cancel, R.array.ensure, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // -1 is the cancel button
                    if (position == -1) {
                        alertView.dismiss();
                    } else {
                        // Confirming discards the edit by writing the baseline URI back into the
                        // shared entry; the file written by the child is left on disk.
                        PublishNoteFigureHelper.getInstance().getSelectPhotos().get(selectNum).setImageUri(cropImageTag);
                        CropFigureActivity.this.finish();
                    }
                }
            });
        }
        alertView.setOnBackPressListener(new OnBackPressListener() {
            @Override
            public boolean onBackPress() {
                alertView.dismiss();
                return true;
            }
        });
        // Prevents a second show when back is pressed again while the dialog is already open.
        if (!alertView.isShowing()) {
            alertView.show();
        }
    }

}
