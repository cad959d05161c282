/*
 * Shows a pull-to-refresh list of notices fetched from the server ten at a time. Each row has an
 * avatar, a role badge, an optional attachment, up to three picture thumbnails, and text cut to 34
 * characters that can be expanded. Pulling down reloads from the start and pulling up appends the
 * next page; both go through getNotifyList, which keeps the paging cursor in row and fills the
 * shared adapter. Clicks inside rows all reach one listener, which reads an action code and its
 * arguments from view tags set in getView. Long-press menu actions run on a worker thread and
 * reload the list when the server reports success.
 */
package net.calririo.student;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calririo.entities.NotifyList;
import net.calririo.entities.Receipt;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.utils.DateUtils;
import net.calririo.utils.SmileyParser;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 描述：通知主界面上的listview
 * 
 */
public class NotifyActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView mPlv = null;
    private ArrayAdapter<NotifyList> mAdapter = null;
    /**
     * Last row index requested so far; getNotifyList resets it on refresh and moves it ten rows
     * ahead per page.
     */
    private int row = 0; //标记当前加载列表数据的位置    
    
    /**
     * Notice category sent as the type request parameter; onCreate takes it from the launching
     * intent and falls back to 3.
     */
    private int type = 3;

	private RelativeLayout mEmptyRelat;
    
	private AlertDialog.Builder builder;
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
		type = getIntent().getIntExtra("type", 3);
        
        mEmptyRelat = (RelativeLayout) findViewById(R.id.empty_relat);
        //如果是家长，不显示写通知按钮
        if ("0".equals(AbaobaoApplication.get_role)) {
        	// INVISIBLE rather than GONE, so the button's space in the header is kept.
        	findViewById(R.id.iv_write).setVisibility(View.INVISIBLE);
        }
        
        // The base adapter writes each item's toString into tv_name; getView then fills every
        // other field of the row.
        mAdapter = new ArrayAdapter<NotifyList>(this, R.layout.list_item_notify, R.id.tv_name) {
        	
			// One listener serves every clickable view in every row. tag_3 holds the action code
			// (0 avatar, 1 picture, 2 expand or collapse, 3 receipt), and tag_0 to tag_2 hold that
			// action's arguments, so getView must set matching tags wherever it attaches this
			// listener.
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					switch ((Integer) v.getTag(R.id.tag_3)) {
					case 0: 
						//头像点击事件
						Intent intent = new Intent(NotifyActivity.this, TeacherInfoActivity.class);
				    	// For the avatar, tag_0 is the user id, tag_1 the name and tag_2 the
				    	// position code.
				    	intent.putExtra("uid", (v.getTag(R.id.tag_0)).toString());
				    	intent.putExtra("sname", (String)v.getTag(R.id.tag_1));
				    	intent.putExtra("position", (Integer)v.getTag(R.id.tag_2));
				    	startActivity(intent);
				    	break;
					case 1: 
						//查看大图
						Intent intentPic = new Intent(NotifyActivity.this,PhotoViewActivity.class);
				    	// tag_0 is true only for a lone picture, tag_1 is the tapped index and
				    	// tag_2 is the array of large picture URLs.
				    	intentPic.putExtra("is_single_picture", (boolean)v.getTag(R.id.tag_0));
						intentPic.putExtra("position", (int)v.getTag(R.id.tag_1));
						intentPic.putExtra("imageUrls", (String[])v.getTag(R.id.tag_2));
				    	NotifyActivity.this.startActivity(intentPic);
						break;
					case 2: 
						//点击展开与收回
						final int pos = (Integer) v.getTag(R.id.tag_2);  
						ViewGroup parent = (ViewGroup) v.getParent();
						TextView context = (TextView) parent.findViewById(R.id.tv_text);
						TextView expend = (TextView) parent.findViewById(R.id.tv_expend);
						// The label text decides the direction. Collapsing cuts back to 34
						// characters, which only longer notices can reach, because getView hides
						// this label otherwise.
						if (expend.getText().equals(getString(R.string.collapse))) {
							expend.setText(R.string.expend);
							context.setText(getItem(pos).getContent().substring(0, 34));
						}else {
							expend.setText(R.string.collapse);
							context.setText(getItem(pos).getContent());
						}
						break;
					case 3: 
						//点击查看回执
						final String nid = (String) v.getTag(R.id.tag_1);
						// The receipt request blocks, so it runs off the main thread; the error
						// toast is posted back to the UI thread.
						new Thread() {
							public void run() {		    				
			    				List<BasicNameValuePair> params = getInstanceParamsByToken();
			    				params.add(new BasicNameValuePair("nid", nid));
			    				Receipt receipt = abaobao.getNotifyReceipt(params);
			    				// If no receipt comes back and no error message is set, the tap
			    				// shows nothing.
			    				if (receipt != null) {
		    						Intent intent = new Intent(NotifyActivity.this, ReceiptActivity.class);
		    						intent.putExtra("RECEIPT", receipt);
		    						startActivity(intent);
		    					}else if (!TextUtils.isEmpty(abaobao.getErrorMessage())) {
		    						final String errorMessage = abaobao.getErrorMessage();
		    						runOnUiThread(new Runnable() {
		    							public void run() {
		    								Toast.makeText(NotifyActivity.this, errorMessage,Toast.LENGTH_SHORT).show();
		    							}
		    						});
		    					}
							};	
						}.start();
						break;
					default:
						break;
					}
				}
			};

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so every branch below resets the visibility and listeners
				// that an earlier item may have left on the view.
				View view = super.getView(position, convertView, parent);				
				final NotifyList data = getItem(position);
				final String fileName = data.getF_name();
				final String fileUrl = data.getF_file();
				view.findViewById(R.id.iv_top).setVisibility(data.getIstop() ? View.VISIBLE : View.INVISIBLE);
				// The literal string "null" counts as no attachment, the same as a real null.
				if (fileName != null &&!"null".equals(fileName)) {
					TextView adjunct =  (TextView) view.findViewById(R.id.tv_adjunct);
					adjunct.setText("附件:"+fileName);
					adjunct.setVisibility(View.VISIBLE);
					adjunct.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
					adjunct.getPaint().setAntiAlias(true);
					adjunct.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The viewer is chosen by the text after the last dot. For example,
							// "plan.v2.txt" gives "txt" and opens the text reader, and "song.mp3"
							// opens the player. A name without a dot yields the whole name, so it
							// goes to the office viewer.
							String type = fileName.substring(fileName.lastIndexOf(".")+1);
							if ("txt".equals(type)) {//txt 文档
								Intent intent = new Intent(NotifyActivity.this,ReadTextActivity.class);
								if (fileUrl != null && fileUrl.contains("http://")) {
									intent.putExtra("url", fileUrl);
									intent.putExtra("name", fileName);
								}
								NotifyActivity.this.startActivity(intent);
							}else if ("mp3".equals(type)) {//mp3 文件
								Intent intent = new Intent(NotifyActivity.this,PlayMp3Activity.class);
								if (fileUrl != null && fileUrl.contains("http://")) {
									intent.putExtra("url", fileUrl);
									intent.putExtra("name", fileName);	
								}
								NotifyActivity.this.startActivity(intent);
							}else {//其他文件
								Intent intent = new Intent(NotifyActivity.this,ReadOfficeActivity.class);
								if (fileUrl != null && fileUrl.contains("http://")) {
									intent.putExtra("url", fileUrl);
									intent.putExtra("name", fileName);
								}
								NotifyActivity.this.startActivity(intent);
							}
							
						}
					});
				} else {
					TextView adjunct = (TextView) view.findViewById(R.id.tv_adjunct);
					adjunct.setVisibility(View.GONE);
					// Clearing the listener stops a recycled row from opening an earlier item's
					// attachment.
					adjunct.setOnClickListener(null);
				}
				ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
				avatar.setTag(R.id.tag_0, data.getUser().getUserid());
				avatar.setTag(R.id.tag_1, data.getUser().getSname());
				avatar.setTag(R.id.tag_2, data.getUser().getPosition());
				avatar.setTag(R.id.tag_3, 0);
				// Only authors whose usermold is 2 get a clickable avatar; the listener is removed
				// for others so recycled rows drop it.
				if (data.getUser().getUsermold() == 2) {
					avatar.setOnClickListener(listener);
				}else {
					avatar.setOnClickListener(null);
				}
				imageLoader.displayImage(data.getUser().getHurl(), avatar);
				TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
				tv_type.setText(data.getUser().getPositionStr(NotifyActivity.this));
				final int position2 = data.getUser().getPosition();
				// Position code 0 gets the type3 badge, 4 gets type1, and any other code gets
				// type2.
				if (position2 == 0) {
					tv_type.setBackgroundResource(R.drawable.type3);
				} else if (position2 == 4) {
					tv_type.setBackgroundResource(R.drawable.type1);
				} else {
					tv_type.setBackgroundResource(R.drawable.type2);
				}
				
				((TextView)view.findViewById(R.id.tv_time)).setText(DateUtils.getTimestampString(new java.util.Date(data.getCt())));
				((TextView)view.findViewById(R.id.tv_text)).setText(new SmileyParser(NotifyActivity.this).replace(
	                            data.getContent().length() > 34
	                                ? data.getContent().substring(0, 34)
	                                : data.getContent()));
				((ImageView)view.findViewById(R.id.iv_sys_sms)).setVisibility(View.GONE);
				// The text above is cut at 34 characters, so this label appears only for longer
				// notices and always starts in the collapsed state. tag_2 carries the position for
				// action 2.
				TextView tvExpend = (TextView) view.findViewById(R.id.tv_expend);
				tvExpend.setTag(R.id.tag_3, 2);
				tvExpend.setTag(R.id.tag_2, position);
				tvExpend.setOnClickListener(listener);
				tvExpend.setText(R.string.expend);
				if (data.getContent().length()>34) {
					tvExpend.setVisibility(View.VISIBLE);
				}else {
					tvExpend.setVisibility(View.INVISIBLE);
				}
				
			    TextView tvReceipt = (TextView) view.findViewById(R.id.tv_receipt);
				// The receipt link shows only when the role is not "0" (the parent role) and the
				// notice's author id equals the signed-in uid.
				if (!"0".equals(AbaobaoApplication.get_role) && data.getUser().getUserid() == AbaobaoApplication.uid) {
					tvReceipt.setVisibility(View.VISIBLE);
					tvReceipt.setTag(R.id.tag_1, data.getNid());
					tvReceipt.setTag(R.id.tag_3, 3);
					tvReceipt.setOnClickListener(listener);
				}else {
				    tvReceipt.setVisibility(View.INVISIBLE);
				}
				
				//有图片就显示，没有就隐藏
		    	if (data.getPics() != null && data.getPics().length > 0) {
					view.findViewById(R.id.ll_pics).setVisibility(View.VISIBLE);
					ImageView image = (ImageView) view.findViewById(R.id.iv_0);
					// tag_0 is true only when there is exactly one picture; the second and third
					// thumbnails always pass false.
					image.setTag(R.id.tag_0, data.getPics().length == 1);
					image.setTag(R.id.tag_1, 0);
					image.setTag(R.id.tag_2, data.getLargePics());
					image.setTag(R.id.tag_3, 1);
					image.setOnClickListener(listener);
					imageLoader.displayImage(data.getPics()[0], image);
					ImageView image1 = (ImageView) view.findViewById(R.id.iv_1);
					if (data.getPics().length > 1) {
						image1.setVisibility(View.VISIBLE);
						image1.setTag(R.id.tag_0, false);
						image1.setTag(R.id.tag_1, 1);
						image1.setTag(R.id.tag_2, data.getLargePics());
						image1.setTag(R.id.tag_3, 1);
						image1.setOnClickListener(listener);
						imageLoader.displayImage(data.getPics()[1], image1);
					} else {
						image1.setVisibility(View.GONE);
					}
					ImageView image2 = (ImageView) view.findViewById(R.id.iv_2);
					if (data.getPics().length > 2) {
						image2.setVisibility(View.VISIBLE);
						image2.setTag(R.id.tag_0, false);
						image2.setTag(R.id.tag_1, 2);
						image2.setTag(R.id.tag_2, data.getLargePics());
						image2.setTag(R.id.tag_3, 1);
						image2.setOnClickListener(listener);
						imageLoader.displayImage(data.getPics()[2], image2);
					} else {
						image2.setVisibility(View.GONE);
					}
				}else {
					view.findViewById(R.id.ll_pics).setVisibility(View.GONE);
				
				}
				return view;
			}
			
        };	
		
        //初始化
        mPlv = (PullToRefreshListView) findViewById(R.id.lv);
        // The list shows mEmptyRelat whenever the adapter holds no items.
        mPlv.setEmptyView(mEmptyRelat);
        mPlv.setAdapter(mAdapter);
        mPlv.setOnRefreshListener(this);
        // 第一次进入页面的时候显示加载进度条        
	    mPlv.postDelayed(new Runnable() {
	    	@Override
	        public void run() {
	            mPlv.setRefreshing(true);
	        }
	    }, 200);
        
        registerForContextMenu(mPlv.getRefreshableView());
		// A non-empty "MSG" extra on the launching intent is shown in a dialog.
		showMsgDialog();
        
    }
    
    private void showMsgDialog() {
    	Intent intent = getIntent();
		if (intent != null) {
			String message = intent.getStringExtra("MSG");
			if (message != null && !"".equals(message)) {
				showDialog(message);
			}
		}
    }
    
	protected void showDialog(String message) {
		// Back and outside touches cannot close the dialog; the OK button only dismisses it. A new
		// builder is made on every call.
		builder = new AlertDialog.Builder(NotifyActivity.this)
				.setCancelable(false).setTitle(getString(R.string.notify))
				.setMessage(message)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		dialog = builder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		dialog.show();
	}
    
    @Override
	protected void onRestart() {
		super.onRestart();
		// getIntent returns the same intent after each stop, so a "MSG" extra is shown again every
		// time the activity restarts.
		showMsgDialog();
	}
    private void getNotifyList(final boolean isRefresh) {
		if (isRefresh) {
			row=0;
		}else {
	        //加载更多的时候，row加10  
			row++;
		}
		AsyncHttpClient client = new AsyncHttpClient();
	    RequestParams params = new RequestParams();
		params.put("Token", AbaobaoApplication.token);
		params.put("from",row+ "");
		// Bounds are inclusive and ten rows wide. A refresh sends from 0 to 9 and leaves row at 9;
		// the next pull-up moves it to 10 and sends from 10 to 19.
		row+=9;
		params.put("to", row + "");
	    params.put("type", type);
	    
	    //添加上公共的参数
	    RequestParams parmas = HttpHelper.addCommParams(HttpConstants.NOTIFY_LIST, params);
		client.post(HttpConstants.GET_API+ HttpConstants.NOTIFY_LIST, parmas,
				new TextHttpResponseHandler() {
	
					@Override
					public void onFailure(int errorCode, Header[] headers, String body, Throwable error) {
						// Both callbacks stop the refresh animation first, so the list never stays
						// in the refreshing state after a response.
						mPlv.onRefreshComplete();
						AbaobaoApplication.showShortToast(R.string.common_loading_fail);
					}
	
					@Override
					public void onSuccess(int statusCode, Header[] headers,String body) {
						mPlv.onRefreshComplete();
						List<NotifyList> list = new ArrayList<NotifyList>();
						try {
							JSONObject data = new JSONObject(body);
							int result = data.getInt("result");
							if (result == 0) {
								String res = data.getJSONArray("query").toString();
								list = NotifyList.json2Bean(res);
								// Old rows are cleared only after the "query" array has parsed, so
								// a refresh that fails to parse keeps the current list. A pull-up
								// only appends.
								if (isRefresh) {
									mAdapter.clear();
								}
								//其他下一页的的是添加进去，不需要覆盖
								for (NotifyList wdata : list) {	
									mAdapter.add(wdata);
								}
							} else {
								AbaobaoApplication.showShortToast(data.getString("message"));
								//BadToken
    		    				if(result == -2){
    		    					// A result of -2 flags the token as bad in the application
    		    					// state; any other nonzero result only shows the server
    		    					// message.
    		    					AbaobaoApplication.bBadToken = true;
    		    				}
							}
						} catch (Exception e) {
						}
					}
		});
    }

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getNotifyList(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getNotifyList(false);
	}
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.menu_notify_list,menu);
		
		//根据position，稍作处理
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1;
		// Menu items are addressed by their index in menu_notify_list. For the author, item 0
		// shows only on pinned notices, item 1 only on unpinned ones, and item 3 is made visible.
		if (AbaobaoApplication.uid == mAdapter.getItem(position).getUser().getUserid()) {
			menu.getItem(0).setVisible(mAdapter.getItem(position).getIstop());
			menu.getItem(1).setVisible(!mAdapter.getItem(position).getIstop());
		}
		//只有本人可以删除
		if (AbaobaoApplication.uid == mAdapter.getItem(position).getUser().getUserid()) {
			menu.getItem(3).setVisible(true);
		}
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The server calls block, so the action runs on a worker thread and the method returns at
		// once through the superclass.
		new Thread() {
			public void run() {
				final int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - 1;
				List<BasicNameValuePair> params = getInstanceParamsByToken();					
				params.add(new BasicNameValuePair("nid" , mAdapter.getItem(position).getNid()));
				// A one-element array lets the UI runnable read the result set on this thread.
				final boolean[] isSucceed = {false};
				switch (item.getItemId()) {
				case R.id.stick:
					isSucceed[0] = abaobao.stickNotify(params);
					break;
				case R.id.cancel_stick:
					isSucceed[0] = abaobao.cancelStickNotify(params);	
					break;
				case R.id.revocation:
					isSucceed[0] = abaobao.revocationNotify(params);  //撤销通知
					break;
				// Copy needs no server call; it writes the clipboard on the UI thread and returns
				// before the result handling below.
				case R.id.copy:
					runOnUiThread(new Runnable() {
						public void run() {
							ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(mAdapter.getItem(position).getContent());
						}
					});
					return;
				default:
					break;
				}
				runOnUiThread(new Runnable(){
					public void run() {
						// On success the refreshing state reloads the list from the first page. On
						// failure a toast shows the error message, if one is set.
						if(isSucceed[0]){
							mPlv.setRefreshing(true);
						}else if(!TextUtils.isEmpty(abaobao.getErrorMessage())){
							Toast.makeText(NotifyActivity.this, abaobao.getErrorMessage(),Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
		return super.onContextItemSelected(item);
	}
	
    /**
     * Only the back button id is handled; it closes the activity.
     */
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		default:
			break;
		}
    }
    
    
    
}
