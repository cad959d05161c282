/*
 * Runs the daily sign-in and score screen. On launch it reads the sign state, day count and score
 * from the starting intent, and posts a sign request first if the user has not signed. Either way
 * it then shows the button and score text and loads page 1 of the score-change record. toSign
 * updates the shared fields isSign, mTotleScore and mSignDays from the response before setData
 * shows them, so setData must run after its callback. The record list loads four rows per page,
 * with pull-down reloading page 1, pull-up fetching the next page, and the inner adapter
 * formatting each row.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.net.tsz.afinal.FinalActivity;
import com.net.tsz.afinal.annotation.view.ViewInject;

import java.util.ArrayList;
import java.util.List;

import net.calririo.adapter.AbsViewHolderAdapter;
import net.calririo.entities.SignScore;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.utils.DateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class ReceiveIntegralActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>
{
	/**
	 * The click attribute names the method the injection framework binds the view to, so onClick
	 * receives taps on the back image, the instructions image and the sign button.
	 */
	@ViewInject(id = R.id.intergal_back, click = "onClick")
	ImageView mBackImg;
	
	@ViewInject(id = R.id.iv_instructions, click = "onClick")
	ImageView mIntegralImg;
	
	@ViewInject(id = R.id.integral_sign_but, click = "onClick")
	Button mSignDayBut;
	
	@ViewInject(id = R.id.my_integral)
	TextView mIntegral;
	
	@ViewInject(id = R.id.integral_progress)
	ProgressBar mIntegralProgress;
	
	@ViewInject(id = R.id.integral_webview)
	WebView mIntegralWebView;
	
	@ViewInject(id = R.id.integral_detail_list)
	PullToRefreshListView mSignDetailList;
	
	@ViewInject(id = R.id.integral_detail)
	TextView mIntegralDatailText;
	
	private List<SignScore> mList = new ArrayList<SignScore>();
	private ImtegralSignAdapter mAdapter;
	
	/**
	 * True once the user has signed today. It is first read from the intent and then overwritten
	 * by the result of toSign.
	 */
	private boolean isSign = false;
	private int mTotleScore = 0;
	/**
	 * Score earned by the most recent successful sign, added onto mTotleScore.
	 */
	private int mAtimeScore = 0;
	private int mSignDays = 0;
	
	/**
	 * Page most recently requested by pull-up. Pull-down resets it to 1.
	 */
	private int nowPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_integral);
		// Must follow setContentView, because injection looks views up by id in the inflated
		// layout, and init and initDate both use the injected fields.
		FinalActivity.initInjectedView(this);
		init();
		initDate();
	}
	
	@SuppressLint("SetJavaScriptEnabled") private void init()
	{
		// The progress bar gets fixed values here and is not updated anywhere else in this class.
		mIntegralProgress.setMax(400);
		mIntegralProgress.setProgress(180);
		
		mIntegralWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mIntegralWebView.getSettings().setSupportZoom(true);
		mIntegralWebView.getSettings().setBuiltInZoomControls(true);
		mIntegralWebView.getSettings().setJavaScriptEnabled(true);
		mIntegralWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mIntegralWebView.getSettings().setAllowFileAccess(true);
		mIntegralWebView.getSettings().setAppCacheEnabled(true);
		mIntegralWebView.getSettings().setLoadsImagesAutomatically(true);  
		
		mIntegralWebView.loadUrl("https://www.baidu.com");
		
		mAdapter = new ImtegralSignAdapter(this,R.layout.item_integral_list);
		mSignDetailList.setOnRefreshListener(this);
		mSignDetailList.setAdapter(mAdapter);
		
	}
	
	private void initDate()
	{
		Intent intent = getIntent();
		// Any non-zero extra counts as signed. A missing extra defaults to 0, so a sign request is
		// sent.
		isSign = intent.getIntExtra("isSign", 0) == 0 ? false : true;
		mSignDays = intent.getIntExtra("signDays", 0);
		mTotleScore = intent.getIntExtra("score", 0);
		
		// When not signed, setData and the list load are left to toSign's callbacks so they show
		// the counts updated by the response.
		if(!isSign)
		{
			toSign();
		}
		else
		{
			setData();
			getSignList(1);
		}
		
	}

	private void setData()
	{
		mSignDayBut.setText(getString(R.string.sign_days)+mSignDays+getString(R.string.day));
		mIntegral.setText(getString(R.string.my_integral)+mTotleScore);
		
		if(isSign)
		{
			mSignDayBut.setClickable(false);
		}
		else
		{
			mSignDayBut.setClickable(true);
		}
	}
	
	private void toSign()
	{
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams request = new RequestParams();
		request.put("Token", AbaobaoApplication.token);
		// The endpoint name and the token parameters go through addCommParams, and its result is
		// what gets posted.
		RequestParams params = HttpHelper.addCommParams(HttpConstants.SIGN_OF_PARENT, request);
		httpClient.post(HttpConstants.GET_API+HttpConstants.SIGN_OF_PARENT, params, new TextHttpResponseHandler()
		{
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				AbaobaoApplication.showLog("onSuccess==" + responseString);
				try
				{
					JSONObject object = new JSONObject(responseString);
					
					// Result 0 is a successful sign. For example, a returned score of 5 with a
					// total of 100 gives 105, and the day count rises by one.
					if(object.getInt("result")==0)
					{
						AbaobaoApplication.showShortToast(R.string.sign_success);
						
						// If query or score is missing, the exception skips the remaining updates
						// and lands in the catch, but setData and the list load below still run.
						mAtimeScore = object.getJSONObject("query").getInt("score");
						mTotleScore += mAtimeScore;
						mSignDays += 1;
						isSign = true;
						setSignButBackground(true);
					}
					else
					{
						// -4: already signed today
						if(object.getInt("result")==-4)
						{
							isSign = true;
							setSignButBackground(true);
						}
						else
						{
							// Any other non-zero result leaves the button clickable so the user
							// can sign again.
							isSign = false;
							setSignButBackground(false);
						}
						
						AbaobaoApplication.showShortToast(object.getString("message"));
					}
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				// Runs whether or not parsing threw, so the screen is always refreshed after a
				// reply.
				setData();
				getSignList(1);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				AbaobaoApplication.showLog("onFailure==" + responseString);
				AbaobaoApplication.showShortToast(R.string.sign_fail);
				// isSign is left unchanged here, and setData then reapplies clickability from
				// isSign, overriding the value set by this call.
				setSignButBackground(false);
				setData();
				getSignList(1);
			}
		});
		
	}
	
	/**
	 * true gives the signed background and makes the button unclickable. false gives the unsigned
	 * background and makes it clickable.
	 */
	private void setSignButBackground(boolean b)
	{
		if(b)
		{
			mSignDayBut.setBackgroundResource(R.drawable.bg_sign_n);
			mSignDayBut.setClickable(false);
		}
		else
		{
			mSignDayBut.setBackgroundResource(R.drawable.bg_sign_s);
			mSignDayBut.setClickable(true);
		}
	}
	
	
	private void getSignList(final int page)
	{
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams request = new RequestParams();
		request.put("Token", AbaobaoApplication.token);
		request.put("page", page);
		// Four records per page, so pull-up page 3 covers records 9 to 12.
		request.put("limit", 4);
		
		RequestParams params = HttpHelper.addCommParams(HttpConstants.USER_INTEGRAL_CHANGE_RECORD, request);
		httpClient.post(HttpConstants.GET_API+HttpConstants.USER_INTEGRAL_CHANGE_RECORD, params, new TextHttpResponseHandler()
		{
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				AbaobaoApplication.showLog("onSuccess==" + responseString);
				// Stops the refresh indicator before parsing, so a parse error cannot leave it
				// spinning.
				mSignDetailList.onRefreshComplete();
				
				try
				{
					JSONObject object = new JSONObject(responseString);
					if(object.getInt("result") == 0)
					{
						Gson gson = new Gson();
						// mList holds only this page's records, not the full list shown.
						mList = gson.fromJson(object.getJSONArray("query").toString(), new TypeToken<List<SignScore>>(){}.getType());
						
						// Page 1 replaces the adapter contents and later pages append. An empty
						// later page shows a toast instead of appending.
						if(page ==1)
						{
							mAdapter.update(mList);
						}
						else
						{
							if(mList.size()!=0)
							{
								mAdapter.append(mList);
							}
							else
							{
								AbaobaoApplication.showShortToast(R.string.there_is_no_data);
							}
							
						}
						
						// Visibility follows only the latest page, so an empty later page hides
						// the detail text even while earlier rows are still shown.
						if(mList.size() == 0)
						{
							mIntegralDatailText.setVisibility(View.GONE);
						}
						else
						{
							mIntegralDatailText.setVisibility(View.VISIBLE);
						}
						
					}
					else
					{
						AbaobaoApplication.showShortToast(object.getString("message"));
					}
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				mSignDetailList.onRefreshComplete();
				AbaobaoApplication.showShortToast(R.string.common_loading_fail);
				AbaobaoApplication.showLog("onFailure==" + responseString);
			}
		});
		
	}
	

	/**
	 * The checks are independent ifs. A view matches at most one of them.
	 */
	public void onClick(View v)
	{
		if(v==mBackImg)
		{
			finish();
		}
		
		if(v==mIntegralImg)
		{
			Intent intent = new Intent(ReceiveIntegralActivity.this, IntegralRuleDescriptionActivity.class);
			startActivity(intent);
		}
		
		if(v==mSignDayBut)
		{
			// The button is clickable only after a failed or rejected sign, so this retries
			// signing.
			toSign();
		}
	}
	
	
	public class ImtegralSignAdapter extends AbsViewHolderAdapter<SignScore>
	{

		public ImtegralSignAdapter(Context context, int itemLayout)
		{
			super(context, itemLayout);
		}

		@Override
		protected void bindData(int index, SignScore item)
		{
			
			TextView textView = (TextView) getViewFromHolder(R.id.item_integral_content);
			TextView textTime = (TextView) getViewFromHolder(R.id.item_integral_content_time);
			TextView textNum = (TextView) getViewFromHolder(R.id.item_integral_num);
			
			textView.setText(item.getContent());
			
			// Negative scores already carry their minus sign and all others get a plus. For
			// example, 5 shows "+5", -3 shows "-3" and 0 shows "+0".
			if(item.getScore()<0)
			{
				textNum.setText(""+item.getScore());
			}
			else
			{
				textNum.setText("+"+item.getScore());
			}
			
			// getCt is in seconds. The 1000L multiplier converts it to milliseconds in long
			// arithmetic, avoiding int overflow.
			textTime.setText(DateUtils.getDateTime(item.getCt()*1000L));
			
		}
		
	}

	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		nowPage = 1;
		getSignList(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// nowPage advances before the request and is not rolled back if the request fails or
		// returns nothing.
		nowPage++;
		getSignList(nowPage);
	}
	
	
	
}
