/*
 * Shows one note in detail, choosing among three fragments by note type. The type comes from the
 * note_type query parameter of the intent's data URI. If it is missing or not a number, the note
 * id is read from data_id and the note is fetched through NoteController. The type is then derived
 * from whether the note is a single image and whether that image is a video. The chosen fragment
 * is kept in a field so that both the title back button and the system back key are passed to it.
 * The static starters open this screen through an action URL that carries only the note id and a
 * start type.
 */
package com.valrono.prirenix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.controllor.NoteController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.fragment.NoteDetailFragment;
import com.valrono.prirenix.fragment.NoteImageGroupDetailFragment;
import com.valrono.prirenix.fragment.VideoDetailFragment;

import java.util.HashMap;
import java.util.Map;

public class NoteDetailActivity extends BaseActivity {

    /**
     * Type codes used by setFragment: 0 picks NoteDetailFragment, 1 picks VideoDetailFragment, and
     * any other value picks the image-group fragment.
     */
    public static final int NOTE_TYPE_SINGLE_PIC = 0;

    public static final int NOTE_TYPE_SINGLE_VIEDO = 1;

    public static final int NOTE_TYPE_IMAGE_GROUP = 2;

    public static final String TYPE_PINGLUN = "pinglun";

    public static final String TYPE_IMG = "img";

    public static final String NOTE_TYPE_KEY = "note_type";

    /**
     * The starters send TYPE_PINGLUN or TYPE_IMG under this key.
     */
    public static final String START_TYPE = "startType";

    @ViewInject(R.id.title_layout)
    private View titleLayout;

    @ViewInject(R.id.title)
    private TextView title;
    //笔记类型
    private int type;

    private Fragment fragment;

    //笔记id
    private long noteId;
    //笔记的详细信息类
    private NoteData noteData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_detail_actvity_layout);
        ViewUtils.inject(this);
        // setTitle uses the injected title, so it has to run after injection.
        setTitle();
        initData();
    }

    //初始化界面数据
    private void initData() {

        try {
            Intent intent = getIntent();
            // A missing note_type gives null and parseInt throws; a non-numeric value throws the
            // same way. Either case falls through to initNoteType.
            String typeStr = intent.getData().getQueryParameter(NOTE_TYPE_KEY);
            //判断是否能够将typeStr转换成int
            type = Integer.parseInt(typeStr);
            // An exception raised inside setFragment is caught too, which also sends control to
            // the fetch path.
            setFragment();
        } catch (Exception e) {
            initNoteType();//重新获取笔记详情
        }
    }

    private void initNoteType() {
        try {
            Intent intent = getIntent();
            String idStr = intent.getData().getQueryParameter("data_id");
            // A missing or malformed data_id makes the catch below rethrow as a RuntimeException,
            // so the exception leaves onCreate.
            noteId = Long.parseLong(idStr);
            this.getNoteData();
        } catch (Exception e) {
            Log.i("NoteDetailActivity", "init data failed!", e);
            throw new RuntimeException("NoteDetailActivity initData error");
        }
    }

    private void getNoteData() {
        // An id of zero or below sends no request, and the screen is left with no fragment.
        if (noteId > 0) {
            NoteController.getInstance().getNoteData(noteId, new OnDataCallback<NoteData>() {
                @Override
                public void onSuccess(NoteData data) {
                    super.onSuccess(data);
                    // The note is read back from NoteController by id; the callback's data
                    // argument is not used.
                    noteData = NoteController.getInstance().getNoteData(noteId);
                    getNoteTypeKey(noteData);
                }

                @Override
                public void onFailed(int errorNo, String errorMsg) {
                    // On failure no fragment is created, so the back handlers find fragment null.
                    super.onFailed(errorNo, errorMsg);
                }
            });
        }
    }

    private void getNoteTypeKey(NoteData noteData) {
        // A single image that is a video gives 1, any other single image gives 0, and anything
        // else gives 2.
        boolean isSinglePic = noteData.isSingleImage();
        if (isSinglePic) {
            boolean isVideo = noteData.getNoteInfo().isVideo();
            if (isVideo) {
                type = NOTE_TYPE_SINGLE_VIEDO;
            } else {
                type = NOTE_TYPE_SINGLE_PIC;
            }
        } else {
            type = NOTE_TYPE_IMAGE_GROUP;
        }
        setFragment();
    }

    @Override
    protected boolean isWhiteTitleBg() {
        return true;
    }

    //  设置标题
    private void setTitle() {
        title.setText(R.string.note_detail_title);
    }

    private void setFragment() {
        if (type == NOTE_TYPE_SINGLE_PIC) {
            fragment = new NoteDetailFragment();
        } else if (NOTE_TYPE_SINGLE_VIEDO == type) {
            fragment = new VideoDetailFragment();
        } else {
            fragment = new NoteImageGroupDetailFragment();
        }
        // Uses replace, so a fragment restored after recreation is not left under the new one.
        // The fetched note may arrive after the state is saved or the screen is gone: a commit
        // allowing state loss is then kept or dropped instead of throwing.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_root, fragment).commitAllowingStateLoss();
    }

    @OnClick(R.id.goback_btn)
    public void onBackClick(View v) {
        // Before a fragment exists, for example while the note is being fetched, this only
        // finishes.
        if (fragment != null) {
            if (fragment instanceof NoteDetailFragment) {
                ((NoteDetailFragment) fragment).hideSoftInput();
            } else if (fragment instanceof VideoDetailFragment) {
                ((VideoDetailFragment) fragment).hideSoftInput();
            } else {
                ((NoteImageGroupDetailFragment) fragment).hideSoftInput();
            }
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // The fragment sees the back press first. A true result means it handled the press and the
        // activity stays open.
        if (fragment != null) {
            boolean flag;
            if (fragment instanceof NoteDetailFragment) {
                flag = ((NoteDetailFragment) fragment).onBackPress();
            } else if (fragment instanceof VideoDetailFragment) {
                flag = ((VideoDetailFragment) fragment).onBackPress();
            } else {
                flag = ((NoteImageGroupDetailFragment) fragment).onBackPress();
            }

            if (flag) {
                return;
            }
        }
        // Reached when there is no fragment or the fragment returned false.
        super.onBackPressed();

    }

    public void hideTitleLayout() {
        titleLayout.setVisibility(View.GONE);
    }

    public void showTitleLayout() {
        titleLayout.setVisibility(View.VISIBLE);
    }

    public static void startNoteDetailActivity(Context context, long noteId) {
        // Defaults to opening at the picture.
        startNoteDetailActivity(context, noteId, TYPE_IMG);
    }

    /**
     * "action_btn" (the comment button) opens the note at its comments, anything else at its
     * picture. x and y, where the note was tapped, go unused: this screen opens from no point.
     */
    public static void startNoteDetailActivity(Context context, NoteData data, int x, int y, String action) {
        startNoteDetailActivity(context, data.getNoteInfo().getNoteId(), "action_btn".equals(action) ? TYPE_PINGLUN : TYPE_IMG);
    }

    /**
     * The URL carries no note_type, so a screen opened here always takes the fetch path in
     * initData.
     */
    private static void startNoteDetailActivity(Context context, long noteId, String startType) {
        Map<String, String> params = new HashMap<>();
        params.put("data_id", String.valueOf(noteId));
        params.put(START_TYPE, startType);
        ActionUtils.runAction(context, ActivityOperateAction.getActivityActionUrl(NoteDetailActivity.class.getName(), params));
    }

}
