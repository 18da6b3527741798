package com.fendedex.model;

final class FendeDexPayActivity$8$1 implements Runnable {
    private PayOrderCallback owner;

    FendeDexPayActivity$8$1(PayOrderCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The activity is read from the callback when this runs, not when it is built.
        owner.activity.showOrderError();
    }
}
