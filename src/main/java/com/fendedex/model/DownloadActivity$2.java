package com.fendedex.model;

import android.view.View;

// 下载按钮事件
final class DownloadActivity$2 implements View.OnClickListener {
    private DownloadActivity activity;
    private final ProgressDialogBase dialog;

    DownloadActivity$2(DownloadActivity activity,ProgressDialogBase dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View paramView) {
        DownloadActivity.logger.info("file size networkType:{}",AppUtils.getNetworkType(paramView.getContext()));
        // The network type is read again rather than reused from the log call. Only a positive
        // value starts the download.
        if( AppUtils.getNetworkType(paramView.getContext()) > 0 ) {
            activity.download();
        }
        else {
            // 显示警告信息
            // 没连接网络
            dialog.show();
        }
    }
}
