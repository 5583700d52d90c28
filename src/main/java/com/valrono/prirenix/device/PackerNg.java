package com.valrono.prirenix.device;

import android.content.Context;

import java.io.RandomAccessFile;

/**
 * Reads the market (channel) name that channel packaging writes into the comment of the installed
 * APK's zip archive. Returns null when the archive has no comment or cannot be read.
 */
public class PackerNg {

	/** End of central directory record: signature, 18 bytes of fields, comment length, comment. */
	private static final int EOCD_SIGNATURE = 0x06054b50;
	private static final int EOCD_SIZE = 22;

	public static String getMarket(Context context) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r");
			// The record is the last thing in the file; its comment is at most 65535 bytes.
			int size = (int) Math.min(file.length(), EOCD_SIZE + 0xFFFF);
			byte[] tail = new byte[size];
			file.seek(file.length() - size);
			file.readFully(tail);
			for (int i = size - EOCD_SIZE; i >= 0; i--) {
				if (readInt(tail, i) == EOCD_SIGNATURE) {
					int length = (tail[i + 20] & 0xFF) | (tail[i + 21] & 0xFF) << 8;
					if (i + EOCD_SIZE + length != size) {
						continue;
					}
					String market = new String(tail, i + EOCD_SIZE, length, "UTF-8").trim();
					return market.length() == 0 ? null : market;
				}
			}
		} catch (Exception e) {
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	private static int readInt(byte[] b, int i) {
		return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | (b[i + 3] & 0xFF) << 24;
	}
}
