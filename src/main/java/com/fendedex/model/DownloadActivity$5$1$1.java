package com.fendedex.model;

/**
 * Stores the path of the file just handled. It then reposts the task for the next file, or
 * finishes with all paths once the last file is done. Any single failure ends the whole run.
 */
final class DownloadActivity$5$1$1 implements HttpDownloadCallback {
	private DownloadActivity$5$1 parent;
	private final ExpansionFileSet expansionFiles;

	DownloadActivity$5$1$1(DownloadActivity$5$1 parent, ExpansionFileSet expansionFiles) {
		this.parent = parent;
		this.expansionFiles = expansionFiles;
	}

	@Override
	public final void call(boolean success, String path) {
		if (success == true) {
			// For example, after file 0 fileIndex is 1, so the path goes into slot 0.
			parent.results[parent.fileIndex.get() - 1] = path;
			if (parent.fileIndex.get() < expansionFiles.count()) {
				parent.owner.activity.handler.post(parent.owner.pendingTask);
			} else {
				parent.owner.activity.finishWithResult(true, parent.results);
			}
		} else {
			parent.owner.activity.finishWithResult(false, null);
		}
	}
}
