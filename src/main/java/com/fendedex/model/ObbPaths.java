/*
 * Formats download progress in megabytes and builds the app's OBB directory path under external
 * storage.
 */
package com.fendedex.model;

import android.content.Context;
import android.os.Environment;

import java.io.File;

final class ObbPaths {

	/**
	 * Divides by 1048576 for MB: 5242880 of 10485760 gives "5.00MB /10.00MB". A total of 0 gives
	 * an empty string.
	 */
	public static String formatSizeProgress(long progress, long total) {
		return total == 0 ? "" : new StringBuilder()
				.append(String.format("%.2f", progress / 1048576.0f))
				.append("MB /")
				.append(String.format("%.2f", total / 1048576.0f))
				.append("MB").toString();
	}

	private static String obbDirSuffix = new StringBuilder()
			.append(File.separator).append("Android").append(File.separator)
			.append("obb").append(File.separator).toString();

	public static String getObbDirPath(final Context context) {
		return new StringBuilder()
				.append(Environment.getExternalStorageDirectory().toString())
				.append(obbDirSuffix).append(context.getPackageName())
				.toString();
	}

}
