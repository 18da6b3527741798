/*
 * Keeps a static, name-keyed registry of AdNetwork adapters and routes show, readiness and
 * lifecycle calls to them. initNetworks must run first: it builds each enabled network whose
 * resource strings are set and stores it under its upper-case name. Until then every lookup finds
 * nothing, and the show and ready methods return false. The show methods return true only when
 * they found a ready network and called its show, and the lifecycle methods pass each Activity
 * event to every registered adapter, keeping failures separate per adapter.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;

import com.fendedex.sdk.r.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AdNetworkRegistry
{
    private static final Logger   logger       = LoggerFactory.getLogger(AdNetworkRegistry.class);
    /**
     * A TreeMap, so iteration runs in key order, e.g. ADMOB, CHARTBOOST, FYBER, TAPJOY. A second
     * initNetworks call replaces existing entries with new adapters.
     */
    private static Map<String, AdNetwork> adNetworks     = new TreeMap<String, AdNetwork>();
    /**
     * This initial list is never searched: initNetworks replaces it before its first lookup, and
     * nothing else reads it.
     */
    private static String[]               networkIds     = new String[] { "TAPJOY", "VUNGLE", "INMOBI", "UNITY", "APPLOVIN", "FLURRY", "ADMOB", "FYBER", "ADCOLONY", "CHARTBOOST" };
    
    protected static int getRewardAmount()
    {
        // Yields 0 when no AdManager has been set, through AdManager's no-op fallback.
        return AdManager.getInstance().getRewardAmount();
    }
    
    protected static void initNetworks(Activity context)
    {
        // only these networks are enabled; sorted for binary search
        networkIds = new String[] { "FYBER", "TAPJOY", "ADMOB", "CHARTBOOST" }; 
        // After sorting, the array is ADMOB, CHARTBOOST, FYBER, TAPJOY, so only those four of the
        // ten blocks below can run; a block whose name is absent is skipped because binarySearch
        // returns a negative result.
        Arrays.sort(networkIds);
        
        if (Arrays.binarySearch(networkIds, "TAPJOY") >= 0)
        {
            try
            {
                String tapjoyKey = context.getResources().getString(R.string.tapjoy_key);
                String tapjoyPlacement = context.getResources().getString(R.string.tapjoy_ad_id);
                // A network is registered only when all its resource strings are non-empty;
                // otherwise it stays out of the map and every lookup for it returns null.
                if (StringUtil.isNotEmpty(tapjoyKey) && StringUtil.isNotEmpty(tapjoyPlacement))
                {
                    adNetworks.put("TAPJOY", new TapjoyAdapter(context,tapjoyKey, tapjoyPlacement));
                }
            }
            catch (Throwable e)
            {
                // Each network has its own catch, so a missing resource or a failing SDK
                // constructor leaves that network out without stopping the rest.
                logger.warn("Exception", e);
            }
        }
        if (Arrays.binarySearch(networkIds, "VUNGLE") >= 0)
        {
            try
            {
                String appid = context.getResources().getString(R.string.vungle_app_id);
                if (StringUtil.isNotEmpty(appid))
                {
                    adNetworks.put("VUNGLE", new VungleAdapter(context,appid));
                }
            }
            catch (Throwable e)
            {
                logger.warn("Exception", e);
            }
        }

        if (Arrays.binarySearch(networkIds, "INMOBI") >= 0)
        {
            try
            {
                String appid = context.getResources().getString(R.string.inmobi_id);
                if (StringUtil.isNotEmpty(appid))
                {
                    adNetworks.put("INMOBI", new InmobiAd(context,appid));
                }
            }
            catch (Throwable e)
            {
                logger.warn("Exception", e);
            }
        }

        if (Arrays.binarySearch(networkIds, "UNITY") >= 0)
        {
            try
            {
                String appid = context.getResources().getString(R.string.unity_gameid);
                if (StringUtil.isNotEmpty(appid))
                {
                    adNetworks.put("UNITY", new UnityAdsAdapter(context,appid));
                }
            }
            catch (Throwable e)
            {
                logger.warn("Exception", e);
            }
        }

        if (Arrays.binarySearch(networkIds, "APPLOVIN") >= 0)
        {
            try
            {
                String apikey = context.getResources().getString(R.string.applovin_sdk_key);
                // The key is only checked for presence; the adapter is built from the context
                // alone.
                if (StringUtil.isNotEmpty(apikey))
                {
                    adNetworks.put("APPLOVIN", new AppLovinRewardAdapter(context));
                }
            }
            catch (Throwable e)
            {
                logger.warn("Exception", e);
            }
        }
        if (Arrays.binarySearch(networkIds, "FLURRY") >= 0)
        {
            try
            {
                String projectKey = context.getResources().getString(R.string.flurry_project_key);
                String adspaceName = context.getResources().getString(R.string.flurry_adspace);
                if (StringUtil.isNotEmpty(projectKey) && StringUtil.isNotEmpty(adspaceName))
                {
                    adNetworks.put("FLURRY", new FlurryInterstitialAd(context,projectKey, adspaceName));
                }
            }
            catch (Throwable e)
            {
                logger.warn("Exception", e);
            }
        }

        if (Arrays.binarySearch(networkIds, "ADMOB") >= 0)
        {
            try
            {
                String unit_id = context.getResources().getString(R.string.admob_unit_id);
                if (StringUtil.isNotEmpty(unit_id))
                {
                    adNetworks.put("ADMOB", new AdMobInterstitialAd(context,unit_id));
                }
            }
            catch (Throwable e)
            {
                logger.warn("Exception", e);
            }
        }
        if (Arrays.binarySearch(networkIds, "FYBER") >= 0)
        {
            try
            {
                String appid = context.getString(R.string.fyber_app_id);
                String key = context.getString(R.string.fyber_key);
                if(StringUtil.isNotEmpty(appid)&&StringUtil.isNotEmpty(key))
                {
                    try
                    {
                        // The inner catch only logs an Exception from the adapter constructor; the
                        // outer Throwable catch still covers the resource lookups and any Error.
                        adNetworks.put("FYBER", new FyberAd(context,appid,key));
                    }
                    catch (Exception e)
                    {
                        logger.warn("Exception", e);
                    }
                }
            }
            catch (Throwable e)
            {
                logger.warn("Exception", e);
            }
        }
        if (Arrays.binarySearch(networkIds, "ADCOLONY") >= 0)
        {
            try
            {
                String appID = context.getString(R.string.adcolony_appid);
                String zoneID = context.getString(R.string.adcolony_zone);
                
                if(StringUtil.isNotEmpty(appID)&&StringUtil.isNotEmpty(zoneID))
                {
                    adNetworks.put("ADCOLONY", new AdColonyAd(context,appID,zoneID));
                }
            }
            catch (Throwable e)
            {
                logger.warn("Exception", e);
            }
        }

        if (Arrays.binarySearch(networkIds, "CHARTBOOST") >= 0)
        {
            try
            {
                String appid = context.getResources().getString(R.string.chartboost_appid);
                String appkey = context.getResources().getString(R.string.chartboost_appkey);
                String adsetup = context.getResources().getString(R.string.chartboost_adsetup);
                // Chartboost also needs its adsetup string to equal "true", ignoring case, and its
                // adapter takes no arguments.
                if (StringUtil.isNotEmpty(appid) && StringUtil.isNotEmpty(appkey) && "true".equalsIgnoreCase(adsetup))
                {
                    adNetworks.put("CHARTBOOST", new ChartboostAd());
                }
            }
            catch (Throwable e)
            {
                logger.warn("Exception", e);
            }
        }
    }

    
    protected static boolean startAd(String type)
    {
        logger.info("start ad by type:{}", type);
        boolean res = false;
        AdNetwork app = adNetworks.get(type);
        // Unregistered names, including any network that initNetworks left out, return false
        // without showing anything.
        if (app == null)
            return res;
        else if (app.isAdReady())
        {
            app.show();
            // True means show() was called, not that the ad was displayed or completed.
            res = true;
        }
        return res;
    }


    protected static boolean showChartboost()
    {
        boolean res = false;
        // The map entry only gates the call; readiness and showing then go through ChartboostAd's
        // static methods, not the stored instance.
        AdNetwork app = adNetworks.get("CHARTBOOST");
        if (app == null)
        {
            return res;
        }
        else if (ChartboostAd.isReady())
        {
            ChartboostAd.showInterstitial();
            res = true;
        }
        return res;
    }


    protected static boolean isChartboostReady()
    {
        AdNetwork app = adNetworks.get("CHARTBOOST");
        if (app == null)
        {
            return false;
        }
        else
        {
            // Returns false for an unregistered Chartboost even when ChartboostAd would report
            // ready.
            return ChartboostAd.isReady();
        }
    }

    protected static boolean showChartboostVideo()
    {
        boolean res = false;
        // Same gating as showChartboost, but for the video ad, through isVideoReady and showVideo.
        AdNetwork app = adNetworks.get("CHARTBOOST");
        if (app == null)
        {
            return res;
        }
        else if (ChartboostAd.isVideoReady())
        {
            ChartboostAd.showVideo();
            res = true;
        }
        return res;
    }

    protected static boolean isChartboostVideoReady()
    {
        AdNetwork app = adNetworks.get("CHARTBOOST");
        if (app == null)
        {
            return false;
        }
        else
        {
            return ChartboostAd.isVideoReady();
        }
    }

    protected static boolean isAdReady(String type)
    {
        // Delegates to the adapter's own readiness, e.g. AdMob's isLoaded or AdColony's rewarded
        // ad; unknown names give false.
        AdNetwork app = adNetworks.get(type);
        if (app == null)
        {
            return false;
        }
        return app.isAdReady();
    }

    protected static boolean isAnyNonAdmobReady()
    {
        // Copies the entries so the loop works on a snapshot. Entries come in TreeMap key order,
        // and the first ready non-AdMob network ends the scan.
        List<Map.Entry<String, AdNetwork>> adAppList = new ArrayList<Map.Entry<String, AdNetwork>>(adNetworks.entrySet());
        for (Map.Entry<String, AdNetwork> entry : adAppList)
        {
            logger.info("list ads:{} {}", entry.getKey(), "ADMOB".equalsIgnoreCase(entry.getKey()));
            // AdMob is excluded, so a setup with only AdMob returns false here even when its
            // interstitial is loaded.
            if (!"ADMOB".equalsIgnoreCase(entry.getKey()))
            {
                AdNetwork app = entry.getValue();
                if (app.isAdReady())
                {
                    return true;
                }
            }
        }
        return false;
    }


    protected static boolean showRandomAd()
    {
        List<Map.Entry<String, AdNetwork>> adAppList = new ArrayList<Map.Entry<String, AdNetwork>>(adNetworks.entrySet());
        logger.info("adAppList size:{}", adNetworks.size());
        // Shuffling the copy gives each ready non-AdMob network an equal chance of being picked
        // first; the map itself keeps its order.
        Collections.shuffle(adAppList);

        // Chartboost takes precedence; otherwise any ready network except AdMob
        AdNetwork app = adNetworks.get("CHARTBOOST");
        // Chartboost is tried through its AdNetwork isAdReady and show, unlike showChartboost,
        // which uses ChartboostAd's static calls.
        if (app != null && app.isAdReady())
        {
            app.show();
            return true;
        }
        else
            for (Map.Entry<String, AdNetwork> entry : adAppList)
            {
                logger.info("list ads:{} {}", entry.getKey(), "ADMOB".equalsIgnoreCase(entry.getKey()));
                // AdMob never shows from here, and Chartboost is reached in this list only after
                // its check above returned false.
                if (!"ADMOB".equalsIgnoreCase(entry.getKey()))
                {
                    app = entry.getValue();
                    if (app.isAdReady())
                    {
                        logger.info("start ads:{}", entry.getKey());
                        app.show();
                        return true;
                    }
                }
            }

        // False when no network is registered or none besides AdMob is ready.
        return false;
    }

    protected static void onPause(Activity context)
    {
        // Each lifecycle method copies the values first and catches exceptions per adapter, so an
        // exception from one network is logged and the others still get the event.
        List<AdNetwork> appList = new ArrayList<AdNetwork>(adNetworks.values());
        for (AdNetwork app : appList)
        {
            try
            {
                app.onPause(context);
            }
            catch (Exception e)
            {
                logger.warn("Exception", e);
            }
        }
    }

    protected static void onDestroy(Activity context)
    {
        List<AdNetwork> appList = new ArrayList<AdNetwork>(adNetworks.values());
        for (AdNetwork app : appList)
        {
            try
            {
                app.onDestroy(context);
            }
            catch (Exception e)
            {
                logger.warn("Exception", e);
            }
        }
    }

    protected static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        List<AdNetwork> appList = new ArrayList<AdNetwork>(adNetworks.values());
        for (AdNetwork app : appList)
        {
            try
            {
                // Passed on without the Activity; adapters receive only the request code, result
                // code and intent.
                app.onActivityResult(requestCode, resultCode, data);
            }
            catch (Exception e)
            {
                logger.warn("Exception", e);
            }
        }
    }

    /**
     * Runs only over adapters already registered, so a network gets onCreate only if initNetworks
     * ran earlier.
     */
    protected static void onCreate(Activity context)
    {
        List<AdNetwork> appList = new ArrayList<AdNetwork>(adNetworks.values());
        for (AdNetwork app : appList)
        {
            try
            {
                app.onCreate(context);
            }
            catch (Exception e)
            {
                logger.warn("Exception", e);
            }
        }
    }

    protected static void onResume(Activity context)
    {
        List<AdNetwork> appList = new ArrayList<AdNetwork>(adNetworks.values());
        for (AdNetwork app : appList)
        {
            // Times each adapter's onResume in milliseconds, including one that throws, and logs
            // the time at debug level.
            long st=System.currentTimeMillis();
            try
            {
                app.onResume(context);
            }
            catch (Exception e)
            {
                logger.warn("Exception", e);
            }
            long elapsed=System.currentTimeMillis()-st;
            logger.debug("costtime {}:{}",app.getClass().getName(),elapsed);
        }
    }

}
