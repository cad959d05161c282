/*
 * Shows the contacts of one address-book group as a list sorted by the first pinyin letter, with a
 * search box that filters the list and a side bar that jumps to a letter. When the stored usermold
 * is 2, a worker thread loads the group list and then the members of the first group through
 * abaobao. It posts the results to mHandler2, which updates the views on the UI thread. Choosing a
 * group from the title popup clears the search and loads that group's members the same way. The
 * worker threads write addressGroupList and childAddressBookList, and the UI thread reads them.
 * Tapping a contact opens the student or teacher info screen, chosen by the contact's position
 * value.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.calririo.common.AddressBookPopupWindow;
import net.calririo.common.CharacterParser;
import net.calririo.common.ClearEditText;
import net.calririo.common.KDPullDownListView;
import net.calririo.common.PinyinComparator;
import net.calririo.common.SideBar;
import net.calririo.common.SortAdapter;
import net.calririo.entities.AddressBookEntity;
import net.calririo.entities.AddressBookGroupEntity;
import net.calririo.interfaces.CustomClickEvent;

import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility" })
public class AddressActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener, 
AbsListView.OnScrollListener, KDPullDownListView.OnRefreshListioner, CustomClickEvent.ItemClickListener,AdapterView.OnItemClickListener{

	
	// 空数据显示页面区
	private View mLoadingView;

	private ListView sortListView;

	private SideBar sideBar;

	private TextView dialog;

	private SortAdapter adapter;

	private ClearEditText mClearEditText;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	// Last list built by filterData from the search box. While it is non-null and non-empty,
	// onItemClick maps list positions through it instead of childAddressBookList. It is reset to
	// null whenever a new group is chosen.
	private List<AddressBookEntity> List;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;



	private TextView tvTitle;
	private RelativeLayout rlTop;
	private Intent intent;
	private AddressBookPopupWindow addressBookPopupWindow;
	// Set by getDataGroup on a worker thread. It is read on the UI thread for the title, the popup
	// and the group chosen in actionItemClick.
	List<AddressBookGroupEntity> addressGroupList;
	
	// Message codes for mHandler2: the group list is ready, the chosen group has no members, or
	// the sorted member list is in msg.obj.
	private static final int GETDATEGROUPLISTS = 12;
	private static final int GETDATENULL = 14;
	private static final int GETDATECHILD = 15;
	
	
	private FrameLayout frame_layout;
	private TextView leaving_time_textView;
	private View addressbook_no_data;
	
	
	@SuppressLint("HandlerLeak")
	Handler mHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case GETDATEGROUPLISTS:	
				// Shows the first group's name as the title, which matches the group that
				// getDataMember(0) loads next.
				if(addressGroupList!=null){
					if (addressGroupList.size()>0) {
						if(addressGroupList.get(0).getCname()!=null){
							tvTitle.setText(addressGroupList.get(0).getCname());
						}
					}
				}
				break;
			case GETDATECHILD:

				childAddressBookList = (List<AddressBookEntity>) msg.obj;
				
				mLoadingView.setVisibility(View.GONE);
				frame_layout.setVisibility(View.VISIBLE);
				mClearEditText.setVisibility(View.VISIBLE);
				addressbook_no_data.setVisibility(View.GONE);
				
				// A new adapter is built for each loaded group rather than reusing the old one.
				adapter = new SortAdapter(AddressActivity.this,
						childAddressBookList);
				sortListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				
				// Run again here because the adapter and addressGroupList now exist. The side bar
				// and search listeners depend on both.
				initViewsValue();
				
				break;
			case GETDATENULL:
				// The empty-group state hides the list and the search box and shows only the
				// no-data view.
				leaving_time_textView.setVisibility(View.GONE);
				
				mLoadingView.setVisibility(View.GONE);
				frame_layout.setVisibility(View.GONE);
				mClearEditText.setVisibility(View.GONE);
				addressbook_no_data.setVisibility(View.VISIBLE);
				
				break;

				
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
    
		initFindViews();
		initViewsEvent();
		initViewsValue();

	}
	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 * @return
	 */
	private List<AddressBookEntity> filledData(List<AddressBookEntity> date) {
		if (date != null && date.size() > 0) {
			List<AddressBookEntity> mSortList = new ArrayList<AddressBookEntity>();
			for (int i = 0; i < date.size(); i++) {
				AddressBookEntity sortModel = new AddressBookEntity();
				sortModel.setName(date.get(i).getName());
				sortModel.setId(date.get(i).getId());
				sortModel.setUserType(date.get(i).getUserType());
				sortModel.setUid(date.get(i).getUid());
				sortModel.setUrl(date.get(i).getUrl());
				sortModel.setCid(date.get(i).getCid());
				sortModel.setPosition(date.get(i).getPosition());
				sortModel.setName(date.get(i).getName());
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(date.get(i).getName());
				if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 1) {
					String sortString = pinyin.substring(0, 1).toUpperCase();

					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						sortModel.setSortLetters(sortString.toUpperCase());
					} else {
						sortModel.setSortLetters("#");
					}
				} else {
					sortModel.setSortLetters("#");
				}
				mSortList.add(sortModel);
			}
			return mSortList;
		} else {
			return null;
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		
		List<AddressBookEntity> filterDateList = new ArrayList<AddressBookEntity>();

		if (TextUtils.isEmpty(filterStr)) {
			// This aliases the source list, so the sort below reorders childAddressBookList in
			// place. It was already sorted by the same comparator.
			filterDateList = childAddressBookList;
		} else {
			filterDateList.clear();
			for (AddressBookEntity sortModel : childAddressBookList) {
				String name = sortModel.getName();
				if (name.contains(filterStr)
						|| characterParser.getSelling(name).toLowerCase()
						.startsWith(filterStr)) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		List = filterDateList;
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	@Override
	public void actionItemClick(Object sender, int position) {
		mClearEditText.setText("");
		if(List!=null){
			List = null;
		}
		
		tvTitle.setText(addressGroupList.get(position).getCname());
		new Thread(new Runnable() {

			@Override
			public void run() {
				getDataMember(position);
			}
		}).start();
	}


	@Override
	public void actionItemClick(Object sender) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List holds the filtered view while a search is active. Otherwise the adapter shows
		// childAddressBookList, so the tapped position indexes whichever list is displayed.
		if (List != null && List.size() > 0) {
			// Position value 0 opens the student screen, and any other value opens the teacher
			// screen. The id is passed as a string extra named uid.
			if (List.get(position).getPosition() == 0) {
				intent = new Intent(this, StudentInfoActivity.class);
				intent.putExtra("uid", "" + List.get(position).getId());
				intent.putExtra("sname", List.get(position).getName());
				intent.putExtra("position", List.get(position).getPosition());
			} else {
				intent = new Intent(this, TeacherInfoActivity.class);
				intent.putExtra("uid", "" + List.get(position).getId());
				intent.putExtra("sname", List.get(position).getName());
				intent.putExtra("position", List.get(position).getPosition());
			}
			startActivity(intent);
		}else{
			if (childAddressBookList.get(position).getPosition() == 0) {
				intent = new Intent(this, StudentInfoActivity.class);
				intent.putExtra("uid", "" + childAddressBookList.get(position).getId());
				intent.putExtra("sname", childAddressBookList.get(position).getName());
				intent.putExtra("position", childAddressBookList.get(position).getPosition());
			} else {
				intent = new Intent(this, TeacherInfoActivity.class);
				intent.putExtra("uid", "" + childAddressBookList.get(position).getId());
				intent.putExtra("sname", childAddressBookList.get(position).getName());
				intent.putExtra("position", childAddressBookList.get(position).getPosition());
			}
			startActivity(intent);
		}
		// An analytics event is recorded for every tap, whichever list served it.
		MobclickAgent.onEvent( AddressActivity.this, "ABB_ContactView" );

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRefresh() {
	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	// Looks up the views and then chooses the mode from the stored usermold, which defaults to 0.
	// Any value other than 2 disables the title popup, hides the list, search box and loading
	// view, and shows leaving_time_textView without fetching anything. For 2, the loading view is
	// shown and the two fetches start.
	public void initFindViews() {
		
		// 标题区
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		rlTop = (RelativeLayout) findViewById(R.id.rlTop);
		// 列表代码区
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		
		frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
		// 空数据加载区
		mLoadingView = findViewById(R.id.ll_loading);
		image = (ImageView) findViewById(R.id.image);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		leaving_time_textView = (TextView) findViewById(R.id.leaving_time_textView);
		
		sortListView = (ListView) findViewById(R.id.list);
		addressbook_no_data = findViewById(R.id.addressbook_no_data);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
		
		int usermold = preferences.getInt("usermold", 0);
		if(usermold!=2){
			tvTitle.setEnabled(false);
			image.setVisibility(View.GONE);
			
			frame_layout.setVisibility(View.GONE);
			mClearEditText.setVisibility(View.GONE);
			leaving_time_textView.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			
		}else{
			frame_layout.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {

					// The order matters. getDataMember reads addressGroupList, which only
					// getDataGroup fills.
					getDataGroup();
					getDataMember(0);
				}
			}).start();
		}

	}

	// Runs from onCreate and again each time a group's members arrive. It registers listeners only
	// once addressGroupList is non-null.
	public void initViewsValue() {

		if(addressGroupList!=null){
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

				@Override
				public void onTouchingLetterChanged(String s) {
					
					// 该字母首次出现的位置
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}

				}
			});
			// 设置分割高度为0
			sortListView.setDividerHeight(0);
			// 根据输入框输入值的改变来过滤搜索
			mClearEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
					filterData(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	public void initViewsEvent() {
		tvTitle.setOnClickListener(this);
		sortListView.setOnItemClickListener(this);
	}
	ImageView image;
	@Override
	public void onClick(View v) {
		if (v.equals(tvTitle)){
			showOrHideWindow();
		}
	}

	
	
	
	
	// Toggles the group popup. Each time the popup opens, it is built anew from addressGroupList
	// with this activity as its listener. It opens only when at least one group exists.
	public void showOrHideWindow() {
		// 隐藏和显示
		if (addressBookPopupWindow != null && addressBookPopupWindow.isShowing()) {
			
			addressBookPopupWindow.dismiss();
		} else {
			// Hides the soft keyboard so it does not cover the popup.
			hideInputManager(this);

			if(addressGroupList!=null){
				if (addressGroupList.size() > 0) {
					addressBookPopupWindow = new AddressBookPopupWindow(this,
							addressGroupList, this);
					addressBookPopupWindow.showAsDropDown(rlTop);
					
				}
			}

		}
	}
	
	//数据加载区
	private void getDataGroup() {
		Message msg_gruop = new Message();
		List<BasicNameValuePair> mgetClassLists = new ArrayList<BasicNameValuePair>();
		mgetClassLists.add(new BasicNameValuePair("Token", token));
		addressGroupList = abaobao.getAddressBookGroup(mgetClassLists);
	
		msg_gruop.what = GETDATEGROUPLISTS;
		mHandler2.removeMessages(GETDATEGROUPLISTS);
		mHandler2.sendMessage(msg_gruop);
		

	}
	
	public List<AddressBookEntity> childAddressList;
	public List<AddressBookEntity> childAddressBookList;
	//获取其他组的成员
	private void getDataMember(int position) {
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if (addressGroupList != null) {
			if (addressGroupList.size() > 0) {

				params.add(new BasicNameValuePair("Token", token));
				params.add(new BasicNameValuePair("ids",
						addressGroupList.get(position).getMemberIDs()));
				Message message = new Message();
				childAddressList = abaobao.getAddressBookMember(params);
				
				if (childAddressList != null && childAddressList.size() > 0) {
					childAddressBookList = filledData(childAddressList);
					// 根据a-z进行排序源数据
					Collections.sort(childAddressBookList, pinyinComparator);
					
					message.obj = childAddressBookList;
					message.what = GETDATECHILD;
					mHandler2.removeMessages(GETDATECHILD);
					mHandler2.sendMessage(message);
					
				} else {
					message.what = GETDATENULL;
					// Removes any queued member list before the empty message is sent, so an
					// earlier group's list is not shown after this group's no-data state.
					mHandler2.removeMessages(GETDATECHILD);
					mHandler2.sendMessage(message);
				}
			}

		}
	}

	
}
