/*
 * Shows a ranked list of notes: the first three entries fill three fixed slots in a list header,
 * and the rest become rows of an over-scrolling ListView that fills this FrameLayout. setRankData
 * copies the incoming list into the view's own field, hides the whole view when that list is
 * empty, and hands it to RankNoteAdapter, which splits it into header slots and rows. Each
 * clickable widget carries its RankNoteInfo as its view tag, and the click handlers read that tag
 * to open the note detail screen or the author's profile. The icon in typeRes is drawn next to
 * every count, in the header and in the rows.
 */
package com.valrono.prirenix.view.ranklist;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenix.common.overscroll.OverScrollListView;
import com.valrono.prirenix.R;
import com.valrono.prirenix.activity.NoteDetailActivity;
import com.valrono.prirenix.bean.rank.RankNoteInfo;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.RankUtils;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.view.prirenix.PrireNixTextView;
import com.valrono.prirenix.view.shapeimageview.CustomShapeImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on the nine header widgets; list rows use the adapter's own listener instead.
 */
public class RankListNoteView extends FrameLayout implements View.OnClickListener {

    private ListView mListView;
    private View topView1, topView2, topView3;
    private RankNoteAdapter adapter;
    private ImageView noteImage1, noteImage2, noteImage3;
    private CustomShapeImageView userIcon1, userIcon2, userIcon3;
    private TextView userName1, userName2, userName3;
    private ImageView tyeIamge1, tyeIamge2, tyeIamge3;
    private TextView tyeNum1, tyeNum2, tyeNum3;

    /**
     * Data from the last setRankData call; the same list object is later passed to the adapter,
     * which may remove entries from it.
     */
    private List<RankNoteInfo> list = new ArrayList<RankNoteInfo>();

    /**
     * Read each time a header slot or row is bound, so a new value only shows after the next
     * setRankData call or the next row rebind.
     */
    private int typeRes = R.drawable.transparent;//显示赞，分享，还是评论，默认为透明色

    public RankListNoteView(Context context) {
        super(context);
        init();
    }

    public RankListNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RankListNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RankListNoteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Builds the list and header in code, so every constructor only needs to call this.
     */
    private void init() {
        mListView = new OverScrollListView(getContext());
        mListView.setDividerHeight(0);
        mListView.setSelector(R.color.transparent);
        mListView.setHeaderDividersEnabled(false);
        View header = View.inflate(getContext(), R.layout.ranklist_note_header, null);
        // The header is added before setAdapter; on platform versions before KitKat, ListView does
        // not allow a header to be added after the adapter is set.
        mListView.addHeaderView(header);
        adapter = new RankNoteAdapter();
        mListView.setAdapter(adapter);
        addView(mListView);
        initView(header);
        // The list is still empty here, so a freshly built view starts as GONE until data arrives.
        setViewVisivility();
    }

    /**
     * Only the note images, avatars and names get this view as listener; type icons, counts and
     * slot containers are not clickable.
     */
    private void initView(View view) {
        noteImage1 = (ImageView) view.findViewById(R.id.rank_list_note_img1);
        noteImage1.setOnClickListener(this);
        noteImage2 = (ImageView) view.findViewById(R.id.rank_list_note_img2);
        noteImage2.setOnClickListener(this);
        noteImage3 = (ImageView) view.findViewById(R.id.rank_list_note_img3);
        noteImage3.setOnClickListener(this);

        userIcon1 = (CustomShapeImageView) view.findViewById(R.id.user_icon1);
        userIcon1.setOnClickListener(this);
        userIcon2 = (CustomShapeImageView) view.findViewById(R.id.user_icon2);
        userIcon2.setOnClickListener(this);
        userIcon3 = (CustomShapeImageView) view.findViewById(R.id.user_icon3);
        userIcon3.setOnClickListener(this);

        userName1 = (TextView) view.findViewById(R.id.user_name1);
        userName1.setOnClickListener(this);
        userName2 = (TextView) view.findViewById(R.id.user_name2);
        userName2.setOnClickListener(this);
        userName3 = (TextView) view.findViewById(R.id.user_name3);
        userName3.setOnClickListener(this);

        tyeIamge1 = (ImageView) view.findViewById(R.id.type_img1);
        tyeIamge2 = (ImageView) view.findViewById(R.id.type_img2);
        tyeIamge3 = (ImageView) view.findViewById(R.id.type_img3);
        tyeNum1 = (TextView) view.findViewById(R.id.type_num1);
        tyeNum2 = (TextView) view.findViewById(R.id.type_num2);
        tyeNum3 = (TextView) view.findViewById(R.id.type_num3);
        topView1 = view.findViewById(R.id.top_view1);
        topView2 = view.findViewById(R.id.top_view2);
        topView3 = view.findViewById(R.id.top_view3);
    }

