/*
 * One recommended item with a numeric type, a title, a web URL and an id. getStrType maps the type
 * to a Chinese label through a SparseArray that the constructor fills for each instance. getAction
 * turns the item into a navigation string: either an http URL or an activity action URL for
 * GlDetailActivity.
 */
package com.valrono.prirenix.bean.gl;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.GlDetailActivity;
import com.valrono.prirenix.utlis.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class GlRecommend {

	public static final int TYPE_ACTIVE = 0;
	public static final int TYPE_SUBJECT = 1;
	public static final int TYPE_TOOL = 2; 
	public static final int TYPE_QUESTION = 3; 
	public static final int TYPE_ANSWER = 4;
    public static final int TYPE_GUIDE = 5;
	
	/**
	 * Filled per instance with the six TYPE_ constants 0 to 5, so getStrType returns null for any
	 * other type.
	 */
	private final SparseArray<String> strType = new SparseArray<String>();
	
	private int type; 
	private String abstitle;
	private String webUrl;
	private String absId;
	
	public GlRecommend(){
		strType.put(TYPE_ACTIVE, "活动");
		strType.put(TYPE_SUBJECT, "专题");
		strType.put(TYPE_TOOL, "工具");
		strType.put(TYPE_QUESTION, "问题");
		strType.put(TYPE_ANSWER, "答案");
        strType.put(TYPE_GUIDE, "攻略");
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAbstitle() {
		return abstitle;
	}

	public void setAbstitle(String abstitle) {
		this.abstitle = abstitle;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getAbsId() {
		return absId;
	}

	public void setAbsId(String absId) {
		this.absId = absId;
	}
	
	public String getStrType(){
		return strType.get(type);
	}

	@Override
	public String toString() {
		return "GlRecommend{type=" + type + ", abstitle='" + abstitle
				+ "', webUrl='" + webUrl + "', absId='" + absId + "'}";
	}
	
    /**
     * An http webUrl, as judged by CommonUtils.isHttpUrl, is returned with showTitle=false added.
     * Any other non-empty webUrl becomes data_id for GlDetailActivity. A null or empty webUrl
     * falls back to absId as data_id.
     */
    public String getAction() {
        String action = null;
        
        if(!TextUtils.isEmpty(webUrl)) {
            if(CommonUtils.isHttpUrl(webUrl)) {
                // appendQueryParameter adds to the existing query: a URL ending in ?a=1 becomes
                // ?a=1&showTitle=false, and a showTitle already present is kept alongside the new
                // one.
                Uri uri = Uri.parse(webUrl).buildUpon().appendQueryParameter("showTitle", "false").build();
                action = uri.toString();
            } else {

                Map<String, String> param = new HashMap<String, String>();
                param.put("data_id", webUrl);
                action = ActivityOperateAction.getActivityActionUrl(GlDetailActivity.class.getName(), param);
            }
        } else {
        	
        	Map<String, String> param = new HashMap<String, String>();
        	// absId goes into the map as is, even when it is null.
        	param.put("data_id", absId);
        	action = ActivityOperateAction.getActivityActionUrl(GlDetailActivity.class.getName(), param);
        }
        return action;
    }
}
