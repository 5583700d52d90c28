/*
 * Lazily created single cache of TopicInfo values keyed by Long. Its add, delete, get and
 * setCacheSize overrides call the AbstractCache versions unchanged.
 */
package com.valrono.prirenix.cache;

import com.valrono.prirenix.bean.topic.TopicInfo;

public class TopicCache extends AbstractCache<TopicInfo> {

	private static TopicCache cache;

	public final static TopicCache getInstance() {
		if (cache == null) {
			cache = new TopicCache();
		}
		return cache;
	}

	private TopicCache() {
	}

	@Override
	public void add(Long key, TopicInfo data) {
		super.add(key, data);
	}

	@Override
	public void delete(Long key) {
		super.delete(key);
	}

	@Override
	public TopicInfo get(Long key) {
		return super.get(key);
	}

	@Override
	public void setCacheSize(int size) {
		super.setCacheSize(size);
	}
}
