/*
 * Shows payment pages in a WebView and hands payment links to the Alipay app. getPayInfo fetches a
 * menu from the server, loads the entry named "缴费大厅" into the WebView, and keeps the "使用帮助"
 * entry's URL for the help button. Every navigation in the page is intercepted. Alipay scheme
 * links are launched as intents, while other pages load in place and are also offered to Alipay's
 * QR flow.
 */
package net.calririo.student;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URLEncoder;
import java.util.List;

import net.calririo.entities.OnlinePayData;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;

import org.apache.http.Header;

public class OnlinePayAcitivity extends BaseActivity {
    private WebView webview;
    /**
     * Help page URL; it stays null until the menu response contains a "使用帮助" entry.
     */
    String urlHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_pay);

        webview = (WebView) findViewById(R.id.webview);


        // JavaScript, DOM storage and geolocation are on, and caching is off, so every load
        // fetches fresh content.
        final WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);


        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			Log.e("","" + url);    		
        		// parseScheme treats a URL as an Alipay link when "platformapi/startapp" appears
        		// anywhere in it.
        		if (parseScheme(url)) {
        			try {
        				Uri uri = Uri.parse(url);        				
        				// The URL is parsed as an intent URI and limited to browsable activities.
        				// Clearing the component and selector leaves resolution to normal intent
        				// matching. Any exception, such as no app to handle it, is ignored and the
        				// page stays as it is.
        				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        				intent.addCategory(Intent.CATEGORY_BROWSABLE);
        				// 设置Component为空，事件才不会被intercept            				
        				intent.setComponent(null);
        				intent.setSelector(null);
        				startActivity(intent);
        			} catch (Exception e) {
        				
        			}
        		}else {//说明是普通的网页请求
    				// The page first loads in the WebView. The same URL, URL-encoded, is then
    				// passed as the qrcode argument of an alipayqr intent, and if that launch
    				// fails the loaded page remains.
    				view.loadUrl(url);  
    				//调起支付宝
    				try {
        				Uri uri = Uri.parse(url);        				
        				Intent intent = Intent.parseUri("alipayqr://platformapi/startapp?saId=10000007&qrcode="+URLEncoder.encode(url), Intent.URI_INTENT_SCHEME);
        				intent.addCategory(Intent.CATEGORY_BROWSABLE);
        				// 设置Component为空，事件才不会被intercept            				
        				intent.setComponent(null);
        				intent.setSelector(null);
        				startActivity(intent);
        			} catch (Exception e) {
        				
        			}
        		}
        		return true;
            }
        });

        getPayInfo();
    }
    
    //若地址包含“platformapi/startapp”，则说明是支付宝的scheme
    public boolean parseScheme(String url) {
        
    	if (url.contains("platformapi/startapp")) {
    		return true;
        }
		return false;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_helper:
                //使用帮助
                Intent intent = new Intent(this, OnlinePayHelpAcitivity.class);
                // The help screen opens only after getPayInfo has stored a help URL; until then
                // the tap does nothing.
                if (urlHelp != null) {
                    intent.putExtra("url", urlHelp);
                    startActivity(intent);
                }

                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }
    //获取缴费菜单列表
    private void getPayInfo() {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Token", AbaobaoApplication.token);
        RequestParams parmas = HttpHelper.addCommParams(HttpConstants.GET_PAY_MENU, params);
        client.post(HttpConstants.GET_API + HttpConstants.GET_PAY_MENU, parmas,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure(int errorCode, Header[] headers, String body, Throwable error) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String body) {
                        Log.e("pay信息：", "" + body);
                        Gson gson = new Gson();
                        // Gson maps the body onto OnlinePayData, and menu entries are matched by
                        // exact name. Every "缴费大厅" entry is loaded in turn, and the last "使用帮助"
                        // entry wins.
                        OnlinePayData onlinePayData = gson.fromJson(body, OnlinePayData.class);
                        if (onlinePayData != null) {
                            List<OnlinePayData.QueryBean.MenuBean> menu = onlinePayData.getQuery().getMenu();
                            for (int i = 0; i < menu.size(); i++) {
                                OnlinePayData.QueryBean.MenuBean menuBean = menu.get(i);
                                if ("缴费大厅".equals(menuBean.getName())) {
                                    String url = menuBean.getUrl();
                                    webview.loadUrl(url);
                                }
                                if ("使用帮助".equals(menuBean.getName())) {
                                    urlHelp = menuBean.getUrl();
                                }

                            }
                        }
                    }
                });
    }


}
