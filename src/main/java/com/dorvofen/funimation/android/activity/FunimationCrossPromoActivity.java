package com.dorvofen.funimation.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;

import com.dorvofen.funimation.android.free.R;
import com.dorvofen.phunpromo.CrossPromoConfig;
import com.dorvofen.phunpromo.CrossPromoIntent;

/**
 * The info and settings screens, opened by a CrossPromoIntent whose config picks the first one;
 * the options menu switches to the others it lists. Info links to the legal pages, settings holds
 * the account rows of res/xml/settings.xml.
 */
public class FunimationCrossPromoActivity extends PreferenceActivity {
	private CrossPromoConfig mConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfig = (CrossPromoConfig) getIntent().getSerializableExtra(CrossPromoIntent.EXTRA_CONFIG);
		show(mConfig.startingScreen == CrossPromoConfig.StartingScreen.SETTINGS ? CrossPromoConfig.Menu.SETTINGS
				: CrossPromoConfig.Menu.INFO);
	}

	private void show(CrossPromoConfig.Menu screen) {
		setTitle(getTitle(screen));
		if (screen == CrossPromoConfig.Menu.SETTINGS) {
			// Cleared first, so the settings replace the info rows instead of joining them.
			setPreferenceScreen(null);
			addPreferencesFromResource(R.xml.settings);
		} else {
			PreferenceScreen info = getPreferenceManager().createPreferenceScreen(this);
			addLink(info, R.string.legal_tos, mConfig.tosUrl);
			addLink(info, R.string.legal_privacy, mConfig.privacyUrl);
			addLink(info, R.string.legal_copyright, mConfig.copyrightUrl);
			setPreferenceScreen(info);
		}
	}

	private void addLink(PreferenceScreen screen, int title, String url) {
		Preference link = new Preference(this);
		link.setTitle(title);
		link.setIntent(new Intent(this, WebActivity.class).putExtra(FunimationActivity.EXTRA_URL, url)
				.putExtra(FunimationActivity.EXTRA_TITLE, getString(title)));
		screen.addPreference(link);
	}

	private static int getTitle(CrossPromoConfig.Menu screen) {
		return screen == CrossPromoConfig.Menu.SETTINGS ? R.string.cross_promo_settings : R.string.cross_promo_info;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (CrossPromoConfig.Menu screen : mConfig.menus) {
			if (screen != null) {
				menu.add(Menu.NONE, screen.ordinal(), Menu.NONE, getTitle(screen));
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		show(CrossPromoConfig.Menu.values()[item.getItemId()]);
		return true;
	}
}