    @Override
    public void onClick(View v) {
        // A null tag means no action: empty slots and note images without a picture have no tag,
        // so tapping them does nothing.
        if (v.getTag() != null) {
            RankNoteInfo info = (RankNoteInfo) v.getTag();
            switch (v.getId()) {
                case R.id.rank_list_note_img1:
                case R.id.rank_list_note_img2:
                case R.id.rank_list_note_img3:
                    showNoteDetail(info);
                    break;
                case R.id.user_icon1:
                case R.id.user_icon2:
                case R.id.user_icon3:
                case R.id.user_name1:
                case R.id.user_name2:
                case R.id.user_name3:
                    showUserDetail(info);
                    break;
            }
        }
    }

    private void showNoteDetail(RankNoteInfo info) {
        long noteId = info.getNoteId();
        NoteDetailActivity.startNoteDetailActivity(getContext(), noteId);
    }

    private void showUserDetail(RankNoteInfo info) {
        long userId = info.getUserId();
        CommonUtils.showUserInfo(getContext(), userId);
    }

    /**
     * 设置显示赞，分享，还是评论
     */
    public void setTypeRes(int typeRes) {
        this.typeRes = typeRes;
    }

    /**
     * 更新ui显示
     */
    public void setRankData(List<RankNoteInfo> list) {
        // A null argument is treated as an empty list, which hides the view.
        list = (list == null ? new ArrayList<RankNoteInfo>() : list);
        // Copying into the field means the caller's list is not changed when the adapter later
        // removes the top three entries.
        this.list.clear();
        this.list.addAll(list);
        // Visibility is decided from the full list, before the adapter takes the top three out of
        // it.
        setViewVisivility();
        changeDatas();
    }

