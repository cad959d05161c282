/*
 * Lets a user pick students from grouped address-book lists and passes the chosen IDs, names and
 * class IDs on to GrowupWritemsgActivity. onCreate reads the launch extras and wires the views. A
 * background thread then fetches the groups and posts a result code to mHandler, which runs on the
 * main thread, drops empty groups, rebuilds the per-child selection state and binds the
 * expandable-list adapter. Selection state lives in the static lists sChildCheckBox and
 * sGroupStateList, indexed by group and then child position in the same order as mStudentList, and
 * the static helpers read and change it by those positions. The confirm and back actions use the
 * from_flag value to decide whether to return a result, start the message screen or just close.
 */
package net.calririo.student;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calririo.adapter.GrowupSelectAdapter;
import net.calririo.entities.AddressBookEntity;
import net.calririo.entities.AddressBookGroupEntity;
import net.calririo.entities.CameraPhotoList;
import net.calririo.utils.ConversionStr;
import net.calririo.utils.FileManager;
import net.calririo.utils.Properties;

import org.apache.http.message.BasicNameValuePair;

public class GrowupSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One map per group holding a single GROUPSTATE flag; the whole list is replaced each time
     * setChildCheckBoxState(list, boolean) runs.
     */
    public static List<Map<String, Boolean>> sGroupStateList;
    public static final String GROUPSTATE = "groupState";
    private ExpandableListView mExpandableListView;
    private GrowupSelectAdapter mGrowupSelectAdapter;
    private TextView mBtnConfirm; // 确定按钮
    private ImageView ivBack; // 返回按钮
    private TextView tvTitle; // 标题
    /**
     * Monitor held by the loader thread, so two loads started together run one after the other
     * instead of both writing mStudentList at once.
     */
    private Object mCommunicateServerLock = new Object();
    /**
     * Filled by the loader thread and pruned of memberless groups in notifyDataSetChanged; its
     * group and child order must match sChildCheckBox, because selections are read back by index.
     */
    private List<AddressBookGroupEntity> mStudentList;
    private View mLoadingLayout;// 加载进度
    /**
     * Per-group list of per-child maps whose "state" key holds a Boolean checked flag; it is
     * static so the helpers below can be called without an instance.
     */
    public static List<List<Map<String, Object>>> sChildCheckBox;
    private ProgressBar pbLoading;// 加载动画
    private TextView tvLoading;// 加载数据描述
    private static final String TAG = "GrowupSelectActivity";
    /**
     * Read from the from_flag extra in initViewsValue; 2 and 3 carry a picture list through, 11
     * and 12 return a result, and 12 also makes the loader fetch the notify member list.
     */
    public int mFromFlag;
    private ArrayList<String> mSelectedPictureList = new ArrayList<String>();/** 传入的照片集合类 */
    /**
     * Also read from from_flag, but in onCreate, before initViewsValue sets mFromFlag; it drives
     * the title and the attachment branch of confirm.
     */
    int fromFlag;
    String outVideoPath = null;
    String currentTime = null;
    String videoSize = null;
    int attach_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_select);
        Intent intent = getIntent();
        fromFlag = intent.getIntExtra("from_flag", 0);
        // The attachment extras are only kept so they can be passed on unchanged when confirm
        // takes the fromFlag 0 branch.
        attach_type = intent.getIntExtra("SEND_ATTACH_TYPE", 0);
        outVideoPath = intent.getStringExtra("THE_PATH_OF_ATTACH");
        currentTime = intent.getStringExtra("THE_TIME_OF_ATTACH");
        videoSize = intent.getStringExtra("THE_SIZE_OF_ATTACH");
        initFindViews();
        initViewsValue();
        initViewsEvent();
        // The loading view shows and the list stays hidden until the handler receives the load
        // result.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mExpandableListView.setVisibility(View.GONE);
        // Must run after initViewsValue, because the worker thread reads mFromFlag to choose which
        // list to fetch.
        getStudentList(Properties.ADDRESS_BOOK_FLAG_GROWTH_SELECT);
    }

    /**
     * Runs on the main thread, so the loader thread's result changes views only from here; the
     * same handler is also passed to the adapter in loadDatas.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int groupCount = 0;
            switch (msg.what) {
                case 1:
                    notifyDataSetChanged();
                    break;
                case 2:
                    // 根据选中数量刷新确定按钮
                    if (mBtnConfirm != null) {
                        // msg.obj is turned into text and parsed, so it must hold an integer; for
                        // example 3 gives the confirm label followed by "(3)", while 0 falls
                        // through to the unselected label and colour.
                        if (Integer.parseInt(msg.obj + "") > 0) {
                            mBtnConfirm.setText(getString(R.string.confirm) + "(" + msg.obj + ")");
                            mBtnConfirm.setTextColor(getResources().getColor(R.color.font_menu_selected));
                        } else {
                            mBtnConfirm.setText(R.string.un_select);
                            mBtnConfirm.setTextColor(getResources().getColor(R.color.font_menu_unselected));
                        }
                    }

                    break;
                case -1:
                    notifyDataSetChanged();
                    show_net_prompt(getString(R.string.common_loading_fail));
                    break;
                case -4:
                    notifyDataSetChanged();
                    show_net_prompt(getString(R.string.common_loading_fail));
                    break;
                case 111:
                    notifyDataSetChanged();
                    show_net_prompt(getString(R.string.common_connect_fail));
                    break;
                // Success code posted by getStudentList.
                case 4:
                    mLoadingLayout.setVisibility(View.GONE);
                    if (mStudentList != null && mStudentList.size() > 0) {
                        notifyDataSetChanged();
                        if ("0".equals(AbaobaoApplication.get_role) || "1".equals(AbaobaoApplication.get_role) || AbaobaoApplication.UserMold != 2) {

                            groupCount = mExpandableListView.getCount();
                            for (int i = 0; i < groupCount; i++) {

                            }

                        }
                    } else {
                        // A null or empty list keeps the loading layout visible;
                        // notifyDataSetChanged then hides the spinner and shows the failure text
                        // inside that layout.
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // For flags 2 and 3 the write screen is started again with the same picture list, so the
        // pictures already chosen are carried back.
        if (v == ivBack) {
            if (mFromFlag == 2 || mFromFlag == 3) {
                Intent sendIntent = new Intent(this, GrowupWritemsgActivity.class);
                sendIntent.putExtra("from_flag", mFromFlag);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("selectedPictureList", mSelectedPictureList);
                sendIntent.putExtras(bundle);
                startActivity(sendIntent);
            }
            finish();
        } else if (v.equals(mBtnConfirm)) {
            // With an empty list the three getters below return empty or trimmed-empty values
            // instead of reaching a null list.
            if (mStudentList == null) {
                mStudentList = new ArrayList<AddressBookGroupEntity>();
            }
            String id = getCheckedUserId(mStudentList);
            String cid = getCheckedClassId(mStudentList);

            Intent intent = new Intent(this, GrowupWritemsgActivity.class);
            // The ID string ends with a comma, which is trimmed before splitting; "12,15," becomes
            // "12,15" and a count of 2, while an empty string gives 0.
            intent.putExtra("count", "".equals(id) ? 0 : id.substring(0, id.length() - 1).split(",").length);
            intent.putExtra("ids", "".equals(id) ? "" : id.substring(0, id.length() - 1));
            intent.putExtra("cid", cid);
            if (mFromFlag == 11 || mFromFlag == 12) {
                String name = getCheckedUserName(mStudentList);
                intent.putExtra("names", "".equals(name) ? "" : name.substring(0, name.length() - 1));
                // -1 equals Activity.RESULT_OK and is delivered to the screen that started this
                // one for a result.
                setResult(-1, intent);
            } else if (mFromFlag == 2 || mFromFlag == 3) {
                String name = getCheckedUserName(mStudentList);
                intent.putExtra("names", "".equals(name) ? "" : name.substring(0, name.length() - 1));
                intent.putExtra("from_flag", mFromFlag);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("selectedPictureList", mSelectedPictureList);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                // For any other flag, the write screen is started only when fromFlag is 0;
                // otherwise confirm just closes this screen.
                if (fromFlag == 0) {
                    String name = getCheckedUserName(mStudentList);
                    intent.putExtra("names", "".equals(name) ? "" : name.substring(0, name.length() - 1));
                    intent.putExtra("SEND_ATTACH_TYPE", attach_type);
                    intent.putExtra("THE_PATH_OF_ATTACH", outVideoPath);
                    intent.putExtra("THE_TIME_OF_ATTACH", currentTime);
                    // The size is converted with FileManager.getFileSize only when that extra was
                    // supplied.
                    if (videoSize != null)
                        intent.putExtra("THE_SIZE_OF_ATTACH", FileManager.getFileSize(videoSize));
                    startActivity(intent);
                }
            }
            // Every confirm path closes this screen.
            finish();

        }
    }

    public void initFindViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        mBtnConfirm = (TextView) findViewById(R.id.btn_select);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        mExpandableListView = (ExpandableListView) findViewById(R.id.elv_children);
        // 隐藏分组展开指示图标
        mExpandableListView.setGroupIndicator(null);
        mLoadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        tvLoading = (TextView) findViewById(R.id.tv_loading_info);
        pbLoading = (ProgressBar) findViewById(R.id.loading);
    }

    public void initViewsValue() {
        tvTitle.setText(getString(R.string.select_students)); // 标题
        // Uses fromFlag, which onCreate has already set, because mFromFlag is only read just
        // below.
        if (fromFlag == 12) {
            tvTitle.setText(getString(R.string.toPerson)); // 标题
        }
        Intent intent = getIntent();
        mFromFlag = intent.getIntExtra("from_flag", 0);
        // Flag 2 appends a picture list passed as a serializable bundle entry;
        // mSelectedPictureList starts non-null, so the addAll branch is the one taken.
        if (mFromFlag == 2) {

            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                @SuppressWarnings("unchecked")
                ArrayList<String> slectedBucketList = (ArrayList<String>) bundle.getSerializable("selectedPictureList");
                if (this.mSelectedPictureList == null) {
                    this.mSelectedPictureList = slectedBucketList;
                } else {
                    this.mSelectedPictureList.addAll(slectedBucketList);
                }
            }
        } else if (mFromFlag == 3) {

            // Flag 3 takes its pictures from the photoList of a CameraPhotoList extra instead.
            CameraPhotoList camera_photo = (CameraPhotoList) intent.getSerializableExtra("camera_photo");
            if (camera_photo != null) {
                if (this.mSelectedPictureList == null) {
                    this.mSelectedPictureList = (ArrayList<String>) camera_photo.photoList;
                } else {
                    this.mSelectedPictureList.addAll(camera_photo.photoList);
                }
            }

        }
    }

    private void notifyDataSetChanged() {
        // Null and empty lists are handled the same way: list hidden, spinner hidden, failure
        // message shown in the loading layout.
        if (mStudentList == null || (mStudentList != null && mStudentList.size() == 0)) {
            mExpandableListView.setVisibility(View.GONE);
            pbLoading.setVisibility(View.GONE);
            tvLoading.setText("数据加载失败，请稍后重试");
        } else {
            mExpandableListView.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.GONE);

            AddressBookGroupEntity group = null;
            List<AddressBookGroupEntity> groupList;

            // 收集没有成员的分组
            groupList = new ArrayList<AddressBookGroupEntity>();
            // Memberless groups are removed first so that every remaining group has a non-empty
            // child list; setChildCheckBoxState adds no entry for a null child list, so without
            // this prune its outer indices could drift from those of mStudentList.
            for (int i = 0; i < mStudentList.size(); i++) {
                group = mStudentList.get(i);
                if (group.getChildList() == null || group.getChildList().size() == 0) {
                    groupList.add(group);
                }
            }
            // 去掉没有成员的分组
            if (groupList != null)
                mStudentList.removeAll(groupList);
            // Rebuilding sets every child to unchecked and every group flag to false, so any data
            // refresh clears earlier picks.
            sChildCheckBox = setChildCheckBoxState(mStudentList, false);
            // The adapter is created only once; later refreshes hand the new list to the existing
            // adapter.
            if (mGrowupSelectAdapter == null) {
                loadDatas();
            } else {
                mGrowupSelectAdapter.setDataSet(this, mStudentList);
                mGrowupSelectAdapter.notifyDataSetChanged();
            }

        }

    }

    private void loadDatas() {

        mGrowupSelectAdapter = new GrowupSelectAdapter(this, mStudentList, mExpandableListView, mHandler);
        mExpandableListView.setAdapter(mGrowupSelectAdapter);

    }

    private void getStudentList(final int flag) {

        // The network calls run on a worker thread, and their results reach the UI only through
        // the message posted in finally.
        new Thread(new Runnable() {
            public void run() {
                synchronized (mCommunicateServerLock) {
                    Message msg = Message.obtain();
                    try {
                        // Flag 12 loads the notify member list with token-based params; every
                        // other flag loads the address-book groups with a single Token pair.
                        if (mFromFlag == 12) {
                            mStudentList = abaobao.getNotifyMemberList(getInstanceParamsByToken());
                        } else {
                            List<BasicNameValuePair> instanceParams = new ArrayList<BasicNameValuePair>();
                            instanceParams.add(new BasicNameValuePair("Token", token));
                            mStudentList = abaobao.getAddressBookGroupList(instanceParams);
                        }
                        msg.what = 4;
                    } catch (Exception e) {
                        msg.what = -4;
                        e.printStackTrace();
                    } finally {
                        // The finally block posts exactly one message per load: 4 on success and
                        // -4 on any exception, even when mStudentList ended up null.
                        mHandler.sendMessage(msg);
                    }
                }

            }
        }).start();
    }

    /**
     * Builds fresh state parallel to groupList. For example, groups with 3 and 2 children and
     * isCheck false give [[false,false,false],[false,false]] state maps plus two group maps set to
     * false. A group with a null child list gets a group-state map but no child entry.
     */
    public static List<List<Map<String, Object>>> setChildCheckBoxState(List<AddressBookGroupEntity> groupList, boolean isCheck) {

        List<List<Map<String, Object>>> childDatas = new ArrayList<List<Map<String, Object>>>();
        List<Map<String, Object>> groups = null;
        List<Map<String, Boolean>> groupState = new ArrayList<Map<String, Boolean>>();

        AddressBookGroupEntity group = null;
        List<AddressBookEntity> ChildList = null;

        Map<String, Object> childData = null;
        Map<String, Boolean> groupStateMap = null;

        int groupSize = groupList.size();
        int chidSize = 0;
        for (int i = 0; i < groupSize; i++) {
            group = groupList.get(i);
            groupStateMap = new HashMap<String, Boolean>();
            groupStateMap.put(GROUPSTATE, false);
            groupState.add(groupStateMap);
            groups = new ArrayList<Map<String, Object>>();
            ChildList = group.getChildList();
            if (ChildList != null) {
                chidSize = ChildList.size();

                for (int j = 0; j < chidSize; j++) {
                    childData = new HashMap<String, Object>();
                    childData.put("state", isCheck);
                    groups.add(childData);
                }
                childDatas.add(groups);
            }
        }
        // Side effect: replaces the static group state list shared with the other helpers.
        sGroupStateList = groupState;
        return childDatas;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initViewsEvent() {
        ivBack.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    /**
     * Sets the checked flag of one child, addressed by its group and child position, when state
     * has been built.
     */
    public static void setChildCheckBoxState(int groupPosition, int childPosition, Boolean state) {

        if (sChildCheckBox != null) {
            int size = sChildCheckBox.get(groupPosition).size();
            for (int i = 0; i < size; i++) {
                sChildCheckBox.get(groupPosition).get(childPosition).put("state", state);
            }

        }

    }

    /**
     * 返回选择用户ID
     */
    public static String getCheckedUserId(List<AddressBookGroupEntity> studentList) {
        // Walks groups and children in order and appends the ID plus a comma for each checked
        // child; for example, checked IDs 12 and 15 give "12,15,", and callers trim the final
        // comma. Indices into sChildCheckBox must line up with studentList.
        String result = "";

        AddressBookGroupEntity group = null;
        List<AddressBookEntity> ChildList = null;
        AddressBookEntity childEntity = null;
        if (studentList != null) {
            int groupSize = studentList.size();
            int chidSize = 0;
            for (int i = 0; i < groupSize; i++) {
                group = studentList.get(i);
                ChildList = group.getChildList();
                if (ChildList != null) {
                    chidSize = ChildList.size();

                    for (int j = 0; j < chidSize; j++) {
                        childEntity = ChildList.get(j);
                        // When no state has been built yet, nothing is collected and the result
                        // stays empty.
                        if (sChildCheckBox != null && (Boolean) sChildCheckBox.get(i).get(j).get("state")) {

                            result += childEntity.getId() + ",";

                        }
                    }

                }
            }

        }
        return result;
    }

    /**
     * 返回选择班级ID
     */
    public static String getCheckedClassId(List<AddressBookGroupEntity> studentList) {
        String result = "";

        AddressBookGroupEntity group = null;
        List<AddressBookEntity> ChildList = null;
        AddressBookEntity childEntity = null;
        if (studentList != null) {
            int groupSize = studentList.size();
            int chidSize = 0;
            for (int i = 0; i < groupSize; i++) {
                group = studentList.get(i);
                ChildList = group.getChildList();
                if (ChildList != null) {
                    chidSize = ChildList.size();

                    for (int j = 0; j < chidSize; j++) {
                        childEntity = ChildList.get(j);
                        if (sChildCheckBox != null && (Boolean) sChildCheckBox.get(i).get(j).get("state")) {

                            result += childEntity.getCid() + ",";

                        }
                    }

                }
            }

        }

        // Trims the trailing comma before passing the result to ConversionStr; the ternary keeps
        // the end index at 0 for an empty result so substring does not throw.
        return ConversionStr.getImgs(ConversionStr.getStringList(result.substring(0, result.length() - 1 < 0 ? 0 : result.length() - 1)));
    }

    /**
     * 返回选择用户名字
     */
    public static String getCheckedUserName(List<AddressBookGroupEntity> studentList) {
        String result = "";

        AddressBookGroupEntity group = null;
        List<AddressBookEntity> ChildList = null;
        AddressBookEntity childEntity = null;
        if (studentList != null) {
            int groupSize = studentList.size();
            int chidSize = 0;
            for (int i = 0; i < groupSize; i++) {
                group = studentList.get(i);
                ChildList = group.getChildList();
                if (ChildList != null) {
                    chidSize = ChildList.size();

                    for (int j = 0; j < chidSize; j++) {
                        childEntity = ChildList.get(j);
                        if (sChildCheckBox != null && (Boolean) sChildCheckBox.get(i).get(j).get("state")) {

                            // Names are collected the same way as IDs, each followed by a comma
                            // that callers trim.
                            result += childEntity.getName() + ",";

                        }
                    }

                }
            }

        }
        return result;
    }

    /**
     * 获取checkbox被选中总数
     */
    public static int getCheckBoxIsCheckedCount() {
        // Counts checked flags across all groups; any exception, such as a missing state value
        // failing to unbox, is logged and gives 0.
        int selectCount = 0;
        try {
            if (sChildCheckBox != null) {
                int groupSize = sChildCheckBox.size();
                int chidSize = 0;
                for (int i = 0; i < groupSize; i++) {
                    chidSize = sChildCheckBox.get(i).size();
                    for (int j = 0; j < chidSize; j++) {
                        if ((Boolean) sChildCheckBox.get(i).get(j).get("state")) {
                            selectCount++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return selectCount;
    }

    /**
     * Sets the same checked flag on every child of one group.
     */
    public static void changChildStates(int groupPosition, Boolean state) {
        if (sChildCheckBox != null) {
            int size = sChildCheckBox.get(groupPosition).size();
            for (int i = 0; i < size; i++) {
                sChildCheckBox.get(groupPosition).get(i).put("state", state);
            }
        }
    }

    public static Boolean getCheckBoxState(int groupPosition) {
        int size = 0;
        // Starts as false, so a group with no children, or one checked before any state was built,
        // reports false.
        Boolean state = false;
        if (sChildCheckBox != null) {
            size = sChildCheckBox.get(groupPosition).size();
            // 只要分组中有未选中的子项即返回true
            for (int i = 0; i < size; i++) {
                if ((Boolean) sChildCheckBox.get(groupPosition).get(i).get("state") == false) {
                    state = true;
                }
            }
        }
        return state;
    }

    public static void changGroupStates(int groupPosition, Boolean state) {
        if (sGroupStateList != null) {
            // Each group map holds only the GROUPSTATE key, so this loop writes that one key once.
            int size = sGroupStateList.get(groupPosition).size();
            for (int i = 0; i < size; i++) {
                sGroupStateList.get(groupPosition).put(GROUPSTATE, state);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Mirrors the back button in onClick: for flags 2 and 3 the write screen is restarted with
        // the picture list.
        if (mFromFlag == 2 || mFromFlag == 3) {
            Intent sendIntent = new Intent(this, GrowupWritemsgActivity.class);
            sendIntent.putExtra("from_flag", mFromFlag);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("selectedPictureList", mSelectedPictureList);
            sendIntent.putExtras(bundle);
            startActivity(sendIntent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
