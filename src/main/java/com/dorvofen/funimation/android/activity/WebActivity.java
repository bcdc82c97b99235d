package com.dorvofen.funimation.android.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvofen.funimation.android.free.R;

/**
 * Shows the page at the "url" extra, titled by the "title" extra. Links open in the same view.
 */
public class WebActivity extends FunimationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}
}
