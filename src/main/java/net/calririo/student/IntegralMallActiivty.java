/*
 * Shows a web shop page in a WebView, with a loading dialog, an error view and a two-state back
 * label. onCreate sets the layout, injects the views and reads preferences, then initData
 * configures the WebView and loads the page with the token. The WebViewClient drives the UI. A
 * page start shows the dialog and clears any error view. A page finish sends message 1 to
 * mHandler, which dismisses the dialog. A load error inserts an error view above the WebView. Each
 * followed link counts into tNum to pick the back label, and onClick and onKeyDown share the
 * WebView history.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.tsz.afinal.FinalActivity;
import com.net.tsz.afinal.annotation.view.ViewInject;

import net.calririo.common.LoadingTipView;

@SuppressLint("SetJavaScriptEnabled")
public class IntegralMallActiivty extends BaseActivity {

    @ViewInject(id = R.id.integral_mall_webview)
    WebView mWeb;

    /**
     * Clicks on this label are routed by name to onClick(View), which decides between stepping
     * back a page and finishing.
     */
    @ViewInject(id = R.id.intergal_mall_back, click = "onClick")
    TextView mBackText;

    private String h5Url = "";

    private View mErrorView;
    /**
     * True while the error view sits in the WebView's parent, so the next page start knows to
     * remove it.
     */
    private boolean mIsErrorPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_mall);
        // Must follow setContentView, since the injected fields are looked up by id in the
        // inflated layout.
        FinalActivity.initInjectedView(this);
        preferences = getSharedPreferences("abaobao",
                Context.MODE_PRIVATE);
        h5Url = preferences.getString("h5url", "-1");
        initData();
    }

    private void initData() {
        mWeb.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWeb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWeb.getSettings().setSupportZoom(true);
        mWeb.getSettings().setBuiltInZoomControls(true);
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWeb.getSettings().setAllowFileAccess(true);
        mWeb.getSettings().setAppCacheEnabled(true);
        mWeb.getSettings().setDomStorageEnabled(true);
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown on every page start, including followed links; it is closed through
                // message 1 after the page finishes, or in onDestroy.
                LoadingTipView.showProgressDialog(IntegralMallActiivty.this, getString(R.string.tips_data_loading));
                if (mIsErrorPage) {
                    hideErrorPage();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Dismissal goes through mHandler so that onDestroy can drop a pending message 1.
                mHandler.sendEmptyMessage(1);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showErrorPage();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tNum counts links followed here. Going from the start page to link A sets the
                // exit label, going on to link B sets the return label, and later links leave the
                // label unchanged.
                if (tNum == 0) {
                    mBackText.setText(R.string.exit_integral);
                } else if (tNum == 1) {
                    mBackText.setText(R.string.return_integral);
                }
                tNum++;
                // The link loads in this same WebView, and returning true stops the system from
                // handling the URL itself.
                view.loadUrl(url);
                return true;
            }
        });

        mWeb.loadUrl("https://mall.example/mobile?Token=" + token);
    }

    protected void showErrorPage() {
        // The WebView's parent must be a LinearLayout, or this cast throws.
        LinearLayout webParentView = (LinearLayout) mWeb.getParent();
        initErrorPage();
        // Children are removed from the front until one remains, which relies on the WebView being
        // the last child. For example, [error, web] becomes [web], and the error view then goes
        // back in at index 0, above the WebView.
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParentView.addView(mErrorView, 0, layoutParams);
        mIsErrorPage = true;
    }

    protected void hideErrorPage() {
        LinearLayout webParentView = (LinearLayout) mWeb.getParent();
        mIsErrorPage = false;
        // The same front-removal loop drops the error view and leaves only the WebView.
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
    }

    protected void initErrorPage() {
        // The error view is inflated once and reused for every later error.
        if (mErrorView == null) {
            mErrorView = View.inflate(this, R.layout.empty_view, null);
            TextView tv = (TextView) mErrorView.findViewById(R.id.empty_text);
            tv.setText(R.string.data_loading_fail);
            mErrorView.setOnClickListener(null);
        }
    }

    /**
     * Set by the first back-label click that steps back, so the next click finishes the activity.
     */
    boolean isExit = false;
    private int tNum = 0;

    /**
     * With no history, a click finishes. With history, the first click goes back one page and
     * shows the exit label, and any later click finishes, even if more history remains.
     */
    public void onClick(View v) {
        if (v == mBackText) {
            if (!mWeb.canGoBack()) {
                finish();
            } else if (mWeb.canGoBack() && isExit == false) {
                mBackText.setText(R.string.exit_integral);
                isExit = true;
                mWeb.goBack();
            } else if (mWeb.canGoBack() && isExit == true) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingTipView.dismiss(this);
        // Drops a queued dismiss so the handler does not act after the activity is destroyed.
        mHandler.removeMessages(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Unlike the label, the hardware back key walks the whole WebView history before
        // finishing. It returns true to consume the key, and other keys return false without
        // reaching super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mWeb.canGoBack()) {
                    mWeb.goBack(); //goBack()表示返回WebView的上一页面
                } else {
                    finish();
                }
                return true;
        }
        return false;

    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled; other what values are ignored.
            switch (msg.what) {
                case 1:
                    LoadingTipView.dismiss(IntegralMallActiivty.this);
                    break;
            }
        }
    };

}
