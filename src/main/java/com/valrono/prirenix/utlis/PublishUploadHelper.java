/*
 * Keeps one instance, created on first use, holding the image and video upload task lists, the
 * note attachments, a count and an upload flag, shared through getInstance. Destory nulls the
 * three lists but leaves num and isUpload unchanged.
 */
package com.valrono.prirenix.utlis;

import com.valrono.prirenix.bean.note.NoteAttaches;
import com.valrono.prirenix.task.upload.UploadTask;

import java.util.ArrayList;
import java.util.List;

/***
 * 
 * 发帖上传任务的辅助工具类（单例）
 * 
 */
public class PublishUploadHelper {
	private static PublishUploadHelper helper;
	private List<UploadTask> imageTasks;
	private List<UploadTask> videoTasks;
	private List<NoteAttaches> noteAttaches ;
	private int num;
	private boolean isUpload = false;

	private PublishUploadHelper() {
		noteAttaches = new ArrayList<NoteAttaches>();
	}

	public static PublishUploadHelper getInstance() {
		if (helper == null) {
			helper = new PublishUploadHelper();
		}

		return helper;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public  List<UploadTask> getImageTasks() {
		// Returns null before setImageTasks has been called or after Destory.
		return imageTasks;
	}

	public  void setImageTasks(List<UploadTask> imageTasks) {
		this.imageTasks = imageTasks;
	}

	public List<UploadTask> getVideoTasks() {
		return videoTasks;
	}

	public void setVideoTasks(List<UploadTask> videoTasks) {
		this.videoTasks = videoTasks;
	}

	public List<NoteAttaches> getNoteAttaches() {
		// After Destory nulls the list, the next call creates a fresh empty one, so this getter
		// never returns null.
		if (noteAttaches == null) {
			noteAttaches = new ArrayList<NoteAttaches>();
			return noteAttaches;
		} else {
			return noteAttaches;
		}
	}

	public void setNoteAttaches(List<NoteAttaches> noteAttaches) {
		this.noteAttaches = noteAttaches;
	}

	public void Destory() {
		imageTasks = null;
		noteAttaches = null;
		videoTasks = null;
	}

	public boolean isUpload() {
		return isUpload;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

}
