package com.fendedex.model;

import com.fendedex.sdk.r.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each run handles file fileIndex and advances the index, so reposting this task moves to the next
 * file. results has one slot per file, in count() order.
 */
final class DownloadActivity$5$1 implements Runnable {

	DownloadActivity$5 owner;
	private final ExpansionFileSet expansionFiles;
	
	final AtomicInteger fileIndex;
	String[] results;


	DownloadActivity$5$1(DownloadActivity$5 owner, ExpansionFileSet expansionFiles) {
		this.owner = owner;
		this.expansionFiles = expansionFiles;
		this.fileIndex = new AtomicInteger(0);
		this.results = new String[expansionFiles.count()];
	}

	@Override
	public final void run() {
		// getAndIncrement leaves fileIndex one ahead of the file being handled. The callback
		// relies on this and writes to slot fileIndex - 1.
		final int index = fileIndex.getAndIncrement();
		DownloadActivity.logger.info("download obb url:{}", expansionFiles.getUrl(index));

		DownloadActivity activity = owner.activity;
		
		final String url = expansionFiles.getUrl(index);
		final long size = expansionFiles.getSize(index);
		final String path = ObbPaths.getObbDirPath(owner.activity);
		final String fileName = expansionFiles.getFileName(index);

		final HttpDownloadCallback callback = new DownloadActivity$5$1$1(this, expansionFiles);

		// A valid local copy skips the network and reports its path straight away.
		if (DownloadActivity.isFileValid(path, fileName, size)) {
			callback.call(true, new File(path, fileName).getPath());
		} else {
			ProgressDialogBase pdb = new ProgressDialogBase(activity);
			pdb.setTitle(R.string.login_alt_title);
			pdb.setMessage(R.string.network_fail);

			pdb.setPositiveButton(android.R.string.cancel, new DownloadActivity$7(callback));

			pdb.setNegativeButton(R.string.retry_lable, new DownloadActivity$8(activity));

			activity.retryTask = new DownloadActivity$9(activity, fileName, url, path, size, callback, pdb);
			
			AppUtils.getExecutor().execute(activity.retryTask);

		}		
		
	}
}
