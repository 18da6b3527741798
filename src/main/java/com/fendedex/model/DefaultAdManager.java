/*
 * Implements AdManager by passing each callback on to AppUtils; the reward amount comes from the
 * server app info's vungleFreeCurrency value, and debug mode from AppUtils.isDebugable.
 */
package com.fendedex.model;

final class DefaultAdManager extends AdManager
{
    public final boolean grantReward(int amount)
    {
       return AppUtils.notifyAdBuyResult(amount);
    }
    
    public final void onAdClosed()
    {
        AppUtils.notifyContentDismiss();
    }
    
    public final void onAdShown()
    {
        AppUtils.notifyContentShow();
    }
    
    public final int getRewardAmount()
    {
        return AppUtils.getServerAppInfo().vungleFreeCurrency;
    }
    
    public final boolean isDebugMode()
    {
        return AppUtils.isDebugable();
    }
}
