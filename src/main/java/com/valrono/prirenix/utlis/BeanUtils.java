/*
 * Joins the parallel lists that server response beans return, records plus separate lists of user
 * ext infos, geo infos or attachments, into per-item objects for comment lists, danmu overlays,
 * contact pickers and note feeds. Each join is a linear scan that matches ids and takes the first
 * match, so cost grows with the product of the list sizes. Several methods return an empty list
 * when a bean's lists are null and drop items whose user cannot be found; getNoteData and
 * getTopicData instead keep such items with the missing part left null.
 */
package com.valrono.prirenix.utlis;

import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.bean.Message.PrivateMessage;
import com.valrono.prirenix.bean.Message.PrivateMessageListBean;
import com.valrono.prirenix.bean.comment.CommentBean;
import com.valrono.prirenix.bean.comment.CommentInfo;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;
import com.valrono.prirenix.bean.pm.PmData;
import com.valrono.prirenix.bean.pm.PrivateMessageData;
import com.valrono.prirenix.bean.note.NoteGeoInfo;
import com.valrono.prirenix.bean.note.NoteInfo;
import com.valrono.prirenix.bean.note.NoteInfoListBean;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.bean.topic.TopicListBean;
import com.valrono.prirenix.bean.user.BlockListBean;
import com.valrono.prirenix.bean.user.BlocksInfo;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.component.danmu.DanmuData;
import com.valrono.prirenix.component.danmu.IDanmuData;
import com.valrono.prirenix.component.note.danmu.DanmuSource;
import com.valrono.prirenix.data.CommentData;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.data.RelationData;
import com.valrono.prirenix.data.TopicData;
import com.valrono.prirenix.utlis.pinyin.Cn2Spell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeanUtils {

	public static List<CommentData> getCommentData(CommentBean commentBean){
		List<CommentData> list = new ArrayList<CommentData>();
		
		// Both lists are needed; if either is null the result is empty even when comments exist.
		if(commentBean.getData().getComments() != null && commentBean.getData().getUserExts() != null){
			for (int i = 0; i < commentBean.getData().getComments().size(); i++) {
				
				CommentInfo commentInfo = commentBean.getData().getComments().get(i);
				long userid = commentInfo.getUserId();
				UserExtInfo userExtInfo = null;
				// First ext with the comment's user id wins; a comment with no match is left out
				// below.
				for (int j = 0; j < commentBean.getData().getUserExts().size(); j++){
					UserExtInfo ext = commentBean.getData().getUserExts().get(j);
					if(userid==ext.getUserId()){
						userExtInfo = ext;
						break;
					}
				}
				if (commentInfo != null && userExtInfo != null) {
					CommentData data = new CommentData();
					data.setCommentInfo(commentInfo);
					data.setExtInfo(userExtInfo);
					list.add(data);
				}
			}
		}
		return list;
	}
	
	public static List<UserExtInfo> getBlockData(BlockListBean blockListBean) {

		List<UserExtInfo> mListInfos = new ArrayList<UserExtInfo>();
		if(blockListBean.getBlocks() != null && blockListBean.getUserExts() != null){
			// Output follows the block order; a blocked user without an ext is skipped, and a
			// repeated block gives a repeated entry.
			for(BlocksInfo blocksInfo : blockListBean.getBlocks()){
				long userId = blocksInfo.getBlockUserId();
				for(UserExtInfo userExtInfo : blockListBean.getUserExts()){
					if(userExtInfo.getUserId() == userId){
						mListInfos.add(userExtInfo);
						break;
					}
				}
			}
		}
		return mListInfos;
	}

	
	public static List<RelationData> getFriendList(List<UserExtInfo> list, List<UserExtInfo> checkedDatas){
		List<RelationData> listData = new ArrayList<RelationData>();
		List<Character> titles = new ArrayList<Character>();
		// Each friend gets a section letter from the first character of the upper-cased pinyin of
		// the decoded nickname, and a header row is added the first time a letter appears. Headers
		// only group entries when the input is already ordered: pinyin BO, AN, BEI gives header B,
		// BO, header A, AN, BEI.
		for (int i = 0; i < list.size(); i++) {
			char title = '#';
			UserExtInfo info = list.get(i);
			
			RelationData data =  new RelationData();
			data.setUserExtInfo(info);
			// The checked state depends on how UserExtInfo defines equality for contains.
			data.setIsChecked(checkedDatas.contains(info));
			String pinyin = BeanUtils.getPinyin(CommonUtils.decode(info.getNickName()));
			pinyin = pinyin.toUpperCase();
			data.setPinyinNamae(pinyin); 
			if(pinyin.length()>0){
				char tempTitle = pinyin.charAt(0);
				// An empty pinyin, or one starting with a digit or symbol, keeps '#'.
				if(Character.isLetter(tempTitle)) title = tempTitle;
			}
			data.setTitle(title);
			
			if(!titles.contains(title)){
				RelationData titleRow = new RelationData();
				titleRow.setTitle(title);
				titleRow.setIsTitle(true);
				listData.add(titleRow);
				titles.add(title);
			}
			listData.add(data);
			
		}
		return listData;
	}
	
	private static String getPinyin(String source){
		return Cn2Spell.getPinYin(source);
	}
	
	public static List<IDanmuData> getDanmuData(CommentBean commentBean,long subId){
		List<IDanmuData> list = new ArrayList<IDanmuData>();
		if(commentBean.getData().getComments() != null && commentBean.getData().getUserExts() != null){
			int len = commentBean.getData().getComments().size();
			for (int i = 0; i <len; i++) {
				CommentInfo commentInfo = commentBean.getData().getComments().get(i);
				 
				// A subId of 0 keeps every comment; any other value keeps only comments on that
				// sub object.
				if(subId != 0 ){
					long sId = commentInfo.getSubObjectId();
					if(sId != subId ) continue;
				}
				 
				long userid = commentInfo.getUserId();
				UserExtInfo userExtInfo = null;
				for (int j = 0; j < commentBean.getData().getUserExts().size(); j++){
					UserExtInfo ext = commentBean.getData().getUserExts().get(j);
					if(userid==ext.getUserId()){
						userExtInfo = ext;
						break;
					}
				}
				
				if (commentInfo != null && userExtInfo != null) {
					DanmuData data = new DanmuData();
					data.setId(commentInfo.getCommentId());
					String photo = "";
					// An absolute http head photo is used as is; otherwise a scaled circle avatar
					// url is built from the bucket and key with size argument 100.
					if(CommonUtils.isHttpUrl(userExtInfo.getHeadPhoto())){
						photo = userExtInfo.getHeadPhoto();
					}else{
						photo = CommonUtils.getScaleCircleAvatarUrl(userExtInfo.getBucket(), userExtInfo.getHeadPhoto(), 100);
					}
					data.setPhoto(photo);
					data.setComment(CommonUtils.decode(commentInfo.getContent()));
					// Only the exact value "right" gives direction 0; every other value gives 1.
					if(commentInfo.getAxisDisplay().equals("right")){
						data.setDirection(0);
					}else{
						data.setDirection(1);
					}
					// A mood of 1 marks the danmu as a like.
					data.setLike(commentInfo.getMood() == 1);
					data.setPosition(new float[]{commentInfo.getAxisX(),commentInfo.getAxisY()});
					list.add(data);
				}
			}
		}
		return list;
	}
	public static List<DanmuSource> getDanmuSource(CommentBean commentBean,long subId){
		// Same sub-object filter and first-match user lookup as getDanmuData, but wraps the raw
		// comment and ext in a DanmuSource instead of copying fields.
		List<DanmuSource> list = new ArrayList<DanmuSource>();
		if(commentBean.getData().getComments() != null && commentBean.getData().getUserExts() != null){
			int len = commentBean.getData().getComments().size();
			for (int i = 0; i <len; i++) {
				CommentInfo commentInfo = commentBean.getData().getComments().get(i);
				if(subId != 0 ){
					long sId = commentInfo.getSubObjectId();
					if(sId != subId ) continue;
				}
				
				long userid = commentInfo.getUserId();
				UserExtInfo userExtInfo = null;
				for (int j = 0; j < commentBean.getData().getUserExts().size(); j++){
					UserExtInfo ext = commentBean.getData().getUserExts().get(j);
					if(userid==ext.getUserId()){
						userExtInfo = ext;
						break;
					}
				}
				// 过滤不符合时间点内的
				if (commentInfo != null && userExtInfo != null && commentInfo.getAxisTime()>=0) {
					DanmuSource data = new DanmuSource(commentInfo, userExtInfo);
					list.add(data);
				}
			}
		}
		return list;
	}

	public static Map<Long, List<NoteAttacheInfo>> getNoteAttacheList(List<NoteAttacheInfo> AttacheInfos) {
		// Groups attachments by note id, keeping input order within each note; attachments for
		// notes 5, 9, 5 give {5: [first, third], 9: [second]}. A note with no attachments gets no
		// key.
		Map<Long, List<NoteAttacheInfo>> AttacheMap = new HashMap<Long, List<NoteAttacheInfo>>();
		for (NoteAttacheInfo attacheInfo : AttacheInfos) {
			long noteId = attacheInfo.getNoteId();

			if (AttacheMap.containsKey(noteId)) {
				AttacheMap.get(noteId).add(attacheInfo);
			} else {
				List<NoteAttacheInfo> AttacheInfoList = new ArrayList<NoteAttacheInfo>();
				AttacheInfoList.add(attacheInfo);
				AttacheMap.put(noteId, AttacheInfoList);
			}
		}
		return AttacheMap;
	}

	/**
	 * Pairs each note with its author's ext info by user id, its geo info and its attachments by
	 * note id, in note order.
	 */
	public static List<NoteData> getNoteData(NoteInfoListBean noteInfoListBean) {
		List<NoteData> list = new ArrayList<NoteData>();
		NoteInfoListBean.Data data = noteInfoListBean.getData();
		// None of the four lists is null-checked here; an empty list just leaves the matching part
		// unset.
		Map<Long, List<NoteAttacheInfo>> attacheMap = getNoteAttacheList(data.getNoteAttaches());
		for (NoteInfo noteInfo : data.getNotes()) {
			NoteData noteData = new NoteData();
			noteData.setNoteInfo(noteInfo);
			for (UserExtInfo ext : data.getUserExts()) {
				if (noteInfo.getUserId() == ext.getUserId()) {
					noteData.setExtInfo(ext);
					break;
				}
			}
			for (NoteGeoInfo geoInfo : data.getNoteGeos()) {
				if (noteInfo.getNoteId() == geoInfo.getNoteId()) {
					noteData.setGeoInfo(geoInfo);
					break;
				}
			}
			// A note without attachments gets null here, not an empty list.
			noteData.setNoteAttaches(attacheMap.get(noteInfo.getNoteId()));
			list.add(noteData);
		}
		return list;
	}

	/**
	 * Pairs each last exchanged pm with the ext info of the other user (the sender when the
	 * current user received it), in pm order. Pms whose other user is missing are dropped.
	 */
	public static List<PrivateMessageData> getLastExChangePMData(PrivateMessageListBean listBean) {
		List<PrivateMessageData> list = new ArrayList<PrivateMessageData>();
		if (listBean.getPms() != null && listBean.getUserExts() != null) {
			// The current account's id decides which side of each pm is the other user.
			long userId = AccountManager.getInsatnce().getAccountInfo().getUserId();
			for (PrivateMessage pm : listBean.getPms()) {
				// For current user 7, a pm sent by 3 to 7 and one sent by 7 to 3 both give other
				// user 3.
				long otherUserId = pm.getRecvUserId() == userId ? pm.getSendUserId() : pm.getRecvUserId();
				for (UserExtInfo ext : listBean.getUserExts()) {
					if (otherUserId == ext.getUserId()) {
						PmData pmData = new PmData();
						pmData.setPmId(pm.getPrivateMessageId());
						pmData.setSendUserId(pm.getSendUserId());
						pmData.setRecvUserId(pm.getRecvUserId());
						pmData.setPmContent(pm.getContent());
						// The unread count of the conversation becomes the pm count.
						pmData.setPmCount(pm.getUnReadCount());
						pmData.setTime(pm.getLongTime());
						PrivateMessageData data = new PrivateMessageData();
						data.setPm(pmData);
						data.setUserExtInfo(ext);
						list.add(data);
						break;
					}
				}
			}
		}
		return list;
	}

	/**
	 * Pairs each topic with its creator's ext info by user id, in topic order. A topic whose
	 * creator is missing from userExts keeps a null ext info.
	 */
	public static List<TopicData> getTopicData(TopicListBean topicListBean) {
		List<TopicData> list = new ArrayList<TopicData>();
		// A null topic list gives an empty result; a null userExts list leaves every topic with a
		// null ext info.
		if (topicListBean.getTopics() != null) {
			for (TopicInfo topicInfo : topicListBean.getTopics()) {
				TopicData topicData = new TopicData();
				topicData.setTopicInfo(topicInfo);
				if (topicListBean.getUserExts() != null) {
					for (UserExtInfo ext : topicListBean.getUserExts()) {
						if (topicInfo.getCreator() == ext.getUserId()) {
							topicData.setUserExtInfo(ext);
							break;
						}
					}
				}
				list.add(topicData);
			}
		}
		return list;
	}

}
