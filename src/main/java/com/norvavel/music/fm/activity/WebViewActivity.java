/*
 * Loads a URL in a WebView with JavaScript enabled and copies each page's title into the title
 * bar. Navigation stays inside the view, so Back walks the WebView's history before closing the
 * activity. The player bar is made INVISIBLE and keeps its space, while a hidden title bar is GONE
 * and frees its space.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norvavel.music.fm.R;

/**
 * 网页: shows the "url" extra; "isShowTitileBar" false hides the title bar. Links open in this page.
 */
public class WebViewActivity extends Activity {
	private WebView wv;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.rl_player).setVisibility(View.INVISIBLE);
		// The extra defaults to true, so callers that leave it out get the title bar.
		if (!getIntent().getBooleanExtra("isShowTitileBar", true)) {
			findViewById(R.id.rl_top).setVisibility(View.GONE);
		}
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true tells the WebView the navigation is
				// handled, so links stay in this view instead of leaving for another app.
				view.loadUrl(url);
				return true;
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				tvTitle.setText(title);
			}
		});
		String url = getIntent().getStringExtra("url");
		// Without a url extra the page stays blank.
		if (url != null) {
			wv.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// back goes through the pages opened here first
		if (wv.canGoBack()) {
			wv.goBack();
		} else {
			finish();
		}
	}
}