    /**
     * 设置布局的显示与否
     */
    private void setViewVisivility() {
        if (list.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    private void changeDatas() {
        adapter.setDatas(list);
    }

    /**
     * listView点击事件
     */
    private void onViewPrentClick(View v) {
        if (v.getTag() != null) {
            RankNoteInfo info = (RankNoteInfo) v.getTag();
            showNoteDetail(info);
        }
    }

    /**
     * A null or empty URL leaves the image as it is, so callers set a default drawable first when
     * one is wanted.
     */
    private void loadImage(ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageGetter.fetchBitmap(getContext(), imageView, url);
        }
    }

    /**
     * Feeds the ListView with entries from the fourth onward and also binds the three header
     * slots, which live outside the adapter.
     */
    class RankNoteAdapter extends BaseAdapter {
        List<RankNoteInfo> list = new ArrayList<RankNoteInfo>();

        /**
         * Removes the first three entries from the list it is given when it has more than three.
         * Example: with 5 entries, entries 1–3 go to the header and entries 4 and 5 become rows at
         * positions 0 and 1. With 3 or fewer, all go to the header and the list has no rows.
         */
        public void setDatas(List<RankNoteInfo> datas) {
            List<RankNoteInfo> top3Datas = new ArrayList<RankNoteInfo>();
            List<RankNoteInfo> otherDatas = new ArrayList<RankNoteInfo>();
            if (datas.size() <= 3) {
                top3Datas.addAll(datas);
            } else {
                top3Datas.add(datas.remove(0));
                top3Datas.add(datas.remove(0));
                top3Datas.add(datas.remove(0));
                otherDatas.addAll(datas);
            }
            setTop3Datas(top3Datas);
            setOtherDats(otherDatas);
        }

        /**
         * Loops over three slot indexes even when fewer entries exist, so leftover slots from
         * earlier data are hidden.
         */
        private void setTop3Datas(List<RankNoteInfo> datas) {
            for (int i = 0; i < 3; i++) {
                RankNoteInfo info = null;
                if (datas.size() > i)
                    info = datas.get(i);
                if (i == 0) {
                    if (info != null) {
                        topView1.setVisibility(View.VISIBLE);
                        setTopView(noteImage1, userIcon1, userName1, tyeIamge1, tyeNum1, info);
                    } else {
                        // INVISIBLE, not GONE, so the other slots keep their positions. Example:
                        // with 2 entries, slot 3 is hidden but slots 1 and 2 do not move.
                        topView1.setVisibility(View.INVISIBLE);
                    }
                } else if (i == 1) {
                    if (info != null) {
                        topView2.setVisibility(View.VISIBLE);
                        setTopView(noteImage2, userIcon2, userName2, tyeIamge2, tyeNum2, info);
                    } else {
                        topView2.setVisibility(View.INVISIBLE);
                    }
                } else if (i == 2) {
                    if (info != null) {
                        topView3.setVisibility(View.VISIBLE);
                        setTopView(noteImage3, userIcon3, userName3, tyeIamge3, tyeNum3, info);
                    } else {
                        topView3.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        private void setTopView(ImageView noteImag, CustomShapeImageView userIcon, TextView userName, ImageView typeIamge, TextView typeText, RankNoteInfo info) {
            // 设置游记图片
            String attachUrl = info.getAttachmentUrl();
            String bucket = info.getBucket();
            // Only a note whose attachment counts as a picture gets a tag, so only those images
            // open the note when tapped.
            if (CommonUtils.noteIsPic(attachUrl)) {
                noteImag.setTag(info);
                loadImage(noteImag, CommonUtils.getScaleNotePicUrl(bucket, attachUrl, 100, 0));
            } else {
                noteImag.setImageResource(R.drawable.note_default_icon);
                noteImag.setTag(null);
            }
            // 设置用户头像
            String headPhoto = info.getHeadPhoto();
            String userBucket = info.getUserBucket();
            // The default avatar is set before the asynchronous load so an empty URL or a slow
            // load does not leave the previous entry's face in place.
            userIcon.setImageResource(R.drawable.default_icon);
            userIcon.setTag(info);
            String url = CommonUtils.getScaleCircleAvatarUrl(userBucket, headPhoto, 80);
            // Passes true when the stored head photo is not an http URL.
            userIcon.setOnlyDrawBorder(!CommonUtils.isHttpUrl(headPhoto));
            loadImage(userIcon, url);
            // 设置用户昵称
            String userNameText = CommonUtils.decode(info.getNickName());
            userName.setText(userNameText);
            userName.setTag(info);
            // 设置赞，分享，评论
            typeIamge.setImageResource(typeRes);
            // Appending an empty string turns the count into text, so setText does not read it as
            // a resource id.
            typeText.setText(info.getCount() + "");
        }

        /**
         * Replaces the row data and tells the ListView to rebind its rows.
         */
        private void setOtherDats(List<RankNoteInfo> datas) {
            list.clear();
            list.addAll(datas);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the id is just the position within the rows after the top
            // three.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holedr holedr;
            // Builds the holder only for new row views; recycled ones reuse the holder kept in
            // their tag.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.ranklist_note_item, null);
                holedr = new Holedr();
                convertView.setTag(holedr);
                holedr.rankNum = (TextView) convertView.findViewById(R.id.rank_num);
                holedr.noteImage = (CustomShapeImageView) convertView.findViewById(R.id.note_img);
                holedr.typeImage = (ImageView) convertView.findViewById(R.id.type_image);
                holedr.typeNum = (TextView) convertView.findViewById(R.id.type_num);
                holedr.noteConent = (PrireNixTextView) convertView.findViewById(R.id.note_content);
                holedr.userName = (TextView) convertView.findViewById(R.id.user_name);

                holedr.gameName = (TextView) convertView.findViewById(R.id.game_name);
                holedr.gameParent = convertView.findViewById(R.id.game_parent);
                holedr.parentView = convertView.findViewById(R.id.viewparent);
            } else {
                holedr = (Holedr) convertView.getTag();
            }
            // 设置排行号
            holedr.rankNum.setText(RankUtils.getRankNum(position));
            // 设置游记图片
            RankNoteInfo info = list.get(position);
            String attachUrl = info.getAttachmentUrl();
            String bucket = info.getBucket();
            // Resets a recycled row's image before loading, so a row without a picture does not
            // keep an image from an earlier row.
            holedr.noteImage.setImageResource(R.drawable.note_default_icon);
            if (CommonUtils.noteIsPic(attachUrl)) {
                loadImage(holedr.noteImage, CommonUtils.getScaleNotePicUrl(bucket, attachUrl, 100, 0));
            }
            // 设置排行的是赞还是分享或者是评论
            holedr.typeImage.setImageResource(typeRes);
            holedr.typeNum.setText(info.getCount() + "");
            // 设置游记的内容
            holedr.noteConent.setText(CommonUtils.decode(info.getContent()));
            // 设置发布游记的用户昵称
            holedr.userName.setText(CommonUtils.decode(info.getNickName()));
            // 设置游戏名称
            holedr.gameName.setText(info.getGameName());
            // Only the row container gets the tag and listener; the other widgets in the row get
            // neither.
            holedr.parentView.setTag(info);
            holedr.parentView.setOnClickListener(listener);
            return convertView;
        }

        /**
         * Keeps the row's widget lookups so a recycled row does not have to search its views
         * again.
         */
        class Holedr {
            TextView rankNum;
            CustomShapeImageView noteImage;
            ImageView typeImage;
            TextView typeNum;
            PrireNixTextView noteConent;
            TextView userName;
            TextView gameName;
            View gameParent;
            View parentView;
        }

        /**
         * One listener shared by every row; it only acts on views whose id is viewparent.
         */
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.viewparent:
                        onViewPrentClick(v);
                        break;
                }
            }
        };
    }
}
