/*
 * Data holder for one group of raider entries: an id, a title and an image as strings, a count,
 * the entries themselves and two game ids. Fields are stored and returned as given, with no
 * checks.
 */
package com.valrono.prirenix.bean.gl;

import java.util.List;

public class GlRaidersClassList{

	private String absId;
	private String abstitle;
	private String absImage;
	/**
	 * raiderCount is set on its own, and nothing here keeps it equal to item's size.
	 */
	private int raiderCount;
	private List<GlRaidersClass> item;
	/**
	 * gameId and glGameId are separate values, each 0 until its own setter runs.
	 */
	private long gameId;
	private long glGameId;
	
	public String getAbsId() {
		return absId;
	}
	public void setAbsId(String absId) {
		this.absId = absId;
	}
	public String getAbstitle() {
		return abstitle;
	}
	public void setAbstitle(String abstitle) {
		this.abstitle = abstitle;
	}
	public String getAbsImage() {
		return absImage;
	}
	public void setAbsImage(String absImage) {
		this.absImage = absImage;
	}
	public int getRaiderCount() {
		return raiderCount;
	}
	public void setRaiderCount(int raiderCount) {
		this.raiderCount = raiderCount;
	}
	public List<GlRaidersClass> getItem() {
		return item;
	}
	public void setItem(List<GlRaidersClass> item) {
		this.item = item;
	}

	public long getGameId() {
		return gameId;
	}

	public void setGameId(long gameId) {
		this.gameId = gameId;
	}

	@Override
	public String toString() {
		return "GlRaidersClassList{" +
				"absId='" + absId + '\'' +
				", abstitle='" + abstitle + '\'' +
				", absImage='" + absImage + '\'' +
				", raiderCount=" + raiderCount +
				", item=" + item +
				'}';
	}

	public void setGlGameId(long glGameId) {
		this.glGameId = glGameId;
	}

	public long getGlGameId() {
		return glGameId;
	}
}
