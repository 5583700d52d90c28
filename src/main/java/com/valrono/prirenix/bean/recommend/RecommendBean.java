/*
 * Holds recommendation sections in a single map keyed by the recommend_N constants below, with
 * each key mapping to a list of RecommendInfo.
 */
package com.valrono.prirenix.bean.recommend;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;
import java.util.Map;

public class RecommendBean
  extends CommonBean
{
  public static final String ACTIVE_KEY = "recommend_2";
  public static final String ACTIVE_WINDOW_KEY = "recommend_6";
  public static final String BANNER_KEY = "recommend_1";
  public static final String GAME_KEY = "recommend_5";
  public static final String HOT_GAME_KEY = "recommend_7";
  public static final String HOT_RAIDERS_KEY = "recommend_9";
  public static final String TOPIC_KEY = "recommend_4";
  public static final String USER_KEY = "recommend_3";
  /**
   * A section is looked up with getData().get(BANNER_KEY) and the like. A key the response lacks
   * yields null, and a null map makes any lookup throw NullPointerException.
   */
  private Map<String, List<RecommendInfo>> data;
  
  public Map<String, List<RecommendInfo>> getData()
  {
    return this.data;
  }
  
  public void setData(Map<String, List<RecommendInfo>> data)
  {
    this.data = data;
  }
}
