/*
 * Runs the interaction tab for users whose UserMold is 2. It shows six fixed feature rows
 * (notices, menu, pickup, schedule, column, snap-up) as list header views above the recent chat
 * conversations, and it lets the user scan a QR code to join an activity. onResume decides what to
 * fetch. When the app was inactive, getColumnShow loads visibility flags into static BaseActivity
 * fields, and its onFinish then calls refresh; otherwise refresh runs directly. refresh stores the
 * latest notify summary in lnm and calls updateUi, which rebuilds the headers from those flags and
 * lnm and reloads the conversations. Row clicks and the context menu dispatch on each row view's
 * id.
 */
package com.easemob.chatuidemo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import net.calririo.entities.ColumnShow;
import net.calririo.entities.LatestNotifyMsg;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.student.AbaobaoApplication;
import net.calririo.student.BaseActivity;
import net.calririo.student.CourseActivity;
import net.calririo.student.MainActivity;
import net.calririo.student.NotifyActivity;
import net.calririo.student.PickupActivity;
import net.calririo.student.R;
import net.calririo.student.ScheduleActivity;
import net.calririo.student.SnapUpActivity;
import net.calririo.student.SpecialColumnActivity;
import net.calririo.utils.AppSetting;
import net.calririo.utils.DateUtils;
import net.calririo.utils.DebugLog;
import net.calririo.utils.SmileyParser;
import net.calririo.utils.Utils;

import org.apache.http.Header;
import org.json.JSONObject;

