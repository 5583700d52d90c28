package com.valrono.prirenix.utlis;

import android.text.TextUtils;

import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.topic.TopicInfo;

/**
 * 
 * 发布帖子的辅助工具类 说明： 默认处理的为单个对象 更多其他对象的需求 自行添加 默认
 * puslishType=TYPE_NORMAL;当添加游戏之后 puslishType=puslishType|TYPE_GAME
 * 当添加话题后puslishType=puslishType|TYPE_TOPIC
 */
public class PublishNoteHelper {

	/**
	 * The types are bit flags that combine with OR. Topic is 16 and game is 1, so a post with both
	 * has type 17. TYPE_CHECK has the same value as TYPE_NORMAL.
	 */
	public static final int TYPE_TOPIC = 1 << 4; // 话题
	public static final int TYPE_GAME = 1 << 0; // 游戏
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_CHECK = 0;
	private TopicInfo topicInfo;
	private Game game;
	private static PublishNoteHelper helper;
	private boolean isBucketImage = false;
	private int puslishType = TYPE_NORMAL;
	private String publishTextContent; // 存放发帖正文的内容,发帖时使用的内容
	private PublishNoteHelper() {

	}

	public static PublishNoteHelper getInstance() {
		if (helper == null) {
			helper = new PublishNoteHelper();
		}
		return helper;
	}

	/**
	 * 设置当前发帖的话题
	 * 
	 * @param topic
	 */
	public void setTopic(TopicInfo topic) {
		this.topicInfo = topic;
		// The OR keeps the game bit if a game was already set.
		puslishType = puslishType | TYPE_TOPIC;
	}

	/**
	 * 获取当前发帖的话题
	 * 
	 * @return
	 */
	public TopicInfo getTopic() {
		return topicInfo;
	}

	public void destroyTopic() {

		if (topicInfo != null) {
			topicInfo = null;
		}

		// Clears only the topic bit, so the game bit stays while the game object stays
		// set.
		puslishType = puslishType & ~TYPE_TOPIC;
	}

	public String getPublishTextContent() {
		return publishTextContent;
	}

	public void setPublishTextContent(String publishTextContent) {
		this.publishTextContent = publishTextContent;
	}

	/**
	 * 设置当前发帖的游戏
	 * 
	 * @param gmaeObj
	 */
	public void setGame(Game gmaeObj) {

		this.game = gmaeObj;
		puslishType = puslishType | TYPE_GAME;
	}

	/**
	 * 获取当前发帖的游戏
	 * 
	 * @return
	 */
	public Game getGame() {
		return game;
	}

	public void destoryGame() {

		if (game != null) {

			game = null;
			// Only when a game was set. This clears only the game bit, so the topic bit stays while
			// topicInfo stays set.
			puslishType = puslishType & ~PublishNoteHelper.TYPE_GAME;

		}

		if (!TextUtils.isEmpty(publishTextContent)) {

			// A null text stays null. Only non-empty text is replaced with "".
			publishTextContent = "";
		}
		// The bucket-image flag is reset whether or not a game was set.
		isBucketImage = false;

	}

	public boolean isBucketImage() {
		return isBucketImage;
	}

	public void setBucketImage(boolean isBucketImage) {
		this.isBucketImage = isBucketImage;
	}

	public int getPuslishType() {
		return puslishType;
	}

}
