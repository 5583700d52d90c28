/*
 * Push payload whose page string is parsed as a URI to classify the push and to pull ids from its
 * query. getType reads the URI authority, and getTitle and getMessageId branch on it. The id
 * getters read single query parameters and fall back to 0 when parsing fails. getPmData combines
 * getPmId, getSendUserId and the aps alert text into a PmData.
 */
package com.valrono.prirenix.bean.Message;

import android.net.Uri;
import android.text.TextUtils;

import com.valrono.prirenix.bean.pm.PmData;

public class PushMessage {
	public static final String TYPE_LOGOUT = "logout";
	public static final String TYPE_NOTICE = "1";
	public static final String TYPE_FOLLOWED = "2";
	public static final String TYPE_ABOUT = "3";
	public static final String TYPE_COMMENT = "4";
	public static final String TYPE_ZAN = "5";
	public static final String TYPE_CAI = "6";
	public static final String TYPE_CHAT = "chat";
	public static final String TYPE_DYNAMIC = "dynamic";
	public static final String TYPE_NOTIFY = "notify";
	public static final String TYPE_UPGRADE = "creditLevel";

	private static final String PARAMETER_TYPE = "type";
	
	private Aps aps;
	
	private String page;
	
	private String title;

	public Aps getAps() {
		return aps;
	}

	public void setAps(Aps aps) {
		this.aps = aps;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}
	
	

	/**
	 * Derived from getType, not from the stored title field: chat gives the unread-message text,
	 * and every other type, including an empty page, gives the unread-notice text.
	 */
	public String getTitle() {
		
		String type = getType();
		if(TYPE_CHAT.equals(type)){
			return "您有未读消息";
		}

		return "您有未读通知";
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * A null page gives 0. Chat pushes hash the sendUserId query value, so pushes from one sender
	 * share an id; other pushes hash the whole page string.
	 */
	public int getMessageId(){

		if(page == null){
			return 0;
		}

		String type = getType();
		
		if(TYPE_CHAT.equals(type)){ // 聊天
			return Uri.parse(page).getQueryParameter("sendUserId").hashCode();
		}
		return page.hashCode();
		
	}

	@Override
	public String toString() {
		return "PushMessage{" +
				"aps=" + aps +
				", page='" + page + '\'' +
				'}';
	}

	public String getType(){
		String type = "";

		if(TextUtils.isEmpty(page)){
			return type;
		}
		Uri uri = Uri.parse(page);
		String lastPathSegment = uri.getAuthority();
		if(TYPE_CHAT.equals(lastPathSegment)){
			return TYPE_CHAT;
		} else if(TYPE_DYNAMIC.equals(lastPathSegment)){
			return TYPE_DYNAMIC;
		} else if(TYPE_UPGRADE.equals(lastPathSegment)){
			return TYPE_UPGRADE;
		} else{
			return TYPE_NOTIFY;
		}

	}

	public String getDynamicType(){
		if(TextUtils.isEmpty(page)){
			return "";
		}
		return Uri.parse(page).getQueryParameter(PARAMETER_TYPE);
	}

	public String getContent(){
		return aps != null?aps.getAlert():"";
	}

	public long getSendUserId(){
		long sendUserId = 0;
		Uri uri = Uri.parse(page);
		String lastPathSegment = uri.getLastPathSegment();
		if(!TextUtils.isEmpty(lastPathSegment)){
			String sendUserIdStr = uri.getQueryParameter("sendUserId");
			try{
				sendUserId = Long.parseLong(sendUserIdStr);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return sendUserId;
	}
	
	public long getUserId(){
		long userId = 0;
		Uri uri = Uri.parse(page);
		String lastPathSegment = uri.getLastPathSegment();
		if(!TextUtils.isEmpty(lastPathSegment)){
			String userIdStr = uri.getQueryParameter("userId");
			try{
				userId = Long.parseLong(userIdStr);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return userId;
	}
	
	public int getCredit(){
		int credit = 0;
		Uri uri = Uri.parse(page);
		String lastPathSegment = uri.getLastPathSegment();
		if(!TextUtils.isEmpty(lastPathSegment)){
			String creditStr = uri.getQueryParameter("credit");
			try{
				credit = Integer.parseInt(creditStr);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return credit;
	}
	
	public long getPmId(){
		long pmId = 0;
		Uri uri = Uri.parse(page);
		String lastPathSegment = uri.getLastPathSegment();
		if(!TextUtils.isEmpty(lastPathSegment)){
			String sendUserIdStr = uri.getQueryParameter("pmId");
			try{
				pmId = Long.parseLong(sendUserIdStr);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return pmId;
	}
	
	public PmData getPmData(){
		PmData pmData = new PmData();
		
		pmData.setPmId(getPmId());
		pmData.setSendUserId(getSendUserId());
		pmData.setPmContent(aps == null?"":aps.getAlert());
		return pmData;
	}
}
