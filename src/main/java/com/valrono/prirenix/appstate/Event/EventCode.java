/*
 * Holds the event id strings that callers pass to EventHandler.handleEvent, which sends them
 * unchanged as the eventId form part. Values mix snake_case and camelCase and do not always match
 * their constant names, so only the string value reaches the request. ONLINE and OFFLINE are the
 * only ids that EventHandler checks by value: shouldHandEvent drops them while the account info is
 * not available.
 */
package com.valrono.prirenix.appstate.Event;

/**
 * Every member is a compile-time String constant, so Java copies the value into each calling
 * class. Changing a value therefore needs the callers to be recompiled before they send the new
 * id. EventHandler compares ids with equals, which is case-sensitive, so
 * "search_result_click_NOTE" and "search_result_click_note" would count as different ids.
 */
public class EventCode
{
	/**登录上线*/
	public static final String ONLINE = "online";
	
	
	/**离线*/
	public static final String OFFLINE = "offline";
	
	/**登陆注销*/
	public static final String LOGOUT = "logout";
	
	/**手机号码登录*/
	public static final String WPHONE_NUM_LOGIN = "phone_num_login";
	
	/**手机号码注册*/
	public static final String PHONE_NUM_REGISTE = "phone_num_registe";
	
	/**点击验证码*/
	public static final String VERIFICATION_CODE_CLICK = "verification_code_click";
	
	/**重置密码*/
	public static final String RESET_PSWD = "reset_pswd";
	
	/**账号安全*/
	public static final String ACCOUNT_SAFE = "account_safe";
	
	/**修改密码*/
	public static final String CHANGE_PSWD = "change_pswd";
	
	/**绑定手机号*/
	public static final String BIND_PHONE_NUM = "bind_phone_num";
	
	/**绑定QQ*/
	public static final String BIND_QQ = "bind_qq";
	
	/**绑定微信*/
	public static final String BIND_WEIXIN = "bind_weixin";
	
	/**绑定微博*/
	public static final String BIND_WEIBO = "bind_weibo";
	
	/**个人资料*/
	public static final String CHANGE_CONST = "change_const";
	
	/**修改头像*/
	public static final String CHANGE_AVATAR = "change_avatar";
	
	/**修改昵称*/
	public static final String CHANGE_NAME = "change_name";
	
	/**修改性别*/
	public static final String CHANGE_GENDER = "change_gender";
	
	/**修改生日*/
	public static final String CHANGE_BIRTHDAY = "change_birthday";
	
	/**修改地址*/
	public static final String CHANGE_ADDRESS = "change_address";
	
	/**修改心情*/
	public static final String CHANGE_MOOD = "change_mood";
	
	/**个人信息详情*/
	public static final String USER_INFO_DETAIL = "user_info_detail";
	
	/**播放弹幕*/
	public static final String DANMU_MOVE = "danmu_move";
	
	/**关闭弹幕*/
	public static final String DANMU_CLOSE = "closeDanmu";
	
	/**转发到QQ*/
	public static final String QQ_SHARE = "qq_share";
	
	/**转发到微信好友*/
	public static final String WEIXIN_SHARE = "weixin_share";
	
	/**转发选择微信朋友圈*/
	public static final String WEIXIN_CIRCLE_SHARE = "weixin_circle_share";
	
	/**转发到微博*/
	public static final String WEIBO_SHARE = "weibo_share";
	
	/**用QQ登录*/
	public static final String QQ_LOGIN = "qq_login";
	
	/**用微信登录*/
	public static final String WEIXIN_LOGIN = "weixin_login";
	
	/**用微博登录*/
	public static final String WEIBO_LOGIN = "weibo_login";
	
	/**用QQ注册*/
	public static final String QQ_REGISTE = "qq_registe";
	
	/**用微信注册*/
	public static final String WEIXIN_REGISTE = "weixin_registe";
	
	/**用微博注册*/
	public static final String WEIBO_REGISTE = "weibo_registe";
	
	/**推荐好友*/
	public static final String RECOM_FRIEND = "recom_friend";
	
	/**点击QQ推荐好友*/
	public static final String RECOM_QQ_FRIEND = "recom_qq_friend";
	
	/**点击微信推荐好友*/
	public static final String RECOM_WEIXIN_FRIEND = "recom_weixin_friend";
	
	/**点击微博推荐好友*/
	public static final String RECOM_WEIBO_FRIEND = "recom_weibo_friend";
	
	/**朋友圈选择推荐好友*/
	public static final String RECOM_CIRCLE_FRIEND = "recom_circle_friend";
	
	/**搜索点击*/
	public static final String SEARCH_CLICK = "search_click";
	
	/**搜索结果点击用户*/
	public static final String SEARCH_RESULT_CLICK_USER = "search_result_click_user";
	
