package com.fendedex.model;

final class DownloadActivity$9$2 implements Runnable {

    private final ProgressDialogBase dialog;

    DownloadActivity$9$2(ProgressDialogBase dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Wrapped in a Runnable so callers can post it; the dialog is fixed at construction.
        dialog.show();
    }
}
