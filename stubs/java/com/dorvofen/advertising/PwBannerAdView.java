// Stand-in for the vendor's banner ad view (com.dorvofen.advertising.PwBannerAdView): a placeholder
// bar reading "Ad"; no ads are requested.
package com.dorvofen.advertising;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dorvofen.libs.util.helpers.Log;

/**
 * Placeholder banner: a solid grey bar with the text "Ad".
 */
public class PwBannerAdView extends TextView {
	private static final String TAG = "PwBannerAdView";

	public PwBannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("Ad");
	}

	public void startRequestingAdsForZone(String zoneId) {
		Log.d(TAG, "zone " + zoneId);
	}
}
