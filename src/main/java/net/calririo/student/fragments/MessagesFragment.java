/*
 * Lists the recent chat conversations from the chat SDK, opens a chat when a row is tapped and
 * deletes a conversation from a long-press menu. On each resume it refreshes the data. If the
 * application was not marked active, it first posts a tab-config request and then requests the
 * latest notifications from that request's onFinish; otherwise it requests the latest
 * notifications directly. A successful notification response reloads conversations from the SDK
 * into the adapter's own list. Conversations with the four reserved item names, and those with no
 * messages, are left out, and the rest are ordered by newest last message.
 */
package net.calririo.student.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.easemob.chatuidemo.ChatActivity;
import com.easemob.chatuidemo.ChatAllHistoryAdapter;
import com.easemob.chatuidemo.InviteMessgeDao;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import net.calririo.entities.ColumnShow;
import net.calririo.entities.LatestNotifyMsg;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.student.AbaobaoApplication;
import net.calririo.student.R;
import net.calririo.utils.DebugLog;
import net.calririo.utils.Utils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 消息
 */
public class MessagesFragment extends Fragment {
    protected static final String ARG_INDEX = "index";

    private InputMethodManager inputMethodManager;
    /**
     * Snapshot of the SDK's groups; the item click handler reloads it before matching a
     * conversation name to a group.
     */
    private List<EMGroup> groups;
    public RelativeLayout errorItem;
    public TextView errorText;
    private ChatAllHistoryAdapter adapter;
    /**
     * The same list object is handed to the adapter, so updateUi refills it in place with clear
     * and addAll and only needs to notify the adapter.
     */
    private List<EMConversation> conversationList;
    private ListView listView;

    //最新消息实体
    private LatestNotifyMsg lnm = new LatestNotifyMsg();

    public static MessagesFragment newInstance(int index) {
        MessagesFragment fragment = new MessagesFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_history, container, false);

        initFindView(view);
        initViewEvent();

