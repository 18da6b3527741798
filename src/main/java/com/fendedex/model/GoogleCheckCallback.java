package com.fendedex.model;

final class GoogleCheckCallback implements ArgCallback {
    FendeDexPayActivity activity;

    GoogleCheckCallback(FendeDexPayActivity activity2) {
        activity = activity2;
    }

    @Override
    public final void callback(Object arg) {
        // Casts arg to Boolean, so any other type throws, then hands it to the pay screen's own check.
        new FendeDexPayActivity.GoogleCheckCallback(activity).callback((Boolean) arg);
    }
}
