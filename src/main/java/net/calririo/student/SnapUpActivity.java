/*
 * WebView screen for the flash-sale page. The base URL comes from preferences and the user's token
 * is appended as a query parameter. JavaScript and DOM storage are on, links stay inside the view,
 * the loading dialog follows page start and finish, and the back key steps through page history
 * first.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 一元抢购: 打开服务器给出的 h5 地址(MainActivity 存于 "h5url")下的抢购页, 带上用户 Token.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SnapUpActivity extends BaseActivity {
	private WebView mWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snap_up);
		((TextView) findViewById(R.id.tvTitle)).setText("一元抢购");
		((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWeb = (WebView) findViewById(R.id.wv);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setDomStorageEnabled(true);
		mWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shown at every page start, including links loaded in place, and closed in
				// onPageFinished; onDestroy closes it too in case leaving cuts a load short.
				showLoadingDialog("");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissLoadingDialog();
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String h5Url = preferences.getString("h5url", "");
		// With no stored URL there is nothing to load, so a toast is shown and the WebView stays
		// blank.
		if ("".equals(h5Url)) {
			AbaobaoApplication.showShortToast(R.string.data_loading_fail);
			return;
		}
		mWeb.loadUrl(h5Url + "/snapup/?Token=" + token);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack()) {
			mWeb.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		dismissLoadingDialog();
		// Releases the WebView when the screen goes away; mWeb must not be used after this.
		mWeb.destroy();
		super.onDestroy();
	}
}