	/**搜索结果点击帖子*/
	public static final String SEARCH_RESULT_CLICK_NOTE = "search_result_click_NOTE";
	
	/**搜索结果点击游戏*/
	public static final String SEARCH_RESULT_CLICK_GAME = "search_result_click_game";
	
	/**关注好友*/
	public static final String ATTENTION_FRIEND = "attention_friend";
	
	/**取消关注*/
	public static final String CANCEL_ATTENTION_FRIEND = "cancel_attention_friend";
	
	/**删除游戏按钮*/
	public static final String DELETE_GAME_BTN = "delete_game_btn";
	
	/**删除游戏Id*/
	public static final String DELETE_GAME_ID = "delete_game_id";
	
	/**关注游戏*/
	public static final String ATTENTION_GAME_COUNT = "attention_game_count";
	
	/**游戏来源*/
	public static final String GAME_FROM = "game_from";
	
	/**游戏下载点击*/
	public static final String GAME_DOWNLOAD = "game_download";
	
	/**关注按钮点击*/
	public static final String GAME_ATTENTION = "game_attention";
	
	/**预约按钮点击*/
	public static final String GAME_SUBSCRIBE = "game_subscribe";
	
	/**更多活动*/
	public static final String MORE_ACTIVE = "moreAction";
	
	    /**相片的点击*/ 
		public static final String MORE_CLICK_DETAIL_BIGIMAGE = "more_click_detail_bigimage";
		
		/**点击相片缩略图*/
		public static final String MORE_CLICK_DETAIL_THUMBNAIL = "more_click_detail_thumbnail";
		
		/**首页缩略图点击*/
		public static final String MORE_CLICK_HOME_THUMBNAIL = "more_click_home_thumbnail";
		
		/**打开相册*/
		 public static final String MORE_CLICK_ALBUMLIIST = "more_click_albumlist";
		
	    /**发图点击*/
		public static final String MORE_POST_ADD = "more_post_add";
		
		/**+号上传视频选择*/
		public static final String MORE_POST_ADD_VIDEO = "more_post_add_video";
		
		/**+号上传拍照*/
		public static final String MORE_POST_ADD_CAMERA = "more_post_add_camera";
		
		/**+号上传相片*/
		public static final String MORE_POST_ADD_PHOTO = "more_post_add_photo";
		
		/**图片裁剪*/
		public static final String MORE_POST_CLIPPING = "more_post_clipping";
		
		/**旋转*/
		public static final String MORE_POST_ROTATE = "more_post_rotate";
		
	/**跳转到活跃用户*/
	public static final String MORE_STAR_USER = "moreStarUser";
	
	/**检测版本*/
	public static final String CHECK_VERSION = "checkVersion";
	
	/**点击更新*/
	public static final String CLICK_UPDATE = "clickUpdate";
	
	/**更新成功*/
	public static final String UPDATE_SUCCESS = "updateSuccess";

	/**帖子点赞*/
	public static final String CLICK_ZAN ="clickZan";

	/**取消点赞*/
	public static final String CANCEL_PRAISE = "cancel_praised";
	
	/**保存图片*/
	public static final String SAVE_PIC = "savePic";
	
	/**帖子点踩*/
	public static final String CLICK_CAI = "clickCai";
	
	/**帖子评论*/
	public static final String CLICK_COMMENT = "clickComment";
	
	/**删除踩*/
	public static final String DELETE_CAI = "deleteCai";
	
	/**查看粉丝*/
	public static final String SEE_FUNS = "seeFuns";
	
	/**查看关注*/
	public static final String SEE_FOLLOWS = "seeFollows";
	
	/**话题详情发帖*/
	public static final String TOPIC_PUBLISH = "topicPublish";
	
	/**删除评论*/
	public static final String DELETE_COMMENT = "deleteComment";
	
	/**发表评论*/
	public static final String PUBLISH_COMMENT="publish_comment";
	
	/**分享游戏圈图片详情*/
	public static final String FIGHTPIC_SHARE = "share_fightpic";
	
	/**发帖*/
	public static final String PUBLISH_NOTE = "publish_note";
	
	/**删除赞*/
	public static final String DELETE_ZAN = "deleteZan";
	
	/**删除关注*/
	public static final String DELETE_FOLLOWED = "deleteFolowed";
	
	/**点击关注*/
	public static final String CLICK_FOLLOWED = "clickFollowed";
		
	/**复制包名*/
	public static final String COPY_PACKAGE = "copy_package";
	
	/**领取礼包*/
	public static final String RECEIVE_PACKAGE = "receive_package";
		
	/**查看消息*/
	public static final String LOOK_MSG = "look_msg";
	
