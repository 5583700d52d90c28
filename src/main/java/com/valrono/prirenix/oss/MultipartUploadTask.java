/*
 * Uploads a local file to an OSS bucket in resumable parts, run on a worker thread as a Runnable.
 * run drives three steps in order. initMultipartUpload reuses an upload id read from the record
 * file, or starts a new upload and saves its id. uploadParts sends the remaining blocks and
 * appends each part result to the result file, and completeMultipartUpload joins all recorded
 * parts. Progress, success and failure go through the SaveCallback, and a shared cancel flag is
 * checked between parts.
 */
package com.valrono.prirenix.oss;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.GenericProgressHandler;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.MeasuableInputStream;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.ResumableTaskOption;
import com.alibaba.sdk.android.oss.model.UploadPartResult;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.storage.OSSMultipart;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.alibaba.sdk.android.oss.util.OSSToolKit;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads one file in parts so it can resume after a failure. The upload id goes in a record file
 * named by recordKey. Each finished part is appended as a JSON line to a result file named after
 * the record file. Both files are deleted only after the upload completes.
 */
public class MultipartUploadTask implements Runnable {

	private final static String TAG = "MultipartUploadTask";

	private OSSBucket labelBucket;

	private String objectKey;

	private File fileToUpload;

	private String uploadId;

	private int totalSize;

	private int blockSize;

	/**
	 * 预估块所以块的数目
	 */
	private int blockNum;

	List<UploadPartResult> uploadedSaver = new ArrayList<UploadPartResult>();

	private String recordFilePath;

	private int maxRetryTime = 3;

	private final String uploadResaultPath;

	private OSSService ossService;

	private OSSFile ossFile;

	private String recordKey;

	private SaveCallback saveCallback;

	private AtomicBoolean cancelFlag = new AtomicBoolean(false);

	public MultipartUploadTask(OSSFile file, SaveCallback saveCallback) {
		this(file, (ResumableTaskOption) null, saveCallback);
	}

	public MultipartUploadTask(OSSFile file, ResumableTaskOption opt, SaveCallback saveCallback) {
		this.ossFile = file;
		this.ossService = OSSServiceProvider.getService();
		this.labelBucket = file.getLabeledBucket();
		this.objectKey = file.getObjectKey();
		this.fileToUpload = new File(file.getUploadFilePath());

		try {
			// The key hashes bucket, object key, absolute path and last-modified time, so editing
			// the file or targeting another object gives a new record path and a fresh upload
			// rather than resuming the old one.
			recordKey = OSSToolKit.calMd5sumString(("resumable-upload" + file.getBucketName() + file.getObjectKey() + fileToUpload.getAbsolutePath() + fileToUpload.lastModified()).getBytes());
		} catch (NoSuchAlgorithmException ignore) {
		}

		this.saveCallback = saveCallback;
		this.totalSize = (int) fileToUpload.length();
		String recordFileDir = com.alibaba.sdk.android.oss.OSSClient.getDataDir().getAbsolutePath();// 保存断点上传的记录文件的目录

		if (opt != null) {
			// A retry count from the options is kept only when it lies in 1 to 3; otherwise the
			// default of 3 stays.
			if (opt.getAutoRetryTime() > 0 && opt.getAutoRetryTime() <= 3) {
				maxRetryTime = opt.getAutoRetryTime();
			}

			if (opt.getRecordFileDirectory() != null) {
				recordFileDir = opt.getRecordFileDirectory();// 若用户自己指定
			}
		}

		this.recordFilePath = recordFileDir + "/" + recordKey;
		// The part-result file sits beside the upload id file and shares its key.
		this.uploadResaultPath = recordFilePath + ".result";
	}

	/**
	 * Called after the initial skip and after each finished part, so a part already being sent
	 * completes and is recorded before cancellation takes effect.
	 */
	private void checkCancel() throws InterruptedException {
		if (cancelFlag.get()) {
			throw new InterruptedException("Task is cacelled!");
		}
	}

	@Override
	public void run() {
		try {
			initMultipartUpload();
			uploadParts();
			completeMultipartUpload();
		} catch (Exception e) {
			// Every failure ends here, cancellation included, and this path deletes no record
			// files, so a new task for the same unchanged file can pick up the saved upload id and
			// parts.
			OSSException ossException = OSSToolKit.buildLocalException(labelBucket.getBucketName(), objectKey, e);
			saveCallback.onFailure(objectKey, ossException);
		}
	}

	private void initMultipartUpload() throws OSSException, IOException {
		/*** 解析本地记录文件，尝试找到uploadId **/
		try {
			File multipart = new File(recordFilePath);
			if (multipart.exists()) {
				BufferedReader recordFile = new BufferedReader(new FileReader(multipart));

				uploadId = recordFile.readLine();
				recordFile.close();
			}
		} catch (Exception e) {
			// An unreadable record file discards both files, so the task falls through to starting
			// a new upload.
			deleteRecordFile();
			if (OSSLog.isEnableLog()) {
				e.printStackTrace();
			}
		}

		if (uploadId != null) {//重新进入断点上传
			OSSMultipart ossMultipart = ossService.getOssMultipart(labelBucket, objectKey);
			ossMultipart.designateUploadId(uploadId);

			//解析上传的结果文件，找到所有上传的分块。
			try {
				File resultFile = new File(uploadResaultPath);
				if (resultFile.exists()) {
					BufferedReader reader = new BufferedReader(new FileReader(uploadResaultPath));
					try {
						// Each line holds one part's number and ETag; reading stops at the first
						// empty line or at end of file, where readLine returns null.
						while (true) {
							String jsonResault = reader.readLine();
							if (TextUtils.isEmpty(jsonResault)) {
								break;
							} else {
								UploadResultBean result = JSON.parseObject(jsonResault, UploadResultBean.class);
								UploadPartResult remoteResult = new UploadPartResult(result.getPartNumber(), result.geteTag());
								uploadedSaver.add(remoteResult);
							}
						}
					} finally {
						reader.close();
					}
				}
			} catch (Exception e) {
				// A parse failure keeps the parts read so far and still resumes with the saved
				// upload id.
				e.printStackTrace();
			}
		}

		if (uploadId == null) {//若未找到，说明此任务为以前没有进行过或上次已被取消，直接新建块上传任务
			OSSMultipart ossMultipart = ossService.getOssMultipart(labelBucket, objectKey);
			ossMultipart.setRequestMeta(ossFile.getRequestMeta());
			uploadId = ossMultipart.initiateMultiPartUpload();

			OSSLog.logV("[initMultipartUpload] - save upload id to: " + recordFilePath);

			// 记录块上传id
			File newRecordFile = new File(recordFilePath);
			BufferedWriter recordWriter = new BufferedWriter(new FileWriter(newRecordFile));
			recordWriter.write(uploadId + "\n");
			recordWriter.close();
		}
	}

