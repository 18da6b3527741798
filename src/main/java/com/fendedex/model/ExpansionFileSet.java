package com.fendedex.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The expansion files that the last allowed licence answer listed (FILE_URLn, FILE_NAMEn,
 * FILE_SIZEn, n from 1). They are kept obfuscated in preferences and read back by prepare().
 */
final class ExpansionFileSet {

	private final SharedPreferences prefs;
	private final ObbRequest obfuscator;
	private final List<String[]> files = new ArrayList<String[]>();

	ExpansionFileSet(Context context, ObbRequest obfuscator) {
		this.prefs = context.getSharedPreferences("fendedex_obb", Context.MODE_PRIVATE);
		this.obfuscator = obfuscator;
	}

	/**
	 * Reads the stored list. Values that do not read back (another device, tampering) give an
	 * empty set.
	 */
	void prepare() {
		files.clear();
		try {
			int n = Integer.parseInt(read("count", "0"));
			for (int i = 1; i <= n; i++) {
				files.add(new String[] { read("FILE_URL" + i, null), read("FILE_NAME" + i, null),
						read("FILE_SIZE" + i, "0") });
			}
		} catch (Exception e) {
			DownloadActivity.logger.warn("Exception", e);
			files.clear();
		}
	}

	/**
	 * Keeps the files listed in an allowed answer's extras.
	 */
	void update(Map<String, String> extras) throws Exception {
		SharedPreferences.Editor ed = prefs.edit().clear();
		int n = 0;
		while (extras.containsKey("FILE_URL" + (n + 1))) {
			n++;
			for (String k : new String[] { "FILE_URL", "FILE_NAME", "FILE_SIZE" }) {
				ed.putString(k + n, obfuscator.obfuscate(extras.get(k + n), k + n));
			}
		}
		ed.putString("count", obfuscator.obfuscate(String.valueOf(n), "count")).commit();
		prepare();
	}

	private String read(String name, String def) throws Exception {
		String v = prefs.getString(name, null);
		return v == null ? def : obfuscator.unobfuscate(v, name);
	}

	int count() {
		return files.size();
	}

	String getUrl(int i) {
		return files.get(i)[0];
	}

	String getFileName(int i) {
		return files.get(i)[1];
	}

	long getSize(int i) {
		return Long.parseLong(files.get(i)[2]);
	}
}
