/*
 * Shows a full-screen, swipeable preview of the album's photos. The user can add or remove each
 * photo from a shared selection of up to nine, then pass that selection to the publish screen.
 * Both lists come from the AlbumShowHelper singleton, so checking or removing items here also
 * changes what other screens see. In onCreate, the page listener keeps numTag equal to the visible
 * index, the select button toggles PhotoItems.get(numTag) in selectPhotos and in its checked flag,
 * and tapping an image shows or hides the title and bottom bars. A leading entry with an empty
 * image URI is taken out while the preview is open and put back at index 0 in onDestroy.
 */
package com.valrono.prirenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.adapter.ImagePreviewAdapter;
import com.valrono.prirenix.data.PhotoItem;
import com.valrono.prirenix.utlis.ActivityMgr;
import com.valrono.prirenix.utlis.AlbumShowHelper;
import com.valrono.prirenix.utlis.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends Activity {
    private RelativeLayout back;
    private ViewPager vp_first_open;
    /**
     * Count of selected photos, kept in step with selectPhotos by the select button and shown in
     * tv_select_num.
     */
    private int selectNum = 0;
    private List<PhotoItem> PhotoItems, selectPhotos;
    private ImagePreviewAdapter adapter;
    private RelativeLayout rl_title, rl_bottom;
    private RelativeLayout rl_photo_selected;
    private ImageView iv_photo_selected;
    private TextView tv_next;
    private TextView tv_select_num;
    /**
     * Index of the page currently shown. It starts from the "num" extra and picks the photo the
     * select button acts on.
     */
    private int numTag;
    /**
     * Entry removed from the shared album list because it has no image URI, held so onDestroy can
     * put it back.
     */
    private PhotoItem photographButton;
    /**
     * True while the title and bottom bars are visible.
     */
    private boolean titleShowAndGone = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        ActivityMgr.getActivityMgr().add(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        vp_first_open = (ViewPager) findViewById(R.id.vp_first_open);
        back = (RelativeLayout) findViewById(R.id.back);
        PhotoItems = AlbumShowHelper.getInstance().getAlbums();
        selectPhotos = AlbumShowHelper.getInstance().getSelectPhotos();
        numTag = getIntent().getIntExtra("num", 0);
        // An empty URI on the first entry marks a non-photo item at the head of the list. It is
        // dropped so that pages map only to images, and numTag is shifted down to keep pointing at
        // the same photo; for example, a start index of 3 becomes page 2.
        if (PhotoItems != null && TextUtils.isEmpty(PhotoItems.get(0).getImageUri())) {
            photographButton = PhotoItems.get(0);
            PhotoItems.remove(PhotoItems.get(0));
            numTag--;
        }
        if (selectPhotos == null) {
            selectPhotos = new ArrayList<>();
        }
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        rl_photo_selected = (RelativeLayout) findViewById(R.id.rl_photo_selected);
        iv_photo_selected = (ImageView) findViewById(R.id.iv_photo_selected);
        back = (RelativeLayout) findViewById(R.id.back);
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_select_num = (TextView) findViewById(R.id.tv_select_num);
        // Full white text shows that Next can proceed; 0x4bffffff further down is the dimmed state
        // for an empty selection.
        if (selectPhotos != null && selectPhotos.size() > 0) {
            selectNum = selectPhotos.size();
            tv_next.setTextColor(0xffffffff);
            // Page 0 is already the current page, so setCurrentItem(0) at the end reports no page
            // change and the icon must be set here. Other start pages get their icon from
            // onPageSelected.
            if (numTag == 0) {
                if (selectPhotos.contains(PhotoItems.get(numTag))) {
                    iv_photo_selected.setImageDrawable(getResources().getDrawable(R.drawable.photo_selected));
                }
            }
        }
        adapter = new ImagePreviewAdapter(this, PhotoItems, new ImagePreviewAdapter.StartImageContentShowListener() {
            @Override
            public void startImageShow(PhotoItem PhotoItem, int num) {
                if (titleShowAndGone) {
                    rl_title.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.GONE);
                    titleShowAndGone = false;
                } else {
                    rl_title.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.VISIBLE);
                    titleShowAndGone = true;
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePreviewActivity.this.finish();
            }
        });
        rl_photo_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal and addition also set the item's checked flag, which onPageSelected
                // reads to draw the icon when the user swipes back to this photo.
                if (selectPhotos.contains(PhotoItems.get(numTag))) {
                    selectPhotos.remove(PhotoItems.get(numTag));
                    selectNum--;
                    PhotoItems.get(numTag).setChecked(false);
                    if (selectNum == 0) {
                        tv_next.setTextColor(0x4bffffff);
                    }
                    iv_photo_selected.setImageDrawable(getResources().getDrawable(R.drawable.photo_not_selected));
                } else {
                    // With nine photos already chosen (selectNum 9), the toast is shown and
                    // nothing is added, so the selection tops out at nine.
                    if (selectNum > 8) {
                        ToastUtils.showSuccess(R.string.photo_select_num);
                    } else {
                        selectPhotos.add(PhotoItems.get(numTag));
                        PhotoItems.get(numTag).setChecked(true);
                        selectNum++;
                        tv_next.setTextColor(0xffffffff);
                        iv_photo_selected.setImageDrawable(getResources().getDrawable(R.drawable.photo_selected));
                    }

                }
                tv_select_num.setText(String.valueOf(selectNum));
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectPhotos != null && selectPhotos.size() > 0) {
                    Intent intent = new Intent(ImagePreviewActivity.this, PublishActivity.class);
                    // The shared selection list itself is put into the intent as a Serializable
                    // extra.
                    intent.putExtra("extra_list_album", (Serializable) selectPhotos);
                    startActivity(intent);
                } else {
                    ToastUtils.showSuccess(R.string.photo_select_no);
                }
            }
        });
        vp_first_open.setAdapter(adapter);
        vp_first_open.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Updates the index the select button uses, resets the icon from the page's
                // checked flag, shows the bars again and stops any video on the adapter.
                numTag = position;
                if (PhotoItems.get(position).isChecked()) {
                    iv_photo_selected.setImageDrawable(getResources().getDrawable(R.drawable.photo_selected));
                } else {
                    iv_photo_selected.setImageDrawable(getResources().getDrawable(R.drawable.photo_not_selected));
                }
                rl_title.setVisibility(View.VISIBLE);
                rl_bottom.setVisibility(View.VISIBLE);
                adapter.stopVideo();
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
        tv_select_num.setText(String.valueOf(selectNum));
        // Jumps to the page of the photo the caller opened, after the shift made for a removed
        // head entry.
        vp_first_open.setCurrentItem(numTag);
    }

    @Override
    protected void onDestroy() {
        // Reinserts the removed head entry so the shared list is back in its original order for
        // the screen returned to.
        if (photographButton != null) {
            PhotoItems.add(0, photographButton);
        }
        super.onDestroy();
    }
}
