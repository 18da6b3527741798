// Stand-in for the Vungle publisher SDK (not rebuilt here): the settings an ad is played with.
package com.vungle.publisher;

public class AdConfig {
}
