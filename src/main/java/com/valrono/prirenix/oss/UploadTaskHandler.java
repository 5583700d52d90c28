/*
 * Cancels work by setting an AtomicBoolean supplied at construction; holders of the same flag see
 * it change.
 */
package com.valrono.prirenix.oss;

import java.util.concurrent.atomic.AtomicBoolean;

public class UploadTaskHandler {
	private final AtomicBoolean cancelFlag;

	public UploadTaskHandler(AtomicBoolean cancelFlag) {
		this.cancelFlag = cancelFlag;
	}

	/**
	 * 设定任务取消标志位
	 */
	public void cancel() {
		this.cancelFlag.set(true);
	}
}
