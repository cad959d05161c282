/*
 * Shows an H5 news page in a JavaScript-bridged WebView and lets the user share it. The page
 * address is built from the stored "h5url" preference, the role flag and the token. Page loading
 * drives a loading dialog: onPageStarted shows it, and onPageFinished posts message 1 to mHandler,
 * which dismisses it. A load error puts an error view in front of the WebView. A bridge handler
 * named "testObjcCallback" starts an AliPayTools payment, whose result comes back through handler
 * as message 1. Share targets picked in GrowupOperatePopupWindow go to per-platform methods that
 * all reuse mController, the page title, shareDESC and a screenshot.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abaobao.jsbridge.BridgeHandler;
import com.abaobao.jsbridge.BridgeWebView;
import com.abaobao.jsbridge.CallBackFunction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.List;

import net.calririo.aliplay.AliPayTools;
import net.calririo.aliplay.Result;
import net.calririo.common.GrowupOperatePopupWindow;
import net.calririo.entities.ShareEntity;
import net.calririo.interfaces.CustomClickEvent;
import net.calririo.utils.DebugLog;
import net.calririo.utils.Properties;
import net.calririo.utils.ShareUtils;
import net.calririo.utils.Utils;

public class SpecialColumnActivity extends BaseActivity implements CustomClickEvent.ClickListener, CustomClickEvent.ItemClickListener{
	
	private BridgeWebView mWebView;
	private String url;
	/**
	 * Base H5 address read from preferences in onCreate; when the key is absent it is "-1" and url
	 * is built on that value.
	 */
	private String h5Url = "";
	/**
	 * Handed to AliPayTools so the payment result arrives here as a message. msg.obj is cast to
	 * String before the switch, so every message must carry a String or null obj, whatever its
	 * what value; only what 1 is acted on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Result payResult = new Result((String) msg.obj);
			switch (msg.what) {
			case 1:
				aliPayResultMsg(payResult);
				break;
			default:
				break;
			}
		};
	};

	private ImageView btnShare;
	private GrowupOperatePopupWindow operatePopupWindow;
	/**
	 * Share targets, loaded lazily the first time the popup opens and reloaded whenever the cached
	 * list is empty.
	 */
	private List<ShareEntity> shareList;
	/**
	 * Target URL for every share and the tail of the copied-link text.
	 */
	private String shareDESC;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_column);
		btnShare = (ImageView) findViewById(R.id.btn_share);
		btnShare.setVisibility(View.GONE);
		 // mController is initialised at its declaration further down, and field initialisers run
		 // before onCreate, so it is already usable here.
		 mController.getConfig().closeToast();
		TextView title = (TextView) findViewById(R.id.tvTitle);
		mWebView = (BridgeWebView) findViewById(R.id.wv);
		String type = getIntent().getStringExtra("type");
		preferences = getSharedPreferences("abaobao", Context.MODE_PRIVATE);
		h5Url = preferences.getString("h5url", "-1");
		// A type of "my" loads the /activity/ path; any other type, including null, loads the base
		// address with the current time appended. Role "0" selects type=2 and every other role
		// selects type=1. Example: role "0", type not "my" gives h5Url + "?type=2&Token=" + token
		// + "&=" + the current milliseconds.
		if ("my".equals(type)) {
			title.setText("园所新闻");
			if ("0".equals(AbaobaoApplication.get_role)) {
				url = h5Url + "/activity/?type=2&Token=" + token;
			} else {
				url = h5Url + "/activity/?type=1&Token=" + token;
			}
		} else {
			if ("0".equals(AbaobaoApplication.get_role)) {
				title.setText("园所新闻");
				url = h5Url + "?type=2&Token=" + token + "&=" +System.currentTimeMillis();
			} else {
				title.setText("园所新闻");
				url = h5Url + "?type=1&Token=" + token + "&=" +System.currentTimeMillis();
			}
			title.setText("园所新闻");
		}
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				showLoadingDialog("");
            	super.onPageStarted(view, url, favicon);
            }
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Dismissal goes through mHandler rather than a direct call, so it runs as a
				// queued message on the main thread.
				mHandler.sendEmptyMessage(1);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// See showErrorPage: the error view is added in front of the WebView inside its
				// LinearLayout parent.
				showErrorPage();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded inside this WebView, so the loading dialog and the
				// error handling also apply to links the page follows.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(url);
		// Any non-null data from JavaScript starts a payment, and data only gates the call. The
		// reply string is sent as soon as initplayer returns; the payment result arrives
		// separately through handler.
		mWebView.registerHandler("testObjcCallback", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				AbaobaoApplication.showLog("handler = submitFromWeb, data from web = " + data);
				initplayer(data);
				function.onCallBack("submitFromWeb exe, response data from Java");
			}
		});
	}
	
	/**
	 * AliPayTools is bound to handler so its result is delivered as a message; a null data means
	 * nothing is paid.
	 */
	private void initplayer(String data) {
		AliPayTools alipay = new AliPayTools(this, handler);
		if(null!=data){
			alipay.pay("asfasfsas", "哈哈哈哈哈", 1.00f, "1");
		}
		
	}
	
	/**
	 * 获取返回结果后 对结果进行解析
	 * 
	 * @param payResult
	 */
	private void aliPayResultMsg(Result payResult) {
		// parseResult fills isSignOk and resultStatus. The raw status string is logged and then
		// shown as a toast.
		payResult.parseResult();
		boolean signOk = payResult.isSignOk;
		String resultStatus = payResult.resultStatus;
		DebugLog.s("isSignOk = "+payResult.isSignOk+", status = "+payResult.resultStatus);
		resultStatus.contains("9000");
		Toast.makeText(SpecialColumnActivity.this, resultStatus, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Hides, empties and destroys the WebView, then drops the reference, so a second call does
	 * nothing. After this mWebView is null, and methods that dereference it must not run.
	 */
	protected void recycleWebView() {
		if (mWebView != null) {
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.setVisibility(View.GONE);
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
	}

	/**
	 * Children are removed from the front until one remains, and the WebView is taken to be the
	 * last child. The error view is then inserted at index 0 at full size, so repeated errors
	 * never stack. Example: [oldError, web] becomes [web], then [error, web].
	 */
	protected void showErrorPage() {
		LinearLayout webParentView = (LinearLayout) mWebView.getParent();
		initErrorPage();
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
		webParentView.addView(mErrorView, 0, lp);
		mIsErrorPage = true;
	}

	/**
	 * Removing every child before the last drops the error view and keeps the WebView.
	 */
	protected void hideErrorPage() {
		LinearLayout webParentView = (LinearLayout) mWebView.getParent();
		mIsErrorPage = false;
		while (webParentView.getChildCount() > 1) {
			webParentView.removeViewAt(0);
		}
	}

	/**
	 * Inflated once and reused on later errors; the null listener gives the view no click action.
	 */
	protected void initErrorPage() {
		if (mErrorView == null) {
			mErrorView = View.inflate(this, R.layout.empty_view, null);
			TextView errorText = (TextView) mErrorView.findViewById(R.id.empty_text);
			errorText.setText(R.string.data_loading_fail);
			mErrorView.setOnClickListener(null);
		}
	}

	private View mErrorView;
	private boolean mIsErrorPage;

	/**
	 * Share opens the popup and back closes the activity; other ids are ignored.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_share:
			showOperatePopWindow();
			break;
		case R.id.ivBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed and any queued message 1 is removed before the WebView is
		// destroyed, so no dismissal runs after teardown.
		dismissLoadingDialog();
		mHandler.removeMessages(1);
		recycleWebView();
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dismissLoadingDialog();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Returns early while a popup is already showing so taps don't stack windows. It skips showing
	 * when the activity is finishing, and anchors the popup to the bottom centre of rootview.
	 */
	public void showOperatePopWindow() {
		if (shareList == null || shareList.size() < 1) {
			shareList = ShareUtils.getShareAppByCustom(SpecialColumnActivity.this);
		}

		if (operatePopupWindow != null && operatePopupWindow.isShowing())
			return;
		if (SpecialColumnActivity.this != null && !SpecialColumnActivity.this.isFinishing()) {
			operatePopupWindow = new GrowupOperatePopupWindow(SpecialColumnActivity.this,
					shareList, this, SpecialColumnActivity.this);
			operatePopupWindow.showAtLocation(findViewById(R.id.rootview), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	@Override
	public void actionItemClick(Object object) {
		// Dismisses the popup, then requires the target's package to be installed; copy-link needs
		// no app. A missing WeChat target gets its own toast, and any other missing app is named
		// in the toast.
		operatePopupWindow.dismiss();
		ShareEntity entry = (ShareEntity) object;
		if (!ShareUtils.checkAppExist(this, entry.pName) && !entry.name.equals(Properties.COPY_LINK)) {
			if ((!entry.name.equals(Properties.WEIXIN_FRIEND))&& (!entry.name.equals(Properties.WEIXIN_TIMELINE))) {
				Toast.makeText(this, getResources().getString(R.string.install) + entry.name+ getResources().getString(R.string.client), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getResources().getString(R.string.weChat_client), Toast.LENGTH_SHORT).show();
			}
		} else {
			// Dispatch matches the entry's display name against string resources; an entry that
			// matches none does nothing.
			if (entry.name.equals(getString(R.string.wechat_friends))) {
				shareToWeiChat();
			} else if (entry.name.equals(getString(R.string.wechat_moments))) {
				shareToWeiChatCircle();
			} else if (entry.name.equals(getString(R.string.sina_Weibo))) {
				shareToSinaWeibo();
			} else if (entry.name.equals(getString(R.string.mobile_phone_QQ))) {
				shareToQQ();
			} else if (entry.name.equals(getString(R.string.copy_link))) {
				// Copied text is share_desc, then address, then shareDESC, joined with no
				// separators.
				Utils.copy(getString(R.string.share_desc)+getString(R.string.address)+shareDESC, this);
				Toast.makeText(this, getResources().getString(R.string.copy_link), Toast.LENGTH_SHORT).show();
			} else if (entry.name.equals(getString(R.string.qqspace))) {
				shareToQQSpace();
			}
		}
	}

	@Override
	public void actionClick(int type) {
		if (operatePopupWindow != null && operatePopupWindow.isShowing()) {
			operatePopupWindow.dismiss();
		}
	}

	/**
	 * A single social service keyed "com.umeng.share". Each share method sets its media on it
	 * before posting, so a later share replaces the earlier content.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Registers the WeChat handler, then builds content from the page title, a share_article
	 * title, shareDESC as the link and a screenshot. It posts to friends; eCode 200 counts as
	 * success and any other code is shown.
	 */
	private void shareToWeiChat() {

		// 设置微信好友分享内容
		// 设置分享文字
		// 设置title
		// 设置分享内容跳转URL
		// 设置分享图片
		UMWXHandler wxHandler = new UMWXHandler(SpecialColumnActivity.this,
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(mWebView.getTitle());
		weixinContent.setTitle(getString(R.string.share_article));
		weixinContent.setTargetUrl(shareDESC);
		weixinContent.setShareImage(getShareImg()); 
		mController.setShareMedia(weixinContent);
		mController.postShare(this, SHARE_MEDIA.WEIXIN, //
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						if (eCode == 200) {
							Toast.makeText(SpecialColumnActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
						} else {
							String errorStr = "分享失败 : error code : " + eCode;
							Toast.makeText(SpecialColumnActivity.this, errorStr, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void shareToWeiChatCircle() {
		UMWXHandler wxCircleHandler = new UMWXHandler(SpecialColumnActivity.this,
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		// The same handler class with setToCircle(true) posts to moments instead of friends.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(mWebView.getTitle());
		circleMedia.setTitle(getString(R.string.share_article));
		circleMedia.setShareImage(getShareImg());
		circleMedia.setTargetUrl(shareDESC);
		mController.setShareMedia(circleMedia);

		mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				if (eCode == 200) {
					Toast.makeText(SpecialColumnActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				} else {
					String errorStr = "分享失败 : error code : " + eCode;
					Toast.makeText(SpecialColumnActivity.this, errorStr, Toast.LENGTH_SHORT).show();					
				}
			}

		});
	}
	
	/**
	 * SSO logins return through this callback. The handler registered for the request code
	 * completes authorisation, and requests with no handler are passed over.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);

		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Installs the Sina SSO handler. When already authenticated it shares at once; otherwise it
	 * shares only from the OAuth onComplete, and errors or cancels end silently.
	 */
	protected void shareToSinaWeibo() {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		if (OauthHelper
				.isAuthenticated(SpecialColumnActivity.this, SHARE_MEDIA.SINA)) {
			shareContent(SHARE_MEDIA.SINA);
		} else {
			mController.doOauthVerify(this, SHARE_MEDIA.SINA,
					new SocializeListeners.UMAuthListener() {

						@Override
						public void onStart(SHARE_MEDIA platform) {
						}

						@Override
						public void onError(SocializeException e,
								SHARE_MEDIA platform) {
						}

						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							shareContent(SHARE_MEDIA.SINA);
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
						}
					});
		}
	}

	private void shareContent(SHARE_MEDIA media) {
		// The text is the page title followed directly by shareDESC, with no separator.
		mController.setShareContent(mWebView.getTitle() + shareDESC);
		mController.directShare(this, media,
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						String showText;
						// 200 means success; any other code is shown in brackets, for example
						// "分享失败 [400]".
						switch (eCode) {
						case 200:
							showText = "分享成功";
							Toast.makeText(SpecialColumnActivity.this, showText, Toast.LENGTH_SHORT).show();
							break;
						default:
							showText = "分享失败 [" + eCode + "]";
							Toast.makeText(SpecialColumnActivity.this, showText, Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
	}

	/**
	 * Prefers a screenshot of this activity. If capturing throws or yields null, the null check
	 * returns the launcher icon instead.
	 */
	protected UMImage getShareImg() {
		Bitmap shareBitmap = null;
		try {
			shareBitmap = takeScreenShot(SpecialColumnActivity.this);
		} catch (Exception e) {
			new UMImage(this,R.drawable.ic_launcher);
		}

		if (shareBitmap != null) {
			return new UMImage(this, shareBitmap);
		} else {
			return new UMImage(this,R.drawable.ic_launcher);
		}
	}
	
	protected void shareToQQ() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(SpecialColumnActivity.this,
				appId, appKey);
		qqSsoHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(mWebView.getTitle());
		qqShareContent.setTitle(getString(R.string.share_article));
		qqShareContent.setShareImage(getShareImg());
		qqShareContent.setTargetUrl(shareDESC);
		mController.setShareMedia(qqShareContent);
		// The listener is null, so QQ and QZone shares show no result toast.
		mController.postShare(this, SHARE_MEDIA.QQ, null);
	}

	protected void shareToQQSpace() {
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(SpecialColumnActivity.this,
				appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(mWebView.getTitle());
		qzone.setTargetUrl(shareDESC);
		qzone.setTitle(getString(R.string.share_article));
		qzone.setShareImage(getShareImg());
		mController.setShareMedia(qzone);
		mController.postShare(this, SHARE_MEDIA.QZONE, null);
	}

	/**
	 * Captures the decor view's drawing cache and crops off the status bar, whose height is
	 * frame.top. The crop spans the display width and the display height minus that. Example: a
	 * 1080x1920 display with top 72 gives a 1080x1848 bitmap starting at y=72. The cache is
	 * destroyed once the copy exists.
	 */
	private static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bmp = view.getDrawingCache();
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		Bitmap bp = null;
		bp = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);
		view.destroyDrawingCache();
		return bp;

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and finishes only at the first page. Every other
		// key returns false without calling super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void finish() {
		((ViewGroup) getWindow().getDecorView()).removeAllViews();
		// Clears the window's views before finishing, which detaches the WebView ahead of
		// onDestroy's recycleWebView.
		super.finish();
	}

	/**
	 * The positional variant is required by ItemClickListener and does nothing here.
	 */
	@Override
	public void actionItemClick(Object object, int position) {
		
	}
}
