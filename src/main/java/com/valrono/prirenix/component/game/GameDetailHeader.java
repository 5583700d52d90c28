/*
 * Fills a header layout from a Game and drives a follow toggle. setData binds the icon, name, note
 * and follow counts and the button's selected state, and registers this view as the button's click
 * listener. A click turns the game's follow flag into a state value and runs a followGame action
 * on GameController through ActionUtils, skipping repeats via currentState. setHeaderContentAlpha
 * sets headerContent's alpha through a zero-length animator and shows or hides it.
 */
package com.valrono.prirenix.component.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ControllerAction;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.component.PictureView;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.view.SelectableLayout;

import java.util.HashMap;
import java.util.Map;

public class GameDetailHeader extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private PictureView icon;
    private TextView name;
    private TextView noteCount;
    private TextView followCount;
    private SelectableLayout followBtn;
    private TextView followbtmText;
    private View headerContent;
    /**
     * Reused for every alpha change; it targets headerContent, which is set up in init.
     */
    private ObjectAnimator animator;
    private Game game;

    /**
     * Last state sent by onClick. -1 means none yet, so the first click always passes the repeat
     * check, since states are 0 or 1; setData does not reset it.
     */
    private int currentState = -1;

    public GameDetailHeader(Context context) {
        super(context);
        init(context);
    }

    public GameDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameDetailHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public GameDetailHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * initView must run before the animator is set up, because setTarget needs headerContent to be
     * already found.
     */
    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.game_detail_header_layout, this);
        initView();
        animator = new ObjectAnimator();
        animator.setTarget(headerContent);
        // A zero duration makes each start jump straight to the requested alpha.
        animator.setDuration(0);
        animator.setPropertyName("alpha");
    }

    private void initView() {
        icon = (PictureView) findViewById(R.id.icon);
        name = (TextView) findViewById(R.id.name);
        noteCount = (TextView) findViewById(R.id.note_count);
        followCount = (TextView) findViewById(R.id.follow_count);
        followBtn = (SelectableLayout) findViewById(R.id.follow_btn);
        followbtmText = (TextView) findViewById(R.id.follow_btn_text);
        headerContent = findViewById(R.id.header_content);
    }

    public void setData(Game game) {
        // A null game leaves the views and the stored game unchanged.
        if (game == null) {
            return;
        }
        this.game = game;
        icon.setData(game.getImgUrl(), R.drawable.default_pic_small);
        noteCount.setText(context.getString(R.string.note_count, game.getNoteCount()));
        followCount.setText(context.getString(R.string.follow_count, game.getFollowCount()));
        name.setText(game.getName());
        boolean isFollow = game.isFollow();
        followBtn.setSelected(isFollow);
        if (isFollow) {
            followbtmText.setText(R.string.yidingyue_text);
        } else {
            followbtmText.setText(R.string.dingyue_text);
        }
        // The listener is added only here, so the button does nothing until a non-null game has
        // been set.
        followBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int state;
        if (game == null) {
            return;
        }
        boolean isFollow = game.isFollow();
        // Followed maps to state 0 and not followed maps to state 1; for example, isFollow true
        // sends state=0.
        if (isFollow) {
            state = 0;
        } else {
            state = 1;
        }
        // If the follow flag reads the same on the next click, the state matches currentState and
        // the click is dropped.
        if (currentState != state) {
            currentState = state;
        } else {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("state", state + "");
        map.put("id", String.valueOf(game.getGameId()));
        // Builds an action URI naming GameController's class, the followGame function and the
        // state and id params.
        String action = ControllerAction.getActionUri(GameController.class.getName(), "followGame", map);
        ActionUtils.runAction(context, action);
    }

    /**
     * percent is used directly as the alpha, so 0.5 gives half alpha. Any value above 0 makes the
     * content VISIBLE, while 0 or less sets GONE, so it takes no space.
     */
    public void setHeaderContentAlpha(float percent) {
        animator.setFloatValues(percent);
        animator.start();
        if (percent > 0) {
            headerContent.setVisibility(View.VISIBLE);
        } else {
            headerContent.setVisibility(View.GONE);
        }
    }
}
