/*
 * Shows a tappable list of classes and opens GrowupActivity for the chosen one. initViewsValue
 * first asks getAddressBookList for a cached list; when that returns null it starts
 * getAddressBookData with mHandler, and the handler later reads the shared
 * sAddressBookGroupSelectList. Both paths add an "all classes" entry at the top whose cid is the
 * negated school id, then bind the list through notifyDataSetChanged. A guide overlay hides itself
 * on tap and stores that it was seen in the "abaobao_bling" preferences.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import net.calririo.adapter.GrowupClassAdapter;
import net.calririo.common.LoadingView;
import net.calririo.entities.AddressBookGroupEntity;
import net.calririo.utils.Properties;

public class GrowupClassActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private final static String TAG = GrowupClassActivity.class.getSimpleName();

    private ImageView mIvBack;

    private RelativeLayout mRlGuideClass;

    private ListView mListView;

    private List<AddressBookGroupEntity> mClassList = null;

    private LoadingView loadingView;// 加载View

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The list comes from the shared field sAddressBookGroupSelectList, not from msg.obj,
            // so the fetch has to fill that field before it posts a message.
            mClassList = sAddressBookGroupSelectList;

            if (mClassList != null) {
            	String schoolid = preferences.getString("schoolid", "-1");
                /*增加全部班级按钮*/
    	        AddressBookGroupEntity entity = new AddressBookGroupEntity();
    	        // The "all classes" row carries the school id negated, so schoolid "12" gives cid
    	        // -12, and the default "-1" gives cid 1. A non-numeric stored value makes
    	        // Integer.valueOf throw NumberFormatException.
    	        entity.setCid(-Integer.valueOf(schoolid));
    	        entity.setCname("全部班级");
    	        mClassList.add(0, entity);
                
                mListView.setVisibility(View.VISIBLE);
                loadingView.setLoadingSuccess();
                // On a timeout (-1) or no connection (111) the list is still bound and a prompt is
                // added. Any code other than -1, 111 or 1 only invalidates the loading view, so no
                // adapter is set for that message.
                switch (msg.what) {
                    case -1://network time out
                    	notifyDataSetChanged(mClassList);
                        show_net_prompt(getString(R.string.conn_timeout));
                        break;
                    case 111:
                    	notifyDataSetChanged(mClassList);
                        show_net_prompt(getString(R.string.no_connection));
                        break;
                    case 1:
                    	notifyDataSetChanged(mClassList);
                        break;
                    default:
                        loadingView.invalidate();
                        break;
                }
            } else {
                // A null list means the fetch produced nothing, so the loading view shows the
                // failure text instead of the list.
                loadingView.setLoadingFailure(getString(R.string.common_connect_fail));
                loadingView.invalidate();
            }
        }

        ;
    };

    GrowupClassAdapter classAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growup_class);

        initFindViews();
        initViewsEvent();
        initViewsValue();

    }

    @Override
    public void onClick(View v) {
    	if(v.equals(mIvBack)){
    		
    	}else if(v.equals(mRlGuideClass)){
    		mRlGuideClass.setVisibility(View.GONE);
    		try
    	    {
    		    // The cast throws ClassCastException when the background is not a bitmap, and the
    		    // catch below absorbs it. The background is cleared before recycling so the view
    		    // never draws a recycled bitmap.
    		    BitmapDrawable localBitmapDrawable = (BitmapDrawable)mRlGuideClass.getBackground();
    		    mRlGuideClass.setBackgroundResource(0);
    		    localBitmapDrawable.setCallback(null);
    		    localBitmapDrawable.getBitmap().recycle();
    		    System.gc();
    	    }
    	    catch (Exception e)
    		{
    	  	    e.printStackTrace();
    		}

    		// Writes false under "isfirst_guide_class" so the stored preference records that the
    		// guide was dismissed.
    		SharedPreferences localSharedPreferences = GrowupClassActivity.this.getSharedPreferences("abaobao_bling", Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = localSharedPreferences.edit();
    		editor.putBoolean("isfirst_guide_class",false);
    		editor.commit();
    	}
    }

    public void initFindViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_class_back);
        mListView = (ListView) findViewById(R.id.lv_class_data);
        mRlGuideClass = (RelativeLayout) findViewById(R.id.rl_guide_class);
        
        loadingView = (LoadingView) findViewById(R.id.loadingview);
        // The list stays hidden until data is bound; the loading view shows progress text in its
        // place.
        mListView.setVisibility(View.GONE);
        loadingView.setLoadingGoing("班级列表加载中...");
    }

    public void initViewsValue() {
    	// A non-null result here is bound right away, and only a null result triggers the network
    	// fetch below.
    	mClassList = getAddressBookList(uid, Properties.ADDRESS_BOOK_FLAG_GROWTH_SELECT);
    	
        if (mClassList == null) {
            getAddressBookData(this, mHandler, token, uid, Properties.ADDRESS_BOOK_FLAG_GROWTH_SELECT);
        } else {
        	String schoolid = preferences.getString("schoolid", "-1");
            /*增加全部班级按钮*/
	        AddressBookGroupEntity entity = new AddressBookGroupEntity();
	        entity.setCid(-Integer.valueOf(schoolid));
	        entity.setCname("全部班级");
	        mClassList.add(0, entity);
        	
        	mListView.setVisibility(View.VISIBLE);
        	loadingView.setLoadingSuccess();
            notifyDataSetChanged(mClassList);
        }

        getSharedPreferences("abaobao_bling", Context.MODE_PRIVATE).getBoolean("isfirst_guide_class", true);
    }

    public void initViewsEvent() {
        mIvBack.setOnClickListener(this);
        mListView.setOnItemClickListener(this);

        mListView.setFastScrollEnabled(true);
        mListView.setScrollingCacheEnabled(true);// 设置缓冲;可以优化滚动条的速度
        mRlGuideClass.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index mClassList directly, including the prepended entry at index 0, so
        // tapping the first row passes the negated school id as class_id.
        AddressBookGroupEntity entity = mClassList.get(position);
        Intent intent = new Intent(GrowupClassActivity.this, GrowupActivity.class);
        intent.putExtra("class_flag", true);
        intent.putExtra("class_id", entity.getCid());
        intent.putExtra("class_name", entity.getCname());
        startActivity(intent);
    }
    
	/**
	 * When classAdapter is null, the list goes to loadDatas, which sets a newly built adapter on
	 * the ListView. Otherwise the existing adapter's data is replaced and it is told to refresh.
	 */
	public void notifyDataSetChanged(List<AddressBookGroupEntity> list) {
		
		if (classAdapter == null) {
			loadDatas(list);
			return;
		}
        classAdapter.setDataSet(list);
        classAdapter.notifyDataSetChanged();
    }
	
    private void loadDatas(List<AddressBookGroupEntity> list) {
    	GrowupClassAdapter classAdapter = new GrowupClassAdapter(this, list);

    	mListView.setAdapter(classAdapter);
    }
}
