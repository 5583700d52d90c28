/*
 * Checkable friend row showing an avatar, nickname, level and a check marker. setData copies a
 * RelationData's user info and checked flag into the views. setItenIsChecked changes only the
 * marker, so a caller can toggle the check without rebinding the whole row.
 */
package com.valrono.prirenix.component.user;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.component.level.UserLevelView;
import com.valrono.prirenix.data.RelationData;

public class FriendsCheckItem extends RelativeLayout {
    private ImageView checkBox;
    private PictureView imageView;
    private TextView textView;
    private UserLevelView levelView;

    public FriendsCheckItem(Context context) {
        super(context);
        init();
    }

    public FriendsCheckItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FriendsCheckItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FriendsCheckItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.friends_check_item, this);
        checkBox = (ImageView) findViewById(R.id.checkbox);
        imageView = (PictureView) findViewById(R.id.user_icon);
        textView = (TextView) findViewById(R.id.user_name);
        levelView = (UserLevelView) findViewById(R.id.level_view);
    }

    public void setData(RelationData relationData){
        // Both the relation and its user info must be non-null; otherwise the row keeps its
        // previous content.
        if(relationData != null && relationData.getUserExtInfo() != null){
            UserExtInfo userExtInfo = relationData.getUserExtInfo();
            imageView.setOnlyDrawBorder(userExtInfo.isOnlyDrawBorder());
            // The picture is reset to the default before the new URL is loaded, the same reuse
            // handling that BannerGridItem's comment describes.
            imageView.setImageResource(R.drawable.default_user_icon);
            imageView.setData(userExtInfo.getCircleHeadUrl(), R.drawable.default_user_icon);
            textView.setText(userExtInfo.getDecodeNickName());
            // The marker image's selected state stands for the check, and setItenIsChecked writes
            // that same state.
            checkBox.setSelected(relationData.isChecked());

            levelView.setData(userExtInfo);
        }
    }

    public void setItenIsChecked(boolean checkStatus){
        checkBox.setSelected(checkStatus);
    }
}
