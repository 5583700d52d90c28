/*
 * Groups one note with its location data and the author's extended profile into a single object;
 * each part sits in its own field, read and written through plain accessors, and stays null until
 * set.
 */
package com.valrono.prirenix.bean.note;

import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.user.UserExtInfo;

/**
 * @Description: 动态信息Bean
 */
public class NoteInfoBean extends CommonBean {
	
	private NoteBean note;
	private NoteGeoInfo noteGeo;
	private UserExtInfo userExt;
	
	public NoteBean getNote() {
		return note;
	}
	
	public void setNote(NoteBean note) {
		this.note = note;
	}
	
	public NoteGeoInfo getNoteGeo() {
		return noteGeo;
	}
	
	public void setNoteGeo(NoteGeoInfo noteGeo) {
		this.noteGeo = noteGeo;
	}
	
	public UserExtInfo getUserExt() {
		return userExt;
	}
	
	public void setUserExt(UserExtInfo userExt) {
		this.userExt = userExt;
	}
	
	@Override
	public String toString() {
		// Nested values print through their own toString, and unset fields print as null.
		return "NoteInfoBean{" +
				"note=" + note +
				", noteGeo=" + noteGeo +
				", userExt=" + userExt +
				'}';
	}
}
