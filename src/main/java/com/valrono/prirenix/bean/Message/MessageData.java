/*
 * Plain holder for one message: icon URL, receiving and sending user ids, receiving user name,
 * message text and time, each with a getter and setter, all printed by toString.
 */
package com.valrono.prirenix.bean.Message;

public class MessageData {
	private String iconUrl; // 头像URL
	private long recvUserId; // 接收该消息的用户Id
	/**
	 * Sender's id, paired with recvUserId; the two are independent fields with no check between
	 * them.
	 */
	private long sendUserId;

	private String recvUsername;

	private String message;

	/**
	 * Kept as an unparsed string; no date format is applied in this class.
	 */
	private String time;

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public long getRecvUserId() {
		return recvUserId;
	}

	public void setRecvUserId(long recvUserId) {
		this.recvUserId = recvUserId;
	}

	public long getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(long sendUserId) {
		this.sendUserId = sendUserId;
	}

	public String getRecvUsername() {
		return recvUsername;
	}

	public void setRecvUsername(String recvUsername) {
		this.recvUsername = recvUsername;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "MessageData{" + "iconUrl='" + iconUrl + '\'' + ", recvUserId=" + recvUserId + ", sendUserId=" + sendUserId + ", recvUsername='" + recvUsername + '\'' + ", message='" + message + '\'' + ", time='" + time + '\'' + '}';
	}
}
