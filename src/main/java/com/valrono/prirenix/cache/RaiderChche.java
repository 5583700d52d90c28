/*
 * Lazily created single cache of RecommendRaiderInfo values keyed by Long. Every override passes
 * straight to AbstractCache, so add ignores null values and delete also records the key in the
 * base list.
 */
package com.valrono.prirenix.cache;

import com.valrono.prirenix.bean.gl.RecommendRaiderInfo;

public class RaiderChche extends AbstractCache<RecommendRaiderInfo> {

	private static RaiderChche raiderChche;

	public final static RaiderChche getInstance() {
		if (raiderChche == null) {
			raiderChche = new RaiderChche();
		}
		return raiderChche;
	}

	private RaiderChche() {
	}

	@Override
	public void add(Long key, RecommendRaiderInfo data) {
		super.add(key, data);
	}

	@Override
	public void delete(Long key) {
		super.delete(key);
	}

	@Override
	public RecommendRaiderInfo get(Long key) {
		return super.get(key);
	}

	@Override
	public void setCacheSize(int size) {
		super.setCacheSize(size);
	}
}
