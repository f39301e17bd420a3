/*
 * In onCreate, reads both extras from the starting intent, shows the title, and loads the url with
 * JavaScript on. The WebViewClient loads every followed link in this same view. The back button
 * closes the screen instead of going back in the page history.
 */
package com.solritro.citroen.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solritro.citroen.R;

/**
 * Web page screen of the traffic-violation query: loads the "url" extra, with the "title" extra
 * in the navigation bar. Links open in the same view.
 */
public class WZWebViewActivity extends BaseActivity {

	private ImageButton btn_back;
	private TextView txtTitleView;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_wz_webview);

		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(getIntent().getStringExtra("title"));

		webView = (WebView) findViewById(R.id.WebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Loading the link here and returning true keeps navigation inside this WebView instead of
		// handing the address to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
