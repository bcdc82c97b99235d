package com.dorvofen.funimation.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvofen.funimation.android.free.R;

/**
 * Shown once the app has expired: it has moved to a new app, whose store page the button opens
 * (in the web view when no store app is installed).
 */
public class WeveMovedActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moved);
		((TextView) findViewById(R.id.textViewTitle)).setText(getHeadline());
		((TextView) findViewById(R.id.textViewMessage)).setText(getMessage());
		findViewById(R.id.buttonOkay).setOnClickListener(this);
	}

	protected String getHeadline() {
		return getString(R.string.weve_moved_title);
	}

	protected String getMessage() {
		return getString(R.string.weve_moved_message);
	}

	@Override
	public void onClick(View v) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(
					FunimationActivity.isAmazonProduct(this) ? R.string.paid_market_link_amazon : R.string.paid_market_link))));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(this, WebActivity.class)
					.putExtra(FunimationActivity.EXTRA_URL, getString(R.string.new_app_web_link))
					.putExtra(FunimationActivity.EXTRA_TITLE, getString(R.string.get_new_app)));
		}
	}
}