        return view;
    }

    /**
     * 初始化控件
     */
    private void initFindView(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        errorItem = (RelativeLayout) view.findViewById(R.id.rl_error_item);
        errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);

        // Conversations are loaded before the adapter is built. Registering the list for a context
        // menu makes a long press open the delete menu.
        conversationList = loadConversationsWithRecentChat();
        adapter = new ChatAllHistoryAdapter(getActivity(), 1, conversationList);
        listView.setAdapter(adapter);
        groups = EMGroupManager.getInstance().getAllGroups();
        // 注册上下文菜单，长按会显示删除项
        registerForContextMenu(listView);
    }


    /**
     * init控件点击事件
     */
    private void initViewEvent() {

        // Any touch on the list hides the keyboard; returning false leaves the event to the list
        // so scrolling and clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                EMConversation conversation = adapter.getItem((int) id);
                String username = conversation.getUserName();
                // Opening a chat requires an SDK connection; otherwise a login-failure toast
                // appears. A conversation whose name equals the "hx_user" value stored in the
                // "abaobao" preferences is the user's own, and chatting is refused.
                if (EMChatManager.getInstance().isConnected()) {
                    if (username.equals(getActivity().getSharedPreferences("abaobao", Context.MODE_PRIVATE).getString("hx_user", ""))) {
                        // 如果是和自己聊天
                        Toast.makeText(getActivity(), R.string.can_not_chat, Toast.LENGTH_SHORT).show();
                    } else {


                        Intent intent = new Intent(getActivity(), ChatActivity.class);

                        EMGroup group = null;
                        groups = EMGroupManager.getInstance().getAllGroups();
                        // If the conversation name matches a group ID, the chat opens as a group
                        // chat (chatType 2 with groupId); otherwise it opens as a single chat with
                        // userId.
                        for (EMGroup g : groups) {
                            if (g.getGroupId().equals(username)) {
                                group = g;
                                break;
                            }
                        }
                        // 群聊
                        if (group != null && group instanceof EMGroup) {
                            intent.putExtra("chatType", 2);
                            intent.putExtra("groupId", group.getGroupId());
                        } else {
                            // 单聊
                            intent.putExtra("userId", username);

                        }
                        try {

                            // The chat header's avatar and name come from the HEAD and NAME
                            // attributes of the last message. If reading either one throws, the
                            // error is printed and the chat still opens without both extras, since
                            // they are added together after both reads.
                            String userAvatar = conversation.getLastMessage().getStringAttribute("HEAD");
                            String userName = conversation.getLastMessage().getStringAttribute("NAME");
                            intent.putExtra("HEAD", userAvatar).putExtra("NAME", userName);

                        } catch (EaseMobException e) {
                            e.printStackTrace();
                        }

                        startActivity(intent);
                        // Records an analytics event for each opened chat session.
                        MobclickAgent.onEvent(getActivity(), "ABB_ChatSessionView");
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.message_login_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    void hideSoftKeyboard() {
        // Hides the keyboard only when the window is not already in the hidden input state and
        // some view has focus, because the window token comes from the focused view.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The delete menu is offered for every long-pressed row.
        getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Deletes the conversation and its history from the SDK, removes invite records stored
        // under the same user name, then drops the row from the adapter. Returns true to consume
        // the item; other menu items go to the superclass.
        if (item.getItemId() == R.id.delete_message) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            EMConversation tobeDeleteCons = adapter.getItem((int) info.id);
            // 删除此会话
            EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
            InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
            inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
            adapter.remove(tobeDeleteCons);
            adapter.notifyDataSetChanged();

            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 刷新最新消息数据
     */
    public void refresh() {
        // Posts the token plus the common parameters to the latest-notify endpoint. An empty body
        // returns without touching the UI. Result 0 stores the query object in lnm, result -2
        // flags a bad token, and a parse error is printed. updateUi then runs whatever the result
        // code was, while a network failure only shows a toast.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Token", AbaobaoApplication.token);
        params = HttpHelper.addCommParams(HttpConstants.LATEST_NOTIFY, params);
        client.post(HttpConstants.GET_API + HttpConstants.LATEST_NOTIFY, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (Utils.isEmptyString(responseString))
                    return;
                try {
                    JSONObject obj = new JSONObject(responseString);

                    int result = obj.getInt("result");
                    //0代表返回数据成功
                    if (result == 0) {
                        lnm = new LatestNotifyMsg(obj.getJSONObject("query"));
                    } else if (result == -2) { // Token error
                        AbaobaoApplication.bBadToken = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                updateUi();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AbaobaoApplication.showShortToast(R.string.data_loading_fail);
            }
        });
    }

    /**
     * 更新页面,一定要在UI线程运行
     */
    private void updateUi() {
        // listView is null until onCreateView has run, so a response that arrives earlier is
        // ignored.
        if (listView == null) {
            return;
        }


        listView.setAdapter(adapter);

        if (conversationList != null) {
            conversationList.clear();
            conversationList.addAll(loadConversationsWithRecentChat());
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }


    /**
     * 获取有聊天记录的会话
     */
    private List<EMConversation> loadConversationsWithRecentChat() {
        // 获取所有会话，包括陌生人
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        // 过滤掉最近聊天记录为空的陌生人会话
        List<EMConversation> list = new ArrayList<EMConversation>();
        // The four reserved item names are skipped, and only conversations holding at least one
        // message are kept.
        for (EMConversation conversation : conversations.values()) {

            // 跳过系统通知类会话
            String eMGroupID = conversation.getUserName();
            if (eMGroupID.equals("item_notify") || eMGroupID.equals("item_course") || eMGroupID.equals("item_pick")
                    || eMGroupID.equals("item_special_column")) {
                DebugLog.s("EM Conversation continue");
                continue;
            }


            if (conversation.getAllMessages().size() != 0)
                list.add(conversation);
        }
        sortConversationByLastChatTime(list);

        DebugLog.s("EM connected = " + EMChatManager.getInstance().isConnected());
        DebugLog.s("EM login = " + EMChat.getInstance().isLoggedIn());

        return list;
    }


    /**
     * 根据最后一条消息的时间排序
     *
     * @param converList 会话列表
     */
    private void sortConversationByLastChatTime(List<EMConversation> converList) {
        // Sorts in descending order of last message time: for times 200 and 100, the conversation
        // at 200 comes first, and equal times compare as 0.
        Collections.sort(converList, new Comparator<EMConversation>() {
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

        // The SDK is told the screen resumed. When isActive is false, the flag is set and the tab
        // config is fetched, and refresh then runs from that request's onFinish after success or
        // failure; otherwise refresh runs at once.
        EMChatManager.getInstance().activityResumed();

        //更新消息列表数据
        if (!AbaobaoApplication.isActive) {
            AbaobaoApplication.isActive = true;
            AbaobaoApplication.showLog("从后台进入");
            //进入应用 更新配置信息
            getColumnShow();
        } else {
            //刷新最新消息
            refresh();
        }

    }

    /**
     * 初始化应用配置信息
     * 同步应用启动信息
     */
    public void getColumnShow() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Token", AbaobaoApplication.token);
        params = HttpHelper.addCommParams(HttpConstants.GET_TAB_INFO, params);
        client.post(HttpConstants.GET_API + HttpConstants.GET_TAB_INFO, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AbaobaoApplication.showShortToast(R.string.data_loading_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    // Result 0 parses the query object into a ColumnShow through Gson; any other
                    // result shows the server's message as a toast.
                    if (response.getInt("result") == 0) {
                        Gson gson = new Gson();
                        ColumnShow columnShow = gson.fromJson(response.getJSONObject("query").toString(), ColumnShow.class);
                    } else {
                        //弹出提示消息
                        AbaobaoApplication.showShortToast(response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                refresh();
            }
        });
    }
}
