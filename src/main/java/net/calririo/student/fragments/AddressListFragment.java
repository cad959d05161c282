/*
 * Shows an address book of group members, sorted by the first letter of each name's pinyin. When
 * the view is built, a worker thread fetches the group list and then the members of the first
 * group through the API object. It converts each member into a sortable entry, sorts the list and
 * posts it to mHandler2. The handler then fills the list and wires up the side letter bar and
 * search box, or it shows the no-data view. Picking a group in the popup reloads that group's
 * members on a new thread. Typing filters the shown rows, and tapping a row opens the student
 * detail screen.
 */
package net.calririo.student.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import net.calririo.http.AbaobaoGet2Api;
import net.calririo.http.AbaobaoGet2ApiImpl;
import net.calririo.interfaces.CustomClickEvent;
import net.calririo.student.AbaobaoApplication;
import net.calririo.student.R;
import net.calririo.student.StudentInfoActivity;

import org.apache.http.message.BasicNameValuePair;

/**
 *地址簿
 */
public class AddressListFragment extends Fragment implements View.OnTouchListener, AbsListView.OnScrollListener, KDPullDownListView.OnRefreshListioner, CustomClickEvent.ItemClickListener, AdapterView.OnItemClickListener {
    protected static final String ARG_INDEX = "index";

    /**
     * Message codes for mHandler2; its switch handles only GETDATECHILD and GETDATENULL, so the
     * GETDATEGROUPLISTS message sent after the group fetch reaches the default branch.
     */
    private static final int GETDATEGROUPLISTS = 12;// 群组成员的消息
    private static final int GETDATECHILD = 15;//孩子消息
    private static final int GETDATENULL = 14;//没有数据
    private View addressbook_no_data;
    private ClearEditText mClearEditText;
    private RelativeLayout rlTop;
    private TextView leaving_time_textView;
    private FrameLayout frame_layout;
    private View mLoadingView;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    /**
     * Last filtered list built by filterData, so onItemClick can map a tapped position to the rows
     * actually shown; when it is null, onItemClick reads childAddressBookList instead.
     */
    private List<AddressBookEntity> List;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    /**
     * Filled by getDataGroup on a worker thread and read on the main thread by initViewsValue and
     * showOrHideWindow; getDataMember indexes it with the chosen group position.
     */
    List<AddressBookGroupEntity> addressGroupList;

    private AddressBookPopupWindow addressBookPopupWindow;

    private SortAdapter adapter;

    /**
     * childAddressList holds the raw members returned by the API; childAddressBookList holds the
     * letter-tagged, sorted copies that the adapter shows and that filtering starts from.
     */
    public List<AddressBookEntity> childAddressList;
    public List<AddressBookEntity> childAddressBookList;
    private Intent intent;

    ImageView image;

    // 群组信息的处理
    @SuppressLint("HandlerLeak")
    Handler mHandler2 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETDATECHILD:
                    // The sorted list arrives in msg.obj. A new SortAdapter replaces any earlier
                    // one, and initViewsValue is called again because addressGroupList is set by
                    // now, which lets it attach the side bar and search listeners.
                    childAddressBookList = (List<AddressBookEntity>) msg.obj;
                    mLoadingView.setVisibility(View.GONE);
                    frame_layout.setVisibility(View.VISIBLE);
                    mClearEditText.setVisibility(View.VISIBLE);
                    addressbook_no_data.setVisibility(View.GONE);
                    adapter = new SortAdapter(getActivity(), childAddressBookList);
                    sortListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    initViewsValue();
                    break;

