/*
 * Plain holder for the media of a detail entry: four flat lists of GlDetailAttrDetail (images,
 * videos, errorVideos, youkuVideos) plus imgGroup, a list of ImageGroupData that each wrap their
 * own GlDetailAttrDetail list. Every getter returns the stored reference and every setter replaces
 * it, with no copy, check or default, so a list never set stays null.
 */
package com.valrono.prirenix.bean.gl;

import java.util.List;

public class GlDetailAttribute {
	
	private List<GlDetailAttrDetail> images;
	private List<GlDetailAttrDetail> videos;
	private List<GlDetailAttrDetail> errorVideos;
	private List<GlDetailAttrDetail> youkuVideos;
	/**
	 * Grouped images: a second level holding the same element type as the flat lists above.
	 */
	private List<ImageGroupData> imgGroup;


	/**
	 * @return the images
	 */
	public List<GlDetailAttrDetail> getImages() {
		return images;
	}
	/**
	 * @param images the images to set
	 */
	public void setImages(List<GlDetailAttrDetail> images) {
		this.images = images;
	}
	/**
	 * @return the videos
	 */
	public List<GlDetailAttrDetail> getVideos() {
		return videos;
	}
	/**
	 * @param videos the videos to set
	 */
	public void setVideos(List<GlDetailAttrDetail> videos) {
		this.videos = videos;
	}
	
	public List<GlDetailAttrDetail> getErrorVideos() {
		return errorVideos;
	}
	
	public void setErrorVideos(List<GlDetailAttrDetail> errorVideos) {
		this.errorVideos = errorVideos;
	}
	
	public List<GlDetailAttrDetail> getYoukuVideos() {
		return youkuVideos;
	}
	
	public void setYoukuVideos(List<GlDetailAttrDetail> youkuVideos) {
		this.youkuVideos = youkuVideos;
	}

	public List<ImageGroupData> getImgGroup() {
		return imgGroup;
	}

	public void setImgGroup(List<ImageGroupData> imgGroup) {
		this.imgGroup = imgGroup;
	}
	
}
