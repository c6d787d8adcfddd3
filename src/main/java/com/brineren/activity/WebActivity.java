/*
 * Shows a web page in a WebView. initData reads the title and address extras before initWidget
 * uses them, and the back key steps through page history before leaving.
 */
package com.brineren.activity;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brineren.R;

import org.kymjs.kjframe.ui.BindView;

/**
 * 网页：标题取自 extra "INTENT_KEY_TITLE"，地址取自 "INTENT_KEY_URL"。
 */
public class WebActivity extends ExActivity {
	@BindView(id = R.id.webview)
	private WebView webview;
	private String title, url;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_web);
		setWindows();
	}

	@Override
	public void initData() {
		super.initData();
		title = getIntent().getStringExtra("INTENT_KEY_TITLE");
		url = getIntent().getStringExtra("INTENT_KEY_URL");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle(title == null ? "" : title);
		webview.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接在本页打开
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// Without an address nothing is loaded and the page stays blank.
		if (url != null && url.length() > 0) {
			webview.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back navigates inside the WebView only when it has history; otherwise the activity
		// handles the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the base teardown runs.
		webview.destroy();
		super.onDestroy();
	}
}
