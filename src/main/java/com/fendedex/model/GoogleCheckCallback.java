package com.fendedex.model;

final class GoogleCheckCallback implements ArgCallback {
    FendeDexPayActivity activity;

    GoogleCheckCallback(FendeDexPayActivity activity2) {
        activity = activity2;
    }

    @Override
    public final void callback(Object arg) {
        // Casts arg to Boolean, so any other type throws, then continues on the UI thread.
        activity.runOnUiThread(new GoogleButtonRunnable(this, (Boolean) arg));
    }
}
