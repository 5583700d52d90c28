/*
 * Copies an image from the stream that OSSUtils opens for the given uri and size type into
 * BitmapUtils' output stream, reporting progress to the load task as it goes. The copy stops with
 * -1 as soon as the task is cancelled or loses its target container. On success it returns the
 * time reading began, and any exception also yields -1.
 */
package com.valrono.prirenix.utlis.image;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.download.Downloader;
import com.lidroid.xutils.util.IOUtils;
import com.valrono.prirenix.oss.OSSUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** OSS的下载器 */
public class OSSDownloader extends Downloader {
	/** 下载的图片规格 */
	private int type;

	/**
	 * 构造方法
	 * 
	 * @param type
	 *            下载的图片规格
	 */
	public OSSDownloader(int type) {
		this.type = type;
	}

	/** 下载文件，内容输出到Stream中 */
	@Override
	public long downloadToStream(String uri, OutputStream stream, BitmapUtils.BitmapLoadTask<?> task) {
		// Without a live task and target there is nothing to display, so nothing is opened.
		if (task == null || task.isCancelled() || task.getTargetContainer() == null) {
			return -1;
		}
		long result = -1;
		int TEMP_BUFFER_SIZE = 4096;
		byte[] bUF = new byte[TEMP_BUFFER_SIZE];
		long currCount = 0;
		BufferedInputStream bis = null;
		try {
			InputStream in = OSSUtils.getInputStream(uri, type);
			// available() only counts bytes readable without blocking, so this total used for
			// progress is an estimate.
			long fileLen = in.available();
			bis = new BufferedInputStream(in);
			// This timestamp is kept as the success result unless a later step fails.
			result = System.currentTimeMillis();
			if (task.isCancelled() || task.getTargetContainer() == null) {
				return -1;
			}
			BufferedOutputStream bos = new BufferedOutputStream(stream);
			for (int len; (len = bis.read(bUF)) != -1;) {
				bos.write(bUF, 0, len);
				currCount += len;
				if (task.isCancelled() || task.getTargetContainer() == null) {
					return -1;
				}
				task.updateProgress(fileLen, currCount);
			}
			bos.flush();
		} catch (Exception e) {
			result = -1;
		} finally {
			// Only the input side is closed here; the output stream stays open for the caller.
			IOUtils.closeQuietly(bis);
		}
		return result;
	}

}
