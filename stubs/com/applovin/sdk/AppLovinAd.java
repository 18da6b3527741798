// Stand-in for the AppLovin SDK (not rebuilt here): one loaded ad.
package com.applovin.sdk;

public class AppLovinAd {
}
