/*
 * Holds an image string and note text; getImg returns the part after the first comma, the whole
 * string when there is no comma, and "" when img is null.
 */
package com.valrono.prirenix.data;

public class QuickPublishData {
	private String img;
	private String noteContent;
	public String getImg() {
		String baseImg="";
		try {
			baseImg = img.substring(img.indexOf(",")+1);
		} catch (Exception e) {
		}
		
		return baseImg;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getNoteContent() {
		return noteContent;
	}
	public void setNoteContent(String noteContent) {
		this.noteContent = noteContent;
	}
	
	
	

}
