package com.fendedex.model;

import android.view.View;

final class FendeDexPayActivity$5 implements View.OnClickListener {
    private FendeDexPayActivity activity;
    
    FendeDexPayActivity$5(FendeDexPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View paramView) {
        // Every click goes straight to startOtherPay; the clicked view is ignored.
        activity.startOtherPay();
    }
}