	private void chooseProperBlockSize() {
		// Example: a 5,242,880-byte file gets 131,072-byte blocks and exactly 40 parts; a
		// 314,572,800-byte file gets 314,572,800 / 500 = 629,145-byte blocks, and the 300-byte
		// remainder makes blockNum 501.
		if (totalSize < 10 * 1024 * 1024) { // 10MB
			blockSize = 128 * 1024; // 128KB
		} else if (totalSize < 50 * 1024 * 1024) { // 50MB
			blockSize = 256 * 1024; // 256KB
		} else if (totalSize < 200 * 1024 * 1024) { // 200MB
			blockSize = 512 * 1024; // 512KB
		} else {
			blockSize = totalSize / 500;  // 按块总数为500进行分块
		}

		blockNum = (totalSize % blockSize == 0) ? totalSize / blockSize : totalSize / blockSize + 1;
	}

	private void uploadParts() throws Exception {
		// Opened in append mode so lines from an earlier interrupted run stay and new parts are
		// added after them.
		BufferedWriter writer = new BufferedWriter(new FileWriter(uploadResaultPath, true));
		FileInputStream fis = null;
		try {
			chooseProperBlockSize();

			// 已上传完成的块的数目
			int AlreadyUploadedNum = uploadedSaver.size();
			OSSMultipart part = ossService.getOssMultipart(labelBucket, objectKey);
			fis = new FileInputStream(fileToUpload);
			MeasuableInputStream mis = new MeasuableInputStream(fis, new GenericProgressHandler() {
				private int lastPosition = 0;

				@Override
				public void onProgress(int byteDelta, int byteCurrent, int byteTotal) {
					// Throttles callbacks to advances larger than byteTotal / 200 (integer
					// division), about every 0.5%; with 1,000,000 total bytes a report fires only
					// after more than 5,000 new bytes.
					if ((float) byteCurrent - lastPosition > byteTotal / 200) { // 更新进度
						lastPosition = byteCurrent;
						saveCallback.onProgress(objectKey, byteCurrent, byteTotal);
					}
				}
			}, totalSize);

			// Resuming assumes the recorded parts are parts 1 to N in order, since the stream
			// moves forward by N whole blocks, e.g. 10 parts of 131,072 bytes skip 1,310,720
			// bytes.
			mis.skip(blockSize * AlreadyUploadedNum); // 从之前已经完成的位置开始
			checkCancel();

			int i = AlreadyUploadedNum + 1;
			while (i <= blockNum) {
				part.designateUploadId(uploadId);

				// Every block is blockSize long except the last, which takes what remains; in the
				// 501-part example part 501 is 314,572,800 - 500 * 629,145 = 300 bytes.
				int thisBlockLen = Math.min(blockSize, totalSize - (i - 1) * blockSize);
				part.setUploadpart(i, mis, thisBlockLen);
				UploadPartResult result = part.uploadPart();
				uploadedSaver.add(result); // 局部列表记录已完成的块

				// 块上传结果写文件
				String jsonStr = JSON.toJSONString(result) + "\n";
				writer.write(jsonStr);
				// Flushed after every part so a crash or cancel right after still leaves this part
				// recorded for the next resume.
				writer.flush();

				checkCancel();
				i++;
			}
		} finally {
			if (fis != null) {
				fis.close();
			}
			writer.close();
		}
	}

	/**
	 * Sends the in-memory part list, which holds parts restored from the result file plus those
	 * sent this run; the record files are deleted only after the completion call and both
	 * callbacks return, so a failed completion leaves them for a retry.
	 */
	public void completeMultipartUpload() throws Exception {
		OSSMultipart part = ossService.getOssMultipart(labelBucket, objectKey);
		part.designatePartList(uploadedSaver);
		part.designateUploadId(uploadId);
		part.completeMultipartUpload();
		saveCallback.onProgress(objectKey, totalSize, totalSize);
		saveCallback.onSuccess(objectKey);
		deleteRecordFile();
	}

	/**
	 * 获取上传记录保存文件，删除它
	 */
	private void deleteRecordFile() {
		OSSLog.logV("[deleteRecordFile] - ");
		try {
			File recordFile = new File(recordFilePath);
			File resultFile = new File(uploadResaultPath);
			if (recordFile.exists()) {
				recordFile.delete();
			}
			if (resultFile.exists()) {
				resultFile.delete();
			}
		} catch (Exception e) {
			if (OSSLog.isEnableLog()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The returned handler gets the same AtomicBoolean that checkCancel reads between parts.
	 */
	public UploadTaskHandler getTaskHandler() {
		return new UploadTaskHandler(this.cancelFlag);
	}
}
