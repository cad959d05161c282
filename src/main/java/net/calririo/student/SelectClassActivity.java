/*
 * Lets the user pick a class and returns the choice to the calling activity. onCreate finds and
 * wires the views, shows the loading view and requests the class list through the app's Volley
 * queue under REQUEST_TAG. onDestroy cancels pending requests under the same tag. Both the
 * response and the error paths put an "all classes" entry at index 0 and show the list.
 * onItemClick returns the picked cid and cname through setResult and closes the screen.
 */
package net.calririo.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calririo.adapter.ClassGroupAdapter;
import net.calririo.common.LoadingView;
import net.calririo.entities.ClassAlbumEntity;
import net.calririo.entities.ReturnClassAlbumEntity;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.utils.NetWorkUtils;

public class SelectClassActivity extends AlbumBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	private static final String TAG = "SelectClassActivity";
	private static final String REQUEST_TAG = "SelectClassActivity";
	
	private ListView listView;
	private ImageView ivBack;
	private TextView tvTitle;
	
	private List<ClassAlbumEntity> mClassList = new ArrayList<ClassAlbumEntity>();
	
	private ClassGroupAdapter classGroupAdapter;
	private LoadingView loadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_class);
		
		initFindViews();
		initViewsEvent();
		initViewsValue();
		
		getClassList();
	}

	public void initFindViews()
	{
		listView = (ListView) findViewById(R.id.lv_class);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		loadingView = (LoadingView) findViewById(R.id.loadingview);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	public void initViewsValue()
	{
		loadingView.setVisibility(View.VISIBLE);
	}

	public void initViewsEvent()
	{
		listView.setOnItemClickListener(this);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		if(view.equals(ivBack))
		{
			finish();
		}
	}
	
	public void getClassList()
	{
		// When offline, it only shows a prompt: no request is sent, the loading view stays visible
		// and the list stays empty.
		if(!NetWorkUtils.isNetConnect(getApplicationContext()))
		{
			show_prompt(getString(R.string.common_connect_fail));
			return;
		}
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("Token", AbaobaoApplication.token);
		
		Map<String,String> mParams = HttpHelper.addCommParams(HttpConstants.URL_ALBUM_GETCLASSALBUMS_POST, params);
		
		GsonRequest<ReturnClassAlbumEntity> mGsonRequest = new GsonRequest<ReturnClassAlbumEntity>(getApiURL(HttpConstants.URL_ALBUM_GETCLASSALBUMS_POST),
				ReturnClassAlbumEntity.class, new Response.Listener<ReturnClassAlbumEntity>()
		{
			@Override
			public void onResponse(ReturnClassAlbumEntity response)
			{
				loadingView.setLoadingSuccess();
				
				if(response.result == 0) 
				{
					// mClassList is replaced by the server's list, and the extra entry is inserted
					// into that list.
					mClassList = response.classAlbumList;
					
					// "all classes" entry always sits at position 0
					mClassList.add(0, constructClassAlbumEntity());
					
					notifyDataSetChanged(mClassList);
					
				}
				
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				loadingView.setLoadingSuccess();
				// On error the entry goes into the existing list, which starts empty, so normally
				// only "all classes" is shown.
				mClassList.add(0, constructClassAlbumEntity());
				notifyDataSetChanged(mClassList);
				
			}
		}, mParams);
		
		AbaobaoApplication.getInstance().addToRequestQueue(mGsonRequest, REQUEST_TAG);
	}
	
	public ClassAlbumEntity constructClassAlbumEntity()
	{
		ClassAlbumEntity cl = new ClassAlbumEntity();
		cl.cid = "";
		cl.cname = "全部班级";
		
		return cl;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		Intent intent = new Intent();
		// Position 0 is the synthetic entry, and its extras match the values set in
		// constructClassAlbumEntity.
		if(position == 0)
		{
			intent.putExtra("cid", "");
			intent.putExtra("cname", "全部班级");
		}
		else
		{
			// Other positions index mClassList directly, which matches the adapter because both
			// hold the same list.
			intent.putExtra("cid", String.valueOf(mClassList.get(position).cid));
			intent.putExtra("cname", mClassList.get(position).cname);
		}
		
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public void notifyDataSetChanged(List<ClassAlbumEntity> classAlbumList)
	{
		// A null or empty list changes nothing. The first non-empty list creates the adapter
		// through loadDatas, and later lists are swapped into that adapter.
		if(classAlbumList != null && classAlbumList.size() > 0)
		{
			if(classGroupAdapter == null)
			{
				loadDatas(classAlbumList);
			}
			else
			{
				classGroupAdapter.setDataSet(classAlbumList);
				classGroupAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void loadDatas(List<ClassAlbumEntity> classAlbumList)
	{
		classGroupAdapter = new ClassGroupAdapter(SelectClassActivity.this, classAlbumList);
		listView.setAdapter(classGroupAdapter);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reports the resume to the analytics agent, paired with the matching call in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Cancelling by the same tag used when queuing means the callbacks are not delivered to
		// this destroyed activity's views.
		AbaobaoApplication.getInstance().cancelPendingRequests(REQUEST_TAG);
	}
}
