package com.fendedex.model;

final class FendeDexPayActivity$6$2 implements Runnable {
    private PayOrderTask owner;

    FendeDexPayActivity$6$2(PayOrderTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The activity is read from the task when this runs, not when it is built.
        owner.activity.showOrderError();
    }
}
