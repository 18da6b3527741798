package com.fendedex.model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP file download with resume. Progress goes to the listener as (bytes so far, total,
 * status, finished) with status 0 none, 1 connecting, 2 transferring, 3 writing; the finished
 * report gives the final counts as transferring.
 */
final class HttpClient {

	/**
	 * Downloads url into dir/fileName. A partial file is resumed with a Range request when an ETag
	 * is given; the server sends the rest only while that ETag still matches (If-Range), otherwise
	 * the whole file, which replaces the partial one. The reply's ETag goes to onETag. A failed
	 * or short transfer calls reset() and keeps what was written for the next attempt.
	 */
	static void downloadFile(String url, String dir, String fileName, String eTag,
			DownloadProgressListener listener) {
		File file = new File(dir, fileName);
		long done = 0;
		long total = 0;
		HttpURLConnection conn = null;
		try {
			listener.onProgress(0, 0, 1, false);
			new File(dir).mkdirs();
			long have = file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (eTag != null && have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
				conn.setRequestProperty("If-Range", eTag);
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("http status " + code);
			}
			listener.onETag(conn.getHeaderField("ETag"));
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			done = append ? have : 0;
			long len = conn.getContentLengthLong();
			total = len < 0 ? 0 : done + len;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					listener.onProgress(done, total, 2, false);
				}
				listener.onProgress(done, total, 3, false);
			} finally {
				out.close();
				in.close();
			}
			if (total > 0 && done < total) {
				throw new IOException("transfer broken at " + done + " of " + total);
			}
			listener.onProgress(done, total, 2, true);
		} catch (IOException e) {
			DownloadActivity.logger.warn("download failed {}", url, e);
			listener.reset();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
