/*
 * Shows a paged list of week-plan entries. onCreate wires the adapter, the empty view and the
 * refresh listener, then after 200 ms sets the list refreshing, which calls onPullDownToRefresh
 * and loads page 1. Pull-down reloads page 1 and replaces the adapter contents. Pull-up advances
 * nowPage and appends that page. Each row shows the entry's date, its weekday and its content
 * items as numbered lines.
 */
package net.calririo.student;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import net.calririo.entities.Schedule;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.utils.DateUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>
{
	@ViewInject(id = R.id.tvTitle)TextView mTitleText;
	@ViewInject(id = R.id.schelude_list)PullToRefreshListView mList;
	@ViewInject(id = R.id.ivBack, click = "onClick")ImageView mBack;
	@ViewInject(id = R.id.pull_to_refresh_text)TextView mHeaderText;
	@ViewInject(id = R.id.empty_relat)RelativeLayout mEmptyRelat;
	
	private ScheduleAdapter mAdapter;
	private List<Schedule> mSchedule = new ArrayList<Schedule>();
	
	private int nowPage = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);
		FinalActivity.initInjectedView(this);
		
		mTitleText.setText(R.string.schedule);
		
		mAdapter = new ScheduleAdapter(ScheduleActivity.this, R.layout.item_schedule);
		mList.setEmptyView(mEmptyRelat);
		mList.setAdapter(mAdapter);
		mList.setOnRefreshListener(this);
		// This delayed refresh is the only initial load, because nothing else in onCreate requests
		// data.
		mList.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mList.setRefreshing(true);
			}
		}, 200);
		
		// Registers the inner ListView of the pull-to-refresh wrapper for a context menu.
		this.registerForContextMenu(mList.getRefreshableView());
	}
	
	public void onClick(View v)
	{
		if(v==mBack)
		{
			finish();
		}
	}
	
	/**
	 * isRefersh true replaces the adapter contents with this page, and false appends this page to
	 * them.
	 */
	private void getScheduleList(int page,final boolean isRefersh)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.put("Token", AbaobaoApplication.token);
		rp.put("page", page);
		
		RequestParams params = HttpHelper.addCommParams(HttpConstants.GET_WEEK_PLAN, rp);
		
		client.post(HttpConstants.GET_API+HttpConstants.GET_WEEK_PLAN, params, new TextHttpResponseHandler()
		{
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				System.out.println("response=="+responseString);
				
				try
				{
					JSONObject object = new JSONObject(responseString);
					if(object.getInt("result") == 0)
					{
						JSONArray array = object.getJSONArray("query");
						
						// getJSONArray throws rather than returning null for a missing key, so a
						// reply without query ends up in the empty catch below.
						if(array!=null)
						{
							Gson gson = new Gson();
							mSchedule = gson.fromJson(array.toString(), new TypeToken<List<Schedule>>(){}.getType());
							if(isRefersh)
							{
								mAdapter.update(mSchedule);
							}
							else
							{
								// An empty later page shows a toast, but append is still called
								// with the empty list.
								if(mSchedule.size()==0)
								{
									AbaobaoApplication.showShortToast(getString(R.string.there_is_no_data));
								}
								mAdapter.append(mSchedule);
							}
						}
					}
					else
					{
						AbaobaoApplication.showShortToast(object.getString("message").toString());
					}
				}
				catch (Exception e)
				{
				}
				
				// Placed after the catch so the refresh indicator stops even when parsing fails.
				mList.onRefreshComplete();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				// A failed request only stops the indicator, with no message, and leaves nowPage
				// already advanced.
				mList.onRefreshComplete();
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		nowPage = 1;
		getScheduleList(1, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		nowPage++;
		getScheduleList(nowPage, false);
	}
	
	private class ScheduleAdapter  extends AbsViewHolderAdapter<Schedule>{

		public ScheduleAdapter(Context context, int itemLayout)
		{
			super(context, itemLayout);
		}
		
		@Override
		protected void bindData(int index, Schedule item)
		{
			TextView time = (TextView) getViewFromHolder(R.id.item_schedule_time);
			TextView week = (TextView) getViewFromHolder(R.id.item_schedule_week_text);
			TextView content = (TextView) getViewFromHolder(R.id.item_schedule_content);
			
			// getCt is a string of seconds, and parseLong throws if it is not numeric.
			String date = DateUtils.getDateTime(Long.parseLong(item.getCt())*1000L);
			
			time.setText(date);
			// The weekday is worked out from the formatted date string rather than from the
			// timestamp.
			week.setText(DateUtils.getWeek(date));
			if(item.getContent()!=null)
			{
				content.setText(getContent(item.getContent()));
			}
			else
			{
				content.setText("");
			}
			
		}
		
		// Numbered lines: "1.xxx\n2.yyy"
		private String getContent(List<String> cont)
		{
			// Only items after the first are preceded by a newline, so there is no trailing
			// newline, and an empty list gives an empty string. For example, ["a","b"] gives
			// "1.a\n2.b".
			StringBuffer sBuffer = new StringBuffer();
			
			for(int i=0; i<cont.size(); i++)
			{
				sBuffer.append((i+1)+"."+cont.get(i));
				if(i!=(cont.size() - 1))
				{
					sBuffer.append("\n");
				}
			}
			
			return sBuffer.toString();
		}
		
	}
}