	/**游戏圈_发帖点打开游戏ID*/
	public static final String PUBLISH_CHOOSE_GAMEID = "publish_choose_gameid";
	
	/**游戏圈_发帖时带出游戏ID*/
	public static final String PUBLISH_WHITH_CONTENT = "publish_with_content";
	
	/**游戏圈_发帖@好友*/
	public static final String PUBLISH_AT_FRIEND = "publish_at_friend";
	
	/**游戏圈_发帖本地图片*/
	public static final String PUBLISH_LOCAL = "publish_local";
	
	/**游戏圈_发帖相机*/
	public static final String PUBLISH_CAMERA = "publish_camera";
		
	/**游戏圈_游戏分类_热门*/
	public static final String GAME_KIND_HOT = "game_kind_hot";
	
	/**游戏圈_游戏分类_竞技*/
    public static final String GAME_KIND_COMPETITIVE = "game_kind_competitive";
    
	/**游戏圈_游戏分类_休闲*/
	public static final String GAME_KIND_LEISURE = "game_kind_leisure";

	/**游戏圈_游戏分类_动作*/
	public static final String GAME_KIND_ACTION = "game_kind_action";

	/**游戏圈_游戏分类_射击*/
	public static final String GAME_KIND_SHOOT = "game_kind_shoot";

	/**游戏圈_游戏分类_即时*/
	public static final String GAME_KIND_IMMEDIATE = "game_kind_immediate";

	/**游戏圈_游戏分类_战旗*/
	public static final String GAME_KIND_COMBAT = "game_kind_combat";

	/**游戏圈_游戏分类_回合*/
	public static final String GAME_KIND_ROUND = "game_kind_round";

	/**游戏圈_游戏分类_RPG*/
	public static final String GAME_KIND_ROLE = "game_kind_tole";

	/**游戏圈_游戏分类_卡牌*/
	public static final String GAME_KIND_CARD = "game_kind_card";

	/**游戏圈_游戏分类_模拟经营*/
	public static final String GAME_KIND_SIMULATION = "game_kind_simulation";

	/**游戏圈_游戏分类_体育竞技*/
	public static final String GAME_KIND_SPORT = "game_kind_sport";

	/**游戏圈_游戏分类_策略*/
	public static final String GAME_KIND_STRATEGY = "game_kind_strategy";
	
	/**热门帖子*/
	public static final String HOT_NOTE = "hot_note";
	
	/**最近发表帖子*/
	public static final String RECENTL_NOTE = "recently_note";
	
	/**帖子收藏*/
	public static final String NOTE_COLLECTION = "note_collection";
	
	/**评论带@跳转个人信息帖子评论*/
	public static final String COMMENT_WITH_AT = "comment_with_at";
	
	/**点击评论显示详情*/
	public static final String COMMENT_CLICK_SHOW_DETAIL = "comment_click_show_detail";
	
	/**点击帖子图片显示详情*/
	public static final String NOTE_IMG_CLICK_SHOW_DETAIL = "note_img_click_show_detail";
	
	/**评论举报*/
	public static final String FEEDBACK_COMMENT = "feedback_comment";
	
	/**删除自己的评论*/
	public static final String DELETE_SELF_COMMENT = "delete_self_comment";
	/**
	 * The compiler does not require values to be unique, and each string is sent as it is. Two
	 * constants that shared a value could not be told apart in the request, so a new id needs a
	 * string that no other constant here uses.
	 */
	public static final String LOOK_COMPLAINT = "look_complaint";
	
	/**点赞点击*/
	public static final String PRAISE_CLICK = "praise_click";
	
	/**我关注的 */
	public static final String LOOK_FOLLOW = "look_follow";
	
	/**查看帖子*/
	public static final String LOOK_NOTE= "look_note"; 
		
	/**我粉丝*/
	public static final String LOOK_FANS = "look_fans";
    
	/**发送私信*/
	public static final String SEND_PM = "sendPm";
	
	/**我收藏的*/
	public static final String LOOK_COLLECTION = "look_collection";
	
	/**我参与的*/
	public static final String LOOK_ACTIVE = "look_active";
	
	/**查看订阅*/
	public static final String LOOK_SUBSCRIBE = "look_subscribe";
	
	/**查看提醒*/
	public static final String  LOOK_REMIND = "look_remind";
	
	/**点击关注更多*/
	public static final String  FRIEND_ATTENTION = "friend_attention";
	
	/**点击粉丝更多*/
	public static final String  FRIEND_FANS = "friend_fans";
	
	/**点击私信更多*/
	public static final String  PRIVATE_MSG = "private_msg";
	
	/**点击订阅更多*/
	public static final String  FRIEND_SUBSCRIBE= "friend_subscribe";
	
	/**点击投诉更多*/
	public static final String  FRIEND_COMPLAINT= "friend_complaint";
	