                case GETDATENULL:
                    // Empty result: hides the list, the search box, the loading view and the time
                    // label, and shows the no-data view instead.
                    leaving_time_textView.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.GONE);
                    frame_layout.setVisibility(View.GONE);
                    mClearEditText.setVisibility(View.GONE);
                    addressbook_no_data.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    };

    // 获取数据的链接
    public AbaobaoGet2Api abaobao = null;

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;

    /**
     * Stores the index in the arguments under ARG_INDEX; this class does not read it back.
     */
    public static AddressListFragment newInstance(int index) {
        AddressListFragment fragment = new AddressListFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object must exist before onCreateView, because the thread started there calls
        // abaobao.
        abaobao = getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initFindViews binds the views and starts the loading thread, and
        // initViewsEvent needs sortListView to be bound. initViewsValue only acts once
        // addressGroupList is non-null, so the handler calls it again when members arrive.
        View view = inflater.inflate(R.layout.fragment_address, container, false);

        // 初始化控件
        initFindViews(view);
        // //初始化控件监听器
        initViewsEvent();
        // //初始化数据
        initViewsValue();

        return view;
    }

    /**
     * 为ListView填充数据
     */
    private List<AddressBookEntity> filledData(List<AddressBookEntity> List) {
        // Copies each entity field by field and tags it with a sort letter: the uppercased first
        // pinyin character if it is A–Z, otherwise "#". For example, pinyin "zhangsan" gives "Z".
        // Returns null for a null or empty input; getDataMember only calls it with a non-empty
        // list.
        List<AddressBookEntity> mSortList = new ArrayList<AddressBookEntity>();
        if (List != null && List.size() > 0) {
            for (int i = 0; i < List.size(); i++) {
                AddressBookEntity sortModel = new AddressBookEntity();
                sortModel.setName(List.get(i).getName());
                sortModel.setId(List.get(i).getId());// 用户ID
                sortModel.setUserType(List.get(i).getUserType());// 用户类型
                sortModel.setUid(List.get(i).getUid());// UID
                sortModel.setUrl(List.get(i).getUrl());// 头像路径
                //小孩
                sortModel.setCid(List.get(i).getCid());//小孩ID
                sortModel.setPosition(List.get(i).getPosition());//关系
                sortModel.setName(List.get(i).getName());//小孩名字
                String pinyin = characterParser.getSelling(List.get(i).getName());
                // 汉字转换成拼音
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
        }
        return null;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {

        // An empty filter restores the full childAddressBookList object. Otherwise a row is kept
        // when its name contains the text or its lowercased pinyin starts with it; typing "zh"
        // keeps a name whose pinyin is "zhangsan".
        List<AddressBookEntity> filterDateList = new ArrayList<AddressBookEntity>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = childAddressBookList;
        } else {
            filterDateList.clear();
            for (AddressBookEntity sortModel : childAddressBookList) {
                String name = sortModel.getName();
                if (name.contains(filterStr) || characterParser.getSelling(name).toLowerCase().startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // Remembered so that row taps after filtering resolve against the filtered, sorted order.
        List = filterDateList;
        adapter.updateListView(filterDateList);
    }

    /**
     * 初始化控件
     */
    public void initFindViews(View view) {
        rlTop = (RelativeLayout) view.findViewById(R.id.rlTop);
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        // The side bar shows the letter being touched in this dialog TextView.
        sideBar.setTextView(dialog);

        frame_layout = (FrameLayout) view.findViewById(R.id.frame_layout);
        mLoadingView = view.findViewById(R.id.ll_loading);
        image = (ImageView) view.findViewById(R.id.image);
        mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);
        leaving_time_textView = (TextView) view.findViewById(R.id.leaving_time_textView);
        sortListView = (ListView) view.findViewById(R.id.list);
        addressbook_no_data = view.findViewById(R.id.addressbook_no_data);

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        // Loading view stays up, and the list stays hidden, until the handler reports members or
        // no data.
        frame_layout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);

        // Network calls run off the main thread. getDataGroup must finish first because
        // getDataMember(0) requests the member IDs of the first fetched group.
        new Thread(new Runnable() {
            public void run() {
                // 获取数据
                getDataGroup();

                getDataMember(0);
            }
        }).start();
    }

    /**
     * 初始化控件数据
     */
    public void initViewsValue() {

        if (addressGroupList != null) {
            // 初始化字符索引条
            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                public void onTouchingLetterChanged(String s) {
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                }
            });

            //隐藏分割线
            sortListView.setDividerHeight(0);
            //输入框文字变化时过滤列表
            mClearEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    filterData(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }
    }

    /**
     * 初始化控件事件
     */
    public void initViewsEvent() {

        // list的点击事件
        sortListView.setOnItemClickListener(this);
    }

    /**
     * 显示或隐藏群组弹出框
     */
    public void showOrHideWindow() {
        // Acts as a toggle: a showing popup is dismissed. Otherwise a new popup is built with this
        // fragment as its item listener and dropped below rlTop, but only when at least one group
        // was fetched.
        if (addressBookPopupWindow != null && addressBookPopupWindow.isShowing()) {
            addressBookPopupWindow.dismiss();
        } else {
            if (addressGroupList != null && addressGroupList.size() > 0) {
                addressBookPopupWindow = new AddressBookPopupWindow(getActivity(), addressGroupList, this);
                // 以rlTop为锚点显示下拉弹出框
                addressBookPopupWindow.showAsDropDown(rlTop);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * GET方法的实例
     */
    protected AbaobaoGet2Api getInstance() {

        // Lazily creates the API object once; onCreate stores the result in abaobao.
        if (abaobao == null) {
            abaobao = new AbaobaoGet2ApiImpl();
        }
        return abaobao;
    }

    @Override
    public void actionItemClick(Object object) {

    }

    /**
     * Called by the group popup with the chosen group index. setText runs first because, with the
     * search watcher attached, it calls filterData and sets List. Nulling List afterwards makes
     * taps fall back to childAddressBookList until the new members load.
     */
    @Override
    public void actionItemClick(Object object, final int position) {
        mClearEditText.setText("");
        if (List != null) {
            List = null;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataMember(position);
            }
        }).start();

    }

    /**
     * 获取通讯录群组
     */
    private void getDataGroup() {
        // The group request carries only the session token; the result is stored directly in
        // addressGroupList from this worker thread.
        List<BasicNameValuePair> mParams = new ArrayList<BasicNameValuePair>();
        mParams.add(new BasicNameValuePair("Token", AbaobaoApplication.token));
        addressGroupList = abaobao.getAddressBookGroup(mParams);

        Message msg = new Message();
        msg.what = GETDATEGROUPLISTS;
        mHandler2.removeMessages(GETDATEGROUPLISTS);
        mHandler2.sendMessage(msg);

    }

    /**
     * Loads the members of the group at position and posts either the sorted list (GETDATECHILD)
     * or an empty notice (GETDATENULL). It does nothing when no groups were fetched, and position
     * must be a valid index into addressGroupList.
     */
    public void getDataMember(int position) {
        List<BasicNameValuePair> mParams = new ArrayList<BasicNameValuePair>();
        if (addressGroupList != null && addressGroupList.size() > 0) {
            mParams.add(new BasicNameValuePair("Token", AbaobaoApplication.token));
            mParams.add(new BasicNameValuePair("ids", addressGroupList.get(position).getMemberIDs()));

            Message msg = new Message();

            childAddressList = abaobao.getAddressBookMember(mParams);

            // Only a non-empty member list is tagged and sorted; childAddressBookList is also
            // assigned here on the worker thread, before the handler receives the same list.
            if (childAddressList != null && childAddressList.size() > 0) {

                // 根据a-z进行排序源数据
                childAddressBookList = filledData(childAddressList);
                Collections.sort(childAddressBookList, pinyinComparator);

                msg.obj = childAddressBookList;
                msg.what = GETDATECHILD;
                mHandler2.removeMessages(GETDATECHILD);
                mHandler2.sendMessage(msg);
            } else {
                msg.what = GETDATENULL;
                // Dropping any pending GETDATECHILD before posting GETDATENULL keeps an older
                // queued member list from overwriting the empty state.
                mHandler2.removeMessages(GETDATECHILD);
                mHandler2.sendMessage(msg);
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The tapped position indexes List when a filter result exists, otherwise the full
        // childAddressBookList. The id is sent as a string by concatenation with "", for example
        // 42 becomes "42".
        if (List != null && List.size() > 0) {
            intent = new Intent(getActivity(), StudentInfoActivity.class);
            intent.putExtra("uid", "" + List.get(position).getId());
            intent.putExtra("sname", List.get(position).getName());
            intent.putExtra("position", List.get(position).getPosition());
            getActivity().startActivity(intent);
        } else {
            intent = new Intent(getActivity(), StudentInfoActivity.class);
            intent.putExtra("uid", "" + childAddressBookList.get(position).getId());
            intent.putExtra("sname", childAddressBookList.get(position).getName());
            intent.putExtra("position", childAddressBookList.get(position).getPosition());
            getActivity().startActivity(intent);
        }
    }
}
