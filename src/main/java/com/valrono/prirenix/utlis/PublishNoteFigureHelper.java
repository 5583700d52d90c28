/*
 * Holds the photos picked in the post editor in one instance created on first use, so screens
 * share the list through getInstance instead of passing it; destroy drops the list.
 */
package com.valrono.prirenix.utlis;

import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.topic.TopicInfo;
import com.valrono.prirenix.data.PhotoItem;

import java.util.List;

/**
 * 
 * 发帖编辑图片界面辅助工具类
 * 
 */
public class PublishNoteFigureHelper {

	//用来保存选择过后的图片
	private List<PhotoItem> selectPhotos;

	private static PublishNoteFigureHelper helper = null;

	//定义了一个方法  用来获取并且初始化helper  
	public static PublishNoteFigureHelper getInstance() {
		// Created on the first call and reused afterwards.
		if (helper == null) {
			helper = new PublishNoteFigureHelper();
		}
		return helper;

	}

	//定义了一个私有化的构造方法
	private PublishNoteFigureHelper() {

	}

	public List<PhotoItem> getSelectPhotos() {
		return selectPhotos;
	}

	public void setSelectPhotos(List<PhotoItem> selectPhotos) {
		this.selectPhotos = selectPhotos;
	}

	//释放选择过的图片
	public void destroy() {

		if (selectPhotos != null) {

			selectPhotos = null;

		}

	}
	
	private TopicInfo topicInfo ;
	private Game game ;

}