	/**点击帖子更多*/
	public static final String  FRIEND_NOTE= "friend_note";
	
	/**点击我的资料更多*/
	public static final String  FRIEND_DATA = "friend_data";
	
	/**点击反馈*/
	public static final String  FEED_BACK = "feedBack";
	
	/**允许私信*/
	public static final String  ALLOW_PM = "allowPm";
	
	/**清除关注*/
	public static final String  CLEAR_FOLLOWED = "clearFollowed";
	
	/**点击横幅*/
	public static final String  CLICK_BANNER = "clickBanner";
	
	/**允许@*/
	public static final String  ALLOW_AT = "allowAt";
	
	/**清除@*/
	public static final String  CLEAR_AT = "clearAt";
	
	/**删除@*/
	public static final String  DELETE_AT = "deleteAt";
	
	/**点击@*/
	public static final String  CLICK_AT = "clickAt";
	
	/**点击清除缓存*/
	public static final String  CLEAR_CACHE = "clearCache";
	
	/**游戏圈图片保存*/
	public static final String  FIGHTPIC_SAVE_PICTURE = "bucket_save_picture";
	
	/**游戏圈图片一键发布*/
	public static final String  FIGHTPIC_KEY_RELEASE = "a_key_release";
	
	/**游戏圈图片去点别的试试*/
	public static final String  FIGHTPIC_SOMETHING_ELSE = "try_something_else";
	
	/**进入游戏圈图片*/
	public static final String  FIGHTPIC_ENTER = "fightpic_enter";
	
	/**游戏圈图片点击缩略图*/
	public static final String  FIGHTPIC_ON_THUMBNAIL = "click_on_thumbnail";
	
	/**游戏圈图片点击*/
	public static final String  FIGHTPIC_CLICKFIGHTPIC = "fightpic_click_fight_pic";
	
	/**关注用户*/
	public static final String  FOLLOW_USER = "followUser";
	
	/**关注话题*/
	public static final String  FOLLOW_TOPIC = "followTopic";
	
	/**点击屏蔽*/
	public static final String  ADD_TO_BIOCK = "add_to_block";
	
	/**加入黑名单*/
	public static final String  ADD_BLACK = "addBlack";
	
	/**关于我们*/
	public static final String  ABOUT_US = "aboutUs";
	
	/**隐私条约*/
	public static final String  PRIVACY = "privacy";
	
	/**点击隐私条约*/
	public static final String  CLICK_PRIVICY = "clickPrivicy";
	
	/**点击黑名单*/
	public static final String  CLICK_BLACK_LIST = "clickBlack";
	
	/**清除通知*/
	public static final String  CLEAR_NOTICE = "clearNotice";
	
	/**删除通知*/
	public static final String  DELETE_NOTICE = "deleteNotice";
	
	/**点击通知*/
	public static final String  CLICK_NOTICE = "clickNotice";
	
	/**评价我们*/
	public static final String  EVALUATION_US = "evaluation_us";
	
	/**清除赞*/
	public static final String  CLEAR_ZAN = "clearZan";
	
	/**清除踩*/
	public static final String  CLEAR_CAI = "clearCai";
	
	/**清除评论*/
	public static final String  CLEAR_COMMENT = "clearComment";
	
	/**全部圈子*/
	public static final String  CIRCLE_ALL = "all_circle";
	
	/**我的圈子*/
	public static final String  CIRCLE_MINE = "mine_circle";
	
	/**最近圈子*/
	public static final String  CIRCLE_RECENTLY = "circle_new";
	
	/**帖子举报*/
	public static final String NOTE_REPORT = "note_report";
	
	/**点击热门话题*/
	public static final String CLICK_HOT_TOPIC = "clickHotTopic";
	
	/**活动点击1*/
	public static final String CLICK_HOT_ACTIVE1 = "clickHotActive1";
	
	/**活动点击2*/
	public static final String CLICK_HOT_ACTIVE2 = "clickHotActive2";
	
	/**活动点击3*/
	public static final String CLICK_HOT_ACTIVE3 = "clickHotActive3";
	
	/**活动点击4*/
	public static final String CLICK_HOT_ACTIVE4 = "clickHotActive4";
	
	/**
	 * These three ids differ from CLICK_HOT_TOPIC and from each other only by a trailing digit, so
	 * the digit is the only thing that separates them in the eventId part.
	 */
	public static final String CLICK_HOT_TOPIC1 = "clickHotTopic1";
	
	public static final String CLICK_HOT_TOPIC2 = "clickHotTopic2";

	public static final String CLICK_HOT_TOPIC3 = "clickHotTopic3";
	
	/**通用*/
	public static final String GENERAL = "general";
	
	/**激活*/
	public static final String ACTIVATE = "activate";
	
}
