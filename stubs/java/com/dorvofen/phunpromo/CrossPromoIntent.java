// Stand-in for the vendor's cross-promo intent (com.dorvofen.phunpromo.CrossPromoIntent).
package com.dorvofen.phunpromo;

import android.content.Context;
import android.content.Intent;

/**
 * Intent for the info/settings screen; carries its CrossPromoConfig as the EXTRA_CONFIG extra.
 * Callers pick the target activity with setClass.
 */
public class CrossPromoIntent extends Intent {
	public static final String EXTRA_CONFIG = "cross_promo_config";

	public CrossPromoIntent(Context context, CrossPromoConfig config) {
		putExtra(EXTRA_CONFIG, config);
	}
}
