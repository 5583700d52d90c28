/*
 * Builds one ranking request from parallel arrays of types, rank-flag sets and limits, sends it
 * through ClientUtils, and turns the reply into a map from each type to the ids listed for it.
 * setParams must be called before run, since run, getUrl and getJsonStr all read the stored arrays
 * and callback. Each returned item is also handed to CommonController.addRankInfo while the map is
 * built, and the callback fires once, either with the map or with a failure.
 */
package com.valrono.prirenix.controllor.common;

import com.alibaba.fastjson.JSON;
import com.valrono.prirenix.bean.rank.RankBean;
import com.valrono.prirenix.bean.rank.RankData;
import com.valrono.prirenix.bean.rank.RankInfo;
import com.valrono.prirenix.controllor.CommonController;
import com.valrono.prirenix.controllor.OnDataCallback;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description: 请求排行榜数据的task
 */

public class RankAction extends CommonAction {

    /**
     * Entry i holds the flags for types[i] and is sent as a comma-joined string.
     */
    private List<int[]> rankFlags;
    private int[] types; // 排行榜类型
    private int[] limits; // 各个类型各自获取的数据源大小

    private OnDataCallback callback;

    public void setParams(int[] types, List<int[]> rankFlag, int[] limits, OnDataCallback callback) {
        this.types = types;
        this.rankFlags = rankFlag;
        this.limits = limits;
        this.callback = callback;
    }

    @Override
    public void run() {
        // todo 参数校验,我现在只写了长度的,还应该看看值是不是都合法
        if (lengthMatch()) {
            ClientUtils.get(getUrl(), new ClientUtils.RequestCallback<RankBean>() {
                @Override
                public void onSuccess(RankBean rankBean) {
                    changeData(rankBean);
                }

                @Override
                public void onFailed(int code, String msg) {
                    callback.onFailed(code, msg);
                }
            }, RankBean.class);
        } else {
            callback.onFailed(-1, "params not match!");
        }
    }

    /**
     * Walks the reply's list in order, collects each entry's ids under its type, then reports the
     * whole map once.
     */
    private void changeData(RankBean rankBean) {
        List<RankData> rankDataList = rankBean.getList();
        Map<Integer, List<Long>> rankMap = new HashMap<>();
        for (int i = 0; i < rankDataList.size(); i++) {
            RankData rankData = rankDataList.get(i);
            List<Long> ids = setRankInfo(rankData.getRankFlag(), rankData.getType(), rankData.getData());
            // If a type appears twice in the reply, only the ids of its last entry are kept,
            // because put replaces the earlier list.
            rankMap.put(rankData.getType(), ids);
        }
        callback.onSuccess(rankMap);
    }

    /**
     * RANK_NOTE collects note ids, RANK_USER user ids and RANK_GAME game ids. Other types add no id, but
     * every item is still passed to CommonController. A null or empty list gives an empty result.
     */
    private List<Long> setRankInfo(int rankFlag, int type, List<RankInfo> rankInfoList) {
        List<Long> ids = new ArrayList<>();
        if (rankInfoList == null || rankInfoList.isEmpty()) {
            // 数据源为空
        } else {
            for (int i = 0; i < rankInfoList.size(); i++) {
                RankInfo rankInfo = rankInfoList.get(i);
                if (type == CommonController.RANK_USER) {
                    long id = rankInfo.getUserId();
                    ids.add(id);
                } else if (type == CommonController.RANK_GAME) {
                    long gameId = rankInfo.getGameId();
                    ids.add(gameId);
                } else if (type == CommonController.RANK_NOTE) {
                    long noteId = rankInfo.getNoteId();
                    ids.add(noteId);
                }

                //此处交给各个controller处理
                CommonController.getInstance().addRankInfo(rankFlag, type, rankInfo);
            }
        }
        return ids;
    }

    /**
     * Only lengths are compared. For example, types {1,2} with a single flag array and limits
     * {10,5} gives false.
     */
    private boolean lengthMatch() {
        return types.length == rankFlags.size() && types.length == limits.length;
    }

    @Override
    public String getUrl() {
        return CommonUrl.getRankUrl(getJsonStr());
    }

    /**
     * Example: types {1,2}, rankFlags [{1,2,3},{4}] and limits {10,5} produce two objects, type
     * "1" with rankFlags "1,2,3" and limit "10", then type "2" with rankFlags "4" and limit "5".
     * The keys come from the getters, so the setter name setLimits does not change the key limit.
     */
    private String getJsonStr() {
        List<ParamsInfo> tempList = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            ParamsInfo pi = new ParamsInfo();
            pi.setType(String.valueOf(types[i]));
            StringBuilder sb = new StringBuilder();
            int rankFlags[] = this.rankFlags.get(i);
            for (int rankFlag : rankFlags) {
                sb.append(rankFlag).append(",");
            }
            // 去掉末尾的逗号
            if (sb.length() > 0) {
                sb.delete(sb.length() - 1, sb.length());
            }
            pi.setRankFlags(sb.toString());
            pi.setLimits(String.valueOf(limits[i]));
            tempList.add(pi);
        }
        return JSON.toJSONString(tempList);
    }

    /**
     * 对应rank请求链接的参数
     * [{"type":"1", "rankFlags":"1,2,3", "limit":"10"},{...}]
     */
    class ParamsInfo {
        private String type;
        private String rankFlags;
        private String limit;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getRankFlags() {
            return rankFlags;
        }

        public void setRankFlags(String rankFlags) {
            this.rankFlags = rankFlags;
        }

        public String getLimit() {
            return limit;
        }

        public void setLimits(String limits) {
            this.limit = limits;
        }
    }
}
