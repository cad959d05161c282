/*
 * Searches the locally stored contacts by name as the user types, showing the results in a list.
 * Each text change numbers the search and queries the database on a new thread. The result is sent
 * to mHandler on the UI thread, which shows it only if its number is still the latest. Clearing
 * the text or tapping the delete icon empties the list. Tapping a result looks up the contact's
 * group and opens the student or teacher info screen.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import net.calririo.adapter.AddressBookListAdapter;
import net.calririo.db.AddressBookChildDao;
import net.calririo.db.AddressBookGroupDao;
import net.calririo.entities.AddressBookEntity;
import net.calririo.entities.AddressBookGroupEntity;
import net.calririo.utils.Properties;
import net.calririo.utils.Utils;

public class AddressBookSearchActivity extends BaseActivity implements 
				View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
	
	private Button btnCancel;
	private List<AddressBookEntity> mChildList;
	private ListView lvSearchResult;
	private EditText mEtSearch;
	private ImageView mIvSearchDel;
	
	/**
	 * Makes the query threads run one at a time. Only the result of the latest search is shown.
	 */
	private Object mCommunicateServerLock = new Object();

	/** Number of the latest search, changed on the UI thread only. */
	private int mSearchSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressbook_search);
		initFindViews();
		initViewsEvent();
	}

	public void initFindViews() {
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mIvSearchDel = (ImageView) findViewById(R.id.iv_search_del);
		btnCancel = (Button) findViewById(R.id.iv_search_cancle);
		lvSearchResult = (ListView) findViewById(R.id.lv_search_result);
	}

	public void initViewsEvent() {
		mIvSearchDel.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		mEtSearch.addTextChangedListener(this);
		lvSearchResult.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnCancel)) {
			finish();
		} else if (v.equals(mIvSearchDel)) {
			// Setting empty text also fires onTextChanged, which invalidates pending searches and
			// clears the list before the lines below clear it again.
			mEtSearch.setText("");
			mChildList = null;
			notifyDataSetChanged(mChildList);
		}
	}


	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载数据失败
			case -4:
				show_net_prompt(getString(R.string.conn_timeout));
				break;
			case 4:
				if (msg.arg1 == mSearchSeq) {
					mChildList = (List<AddressBookEntity>) msg.obj;
					notifyDataSetChanged(mChildList);
				}
				break;
			}
		}
	};
	
	/**
	 * 初次进入
	 */
	@Override
	protected void onResume() {
		
		super.onResume();

	}
	
	/**
	 * 查询联系人
	 * @param searchName
	 */
	
	private void searchAddressBookChildList(final String searchName) {
		// Incremented on the UI thread before the thread starts, and captured as a final copy that
		// the message carries back.
		final int seq = ++mSearchSeq;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The lock runs queries one at a time, but waiting threads may take it in any
				// order. The sequence check in mHandler therefore decides which result is shown.
				synchronized (mCommunicateServerLock) {
					Message msg = Message.obtain();
					try {
						AddressBookChildDao dao=new AddressBookChildDao(dbHelper);
						// The result travels in the message. The message sent in finally
						// tells the UI thread to rebind, whether the query succeeded or failed.
						msg.obj = dao.getAddressBookChildList(uid, searchName, Properties.ADDRESS_BOOK_FLAG_CONTACT);
						msg.arg1 = seq;

						msg.what = 4;
					} catch (Exception ex) {
						// A failed query sends -4 without a sequence number, so the handler shows
						// the prompt for any failure, however old.
						msg.what = -4;
						ex.printStackTrace();
					} finally {
						mHandler.sendMessage(msg);
					}
				}
			}
		}).start();

	}
	
	/*
	 * 更新界面
	 */
	private void notifyDataSetChanged(List<AddressBookEntity> mChildList) {

		AddressBookListAdapter mAdapter = new AddressBookListAdapter(this, mChildList);
		lvSearchResult.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The group lookup runs on the UI thread. Its cname is passed as groupName, and teacher
		// screens also get isLookTeacher set to true.
		if (mChildList != null) {
			AddressBookEntity child = mChildList.get(position);
			
			Intent intent = null;
			if (child.getUserType() == 0) {
				intent = new Intent(AddressBookSearchActivity.this, StudentInfoActivity.class);
			} else {
				intent = new Intent(AddressBookSearchActivity.this, TeacherInfoActivity.class);
				intent.putExtra("isLookTeacher", true);
			}
			
			AddressBookGroupDao groupDao = new AddressBookGroupDao(dbHelper);
			AddressBookGroupEntity groupEntity = groupDao.getAddressBookGroupEntity(uid, child.getCid(),
					Properties.ADDRESS_BOOK_FLAG_CONTACT);
			
			intent.putExtra("uid", "" + child.getId());
			intent.putExtra("sname", child.getName());
			intent.putExtra("groupName", groupEntity.getCname());
			startActivity(intent);
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!Utils.isEmptyString(s + "")) {
			mIvSearchDel.setVisibility(View.VISIBLE);
			searchAddressBookChildList(s + "");
		} else {
			mIvSearchDel.setVisibility(View.GONE);
			// Bumping the number makes any search still running for the earlier text arrive stale,
			// so the cleared list is not refilled.
			mSearchSeq++;
			mChildList = null;
			notifyDataSetChanged(mChildList);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
