// Stand-in for Google Play services' ads (AdMob, not rebuilt here): a banner view of its size.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
		adSize = size;
	}

	public void setAdUnitId(String unitId) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(adSize == null ? 0 : (int) (adSize.getWidth() * density),
				adSize == null ? 0 : (int) (adSize.getHeight() * density));
	}
}
