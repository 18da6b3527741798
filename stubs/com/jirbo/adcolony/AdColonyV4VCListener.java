// Stand-in for the AdColony SDK (not rebuilt here): told a rewarded video's outcome.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
	void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
