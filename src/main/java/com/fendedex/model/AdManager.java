/*
 * Defines the callbacks that ad networks report to (shown, closed, reward, reward amount, debug
 * flag) behind one static instance. When no instance has been set, getInstance falls back to a
 * no-op object that logs a warning and answers false or 0, so callers never get null.
 */
package com.fendedex.model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AdManager
{
     
    private static AdManager        instance;
     private static final Logger     logger                          = LoggerFactory.getLogger(AdManager.class);
    private static final AdManager  NO_OP=new AdManager()
    {
        public final boolean isDebugMode()
        {
            logger.warn("ads not config");
            return false;
        }
        public final void onAdShown()
        {
            logger.warn("ads not config");
        }
        public final void onAdClosed()
        {
            logger.warn("ads not config");
        }
        public final boolean grantReward(int amount)
        {
            logger.warn("ads not config");
            return false;
        }
        public final int getRewardAmount()
        {
            logger.warn("ads not config");
            return 0;
        }
    }; 
    
    public static void setInstance(AdManager instance)
    {
        // Passing null sends getInstance back to the no-op fallback.
        AdManager.instance = instance;
    }
    
    public static AdManager getInstance()
    {
        return instance==null?NO_OP:instance;
    }
    
    public abstract boolean isDebugMode();
    public abstract void onAdShown();
    public abstract void onAdClosed();
    public abstract boolean grantReward(int amount);
    public abstract int getRewardAmount();
}
