/*
 * Shows a fixed help page in a WebView with JavaScript turned on, and keeps every followed link
 * inside that view. Both the back key and the header's back image and title step back through the
 * page history first, and close the activity only when there is no earlier page.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressLint("SetJavaScriptEnabled")
public class HelpActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Loaded once, in onCreate.
	 */
	private String helpurl = "http://helpdoc.example/";
	private WebView wv;
	private ImageView iv_node_back;
	private TextView tv_node_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_help);
		
		initView();
		initOnclick();
		wv.getSettings().setJavaScriptEnabled(true);
		
		wv.loadUrl(helpurl);
		
		// Loading the URL itself and returning true keeps links in this WebView, so they do not
		// open elsewhere.
		wv.setWebViewClient(new WebViewClient(){  
		       @Override  
		       public boolean shouldOverrideUrlLoading(WebView view, String url)  
		       {  
		           view.loadUrl(url);  
		           return true;  
		       }  
		   });  
	}

	private void initView(){
		wv = (WebView) findViewById(R.id.wv);
		iv_node_back = (ImageView) findViewById(R.id.iv_node_back);
		tv_node_title= (TextView) findViewById(R.id.tv_node_title);
	}
	
	private void initOnclick(){
		iv_node_back.setOnClickListener(this);
		tv_node_title.setOnClickListener(this);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps back through page history; only with none left does the default close
		// run.
		if(keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()){
			wv.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(iv_node_back)||v.equals(tv_node_title)){
			if (wv.canGoBack()) {
				wv.goBack();
			} else {
				finish();
			}
		}
	}
	
}
