package com.valrono.prirenix.controllor;

/**
 * Controller change listener
 */
public interface DataNotifier {

    /** 更新收藏数据标识 */
    int TYPE_COLLECTION = 1;
    /** 删除收藏数据 */
    int TYPE_DELETE_NOTE = 2;
    /** 更新关注用户数据 */
    int TYPE_ATTENTION_USER = 3;
    /** 关注话题 */
    int TYPE_ATTENTION_TOPIC = 4;
    /** 屏蔽用户 */
    int TYPE_BLACK = 5;
    /** 关注话题 */
    int TYPE_FOLLOW_TOPIC = 6;
    /** 删除历史 */
    int TYPE_DELETE_HISTORY = 7;
    /** 删除动态帖子 */
    int TYPE_DELETE_DYNAMIC = 8;
    /** 清除动态帖子 */
    int TYPE_CLEAR_DYNAMIC = 9;
    /** 删除交换私聊消息 */
    int TYPE_DELETE_EXANGE_PM = 10;
    /** 删除历史记录*/
    int TYPE_DELETE_ALLHISTORY = 11;
    /** 插入一条历史记录 */
    int TYPE_INSERT_HISTORY = 12;
    /** 关注游戏 */
    int TYPE_FOLLOW_GAME = 13;
    /** 搜索 */
    int TYPE_DO_SEARCH = 14;
    /** 评论事件 */
    int TYPE_COMMENT = 15;
    /** 发帖或删除帖子 */
    int TYPE_POST_NOTE = 16;
    /** 发帖后，新增了关注的游戏 */
    int TYPE_POST_NOTE_WITH_ATTENTION_GAME = 17;
    /** 删除话题 */
    int TYPE_DELETE_TOPIC = 18;
    /** 获取到新的话题 */
    int TYPE_GET_ITEM_TIPIC = 19;
    /** 删除所有的话题 */
    int TYPE_DELETE_ALLTOPIC = 20;
    /** 搜索框单击 */
    int TYPE_SUGGEST_CLICK = 21;
    /** 删除提攻略**/
    int TYPE_DELETE_RAIDERS = 22;
    /** 搜索提攻略**/
    int TYPE_SEARCH_RAIDERS = 23;

    /** notify data change when no specify data type **/
    void notifyDataChange();

    /** notify data change when add data to database **/
    void addData(int type, long... ids);

    /** notify data change when delete a data from database **/
    void deleteData(int type, long... ids);
}
