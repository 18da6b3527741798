/*
 * Connects to Tapjoy with one app id, keeps a preloaded TJPlacement per placement name, and turns
 * virtual currency into local rewards. The constructor starts the connection; only
 * onConnectSuccess creates placements, so until then isAdReady returns false and showAd does
 * nothing. Show and dismiss events go to AdManager, and each dismissal preloads the next content.
 * Currency runs in a loop: query the balance, spend all of a positive balance, grant the
 * difference reported back, then query again.
 */
package com.fendedex.model;

import android.app.Activity;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJOffersListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.TJViewListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TapjoyAds implements TJConnectListener, TJEarnedCurrencyListener,
                TJGetCurrencyBalanceListener, TJOffersListener, TJPlacementListener,
                TJSpendCurrencyListener, TJVideoListener, TJViewListener {
    /** This class's Log. */
    private static final Logger log = LoggerFactory.getLogger(TapjoyAds.class);
    private Activity activity;
    /**
     * Names passed to the constructor; placements are built from them on connect.
     */
    private String[] placementNames;
    /**
     * Keyed by placement name; written on connect and again on each successful request.
     */
    private Map<String, TJPlacement> placements = new TreeMap<String, TJPlacement>();

    /**
     * Last balance reported by Tapjoy, read by the spend callback to compute the reward.
     */
    private AtomicInteger balance = new AtomicInteger(0);

    protected TapjoyAds(final Activity activity, final String appId, final String... placements) {
        this.activity = activity;
        this.placementNames = placements;
        final Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        // Turns on Tapjoy's own logging for this connection.
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
        Tapjoy.connect(activity.getApplicationContext(), appId, connectFlags, this);
    }

    public final boolean isAdReady(final String name) {
        final TJPlacement tjPlacement = this.placements.get(name);
        // A name with no placement, including any name before connect, counts as not ready.
        return tjPlacement != null && tjPlacement.isContentReady();
    }

    @Override
    public void onConnectFailure() {
        log.warn("Tapjoy onConnectFailure()");
    }

    public final void showAd(final String adid) {
        log.info("Tapjoy startAd() adid:{}", adid);
        final TJPlacement tjPlacement = this.placements.get(adid);
        // An unknown name is ignored without error or log beyond the request line.
        if (tjPlacement != null) {
            log.info("Tapjoy start tjPlacement:{} isContentAvailable:{} isContentReady:{}",
                     tjPlacement.getName(), tjPlacement.isContentAvailable(),
                     tjPlacement.isContentReady());
            tjPlacement.showContent();
        }
    }

    @Override
    public void onConnectSuccess() {
        log.info("Tapjoy onConnectSuccess()");
        for (String placementName :  this.placementNames) {
            final TJPlacement tjPlacement = new TJPlacement(activity, placementName, this);
            this.placements.put(placementName, tjPlacement);
            // Content is requested now so it can be shown later without waiting.
            tjPlacement.requestContent(); //Pre-loading
        }

        // Listeners are set and the first balance query sent only after a successful connect.
        Tapjoy.setEarnedCurrencyListener(this);//INITIALIZE POINTS CHANGE LISTENER
        Tapjoy.setTapjoyViewListener(this);
        Tapjoy.setVideoListener(this);
        Tapjoy.getCurrencyBalance(this);
    }

    public static void onActivityStart(final Activity activity) {
        Tapjoy.onActivityStart(activity);
    }

    public static void onActivityStop(final Activity activity) {
        Tapjoy.onActivityStop(activity);
    }

    @Override
    public void onRequestFailure(final TJPlacement tjPlacement, final TJError tjError) {
        log.error("Tapjoy tjPlacement:{} fail:{}", tjPlacement.getName(), tjError.message);
    }

    @Override
    public void onRequestSuccess(final TJPlacement tjPlacement) {
        // Puts the same name back, so the map keeps one placement per name.
        placements.put(tjPlacement.getName(), tjPlacement);
        log.info("Tapjoy onRequestSuccess() {} {}",
                 tjPlacement.getName(), tjPlacement.isContentAvailable());
    }

    @Override
    public void onContentDismiss(final TJPlacement tjPlacement) {
        log.info("Tapjoy onContentDismiss() tjPlacement:{}", tjPlacement.getName());
        // The dismissal is reported to AdManager, then the balance is checked for earned currency
        // and new content is requested for the next show.
        AdManager.getInstance().onAdClosed();
        Tapjoy.getCurrencyBalance(this);
        tjPlacement.requestContent(); //Pre-loading
    }

    @Override
    public void onContentReady(final TJPlacement tjPlacement) {
        log.info("Tapjoy onContentReady() tjPlacement:{}", tjPlacement.getName());
    }

    @Override
    public void onContentShow(final TJPlacement tjPlacement) {
        log.info("Tapjoy onContentShow() tjPlacement:{}", tjPlacement.getName());
        AdManager.getInstance().onAdShown();
    }

    @Override
    public void onPurchaseRequest(final TJPlacement tjPlacement,
                                  final TJActionRequest request, final String productId) {
        log.info("Tapjoy onPurchaseRequest() tjPlacement:{},tjActionRequest:{},productId:{}",
                 tjPlacement.getName(), request, productId);
    }

    @Override
    public void onRewardRequest(final TJPlacement tjPlacement, final TJActionRequest request,
                                final String itemId, final int quantity) {
        log.info("Tapjoy onRewardRequest() tjPlacement:{},tjActionRequest:{},itemId:{},quantity:{}",
                 tjPlacement.getName(), itemId, quantity);
    }

    @Override
    public void onVideoComplete() {
        log.info("Tapjoy onVideoComplete()");
    }

    @Override
    public void onVideoError(final int statusCode) {
        log.info("Tapjoy onVideoError() error:{}", statusCode);
    }

    @Override
    public void onVideoStart() {
        log.info("Tapjoy onVideoStart()");
    }

    @Override
    public void onEarnedCurrency(final String currencyName, final int amount) {
        log.info("Tapjoy onEarnedCurrency() currencyName:{},amount:{}", currencyName, amount);
    }

    @Override
    public void onViewDidClose(final int viewType) {
        log.info("Tapjoy onViewDidClose() viewType:{}", viewType);
    }

    @Override
    public void onViewDidOpen(final int viewType) {
        log.info("Tapjoy onViewDidOpen() viewType:{}", viewType);
    }

    @Override
    public void onViewWillClose(final int viewType) {
        log.info("Tapjoy onViewWillClose() viewType:{}", viewType);
    }

    @Override
    public void onViewWillOpen(final int viewType) {
        log.info("Tapjoy onViewWillOpen() viewType:{}", viewType);
    }

    @Override
    public void onOffersResponse() {
        log.info("Tapjoy onOffersResponse()");
    }

    @Override
    public void onOffersResponseFailure(final String failure) {
        log.info("Tapjoy onOffersResponseFailure() failure:{}", failure);
    }

    @Override
    public synchronized void onGetCurrencyBalanceResponse(
            final String currency_name, final int currency_value) {
        // Balance updates and spend replies lock the same object, so the stored balance cannot
        // change while a reward is computed.
        synchronized (this.balance) {
            log.info("Tapjoy onGetCurrencyBalanceResponse() currency_name:{} currency_name:{}",
                     currency_name, currency_value);
            this.balance.set(currency_value);
            if (this.balance.get() > 0) {
                // A positive balance is spent whole; zero or less stops the loop here.
                Tapjoy.spendCurrency(currency_value, this);
            }
        }
    }

    @Override
    public void onGetCurrencyBalanceResponseFailure(final String error) {
        log.info("Tapjoy onGetCurrencyBalanceResponseFailure() error:{}", error);
    }

    @Override
    public void onSpendCurrencyResponse(final String currency_name, final int currency_value) {
        synchronized (this.balance) {
            log.info("Tapjoy onSpendCurrencyResponse() currency_name:{} value:{}",
                     currency_name, currency_value);
            // Reward is the stored balance minus the value this callback reports; for example,
            // stored 50 and reported 0 grant 50, while a negative difference grants nothing.
            if (this.balance.get() - currency_value >= 0) {
                //add to local
                AdManager.getInstance().grantReward(this.balance.get() - currency_value);
            }
            // Checks the balance again, which spends any currency earned in the meantime.
            Tapjoy.getCurrencyBalance(this);
        }
    }

    @Override
    public void onSpendCurrencyResponseFailure(final String error) {
        log.info("Tapjoy onSpendCurrencyResponseFailure() error:{}", error);
    }

}
