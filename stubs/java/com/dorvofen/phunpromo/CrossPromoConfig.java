// Stand-in for the vendor's cross-promo screen settings (com.dorvofen.phunpromo.CrossPromoConfig).
package com.dorvofen.phunpromo;

import java.io.Serializable;

/**
 * What the info/settings screen shows: menu entries, the first screen and legal links. Read back
 * from CrossPromoIntent.EXTRA_CONFIG.
 */
public class CrossPromoConfig implements Serializable {
	public enum Menu { INFO, SETTINGS }
	public enum StartingScreen { INFO, SETTINGS }

	public Menu[] menus;
	public StartingScreen startingScreen;
	public String tosUrl, privacyUrl, copyrightUrl;

	public void showMenu(Menu... menus) {
		this.menus = menus;
	}

	public void showStartingScreen(StartingScreen screen, boolean show) {
		startingScreen = show ? screen : null;
	}

	public void setLegalUrls(String tos, String privacy, String copyright) {
		tosUrl = tos;
		privacyUrl = privacy;
		copyrightUrl = copyright;
	}

	/** The tablet window size and frame; the stand-in screen opens full size. */
	public void showTabletByDP(int widthDp, int heightDp, int frameColor, int frameWidthDp) {
	}
}
