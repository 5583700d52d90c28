/*
 * Holds four in-memory maps of feed data, separate from the Cache hierarchy. Recommendation and
 * rank entries are grouped first by a URI string and then by a long id, while further-recommended
 * users and topics are keyed by id alone. Callers usually reach one shared object through
 * getInstance, store with the add methods and read with the get methods, which return null for any
 * miss. clear empties all four maps at once.
 */
package com.valrono.prirenix.cache;

import com.valrono.prirenix.bean.rank.RankInfo;
import com.valrono.prirenix.bean.recommend.RecommendInfo;
import com.valrono.prirenix.bean.topic.RecommendTopicInfo;
import com.valrono.prirenix.bean.user.StarExtInfo;

import java.util.HashMap;
import java.util.Map;

public class CommonCache {

	public static CommonCache commonCache;

	/**
	 * The outer key is the recommendation URI, and each inner map holds that URI's entries by id.
	 */
	private Map<String, Map<Long, RecommendInfo>> recommendCache;

	private Map<Long, StarExtInfo> recommendMoreUserCache;

	private Map<Long, RecommendTopicInfo> recommendMoreTopicCache;

	/**
	 * Same two-level layout as recommendCache, keyed by rank URI and then by id.
	 */
	private Map<String, Map<Long, RankInfo>> rankInfoCache;

	/**
	 * The constructor is public, so any instance built directly keeps its own four maps apart from
	 * the one getInstance returns.
	 */
	public CommonCache() {
		recommendCache = new HashMap<String, Map<Long, RecommendInfo>>();
		recommendMoreUserCache = new HashMap<Long, StarExtInfo>();
		recommendMoreTopicCache = new HashMap<Long, RecommendTopicInfo>();
		rankInfoCache = new HashMap<String, Map<Long, RankInfo>>();
	}

	/**
	 * The shared object is created on the first call, and later calls return that same object.
	 */
	public static CommonCache getInstance() {
		if (commonCache == null) {
			commonCache = new CommonCache();
		}
		return commonCache;
	}

	public void addRecommendInfo(String recommendUri, long id,
			RecommendInfo recommendInfo) {
		// A URI that is absent, or mapped to null, gets a fresh inner map before storing. For
		// example, the first add for URI "a" with id 5 yields {"a": {5: info}}, and a second add
		// for "a" with id 5 replaces that entry.
		Map<Long, RecommendInfo> recommendInfoCache = null;
		if (recommendCache.containsKey(recommendUri)) {
			recommendInfoCache = recommendCache.get(recommendUri);
		}
		if (recommendInfoCache == null) {
			recommendInfoCache = new HashMap<Long, RecommendInfo>();
			recommendCache.put(recommendUri, recommendInfoCache);
		}
		recommendInfoCache.put(id, recommendInfo);
	}

	/**
	 * Returns null when the URI is absent, when it maps to null, or when its map lacks the id. A
	 * stored null value also comes back as null, so callers cannot tell it from a miss.
	 */
	public RecommendInfo getRecommendInfo(String recommendUri, long id) {
		if (recommendCache.containsKey(recommendUri)
				&& recommendCache.get(recommendUri) != null) {
			if (recommendCache.get(recommendUri).containsKey(id)) {
				return recommendCache.get(recommendUri).get(id);
			}
		}
		return null;
	}

	/**
	 * Stores by id alone with no grouping, and a repeated id replaces the earlier entry.
	 */
	public void addRecommendMoreUserCache(long id, StarExtInfo extInfo) {
		recommendMoreUserCache.put(id, extInfo);
	}

	public StarExtInfo getRecommendMoreUserCache(long id) {
		return recommendMoreUserCache.get(id);
	}

	public void addRecommendMoreTopicCache(long id,
			RecommendTopicInfo topicInfo) {
		recommendMoreTopicCache.put(id, topicInfo);
	}

	public RecommendTopicInfo getRecommendMoreTopicCache(long id) {
		return recommendMoreTopicCache.get(id);
	}

	/**
	 * Mirrors addRecommendInfo for the rank maps, including replacing an absent or null inner map
	 * before storing.
	 */
	public void addRankInfoCache(String rankUri, long id, RankInfo rankInfo) {
		Map<Long, RankInfo> rankInfoCache = null;
		if (this.rankInfoCache.containsKey(rankUri)) {
			rankInfoCache = this.rankInfoCache.get(rankUri);
		}
		if (rankInfoCache == null) {
			rankInfoCache = new HashMap<Long, RankInfo>();
			this.rankInfoCache.put(rankUri, rankInfoCache);
		}
		rankInfoCache.put(id, rankInfo);
	}

	/**
	 * Same lookup rules as getRecommendInfo: a missing URI, a null group or a missing id all give
	 * null.
	 */
	public RankInfo getRankInfo(String rankUri, long id) {
		if (rankInfoCache.containsKey(rankUri)
				&& rankInfoCache.get(rankUri) != null) {
			if (rankInfoCache.get(rankUri).containsKey(id)) {
				return rankInfoCache.get(rankUri).get(id);
			}
		}
		return null;
	}

	/**
	 * Removes every URI group and every id entry from all four maps, while the shared instance
	 * itself stays in place.
	 */
	public void clear() {
		recommendCache.clear();
		recommendMoreTopicCache.clear();
		recommendMoreUserCache.clear();
		rankInfoCache.clear();
	}
}