public class InteractActivity extends BaseActivity {
	/**
	 * Backs the conversation rows only; the header rows live on listView, not in this adapter.
	 */
	private ChatAllHistoryAdapter adapter;
	/**
	 * The same list object is held by the adapter, so updateUi refills it in place instead of
	 * replacing it.
	 */
	private List<EMConversation> conversationList;
	public RelativeLayout errorItem;
	public TextView  errorText;
	private List<EMGroup> groups;
	private InputMethodManager inputMethodManager;
	private ListView listView;
	/**
	 * Header rows are inflated once in initFindView and then detached and re-attached by every
	 * updateUi call.
	 */
	private View v_notify, v_course, v_pick, v_column, v_schedule, v_snapup;
	private ImageView btn_qr_code;
	/**
	 * Holds the latest notify summary. refresh replaces it on a successful response, and row
	 * clicks set its read flags and save it through AppSetting.
	 */
	private LatestNotifyMsg lnm = new LatestNotifyMsg();
	/**
	 * Matches the scanner's result in onActivityResult.
	 */
	private int REQUEST_CODE = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_history);
		btn_qr_code = (ImageView)findViewById(R.id.btn_qr_code);
		btn_qr_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InteractActivity.this, CaptureActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});

		// For any other user type the list and error bar are hidden and initFindView never runs,
		// so listView stays null. updateUi checks for that, and onResume returns early for these
		// users.
		if(2 != AbaobaoApplication.UserMold) {
			findViewById(R.id.rl_error_item).setVisibility(View.GONE);
			findViewById(R.id.list).setVisibility(View.GONE);
			findViewById(R.id.leaving_time_textView).setVisibility(View.VISIBLE);
			findViewById(R.id.divider).setVisibility(View.GONE);
		} else {
			initFindView();
			initViewEvent();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result_type 1 carries the decoded text under result_string, and 2 means decoding failed;
		// any other value, or a missing bundle, is ignored.
		if (requestCode == REQUEST_CODE) {
			//处理扫描结果（在界面上显示）
			if (null != data) {
				Bundle bundle = data.getExtras();
				if (bundle == null) {
					return;
				}
				if (bundle.getInt("result_type") == 1) {
					String result = bundle.getString("result_string");
					Toast.makeText(InteractActivity.this, "二维码信息：" + result, Toast.LENGTH_LONG).show();
					doWithQRCode(result);
				} else if (bundle.getInt("result_type") == 2) {
					Toast.makeText(InteractActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * All six header rows use the same row layout, each tagged with a fixed id that the click and
	 * context menu handlers switch on. They are not added to the list here; updateUi does that.
	 */
	private void initFindView(){
		listView = (ListView) findViewById(R.id.list);

		v_notify = View.inflate(this, R.layout.row_chat_history, null);
		v_notify.setId(R.id.ITEM_NOTIFY);
		((ImageView) v_notify.findViewById(R.id.avatar)).setImageResource(R.drawable.icon_notify);
		((TextView) v_notify.findViewById(R.id.name)).setText(R.string.notify);
		v_notify.findViewById(R.id.time).setVisibility(View.GONE);

		v_course = View.inflate(this, R.layout.row_chat_history, null);
		v_course.setId(R.id.ITEM_COURSE);
		((ImageView) v_course.findViewById(R.id.avatar)).setImageResource(R.drawable.icon_course);
		((TextView) v_course.findViewById(R.id.name)).setText(R.string.course);

		v_pick = View.inflate(this, R.layout.row_chat_history, null);
		v_pick.setId(R.id.ITEM_PICK);
		((ImageView) v_pick.findViewById(R.id.avatar)).setImageResource(R.drawable.icon_pick);
		((TextView) v_pick.findViewById(R.id.name)).setText(R.string.pick);

		v_column = View.inflate(this, R.layout.row_chat_history, null);
		v_column.setId(R.id.ITEM_SPECIAL_COLUMN);
		((ImageView) v_column.findViewById(R.id.avatar)).setImageResource(R.drawable.icon_column);
		((TextView) v_column.findViewById(R.id.name)).setText(R.string.parent_special);

		v_schedule = View.inflate(this, R.layout.row_chat_history, null);
		v_schedule.setId(R.id.ITEM_SCHEDULE);
		((ImageView) v_schedule.findViewById(R.id.avatar)).setImageResource(R.drawable.img_course_list);
		((TextView) v_schedule.findViewById(R.id.name)).setText(R.string.schedule);

		v_snapup = View.inflate(this, R.layout.row_chat_history, null);
		v_snapup.setId(R.id.ITEM_SNAPUP);
		((ImageView) v_snapup.findViewById(R.id.avatar)).setImageResource(R.drawable.icon_indiana);
		((TextView) v_snapup.findViewById(R.id.name)).setText(R.string.snap_up);
		// The snap-up row keeps its divider visible; updateUi hides the column row's divider when
		// the snap-up row follows it.
		v_snapup.findViewById(R.id.divider).setVisibility(View.VISIBLE);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		errorItem = (RelativeLayout) findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);

		// The adapter is created here but only attached in updateUi, after the header views have
		// been added.
		conversationList = loadConversationsWithRecentChat();
		adapter = new ChatAllHistoryAdapter(this, 1, conversationList);

		groups = EMGroupManager.getInstance().getAllGroups();
		// Every row gets a long-press menu; onCreateContextMenu leaves it empty for header rows.
		registerForContextMenu(listView);
	}

	private void initViewEvent(){
		// Any touch on the list hides the keyboard. Returning false leaves scrolling and item
		// clicks to the list.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Header rows carry the fixed ids set in initFindView; conversation rows have none
				// of them and fall through to default.
				switch (view.getId()) {
					case R.id.ITEM_NOTIFY:
						// The read flag is set and saved before the screen opens, so the badge
						// logic in updateUi sees it as read.
						lnm.setNotifRead(true);
						AppSetting.getInstance(InteractActivity.this).setLatestNotifyMsg(lnm);
						startActivity(new Intent(InteractActivity.this, NotifyActivity.class));
						MobclickAgent.onEvent(InteractActivity.this, "ABB_NoticeView");
						break;
					case R.id.ITEM_COURSE:
						lnm.setCookRead(true);
						AppSetting.getInstance(InteractActivity.this).setLatestNotifyMsg(lnm);
						startActivity(new Intent(InteractActivity.this, CourseActivity.class));
						MobclickAgent.onEvent(InteractActivity.this, "ABB_FoodMenuView");
						break;
					case R.id.ITEM_PICK:
						lnm.setPickRead(true);
						AppSetting.getInstance(InteractActivity.this).setLatestNotifyMsg(lnm);
						startActivity(new Intent(InteractActivity.this, PickupActivity.class));
						MobclickAgent.onEvent(InteractActivity.this, "ABB_PickupView");
						break;
					case R.id.ITEM_SPECIAL_COLUMN:
						startActivity(new Intent(InteractActivity.this, SpecialColumnActivity.class).putExtra("type", "interact"));
						MobclickAgent.onEvent(InteractActivity.this, "ABB_ColumnView");
						break;
					case R.id.ITEM_SCHEDULE:
						startActivity(new Intent(InteractActivity.this, ScheduleActivity.class));
						MobclickAgent.onEvent(InteractActivity.this, "ABB_WeekPlan");
						break;
					case R.id.ITEM_SNAPUP:
						startActivity(new Intent(InteractActivity.this, SnapUpActivity.class));
						MobclickAgent.onEvent(InteractActivity.this, "ABB_YiYuan");
						break;
					default:
						// id rather than position indexes the adapter, because position also
						// counts the header rows above the conversations.
						EMConversation conversation = adapter.getItem((int) id);
						String usename = conversation.getUserName();
						// Chat is refused with a toast while the chat service is not connected.
						if (!EMChatManager.getInstance().isConnected()) {
							Toast.makeText(InteractActivity.this,R.string.message_login_fail,Toast.LENGTH_SHORT).show();
							return;
						}
						// Opening a conversation whose name equals the user's own stored hx_user
						// id is refused.
						if (usename.equals(getSharedPreferences("abaobao", MODE_PRIVATE).getString("hx_user", ""))) {
							Toast.makeText(InteractActivity.this, R.string.can_not_chat, Toast.LENGTH_SHORT).show();
							return;
						}

						Intent intent = new Intent(InteractActivity.this, ChatActivity.class);
						EMGroup group = null;
						// 进入群聊
						groups = EMGroupManager.getInstance().getAllGroups();
						for (EMGroup group1 : groups) {
							if (group1.getGroupId().equals(usename)) {
								group = group1;
								break;
							}
						}

						if (group != null && group instanceof EMGroup) {
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId", group.getGroupId());
						} else {
							intent.putExtra("userId", usename);
						}

						try {
							// HEAD and NAME come from the last message's attributes. If HEAD is
							// missing, the exception skips both extras, but the chat still opens.
							String hx_url = conversation.getLastMessage().getStringAttribute("HEAD");
							String hx_name = conversation.getLastMessage().getStringAttribute("NAME");
							intent.putExtra("HEAD",hx_url).putExtra("NAME", hx_name);
							DebugLog.s("interact = " + hx_name);
							DebugLog.s("interact = " + hx_url);
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
						startActivity(intent);
						MobclickAgent.onEvent(InteractActivity.this, "ABB_ChatSessionView");
						break;
				}
			}
		});
	}

	/**
	 * Hides the keyboard only when the window's soft input mode is not already state-hidden and
	 * some view holds focus.
	 */
	void hideSoftKeyboard() {
		if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
			if(getCurrentFocus()!=null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The clicked row's view id decides the menu: the six header rows get none, and
		// conversation rows get the delete entry.
		int resultId = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getId();
		switch (resultId) {
			case R.id.ITEM_COURSE:
			case R.id.ITEM_NOTIFY:
			case R.id.ITEM_PICK:
			case R.id.ITEM_SCHEDULE:
			case R.id.ITEM_SNAPUP:
			case R.id.ITEM_SPECIAL_COLUMN:
				break;
			default:
				getMenuInflater().inflate(R.menu.delete_message, menu);
				break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_message) {
			// The menu's id indexes the adapter in the same way as item clicks do. Deletion
			// removes the conversation from the chat manager, clears its invite records, drops it
			// from the adapter and then refreshes the unread label of the enclosing MainActivity.
			EMConversation tobeDeleteCons = adapter.getItem((int) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id);
			EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(InteractActivity.this);
			inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
			adapter.remove(tobeDeleteCons);
			adapter.notifyDataSetChanged();
			((MainActivity)getParent()).updateUnreadLabel();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Treats the scanned text as a URL with a query. For text "<base>/join?id=42" it posts to
	 * "<base>/join" with id 42. The text must contain a '?', and the part before the last '?' must
	 * pass isApiServerUrl; otherwise a failure toast is shown and nothing is sent.
	 */
	private void doWithQRCode(String result) {
		// 二维码内容须为带查询参数的链接
		if (result == null || result.lastIndexOf("?") < 0) {
			AbaobaoApplication.showShortToast(R.string.join_activity_fail);
			return;
		}
		String interfaceUrl = result.substring(0, result.lastIndexOf("?"));
		if (!isApiServerUrl(interfaceUrl)) {
			AbaobaoApplication.showShortToast(R.string.join_activity_fail);
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// The id is everything after the last '=', whichever parameter that belongs to; for
		// "?a=1&id=42" it is "42".
		String activityId = result.substring(result.lastIndexOf("=") + 1);
		RequestParams params = new RequestParams();
		params.put("Token", AbaobaoApplication.token);
		params.put("id", activityId);
		// Any success status counts as joined. The response body is only logged, and its result
		// field is not checked.
		client.post(interfaceUrl, HttpHelper.addCommParams(interfaceUrl, params), new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String data, Throwable throwable) {
				AbaobaoApplication.showShortToast(R.string.join_activity_fail);
			}

			@Override
			public void onSuccess(int i, Header[] headers, String data) {
				Log.e("calririo", "扫码: " + data);
				AbaobaoApplication.showShortToast(R.string.join_activity_succeed);
			}
		});
	}

	/**
	 * Accepts only http or https URLs whose host equals the host of GET_API, ignoring case. Port
	 * and path are not compared, and a URL without a scheme or host is rejected.
	 */
	private boolean isApiServerUrl(String url) {
		Uri target = Uri.parse(url);
		Uri api = Uri.parse(HttpConstants.GET_API);
		String scheme = target.getScheme();
		String host = target.getHost();
		if (scheme == null || host == null || api.getHost() == null) {
			return false;
		}
		if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
			return false;
		}
		return host.equalsIgnoreCase(api.getHost());
	}

	/**
	 * Posts the token to the latest-notify endpoint. A result of 0 replaces lnm, and -2 marks the
	 * token as bad in the application. In both cases, and after a parse error, updateUi runs with
	 * whatever lnm now holds. An empty body returns without updating, and a network failure only
	 * shows a toast.
	 */
	public void refresh() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", AbaobaoApplication.token);
		RequestParams p = HttpHelper.addCommParams(HttpConstants.LATEST_NOTIFY, params);
		client.post(HttpConstants.GET_API + HttpConstants.LATEST_NOTIFY, p, new TextHttpResponseHandler(){
			@Override
			public void onFailure(int errcode, Header[] headers, String responses, Throwable throwable) {
				AbaobaoApplication.showShortToast(R.string.data_loading_fail);
			}

			@Override
			public void onSuccess(int errcode, Header[] headers, String responses) {
				if (Utils.isEmptyString(responses)) {
					return;
				}
				try {
					JSONObject json_ret = new JSONObject(responses);
					int ret = json_ret.getInt("result");
					if(ret == 0){
						lnm = new LatestNotifyMsg(json_ret.getJSONObject("query"));
					} else if (ret == -2){
						AbaobaoApplication.bBadToken = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				updateUi();
			}
		});
	}

	/**
	 * All six headers are removed first and then re-added for the flags equal to 1, so repeated
	 * calls never duplicate a row. They are always added in the same order: notify, course, pick,
	 * schedule, column, then snap-up.
	 */
	private void updateUi(){
		if (listView == null) {
			return;
		}
		listView.removeHeaderView(v_notify);
		listView.removeHeaderView(v_course);
		listView.removeHeaderView(v_pick);
		listView.removeHeaderView(v_schedule);
		listView.removeHeaderView(v_column);
		listView.removeHeaderView(v_snapup);
		if (net.calririo.student.BaseActivity.note == 1) {
			listView.addHeaderView(v_notify);
		}
		if (net.calririo.student.BaseActivity.cook == 1) {
			listView.addHeaderView(v_course);
		}
		if (net.calririo.student.BaseActivity.attend == 1) {
			listView.addHeaderView(v_pick);
		}
		if (net.calririo.student.BaseActivity.weekplan == 1) {
			listView.addHeaderView(v_schedule);
		}
		if (net.calririo.student.BaseActivity.news == 1) {
			listView.addHeaderView(v_column);
		}
		// An is_indiana of 1 adds the snap-up row under the column row and hides the column's
		// divider, and 0 shows that divider. Any other value adds no snap-up row and leaves the
		// divider as it was.
		if (1 == lnm.getIs_indiana()) {
			v_column.findViewById(R.id.divider).setVisibility(View.GONE);
			listView.addHeaderView(v_snapup);
		} else if (lnm.getIs_indiana() == 0) {
			v_column.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		}
		// Re-attaching the adapter after changing the headers lets the list rebuild its header
		// wrapper.
		listView.setAdapter(adapter);

		//通知
		if (lnm.isNotifRead()) {
			// An unread badge shows a fixed "1" rather than a count; read rows keep the badge's
			// space but hide it.
			v_notify.findViewById(R.id.unread_msg_number).setVisibility(View.INVISIBLE);
		} else {
			v_notify.findViewById(R.id.unread_msg_number).setVisibility(View.VISIBLE);
			((TextView) v_notify.findViewById(R.id.unread_msg_number)).setText("1");
		}
		String _notify = lnm.getNotifContent();
		// Only non-empty notice text is run through SmileyParser and shown with its time;
		// otherwise the message is cleared.
		if (_notify != null && !_notify.equals("")) {
			SmileyParser smileyParser = new SmileyParser(this);
			((TextView) v_notify.findViewById(R.id.message)).setText(smileyParser.replace(_notify));
			((TextView) v_notify.findViewById(R.id.time)).setText(DateUtils.getTimestampString(new Date(lnm.getNotifTime())));
		} else {
			((TextView) v_notify.findViewById(R.id.message)).setText("");
		}

		//菜谱
		if (lnm.isCookRead()) {
			v_course.findViewById(R.id.unread_msg_number).setVisibility(View.INVISIBLE);
		} else {
			v_course.findViewById(R.id.unread_msg_number).setVisibility(View.VISIBLE);
			((TextView) v_course.findViewById(R.id.unread_msg_number)).setText("1");
		}
		String cookContent = lnm.getCookContent();
		// An empty menu text gets a placeholder instead.
		if (TextUtils.isEmpty(cookContent)) cookContent  = "暂无菜谱信息";
		((TextView) v_course.findViewById(R.id.message)).setText(cookContent);
		// A zero cook time leaves the time view unchanged. Any "00:00" is removed from the
		// formatted stamp, so a midnight time shows without its clock part.
		if(lnm.getCookTime() != 0)
			((TextView) v_course.findViewById(R.id.time)).setText(DateUtils.getTimestampString(new Date(lnm.getCookTime())).replace("00:00", ""));

		//接送
		if (lnm.isPickRead()) {
			v_pick.findViewById(R.id.unread_msg_number).setVisibility(View.INVISIBLE);
		} else {
			v_pick.findViewById(R.id.unread_msg_number).setVisibility(View.VISIBLE);
			((TextView) v_pick.findViewById(R.id.unread_msg_number)).setText("1");
		}
		long time = lnm.getPickTime();
		// A zero pick time stands for no pickup record, and a placeholder message is shown
		// instead.
		if (time != 0) {
			((TextView) v_pick.findViewById(R.id.message)).setText(DateFormat.format(getString(R.string.simple_date_format_2), lnm.getPickTime()) + getString(R.string.pickup_info));
			((TextView) v_pick.findViewById(R.id.time)).setText(DateUtils.getTimestampString(new Date(time)));
		} else {
			((TextView) v_pick.findViewById(R.id.message)).setText("暂无接送信息");
		}
		if (lnm != null) {
			String title_column = lnm.getTitle();
			((TextView) v_column.findViewById(R.id.message)).setText(title_column);
			((TextView)v_column.findViewById(R.id.time)).setText(DateUtils.getTimestampString(new Date(lnm.getPublish_time())).replace("00:00",""));
		}
		// The list is refilled only once initFindView has created it, and the adapter is notified
		// so it redraws from the same list object.
		if (conversationList != null) {
			conversationList.clear();
			conversationList.addAll(loadConversationsWithRecentChat());
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 获取聊天信息.
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// Collects the chat manager's conversations, leaving out the four reserved names used by
		// feature rows and any conversation without messages. Hashtable iteration order is
		// arbitrary, so the sort below alone sets the display order.
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation emConversation : conversations.values()) {
			String userName = emConversation.getUserName();
			if (!userName.equals("item_notify") && !userName.equals("item_course") && !userName.equals("item_pick")
					&& !userName.equals("item_special_column")) {
				if (emConversation.getAllMessages().size() != 0)
					list.add(emConversation);
			} else {
				DebugLog.s("EM Conversation continue");
				continue;
			}
		}
		sortConversationByLastChatTime(list);
		DebugLog.s("EM connected = " + EMChatManager.getInstance().isConnected());
		DebugLog.s("EM login = " + EMChat.getInstance().isLoggedIn());
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序.
	 */
	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
		// Sorts newest first by last message time. For last times 100 and 200, con2 is later, so 1
		// is returned and the conversation at 200 comes first. Equal times return 0 and keep their
		// relative order, because Collections.sort is stable.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The tab is only populated for UserMold 2, which matches the branch in onCreate.
		if(2 != AbaobaoApplication.UserMold) {
			return;
		}
		// isActive false marks a return from the background. The flag is set, and the column flags
		// are fetched first; their onFinish then calls refresh.
		if(!AbaobaoApplication.isActive){
			AbaobaoApplication.isActive = true;
			AbaobaoApplication.showLog("从后台进入");
			getColumnShow();
		}else{
			refresh();
		}
	}

	/**
	 * Posts the token to the tab-info endpoint and parses "query" into ColumnShow with Gson. The
	 * msg flags drive the header rows in updateUi, and the mine flags are stored for another
	 * screen. A non-zero result shows the server's message.
	 */
	public void getColumnShow() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("Token", AbaobaoApplication.token);
		RequestParams p = HttpHelper.addCommParams(HttpConstants.GET_TAB_INFO, params);
		client.post(HttpConstants.GET_API + HttpConstants.GET_TAB_INFO, p, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int errcode, Header[] headers, String responses, Throwable throwable) {
				AbaobaoApplication.showShortToast(R.string.data_loading_fail);
			}

			@Override
			public void onSuccess(int errcode, Header[] headers, String responses) {
				try {
					JSONObject json_ret = new JSONObject(responses);
					int ret = json_ret.getInt("result");
					if (ret == 0) {
						Gson gson = new Gson();
						ColumnShow notice = gson.fromJson(json_ret.getJSONObject("query").toString(), ColumnShow.class);
						net.calririo.student.BaseActivity.note = notice.getMsg().getNote();
						//我们界面显示需要
						net.calririo.student.BaseActivity.cook = notice.getMsg().getCook();
						net.calririo.student.BaseActivity.attend = notice.getMsg().getAttend();
						net.calririo.student.BaseActivity.weekplan = notice.getMsg().getWeekplan();
						net.calririo.student.BaseActivity.news = notice.getMsg().getNews();

						//我的界面显示需要
						net.calririo.student.BaseActivity.photo = notice.getMine().getPhoto();
						net.calririo.student.BaseActivity.video = notice.getMine().getVideo();
						net.calririo.student.BaseActivity.timeline = notice.getMine().getTimeLine();
						net.calririo.student.BaseActivity.activity = notice.getMine().getActivity();
					} else {
						AbaobaoApplication.showShortToast(json_ret.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFinish() {
				// onFinish runs after either success or failure, so refresh, and through it
				// updateUi, always follows with whatever flags are now stored.
				super.onFinish();
				refresh();
			}
		});
	}
}
