package com.fendedex.model;

/**
 * Step listener for the expansion downloader. A started step downloads the files one by one. A
 * finished or failed step moves on to the extra resource if resData is set, and otherwise fails.
 */
final class DownloadActivity$5 implements StepListener {

	final DownloadActivity activity;
	private final ExpansionFileSet expansionFiles;
	
	Runnable pendingTask;

	DownloadActivity$5(DownloadActivity activity, ExpansionFileSet expansionFiles) {
		this.activity = activity;
		this.expansionFiles = expansionFiles;
	}

	@Override
	public final  void onStepStarted(int stepIndex) {
		int size = expansionFiles.count();
		DownloadActivity.logger.info("download obb allow({}) size:{}", stepIndex, size);
		
		final DownloadActivity activity = this.activity;
		// The same task instance is kept so the per-file callback can repost it; its index carries
		// over from one file to the next.
		pendingTask = new DownloadActivity$5$1(this, expansionFiles);
		
		activity.handler.post(pendingTask);
	}

	@Override
	public final void onStepFinished(int stepIndex) {
		DownloadActivity.logger.info("download obb dontAllow({})", stepIndex);
		if (activity.downloadInfo.resData != null) {
			activity.handler.post(new DownloadActivity$1(activity));
		} else {
			activity.finishWithResult(false, null);
		}
	}

	@Override
	public final void onStepFailed(int reason) {
		DownloadActivity.logger.info("download obb applicationError({})", reason);
		if (activity.downloadInfo.resData != null) {
			activity.handler.post(new DownloadActivity$1(activity));
		} else {
			activity.finishWithResult(false, null);
		}
	}
}
