/*
 * Builds the xUtils RequestParams bodies for the app's server calls, one static method per call.
 * Most methods get a fresh params object from getMultipartFormdataParam, cast its body back to
 * MultipartEntity and add named text parts through getStringBody, which turns null into an empty
 * string. The note-posting, banner and head-photo methods instead call addBodyParameter, so
 * RequestParams assembles their body from the added values. Passwords are never sent as typed and
 * always go through getMd5Pswd first. The class holds no mutable state, so calls can come in any
 * order and each one returns an independent object.
 */
package com.valrono.prirenix.utlis;

import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.qiniu.android.utils.StringUtils;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.user.HeadPhotoBean;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.bean.user.UserInfo;
import com.valrono.prirenix.data.CommentSendData;
import com.valrono.prirenix.data.UpdateUserInfoData;
import com.valrono.prirenix.device.Identify;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParameterUtils {
    /**
     * Log tag for failures while building string parts and for the too-many-games warning in
     * getDeleteGameParams.
     */
    private static final String TAG = ParameterUtils.class.getName();
    /**
     * Charset name handed to the MultipartEntity created in getEntity.
     */
    private static final String CHARSET = "UTF-8";

    /**
     * 获取HttpUtils 的RequParams params
     * 
     * @return
     */
    private static RequestParams getMultipartFormdataParam() {
        // Each call creates a new params object with its own empty entity, so parts added by one
        // caller never leak into another request. Every public builder that casts
        // params.getEntity() to MultipartEntity relies on this method having set exactly that
        // entity here.
        RequestParams params = new RequestParams();
        MultipartEntity entity = getEntity();
        params.setBodyEntity(entity);
        return params;
    }

    /**
     * 获取HttpClient的StringBody
     * 
     * @return
     */
    private static StringBody getStringBody(String param) {
        // Returns null if the StringBody constructor throws; the failure is only logged at info
        // level, and callers pass the result straight to addPart without checking.
        StringBody stringBody = null;
        try {
            // A null argument becomes an empty string, so a missing value is still sent as a field
            // with empty content rather than being left out.
            stringBody = new StringBody(param == null ? "" : param);
        } catch (Exception e) {
            Log.i(TAG, "Failed to get StringBody!", e);
        }
        return stringBody;
    }

    /**
     * 获取httpClient multipart/form-data Entity
     * 
     * @return
     */
    private static MultipartEntity getEntity() {
        // The multipart entity uses browser-compatible mode, a null boundary so the library picks
        // one, and the UTF-8 charset from CHARSET.
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
                null, Charset.forName(CHARSET));
        return multipartEntity;
    }

    /**
     * 获取md5加密
     * 
     * @return
     */
    private static String getMd5Pswd(String userName, String passWord) {
        // The hash is salted with the user name: the plain password is hashed first, the user name
        // is prefixed to that digest, and the combined string is hashed again. Login, registration
        // and password reset all use this, so they must receive the same phone number for the
        // server to see matching values.
        return MD5Utils.getStringMD5(userName + MD5Utils.getStringMD5(passWord));
    }

    /**
     * 注册提交参数
     * 
     * @param phonenumber
     * @param password
     * @return
     */
    public static RequestParams getRegisterParams(String phonenumber, String password, String idenCode, String deviceId) {
        // Registration sends the same fields as login and then appends idenCode, giving the part
        // order mobilePhone, password, deviceId, idenCode.
        RequestParams params = getLoginParams(phonenumber, password, deviceId);
        // The cast holds because getLoginParams starts from getMultipartFormdataParam.
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("idenCode", getStringBody(idenCode));
        return params;
    }

    /**
     * 登录提交参数
     * 
     * @param phonenumber
     * @param password
     * @return
     */
    public static RequestParams getLoginParams(String phonenumber, String password, String deviceId) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("mobilePhone", getStringBody(phonenumber));
        // The phone number doubles as the salt in getMd5Pswd, so the value sent here depends on
        // both arguments.
        entity.addPart("password", getStringBody(getMd5Pswd(phonenumber, password)));
        entity.addPart("deviceId", getStringBody(deviceId));
        return params;
    }

    /**
     * 删除评论提交参数
     * 
     * @param commentId
     * @return
     */
    public static RequestParams getDeleteCommentsParams(String commentId) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("commentId", getStringBody(commentId));
        return params;
    }

    /**
     * 提交评论参数
     * 
     * @param commentSendData
     * @return
     */
    public static RequestParams getCommentPostParams(CommentSendData commentSendData) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();

        // String.valueOf on each field means a null object value arrives as the text null instead
        // of the empty string that getStringBody alone would give.
        entity.addPart("content", getStringBody(String.valueOf(commentSendData.getContent())));
        entity.addPart("objectId", getStringBody(String.valueOf(commentSendData.getObjectId())));
        entity.addPart("subObjectId", getStringBody(String.valueOf(commentSendData.getSubObjectId())));
        // The mood field is added only when its value is not 3, so a mood of 3 leaves the part out
        // of the request.
        if(commentSendData.getMood()!=3){//非默认mood就填写
            entity.addPart("mood", getStringBody(String.valueOf(commentSendData.getMood())));
        }
        // The four axis fields are added only when isCommentMode returns true; otherwise the
        // request carries just content, the two object ids, the optional mood and deviceId.
        if (commentSendData.isCommentMode()) {// 轴评论特殊参数
            entity.addPart("axisTime", getStringBody(String.valueOf(commentSendData.getAxisTime())));
            entity.addPart("axisX", getStringBody(String.valueOf(commentSendData.getAxisX())));
            entity.addPart("axisY", getStringBody(String.valueOf(commentSendData.getAxisY())));
            entity.addPart("axisDisplay", getStringBody(String.valueOf(commentSendData.getAxisDisplay())));
        }

        entity.addPart("deviceId", getStringBody(commentSendData.getDeviceId()));

        return params;
    }

    /**
     * 评论点赞提交参数
     * 
     * @param commentId
     * @return
     */
    public static RequestParams getCommentsLikeParams(long commentId) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("commentId", getStringBody(String.valueOf(commentId)));
        return params;
    }

    /**
     * 查询他人信息提交参数
     * 
     * @param token
     * @param userId
     * @return
     */
    public static RequestParams getUserInfoParams(String token, String userId) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("token", getStringBody(token));
        entity.addPart("userId", getStringBody(userId));
        return params;
    }

    /**
     * 发送私信消息提交参数
     * 
     * @param recvUserId
     * @param content
     * @return
     */
    public static RequestParams getSendPMParams(long recvUserId, String content) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("recvUserId", getStringBody(String.valueOf(recvUserId)));
        entity.addPart("content", getStringBody(content));
        return params;
    }

    /**
     * 删除私信消息提交参数
     * 
     * @param pmId
     * @return
     */
    public static RequestParams getDeletePMParams(long pmId) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("pmId", getStringBody(String.valueOf(pmId)));
        return params;
    }

    /**
     * 删除对话关系的提交参数
     * 
     * @param otherUserId
     * @return
     */
    public static RequestParams getDeleteExchangesPMParams(long otherUserId) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("otherUserId", getStringBody(String.valueOf(otherUserId)));
        return params;
    }

    /**
     * 更新个人信息提交参数
     * 
     * @param userInfo
     * @param userExtInfo
     * @return
     */
    public static RequestParams updateUserInfo(UserInfo userInfo, UserExtInfo userExtInfo) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("nickName", getStringBody(userExtInfo.getNickName()));
        // Concatenating with an empty string turns the sex value into its text form before it
        // becomes a part.
        entity.addPart("sex", getStringBody(userInfo.getSex() + ""));
        entity.addPart("birthday", getStringBody(userInfo.getBirthday()));
        entity.addPart("introduction", getStringBody(userInfo.getIntroduction()));
        entity.addPart("phone", getStringBody(userInfo.getPhone()));
        entity.addPart("email", getStringBody(userInfo.getEmail()));
        entity.addPart("country", getStringBody(userInfo.getCountry()));
        // The province value is sent under the field name state.
        entity.addPart("state", getStringBody(userInfo.getProvince()));
        entity.addPart("city", getStringBody(userInfo.getCity()));
        entity.addPart("address", getStringBody(userInfo.getAddress()));
        return params;
    }

    /**
     * 发表笔记提交参数
     * 
     * @param gameId
     * @param content
     * @param poiId
     * @param poiName
     * @param poiType
     * @param longitude
     * @param latitude
     * @return
     */
    public static RequestParams getPostNoteParams(String gameId, String content, String poiId, String poiName,
            String poiType, String longitude, String latitude, File attachmentFile) {
        // Unlike most builders here, this starts from a bare RequestParams and uses
        // addBodyParameter, so the attachment file goes in alongside the text fields rather than
        // through the shared MultipartEntity.
        RequestParams params = new RequestParams();
        params.addBodyParameter("gameId", gameId);
        params.addBodyParameter("content", content);
        params.addBodyParameter("poiId", poiId);
        params.addBodyParameter("poiName", poiName);
        params.addBodyParameter("poiType", poiType);
        params.addBodyParameter("longitude", longitude);
        params.addBodyParameter("latitude", latitude);
        params.addBodyParameter("attachmentFile", attachmentFile);
        return params;
    }

    /**
     * 发表笔记提交参数（空参数）
     * 
     * @return
     */
    public static RequestParams getPostNoteParams() {
        // Returns an empty multipart body with no fields, for a note request whose parts the
        // caller adds later or does not need.
        return getMultipartFormdataParam();
    }

    /**
     * 点赞笔记提交参数
     * 
     * @param noteId
     * @param like
     * @return
     */
    public static RequestParams getLikeNoteParams(long noteId, int like) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("noteId", getStringBody(String.valueOf(noteId)));
        entity.addPart("like", getStringBody(String.valueOf(like)));
        return params;
    }

    /**
     * 举报笔记提交参数
     * 
     * @param noteId
     * @param type
     * @return
     */
    public static RequestParams getReportNoteParams(long noteId, String type) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("noteId", getStringBody(String.valueOf(noteId)));
        // String.valueOf here means a null type is sent as the text null.
        entity.addPart("type", getStringBody(String.valueOf(type)));
        return params;
    }

    /**
     * 收藏或取消收藏笔记提交参数
     * 
     * @param noteId
     * @param categories
     * @param collection
     * @return
     */
    public static RequestParams getCollectionNoteParams(long noteId, String categories, String collection) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("noteId", getStringBody(String.valueOf(noteId)));
        // Both categories and collection pass through String.valueOf, so a null argument reaches
        // the server as the text null, not as an empty field.
        entity.addPart("categories", getStringBody(String.valueOf(categories)));
        entity.addPart("collection", getStringBody(String.valueOf(collection)));
        return params;
    }

    /**
     * 转发笔记提交参数
     * 
     * @param noteId
     * @return
     */
    public static RequestParams getForwardNoteParams(long noteId) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("noteId", getStringBody(String.valueOf(noteId)));
        return params;
    }

    /**
     * Comment on a note; the note id is already a string, so it is passed as is and a null id
     * becomes an empty field.
     */
    public static RequestParams postComment(String noteId, String content) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("noteId", getStringBody(noteId));
        entity.addPart("content", getStringBody(content));
        return params;
    }

    public static RequestParams getUpdateBannerParams(String bannerUrl, String bucket) {
        // Built with addBodyParameter on a plain RequestParams rather than the preset multipart
        // entity used elsewhere.
        RequestParams params = new RequestParams();
        params.addBodyParameter("bucket", bucket);
        params.addBodyParameter("bannerUrl", bannerUrl);
        return params;
    }

    public static RequestParams getUpdateHeadPhoto(HeadPhotoBean headPhoto) {
        // Sends the user id, token and head photo from the bean through addBodyParameter on a
        // plain RequestParams, letting the library build the request body.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", headPhoto.getUserId());
        params.addBodyParameter("token", headPhoto.getToken());
        params.addBodyParameter("headPhotoFile", headPhoto.getHeadPhoto());
        return params;
    }

    /**
     * 添加或者取消屏蔽参数
     * 
     * @param blockUserId
     *            被屏蔽用户id
     * @param block
     *            是否屏蔽
     * @return
     */
    public static RequestParams getAddOrCancleBlockParams(long blockUserId, boolean block) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("blockUserId", getStringBody(String.valueOf(blockUserId)));
        // The boolean is sent as the text true or false.
        entity.addPart("block", getStringBody(String.valueOf(block)));
        return params;
    }

    /**
     * 请求验证码参数
     * 
     * @return
     */
    public static RequestParams getIdenCodeParams(String phonenumber) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        // String.valueOf turns a null phone number into the text null, unlike
        // getUpdatePhoneNumParams, which sends an empty field for null.
        entity.addPart("mobilePhone", getStringBody(String.valueOf(phonenumber)));
        return params;
    }

    /**
     * 设置新密码
     * 
     * @param phonenumber
     * @param password
     * @param idenCode
     * @return
     */
    public static RequestParams getResetPwdParams(String phonenumber, String password, String idenCode) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("mobilePhone", getStringBody(String.valueOf(phonenumber)));
        // The password is hashed with the phone number as salt, the same way as in getLoginParams,
        // so a login with the same phone number and new password produces a matching value.
        entity.addPart("password", getStringBody(getMd5Pswd(phonenumber, password)));
        entity.addPart("idenCode", getStringBody(String.valueOf(idenCode)));
        return params;
    }

    /**
     * 第三方登陆提交参数
     * 
     * @param userInfoMap
     * @param snsType
     * @param deviceId
     * @return
     */
    public static RequestParams getSnsLoginParams(Map<String, String> userInfoMap, String snsType, String deviceId) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        // openid 第三方平台用户id
        entity.addPart("snsUserId", getStringBody(String.valueOf(userInfoMap.get("openid"))));
        entity.addPart("snsType", getStringBody(String.valueOf(snsType)));
        entity.addPart("deviceId", getStringBody(deviceId));
        // nickname 用户昵称
        String nikename = userInfoMap.get("nickname");
        if (!TextUtils.isEmpty(nikename)) {
            // The nickname is passed through CommonUtils.encode before it is wrapped, while the
            // head photo string is sent unchanged.
            entity.addPart("snsNickName", getStringBody(CommonUtils.encode(String.valueOf(nikename))));// 经过编码
        }
        // 头像
        String headphoto = userInfoMap.get("headphoto");
        if (!TextUtils.isEmpty(headphoto)) {
            entity.addPart("snsHeadPhoto", getStringBody(String.valueOf(headphoto)));
        }
        return params;
    }

    /**
     * 设置关注参数
     * 
     * @param gameId
     * @param follow
     * @return
     */

    public static RequestParams getAttentionGameParams(long gameId, int follow) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("gameId", getStringBody(String.valueOf(gameId)));
        entity.addPart("follow", getStringBody(String.valueOf(follow)));
        return params;
    }

    /**
     * 关注多个游戏
     * 
     * @param gameIds
     * @param follow
     * @param reset
     * @return
     */
    public static RequestParams getAttentionGamesParams(List<Long> gameIds, int follow, int reset) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        // The whole list goes into a single gameId field as a comma-separated string built by
        // getIdString.
        entity.addPart("gameId", getStringBody(getIdString(gameIds)));
        entity.addPart("follow", getStringBody(String.valueOf(follow)));
        // 用来标记此次选择操作是否为重设关注游戏操作
        entity.addPart("reset", getStringBody(String.valueOf(reset)));
        return params;
    }

    /**
     * 拼接游戏id，以逗号分隔
     * 
     * @param gameIds
     * @return
     */
    private static String getIdString(List<Long> gameIds) {
        // A null list yields the empty string, which getStringBody sends as an empty field.
        String result = "";
        List<String> strIds = new ArrayList<String>();
        if (gameIds != null) {
            // Each id is turned into text with String.valueOf, so a null element appears as null
            // in the output. For example, ids 12, 34 and 56 become the string 12,34,56.
            for (Long id : gameIds) {
                strIds.add(String.valueOf(id));
            }
            String[] idArray = new String[strIds.size()];
            result = StringUtils.join(strIds.toArray(idArray), ",");
        }
        return result;
    }

    /**
     * 批量取消关注多个游戏
     * 
     * @param gameIds
     * @return
     */
    public static RequestParams getDeleteGameParams(List<Game> gameIds) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        // Joins up to 100 game ids from the Game objects into one comma-separated string for the
        // gameIds field.
        StringBuffer gameId = new StringBuffer();
        int len = gameIds.size();
        // Lists longer than 100 are truncated: the count is logged as an error and only the first
        // 100 games are sent. With 150 games, indices 0 to 99 are joined and the remaining 50 are
        // dropped silently from the request.
        if (len > 100) {
            Log.e(TAG, "取消游戏数量过多：" + len);
            len = 100;
        }
        // The comma is appended only between items, never after the last one; for three games with
        // ids 5, 7 and 9 this produces 5,7,9. An empty list produces an empty string.
        for (int i = 0; i < len; i++) {
            gameId.append(gameIds.get(i).getGameId());
            if (i < len - 1) {
                gameId.append(",");
            }
        }

        entity.addPart("gameIds", getStringBody(gameId.toString()));
        return params;
    }

    public static RequestParams getEventParams() {
        // Returns a fresh multipart body with no fields for the event request.
        return getMultipartFormdataParam();
    }

    /**
     * 更换手机号参数
     * 
     * @param phone
     * @param idenCode
     * @return
     */
    public static RequestParams getUpdatePhoneNumParams(String phone, String idenCode) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("mobilePhone", getStringBody(phone));
        entity.addPart("idenCode", getStringBody(idenCode));
        return params;
    }

    /**
     * 绑定第三方登陆参数
     * 
     * @param snsType
     * @param snsUserId
     * @param snsNickName
     * @param snsHeadPhoto
     * @return
     */
    public static RequestParams getSnsBindParans(String snsType, String snsUserId, String snsNickName,
            String snsHeadPhoto) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        // All four values go through getStringBody directly, so any null argument becomes an empty
        // field rather than being omitted.
        entity.addPart("snsType", getStringBody(snsType));
        entity.addPart("snsUserId", getStringBody(snsUserId));
        entity.addPart("snsNickName", getStringBody(snsNickName));
        entity.addPart("snsHeadPhoto", getStringBody(snsHeadPhoto));
        return params;
    }

    /**
     * 解绑第三方登陆
     * 
     * @param snsType
     * @param snsUserId
     * @return
     */
    public static RequestParams getSnsUnbindParams(String snsType, String snsUserId) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        entity.addPart("snsType", getStringBody(snsType));
        entity.addPart("snsUserId", getStringBody(snsUserId));
        return params;
    }

    /**
     * 修改个人资料
     * 
     * @param userData
     * @return
     */
    public static RequestParams getupdateUserIfonParam(UpdateUserInfoData userData) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        String username = userData.getNickname();
        int sex = userData.getSex();
        String province = userData.getProvince();
        String city = userData.getCity();
        int constellation = userData.getConstellation();
        String birthday = userData.getBirthday();
        String mood = userData.getMood();
        long skilledGameId = userData.getSkilledGameId();
        // Nickname and mood are always added, with null sent as an empty field; the other fields
        // are added only when they carry a value.
        entity.addPart("nickName", getStringBody(username));
        // A sex or constellation of 0 is treated as unset and the part is skipped.
        if(sex!=0){
            entity.addPart("sex", getStringBody(String.valueOf(sex)));
        }
        if(!TextUtils.isEmpty(province)){
            entity.addPart("province", getStringBody(String.valueOf(province)));
        }
        if(!TextUtils.isEmpty(city)){
            entity.addPart("city", getStringBody(String.valueOf(city)));
        }
        if(constellation!=0){
            entity.addPart("constellation", getStringBody(String.valueOf(constellation)));
        }
        // The birthday is skipped when it is empty or equals the string 0, so both count as no
        // birthday.
        if(!TextUtils.isEmpty(birthday)&&!"0".equals(birthday)){
            entity.addPart("birthday", getStringBody(String.valueOf(birthday)));
        }
        entity.addPart("mood", getStringBody(mood));
        // The skilled game id is sent only when it is positive; 0 or a negative value leaves the
        // field out.
        if(skilledGameId>0){
            entity.addPart("skilledGameId", getStringBody(String.valueOf(skilledGameId)));
        }
        return params;
    }

    /**
     * 关注或不关注某人参数
     * 
     * @param userId
     * @return
     */
    public static RequestParams getFolowsOrFansParams(long userId) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        // Same single userId field for both follow and unfollow; which action runs is decided by
        // the endpoint the caller posts to, not by this body.
        entity.addPart("userId", getStringBody(String.valueOf(userId)));
        return params;
    }

    /**
     * 修改个人头像
     * 
     * @return
     */
    public static RequestParams getupdateUserPhotoParam(String headPhotoUrl, String bucket) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        // Sends the photo URL together with its bucket name, mirroring the banner update, but
        // through the multipart entity instead of addBodyParameter.
        entity.addPart("headPhotoUrl", getStringBody(headPhotoUrl));
        entity.addPart("bucket", getStringBody(bucket));
        return params;
    }

    /**
     * 私信设置参数
     * 
     * @return
     */
    public static RequestParams getUpDatePmParam(int pm) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        // The private-message setting is sent as the integer value given by the caller.
        entity.addPart("pm", getStringBody(String.valueOf(pm)));
        return params;
    }

    /**
     * @设置参数
     * 
     * @return
     */
    public static RequestParams getUpDateAtParam(int at) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        // The at setting is sent as the integer value given by the caller, under the field name
        // at.
        entity.addPart("at", getStringBody(String.valueOf(at)));
        return params;
    }

    /**
     * 加入统计信息
     * 
     * @return
     */
    public static RequestParams getJoinParams() {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        // Prefers the device id stored in preferences and falls back to Identify.getIdentify when
        // that is empty, so the request always carries some device id from one of the two sources.
        String deviceId = PreferenceUtils.getDeviecId(PrireNixApp.INSATNCE);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Identify.getIdentify(PrireNixApp.INSATNCE);
        }
        entity.addPart("deviceId", getStringBody(deviceId));
        // The os field is always the fixed text android.
        entity.addPart("os", getStringBody("android"));
        return params;
    }

    /**
     * 在线离线统计
     * 
     * @return
     */
    public static RequestParams getOffLineVerifyParams(long onlineTime, long onlineTimeTotal) {
        RequestParams params = getMultipartFormdataParam();
        MultipartEntity entity = (MultipartEntity) params.getEntity();
        // Both durations are sent as decimal text of the longs given; this method does no unit
        // conversion or range checking.
        entity.addPart("onlineTime", getStringBody(String.valueOf(onlineTime)));
        entity.addPart("onlineTimeTotal", getStringBody(String.valueOf(onlineTimeTotal)));
        return params;
    }
}
