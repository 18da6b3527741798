// Stand-in for the Heyzap ads SDK (not rebuilt here): a banner view (the glue only names it).
package com.heyzap.sdk.ads;

public class BannerAdView {
}
