/*
 * Shows the contact book as an expandable group tree built from sAddressBookList. When that list
 * is null on resume, getAddressBookData is asked to load it and report to mHandler. The handler
 * hides the loading view and binds the list, creating the adapter the first time and swapping its
 * data after that. For roles "0" and "1", every group is expanded on the first bind only. The
 * search icon opens AddressBookSearchActivity, and a child click opens the student or teacher
 * screen.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.List;

import net.calririo.adapter.AddressBookAdapterTest;
import net.calririo.common.IphoneTreeView;
import net.calririo.entities.AddressBookEntity;
import net.calririo.entities.AddressBookGroupEntity;
import net.calririo.utils.Properties;

public class AddressBookActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Created on the first bind by loadDatas. Later binds reuse it through setDataSet.
	 */
	private AddressBookAdapterTest addressBookAdapter = null;
	private TextView tvSchool;
	private ImageView ivSearch;
	private IphoneTreeView mListView;
	
	// 空数据显示页面区
	private View mLoadingView;
	private ImageView mIvMainView;

	/**
	 * Cleared after the first expand-all, so groups the user collapses stay collapsed on later
	 * refreshes.
	 */
	private boolean shouldExpand = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressbook);
		initFindViews();
		initViewsValue();
		initViewsEvent();
		
		// The loading view appears only when no list is held yet.
		if (sAddressBookList == null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			// The loading view is hidden for every result code before the list is bound.
			mLoadingView.setVisibility(View.GONE);
			switch (msg.what) {
			// Codes -1 and 111 are failures. The held list, possibly null, is still bound, and the
			// connection-failed prompt is shown. Code 1 only rebinds.
			case -1:
			case 111:
				// 适配器为空 加载数据。否则刷新数据	
				notifyDataSetChanged(sAddressBookList);
				show_net_prompt(getString(R.string.common_connect_fail));
				break;
			case 1:
				notifyDataSetChanged(sAddressBookList);
				break;

			default:
				break;
			}
			
		}	
		
	};
	
	

	public void initFindViews() {
		mIvMainView = (ImageView) findViewById(R.id.iv_back);
		ivSearch = (ImageView) findViewById(R.id.iv_search);
		tvSchool = (TextView) findViewById(R.id.tv_school);
		mListView = (IphoneTreeView) findViewById(R.id.elv_children);
		mListView.setHeaderView(getLayoutInflater().inflate(R.layout.item_head_iphonetreeview, mListView, false));
		mListView.setGroupIndicator(null);
		
		mLoadingView = findViewById(R.id.ll_loading);
	}

	public void initViewsValue() {
		String school = preferences.getString("school", "未知");
		tvSchool.setText(school);
		ivSearch.setOnClickListener(this);

		if (sAddressBookList != null) {
			notifyDataSetChanged(sAddressBookList);
		}
	}

	public void initViewsEvent() {
		mIvMainView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the search icon acts here. A click on the back image falls through and does
		// nothing.
		if (!v.equals(mIvMainView) && v.equals(ivSearch)) {
			setIntentFormTo(this, AddressBookSearchActivity.class);
		}
	}
	
	/**
	 * A userType of 0 opens the student screen, and any other value opens the teacher screen. Both
	 * receive the id as a string plus the name and the group's cname.
	 */
	public void onChildItemClick(AddressBookEntity child) {
		if (child != null) {
			Intent intent = null;
			if (child.getUserType() == 0) {
				intent = new Intent(this, StudentInfoActivity.class);
				
				intent.putExtra("uid", "" + child.getId());
				intent.putExtra("sname", child.getName());
				intent.putExtra("groupName", child.getCname());
			} else {
				intent = new Intent(this, TeacherInfoActivity.class);
				
				intent.putExtra("uid", "" + child.getId());
				intent.putExtra("sname", child.getName());
				intent.putExtra("groupName", child.getCname());
			}

			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loads only when no list is held yet, so returning to this screen does not reload.
		if (sAddressBookList == null) {
			getAddressBookData(AddressBookActivity.this, mHandler, token, uid, Properties.ADDRESS_BOOK_FLAG_CONTACT);
		}
		
		MobclickAgent.onResume(AddressBookActivity.this);

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(AddressBookActivity.this);
	}
	
	
	
	private void notifyDataSetChanged(List<AddressBookGroupEntity> addressBookList) {
		if (addressBookAdapter == null) {
			loadDatas(addressBookList);
		} else {
			addressBookAdapter.setDataSet(this, addressBookList);
			addressBookAdapter.notifyDataSetChanged();
		}
		
		// 教师和家长展开
		if (AbaobaoApplication.get_role.equals("0") || AbaobaoApplication.get_role.equals("1")) {
			// Expands each group index from 0 to size-1 once. A null list leaves shouldExpand set,
			// so expansion happens on the first non-null bind.
			if (shouldExpand && addressBookList != null) {
				int groupCount = addressBookList.size();
				int i;
				
				for (i = 0; i < groupCount; i++) {
					mListView.expandGroup(i);
				}
				
				shouldExpand = false;
			}
		}
	}

	/**
	 * Binds the tree view to a new adapter that also holds a reference to the tree view itself.
	 */
	private void loadDatas(List<AddressBookGroupEntity> addressBookList) {
		addressBookAdapter = new AddressBookAdapterTest(this, addressBookList, mListView);
		mListView.setAdapter(addressBookAdapter);
	}
	
	@SuppressLint("HandlerLeak")
	static Handler mDelayExeHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
		}	
	}; 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
