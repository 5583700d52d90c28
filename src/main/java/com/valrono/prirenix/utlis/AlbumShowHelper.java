/*
 * Holds the current photo selection and album list in one lazily created shared instance so
 * screens can exchange them.
 */
package com.valrono.prirenix.utlis;

import com.valrono.prirenix.data.PhotoItem;

import java.util.ArrayList;
import java.util.List;

public class AlbumShowHelper {

	private AlbumShowHelper(){
		
	}
	
	private List<PhotoItem> selectPhotos;
	
	private List<PhotoItem> Albums;
	
	public List<PhotoItem> getSelectPhotos() {
		// After destroyContent this hands out a fresh empty list, while getAlbums stays null until
		// set again.
		if(selectPhotos == null){
			selectPhotos = new ArrayList<PhotoItem>();
		}
		return selectPhotos;
	}

	public void setSelectPhotos(List<PhotoItem> selectPhotos) {
		this.selectPhotos = selectPhotos;
	}

	private static AlbumShowHelper helper;
	
	public static AlbumShowHelper getInstance(){
		if(helper == null ){
			helper = new AlbumShowHelper();
		}
		return helper;
	}

	public List<PhotoItem> getAlbums() {
		return Albums;
	}

	public void setAlbums(List<PhotoItem> albums) {
		Albums = albums;
	}
	
	public void destroyContent(){
		if(selectPhotos!=null){
			selectPhotos = null;
		}
		if(Albums != null){
			Albums = null;
		}
	}
	
}
