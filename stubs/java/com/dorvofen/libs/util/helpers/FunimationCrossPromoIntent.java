// Stand-in for the vendor's app-specific cross-promo intent (com.dorvofen.libs.util.helpers.FunimationCrossPromoIntent).
package com.dorvofen.libs.util.helpers;

import android.content.Context;

import com.dorvofen.phunpromo.CrossPromoConfig;
import com.dorvofen.phunpromo.CrossPromoIntent;

/**
 * A cross-promo intent aimed at the app's own info/settings screen.
 */
public class FunimationCrossPromoIntent extends CrossPromoIntent {
	public FunimationCrossPromoIntent(Context context, CrossPromoConfig config) {
		super(context, config);
		setClassName(context, "com.dorvofen.funimation.android.activity.FunimationCrossPromoActivity");
	}
}
