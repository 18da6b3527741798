package com.fendedex.model;

final class FendeDexActivity$1 implements Runnable {
    @Override
    public final void run() {
        // Reports a failed login (false) with no data to the login callback.
        AppUtils.getLoginCallback().callback(false, null);
    }
}
