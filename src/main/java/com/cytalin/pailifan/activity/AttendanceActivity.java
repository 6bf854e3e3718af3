/*
 * Shows a web page inside a WebView, taking the page address from the "url" extra and the title
 * from the "name" extra, with "签到" as the fallback title. Links keep loading in the same WebView.
 * The back key walks the page history before it leaves the activity. Analytics page tracking opens
 * in onResume and closes in onPause, always under the same page name.
 */
package com.cytalin.pailifan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cytalin.pailifan.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 签到 / 我的积分 网页
 */
public class AttendanceActivity extends Activity {

	private WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);
		String name = getIntent().getStringExtra("name");
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// An absent extra and an empty string both give the default title.
		tv_title.setText(TextUtils.isEmpty(name) ? "签到" : name);
		findViewById(R.id.retbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Loading the URL here and returning true keeps every followed link inside this WebView,
		// so the back-key history below covers them.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		// With no "url" extra the WebView stays blank.
		if (!TextUtils.isEmpty(url)) {
			webview.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes one page back while the WebView has history. Only when that history is empty
		// does the default handling finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The tracked page name is fixed and does not follow the title taken from the "name"
		// extra.
		MobclickAgent.onPageStart("签到");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("签到");
	}
}
