/*
 * Lists photo albums for one class or for the whole school, with pull-down refresh and pull-up
 * paging. The class can be switched from a popup or from a separate picker screen, and the list
 * reloads on album create or modify broadcasts. currentCid chooses what is fetched, and an empty
 * cid means the school-wide list. Each fetched list is cached in albumListMap under its cid, or
 * under "all". Switching back to a cached class rebinds that list and rebuilds the page counter
 * from its size instead of fetching it again. A response for a cid other than the current one only
 * stops the loading indicators.
 */
package net.calririo.student;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calririo.adapter.AlbumClassAdapter;
import net.calririo.common.LoadingView;
import net.calririo.common.SelectClassPopupWindow;
import net.calririo.entities.AlbumInfoEntity;
import net.calririo.entities.ClassAlbumEntity;
import net.calririo.entities.ReturnAlbumInfoEntity;
import net.calririo.entities.ReturnClassAlbumEntity;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.interfaces.CustomClickEvent.ItemClickListener;
import net.calririo.utils.NetWorkUtils;
import net.calririo.utils.Utils;

public class AlbumClassActivity extends AlbumBaseActivity implements OnClickListener,OnRefreshListener2<ListView>, OnItemClickListener, ItemClickListener{
	private static final String TAG = "AlbumClassActivity";
	private static final String REQUEST_TAG = TAG;
	private AlbumClassAdapter albumClassAdapter;
	private TextView tvTitle, tvNodata;
	private ImageView ivBack, ivTopTriangle;
	private RelativeLayout rlTop;
	private Button btnCreateAlbum;
	private PullToRefreshListView pullToRefreshListView;
	private AlbumModifyBroadcast albumModifyBroadcast;
	private CreateAlbumBroadcast createAlbumBroadcast;
	private LoadingView loadingView;
	private ArrayList<AlbumInfoEntity> albumList = new ArrayList<AlbumInfoEntity>();
	/**
	 * Values are the same list objects the adapter is bound to. Appending a later page to
	 * albumList therefore also updates the cached entry.
	 */
	private Map<String, ArrayList<AlbumInfoEntity>> albumListMap = new HashMap<String, ArrayList<AlbumInfoEntity>>();
	/**
	 * Class choices for the popup. For a teacher with several classes, the first entry is a
	 * synthetic "all classes" entry with an empty cid.
	 */
	private List<ClassAlbumEntity> mClassList = new ArrayList<ClassAlbumEntity>();
	private boolean isTeacher = false;
	/**
	 * pageCount is the page size sent as pcount. page is the 1-based number of the last page
	 * requested.
	 */
	private int pageCount = 16, page = 1;
	/**
	 * Request types: getFirst replaces the list, and getMore appends to it.
	 */
	private final int getFirst = 1, getMore = 2;
	private String currentCid  ="", currentClassName = "";
	private SelectClassPopupWindow selectClassPopupWindow;
	/**
	 * Request codes that onActivityResult checks to tell the picker result apart from other
	 * returning screens.
	 */
	private final int selectClassCode = 1001, modifyAlbumCode = 1002;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumclass);
		// Views must be found before listeners and values are set. initViewsValue must run before
		// OnCurrentTabClick because it sets the currentCid that the first album fetch uses.
		initFindViews();
		initViewsEvent();
		initViewsValue();
		OnCurrentTabClick();
		getClassList();
		registerBroadcast();
	}

	/**
	 * 注册监听相册修改、创建的广播
	 */
	private void registerBroadcast(){
		//相册修改
		albumModifyBroadcast = new AlbumModifyBroadcast();
		// Local broadcasts only. The action strings must match the ones the sending screens use,
		// and onDestroy unregisters both receivers.
		IntentFilter albumModifyIntentFilter = new IntentFilter("net.abaobao.intent.aciton.modify.album");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(albumModifyBroadcast, albumModifyIntentFilter);
		
		//相册创建成功
		createAlbumBroadcast = new CreateAlbumBroadcast();
		IntentFilter createAlbumFilter = new IntentFilter("net.abaobao.intent.action.create.album");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(createAlbumBroadcast, createAlbumFilter);
	}
	
	public void initFindViews() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		rlTop = (RelativeLayout) findViewById(R.id.rlTop);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnCreateAlbum = (Button) findViewById(R.id.btn_createAlbum);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ptr_listview);
		tvNodata = (TextView) findViewById(R.id.tv_nodata);
		loadingView = (LoadingView) findViewById(R.id.loadingview);
		ivTopTriangle = (ImageView) findViewById(R.id.ivTopTriangle);
		
	}
	
	public void initViewsValue() {
		tvTitle.setText(getString(R.string.my_classphoto));
		currentClassName = getString(R.string.my_classphoto);
		// The starting class comes from the saved login preference. If none is saved, the empty
		// string selects the school-wide list.
		currentCid = preferences.getString("login_user_classid", "");
		// Role "0" is treated as a non-teacher, and any other value as a teacher. The role decides
		// whether the create button shows and whether the all-classes entry is added.
		if(AbaobaoApplication.get_role.equals("0")){
			isTeacher = false;
			btnCreateAlbum.setVisibility(View.GONE);
		}else{
			isTeacher = true;
			btnCreateAlbum.setVisibility(View.VISIBLE);
		}
		
		initPTRView(Mode.BOTH, pullToRefreshListView);
		loadingView.setLoadingGoing();
	}
	
	public void initViewsEvent(){
		btnCreateAlbum.setOnClickListener(this);
		pullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
		pullToRefreshListView.getRefreshableView().setScrollingCacheEnabled(true);
		pullToRefreshListView.getRefreshableView().setFastScrollEnabled(false);
		pullToRefreshListView.setOnRefreshListener(this);
		ivBack.setOnClickListener(this);
		tvTitle.setOnClickListener(this);
		ivTopTriangle.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(btnCreateAlbum)){
			Intent createAlbumIntent = new Intent(this, CreateAlbumActivity.class);
			createAlbumIntent.putExtra("cid", currentCid);
			createAlbumIntent.putExtra("cname", currentClassName);
			startActivity(createAlbumIntent);
		}else if(v.equals(ivBack)){
			finish();
		}else if(v.equals(tvTitle)){
			// With exactly one class there is nothing to switch to, so a title tap does nothing.
			if(mClassList.size() == 1){
				return;
			}
			showOrHideClassPopupWindow();
		}else if(v.equals(ivTopTriangle)){
			// Opens the full-screen class picker. Its result comes back through onActivityResult
			// under selectClassCode.
			startActivityForResult(new Intent(this, SelectClassActivity.class), selectClassCode);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AlbumInfoEntity entity = (AlbumInfoEntity) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, AlbumPhotoTimelineActivity.class);
		intent.putExtra("entity", entity);
		startActivity(intent);
	}
	
	public void OnCurrentTabClick(){
		// Resets to page 1 and turns pull-up back on before fetching, because a short last page
		// may have limited the list to pull-down only.
		page = 1;
		pullToRefreshListView.setMode(Mode.BOTH);
		getAlbumList(currentCid, page, pageCount, getFirst);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		page = 1;
		pullToRefreshListView.setMode(Mode.BOTH);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastRefreshDate(TAG));
		getAlbumList(currentCid, page, pageCount, getFirst);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The page is increased before the request. getAlbumList lowers it again on no network, a
		// non-zero result or an error, so the same page is requested on the next pull.
		page ++;
		getAlbumList(currentCid, page, pageCount, getMore);
	}
	
	/**
	 * 获取相册信息
	 */
	@SuppressWarnings("unchecked")
	public void getAlbumList(final String cid, final int page, int pcount, final int type){
		// Without a network, the optimistic page increase is rolled back and the refresh
		// indicators are stopped so the list does not stay in the loading state.
		if(!NetWorkUtils.isNetConnect(getApplicationContext())){
			if(type == getMore){
				this.page--;
			}
			show_prompt(getString(R.string.common_connect_fail));
			pullToRefreshListView.onRefreshComplete();//取消下拉刷新
			loadingView.setLoadingSuccess();
			return;
		}
		Map<String, String> map = getTokenParams();
		map.put("page", page + "");
		map.put("pcount", pcount + "");
		String url = null;
		// A non-empty cid uses the per-class endpoint with cid as a parameter. An empty cid uses
		// the school-wide endpoint.
		if(!Utils.isEmptyString(cid)){//获取某班级相册
			map.put("cid", cid);
			url = HttpConstants.URL_ALBUM_GETALBUMS_POST;
		}else{//获取全校相册
			url = HttpConstants.URL_ALBUM_GETSCHOOLALBUMS_POST;
		}
		Class cls = ReturnAlbumInfoEntity.class;
		url = getApiURL(url);
		map = HttpHelper.addCommParams(url, map);//添加参数
		
		GsonRequest<ReturnAlbumInfoEntity> request = new GsonRequest(url, cls, new Listener<ReturnAlbumInfoEntity>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ReturnAlbumInfoEntity result) {
				// Indicators are cleared and the refresh time saved before the cid check. A late
				// response for a class the user has already left still ends the spinner, but it
				// leaves the current list untouched.
				pullToRefreshListView.onRefreshComplete();//取消下拉刷新
				loadingView.setLoadingSuccess();
				saveCurrentRefreshDate(TAG);
				if(!TextUtils.equals(cid, currentCid)){
					return;
				}
				if(result.result == 0){
					if(result.albumlist != null){
						// A page shorter than pageCount means there is no more data, so pull-up is
						// turned off. For example, 10 albums with pageCount 16 leave only
						// pull-down.
						if(result.albumlist.size() < pageCount){
							pullToRefreshListView.setMode(Mode.PULL_FROM_START);
						}
						if(type == getFirst){
							// A first load replaces albumList with the response's list object. A
							// later page appends to the existing list, which is also the cached
							// one.
							albumList = result.albumlist;
						}else if(type == getMore){
							albumList.addAll(result.albumlist);
						}
						// The cache key is "all" for the school-wide list, matching the lookup in
						// onActivityResult.
						if(Utils.isEmptyString(cid)){//全部
							albumListMap.put("all", albumList);
						}else{
							albumListMap.put(cid, albumList);
						}
						notifyDataSetChanged();
					}
				}else{
					// On a non-zero result, only a getMore request rolls back its page increase.
					if(type == getMore){
						AlbumClassActivity.this.page--;
					}
					show_prompt(getString(R.string.get_data_fail));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The rollback happens only when the user is still on the same class. A class
				// switch has already reset or rebuilt page for the new list.
				if(type == getMore && TextUtils.equals(cid, currentCid)){
					AlbumClassActivity.this.page--;
				}
				pullToRefreshListView.onRefreshComplete();//取消下拉刷新
				loadingView.setLoadingSuccess();
				show_prompt(getString(R.string.get_data_fail));
			}
		}, map);
		// Requests are queued under this activity's tag.
		AbaobaoApplication.getInstance().addToRequestQueue(request, REQUEST_TAG);
	}
	
	@SuppressWarnings("unchecked")
	public void getClassList(){
		if(!NetWorkUtils.isNetConnect(getApplicationContext())){
			show_prompt(getString(R.string.common_connect_fail));
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("Token", AbaobaoApplication.token);
		map = HttpHelper.addCommParams(HttpConstants.URL_ALBUM_GETCLASSALBUMS_POST, map);
		GsonRequest<ReturnClassAlbumEntity> request = new GsonRequest(getApiURL(HttpConstants.URL_ALBUM_GETCLASSALBUMS_POST),
				ReturnClassAlbumEntity.class, new Listener<ReturnClassAlbumEntity>() {
					@Override
					public void onResponse(ReturnClassAlbumEntity result) {
						if(result.result == 0){
							// The server list replaces mClassList. The synthetic all-classes entry
							// is put in front only for a teacher with more than one class. The
							// first entry's name then becomes the title.
							mClassList = result.classAlbumList;
							if(isTeacher && mClassList.size() > 1){//老师并且有多个班级
								mClassList.add(0, constructClassAlbumEntity());
							}
							if(mClassList.size() > 0){
								tvTitle.setText(mClassList.get(0).cname);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the loading view is released, and the synthetic all-classes
						// entry is put in front of whatever class list is held.
						loadingView.setLoadingSuccess();
						mClassList.add(0, constructClassAlbumEntity());
					}
				}, map);
		AbaobaoApplication.getInstance().addToRequestQueue(request, REQUEST_TAG);
	}
	
	/**
	 * 构造全部班级
	 */
	public ClassAlbumEntity constructClassAlbumEntity(){
		ClassAlbumEntity entity = new ClassAlbumEntity();
		// The empty cid sends getAlbumList to the school-wide endpoint.
		entity.cid = "";
		entity.cname = getResources().getString(R.string.all_classes);
		return entity;
	}
	
	private void restorePaging(){
		// The page is rebuilt as the ceiling of size/pageCount. For example, 20 albums with
		// pageCount 16 give page 2. Pull-up stays on only when the size is an exact multiple: 32
		// albums give Mode.BOTH, while 20 give PULL_FROM_START.
		page = (albumList.size() + pageCount - 1) / pageCount;
		pullToRefreshListView.setMode(albumList.size() % pageCount == 0 ? Mode.BOTH : Mode.PULL_FROM_START);
	}
	
	public void notifyDataSetChanged(){
		if(albumList != null){
			// The no-data text follows the list size, so an empty first page shows it.
			if(albumList.size() == 0){
				tvNodata.setVisibility(View.VISIBLE);
			}else{
				tvNodata.setVisibility(View.GONE);
			}
			
			// The adapter is created on the first data and later only given the current list.
			// albumList can be a different object after a first-page load or a class switch.
			if(albumClassAdapter == null){
				albumClassAdapter = new AlbumClassAdapter(this, albumList, isTeacher);
				pullToRefreshListView.getRefreshableView().setAdapter(albumClassAdapter);
			}else{
				albumClassAdapter.setDataSet(albumList);
				albumClassAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 显示或隐藏班级
	 */
	public void showOrHideClassPopupWindow(){
		// A title tap toggles the popup. With no classes loaded it fetches the class list instead,
		// so another tap is needed once that list arrives.
		if(selectClassPopupWindow != null && selectClassPopupWindow.isShowing()){
			selectClassPopupWindow.dismiss();
		}else{
			if(mClassList == null || mClassList.size() < 1){
				getClassList();
			}else{
				selectClassPopupWindow = new SelectClassPopupWindow(this, mClassList, this);
				selectClassPopupWindow.showAsDropDown(rlTop);
			}
		}
	}

	@Override
	public void actionItemClick(Object o, int position) {
		
	}

	@Override
	public void actionItemClick(Object o) {
		if(o instanceof ClassAlbumEntity){
			ClassAlbumEntity entity = (ClassAlbumEntity) o;
			tvTitle.setText(entity.cname);
			this.currentClassName = entity.cname;
			this.currentCid = entity.cid;
			// Looks up the cached list for the chosen cid. A missing or empty entry starts a fresh
			// first-page load. Otherwise the paging state is rebuilt from the cached size and the
			// list is rebound.
			albumList = albumListMap.get(this.currentCid);
			if(albumList == null || albumList.size() < 1){//没缓存过
				OnCurrentTabClick();
			}else{
				restorePaging();
				notifyDataSetChanged();//如果重新选择班级，这里重新绑定数据
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(albumModifyBroadcast);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(createAlbumBroadcast);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. Data extras are read afterwards, and the catches
		// absorb a missing Intent.
		if(resultCode != RESULT_OK){
			return;
		}
		try {
			if(requestCode == selectClassCode){//选择班级返回
				String selectCid =data.getStringExtra("cid");
				String selectCname = data.getStringExtra("cname");
				// An empty class name from the picker shows the all-classes title. An empty cid
				// selects the "all" cache entry and the school-wide endpoint.
				if(Utils.isEmptyString(selectCname)){
					tvTitle.setText(getResources().getString(R.string.all_classes));
					currentClassName = getResources().getString(R.string.all_classes);
				}else{
					tvTitle.setText(selectCname);
					currentClassName = selectCname;
				}
				if(Utils.isEmptyString(selectCid)){
					currentCid = "";
					albumList = albumListMap.get("all");
				}else{
					currentCid = selectCid;
					albumList = albumListMap.get(selectCid);
				}
				if(albumList == null || albumList.size() < 1){//没缓存过
					OnCurrentTabClick();
				}else{
					restorePaging();
					notifyDataSetChanged();//如果重新选择班级，这里重新绑定数据
				}
			}else if(requestCode == modifyAlbumCode){//其他页面返回
				// Another screen asks for a reload by setting needRefresh. The list then restarts
				// from page 1.
				if(data.getBooleanExtra("needRefresh", false)){//是否需要刷新
					OnCurrentTabClick();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 相册修改广播
	 */
	class AlbumModifyBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both receivers reload from page 1 only when the sender reports result 0. A missing
			// extra reads as -1 and is ignored.
			int result = intent.getIntExtra("result", -1);
			if(result == 0){
				OnCurrentTabClick();
			}
		}
		
	}
	
	/**
	 * 相册创建广播
	 */
	class CreateAlbumBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int result = intent.getIntExtra("result", -1);
			if(result == 0){
				OnCurrentTabClick();
			}
		}
		
	}

}
