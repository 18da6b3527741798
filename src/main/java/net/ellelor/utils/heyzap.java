/*
 * Sets up the Heyzap ad SDK and gives the game script interstitial and rewarded-video calls. init
 * reads the publisher id from the manifest meta-data and registers one shared rewardListener. It
 * then starts the SDK and prefetches a rewarded ad. Display calls are posted to the UI thread.
 * Reward outcomes come back through notifyRes, which schedules adHandler.rewardDone on the script
 * side.
 */
package net.ellelor.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.RelativeLayout;

import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;

import org.cocos2dx.lib.Cocos2dxActivity;

public class heyzap {

    static Cocos2dxActivity context;
    static RelativeLayout content = null;
    private static String heyzapID;
    private static BannerAdView bannerAD;
    /**
     * One instance fills both listener roles, so reward results and status events reach the same
     * object.
     */
    static rewardListener _rewardListener = new rewardListener(); 
    
    private static Boolean showBanner;
    public static void init(Cocos2dxActivity aContext)
    {
        context = aContext;

        try {
            ApplicationInfo info = 
                    context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS);
            // Reads the HEYZAPID entry from the application's manifest meta-data.
            heyzapID = info.metaData.get("HEYZAPID").toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package info can't be read, the listeners are not registered and the SDK is
            // not started.
            return;
        }

        IncentivizedAd.setOnIncentiveResultListener(_rewardListener);
        IncentivizedAd.setOnStatusListener(_rewardListener);

        HeyzapAds.start(heyzapID, context);
        
        IncentivizedAd.fetch(); 
    }
    
    static void notifyRes(int res) {
        // The script runs about a second later. res is 1 for a completed reward, 0 for an
        // incomplete one and -1 when showing failed.
        sysUtils.execScript(String.format("adHandler.rewardDone(%d)", res),1000);
    }
    
    public static void showInterstitialStatic()
    {
        context.runOnUiThread(new Runnable() {

            public void run() {
                // The check runs on the UI thread, so nothing is displayed while no interstitial
                // is loaded.
                if (heyzap.isInterstitialReadyStatic())
                    InterstitialAd.display(context);
            }
        });   
    }

    public static boolean isInterstitialReadyStatic()
    {

        return InterstitialAd.isAvailable();
    }
    public static void showBanner(boolean ifshow)
    {
        showBanner = ifshow;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //rewarded
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean isRewardReadyStatic() {
        return IncentivizedAd.isAvailable();
    }
    public static void showRewardVideoStatic() 
    {
        context.runOnUiThread(new Runnable() {
            public void run() {

                IncentivizedAd.display(context);
                // A new rewarded ad is fetched right after display, so the next call has one
                // ready.
                IncentivizedAd.fetch();
            }
        });
    }
    
    
}
