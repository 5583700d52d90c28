/*
 * Shows one guide search result row, inflated from search_raiders_layout, with the guide title and
 * its game title. setData builds a link that opens GlDetailActivity with the guide's id. It
 * attaches that link to the inner row layout through a MyClick listener, which hands it to
 * ActionUtils.runAction on tap.
 */
package com.valrono.prirenix.component.raiders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.GlDetailActivity;
import com.valrono.prirenix.bean.gl.Raiders;
import com.valrono.prirenix.view.prirenix.PrireNixTextView;

import java.util.HashMap;
import java.util.Map;

public class SearchRaidersItem extends RelativeLayout {
    private PrireNixTextView raiderName;
    private TextView circleName;
    private RelativeLayout parent;

    public SearchRaidersItem(Context context) {
        super(context);
        init(context);
    }

    public SearchRaidersItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchRaidersItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("NewApi")
    public SearchRaidersItem(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        View view = View.inflate(context, R.layout.search_raiders_layout, this);
        parent=(RelativeLayout) view.findViewById(R.id.rlyt_parent);
        raiderName = (PrireNixTextView) view.findViewById(R.id.tv_raiders_name);
        circleName = (TextView) view.findViewById(R.id.tv_circle_name);
    }


    /**
     * 设置数据
     *
     * @param raiders
     */
    public void setData(Raiders raiders) {
        // Null input leaves the row as it was. A non-null bind makes the inner row visible and
        // replaces its click listener, so a reused row always opens the guide from its latest
        // bind.
        if (raiders != null) {
        	parent.setVisibility(VISIBLE);
            raiderName.setText(raiders.getAbstitle());
            circleName.setText(raiders.getGameTitle());
            String action=getAction(raiders);
            parent.setOnClickListener(new MyClick(action));
        }

    }
    /**
     * 设置跳转攻略详情的action
     * @param raiders 
     * @return
     */
    private String getAction(Raiders raiders) {
    	// The link carries a single parameter, data_id, set to the guide's absId.
    	// ActivityOperateAction turns the class name and this map into the link string used on
    	// tap.
    	Map<String, String> params = new HashMap<String, String>();
		params.put("data_id", raiders.getAbsId());
		return ActivityOperateAction.getActivityActionUrl(
				GlDetailActivity.class.getName(), params);
	}
    /**
     * Holds the link fixed at bind time, so each row's listener keeps its own target whatever
     * later binds do on other rows.
     */
    class MyClick implements OnClickListener{
    	String action;
    	
    	public MyClick(String action) {
			this.action=action;
		}

		@Override
		public void onClick(View v) {
			 ActionUtils.runAction(getContext(), action);
		}
    }

}
