/*
 * Displays one teacher's profile, fetched from the server by the uid passed in the launching
 * intent. onCreate binds the views and listeners, then initViewsValue decides infoShowType from
 * the login's preferences and starts getTeacherInfo. That method runs on a worker thread and
 * stores the result in mTeacherInfoEntity. It then posts a status code to mHandler, which on the
 * UI thread dismisses the loading dialog and, on success, calls notifyDataChanged to fill the
 * views. The click handlers for phone, chat, growth records and photos all read that same loaded
 * entity.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.ChatActivity;
import com.mobclick.android.MobclickAgent;

import java.util.List;

import net.calririo.entities.TeacherInfoEntity;
import net.calririo.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * 老师信息界面 根据传过来的uid获取老师信息
 */
@SuppressLint("HandlerLeak")
public class TeacherInfoActivity extends PersonalInfoBaseActivity implements View.OnClickListener {
    private TextView tvTitle;// 标题
    // 老师信息UI
    private ImageView ivBack;
    private ImageView ivPortrait;// 左上角头像
    private TextView tvName;// 老师姓名
    private TextView tvType;// 老师类型
    private RelativeLayout tvPhone;// 老师电话
    private TextView tvClass;// 老师当前的班级
    private LinearLayout tvGrowup;

    private LinearLayout llSentGrowup;

    private RelativeLayout btnSend;// 发送消息按钮
    /**
     * Serialises fetch threads: each getTeacherInfo worker holds this lock for the whole request,
     * including the assignment to mTeacherInfoEntity, so two fetches never overlap.
     */
    private Object mCommunicateServerLock = new Object();
    private TeacherInfoEntity mTeacherInfoEntity;
    // 信息显示状态：0：登录者为老师 1：登录者不是老师且查看他人 2：登录者不是老师且查看自己
    private int infoShowType = -1;
    public SharedPreferences preferences;

    /**
     * Created in a field initializer during construction on the main thread, so handleMessage runs
     * on the UI thread. Codes from getTeacherInfo: 4 means the entity was loaded, -4 means the
     * server returned null, and 111 means there is no network. Each of the three dismisses the
     * loading dialog opened by initViewsValue.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    // 更新教师个人信息页面UI
                    // 如果老师为登陆者本人，则不显示向老师发信息
                    if (mTeacherInfoEntity.getUid().equals("" + AbaobaoApplication.uid)) {
                        btnSend.setVisibility(View.GONE);
                    }
                    // Reveals the content container that initViewsValue hid before the request, so
                    // it only appears once there is data to show.
                    llSentGrowup.setVisibility(View.VISIBLE);
                    dismissLoadingDialog();
                    notifyDataChanged();
                    break;
                case -4:// 没有数据
                    dismissLoadingDialog();
                    break;
                case 111:
                    dismissLoadingDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalinfo_teacher);
        preferences = getSharedPreferences("abaobao", Context.MODE_PRIVATE);
        MobclickAgent.updateOnlineConfig(this);
        initFindViews();
        initViewsEvent();
        initViewsValue();
    }

    public void initFindViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // 老师信息
        tvName = (TextView) findViewById(R.id.tv_name);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvPhone = (RelativeLayout) findViewById(R.id.tv_phone);
        tvClass = (TextView) findViewById(R.id.tv_class);
        tvGrowup = (LinearLayout) findViewById(R.id.tv_growup);
        btnSend = (RelativeLayout) findViewById(R.id.btn_send_msg);
        llSentGrowup = (LinearLayout) findViewById(R.id.llContent);
    }

    /**
     * infoShowType is 0 for a teacher (the "t" preference, the login's position, is not "0"), 2
     * when a parent views their own uid, and 1 otherwise.
     */
    public void initViewsValue() {
        tvTitle.setText(getResources().getString(R.string.detailed_information));
        isTeacher = true;
        // 接收uid
        Intent intent = getIntent();
        // mTargetUid is later sent as the "uid" request parameter and forwarded to the
        // growth-record screen. The other two extras are only stored in inherited fields here.
        mTargetUid = intent.getStringExtra("uid");
        mTargetSname = intent.getStringExtra("sname");
        mTargetGroupName = intent.getStringExtra("groupName");
        // t 登陆者类型(职位): 0家长, 其他为老师
        String myUid = preferences.getString("uid", "-1");
        // Only the teacher branch shows tvGrowup, and only when viewing one's own uid. For every
        // other case it stays hidden.
        if (!"0".equals(preferences.getString("t", "-1"))) {
            infoShowType = 0;
            tvGrowup.setVisibility(View.GONE);
            if (myUid.equals(mTargetUid)) {
                // 老师给自己
                btnSend.setVisibility(View.GONE);
                tvGrowup.setVisibility(View.VISIBLE);
            }
        } else {
            if (myUid.equals(mTargetUid)) {
                // 家长给自己
                infoShowType = 2;
                tvPhone.setVisibility(View.INVISIBLE);
                btnSend.setVisibility(View.INVISIBLE);
            } else {
                infoShowType = 1;
            }
        }
        // Keeps the content hidden until case 4 of mHandler makes it visible, so empty fields are
        // never shown while loading.
        llSentGrowup.setVisibility(View.GONE);

        // The dialog has no other close path here than mHandler, which dismisses it for every code
        // the fetch thread can post.
        showLoadingDialog("");
        getTeacherInfo();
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

    public void initViewsEvent() {
        ivBack.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        tvGrowup.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivBack)) {
            finish();
        } else if (v.equals(tvPhone)) {
            // Calls only when the loaded entity has a mobile number, otherwise shows an error
            // toast instead of dialing.
            if (!Utils.isEmptyString(mTeacherInfoEntity.getMobile())) {
                callTelephone(mTeacherInfoEntity.getMobile());
            } else {
                Toast.makeText(getApplicationContext(), R.string.mobile_phone_number_error, Toast.LENGTH_SHORT).show();
            }
        } else if (v.equals(tvGrowup)) {
            // Passes infoShowType and the whole entity along, so the next screen knows whose
            // records these are and how the viewer relates to them.
            Intent teacherGrowup = new Intent(this, GrowupTeacherSentActivity.class);
            teacherGrowup.putExtra("targetUid", mTargetUid);
            teacherGrowup.putExtra("infoShowType", infoShowType);
            teacherGrowup.putExtra("teacherInfotity", mTeacherInfoEntity);
            startActivity(teacherGrowup);
        } else if (v.equals(btnSend)) {// 开始聊天
            String teacherHead = mTeacherInfoEntity.getHurl();
            String nickName = mTeacherInfoEntity.getName();
            Intent intent = new Intent(TeacherInfoActivity.this, ChatActivity.class).putExtra("HEAD", teacherHead)
                    .putExtra("NAME", nickName);
            // Chat is refused, with a toast, when the chat client is not connected or the teacher
            // has no chat username (huser). Only then is the username added as "userId" and the
            // chat opened.
            if (!EMChatManager.getInstance().isConnected()) {
                Toast.makeText(TeacherInfoActivity.this, R.string.message_login_fail, Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(mTeacherInfoEntity.getHuser())) {
                Toast.makeText(TeacherInfoActivity.this, R.string.message_chat_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            intent.putExtra("userId", mTeacherInfoEntity.getHuser());// username
            startActivity(intent);

        } else if (v.getId() == R.id.iv_0) {
            Intent selectedIntent = new Intent(TeacherInfoActivity.this, PhotoViewActivity.class);
            // Only the first thumbnail can belong to a one-photo set. iv_1 and iv_2 get listeners
            // only when at least 2 or 3 pictures exist, so they always pass false.
            boolean isSinglePhoto = mTeacherInfoEntity.getPics().length == 1 ? true : false;
            selectedIntent.putExtra("is_single_picture", isSinglePhoto);
            selectedIntent.putExtra("position", 0);
            selectedIntent.putExtra("imageUrls", mTeacherInfoEntity.getLargePics());
            startActivity(selectedIntent);
        } else if (v.getId() == R.id.iv_1) {
            Intent selectedIntent = new Intent(TeacherInfoActivity.this, PhotoViewActivity.class);
            selectedIntent.putExtra("is_single_picture", false);
            selectedIntent.putExtra("position", 1);
            selectedIntent.putExtra("imageUrls", mTeacherInfoEntity.getLargePics());
            startActivity(selectedIntent);
        } else if (v.getId() == R.id.iv_2) {
            Intent selectedIntent = new Intent(TeacherInfoActivity.this, PhotoViewActivity.class);
            selectedIntent.putExtra("is_single_picture", false);
            selectedIntent.putExtra("position", 2);
            selectedIntent.putExtra("imageUrls", mTeacherInfoEntity.getLargePics());
            startActivity(selectedIntent);
        }
    }

    public void getTeacherInfo() {
        new Thread(new Runnable() {
            public void run() {
                synchronized (mCommunicateServerLock) {
                    // The message is sent in the finally block, so every path reports back,
                    // including the early return below.
                    Message msg = Message.obtain();
                    abaobao = getInstance();
                    try {

                        if (!isNetConnect(getApplicationContext())) {
                            msg.what = 111;
                        } else {
                            List<BasicNameValuePair> params = getInstanceParamsByToken();
                            // 设置老师id
                            params.add(new BasicNameValuePair("uid", mTargetUid));
                            mTeacherInfoEntity = abaobao.getTeacherPersonalInfo(params);

                            // A null entity still reaches mHandler as -4, because finally runs
                            // after this return; the UI therefore stays hidden but the dialog
                            // closes.
                            if (mTeacherInfoEntity == null) {
                                msg.what = -4;
                                return;
                            }
                            // An empty class name is replaced with the "nothing" string so tvClass
                            // never shows blank text.
                            if (Utils.isEmptyString(mTeacherInfoEntity.getCname())) {
                                mTeacherInfoEntity.setCname(getResources().getString(R.string.nothing));
                            }
                            msg.what = 4;
                        }
                    } finally {
                        mHandler.sendMessage(msg);
                    }

                }
            }
        }).start();

    }

    private void notifyDataChanged() {
        // Fills the views from mTeacherInfoEntity; it is called only from mHandler case 4, after
        // the worker has set the entity.
        imageLoader.displayImage(mTeacherInfoEntity.getHurl(), ivPortrait, headDisplayOptions);

        // Types 0 and 1 set name and class alike; type 2 sets only the name, leaving tvClass with
        // whatever the layout holds.
        if (infoShowType == 0) {
            tvName.setText(mTeacherInfoEntity.getName());
            tvClass.setText(mTeacherInfoEntity.getCname());
        } else if (infoShowType == 1) {
            tvName.setText(mTeacherInfoEntity.getName());
            tvClass.setText(mTeacherInfoEntity.getCname());
        } else if (infoShowType == 2) {
            tvName.setText(mTeacherInfoEntity.getName());
        }
        int position = mTeacherInfoEntity.getPosition();// 老师类型
        tvType.setText(Utils.getPositionString(this, position));

        // Runs after initViewsValue, so this visibility overrides the INVISIBLE set there for type
        // 2 whenever a mobile number exists.
        if (Utils.isEmptyString(mTeacherInfoEntity.getMobile())) {
            tvPhone.setVisibility(View.GONE);
        } else {
            tvPhone.setVisibility(View.VISIBLE);
        }
        // Each of the three thumbnails is filled and made clickable only if the picture array
        // reaches its index, and hidden otherwise. For example, two pictures show iv_0 and iv_1
        // and hide iv_2. A null array leaves all three as the layout defines them.
        if (mTeacherInfoEntity.getPics() != null) {
            ImageView iv_0 = (ImageView) findViewById(R.id.iv_0);
            if (mTeacherInfoEntity.getPics().length > 0) {
                iv_0.setOnClickListener(TeacherInfoActivity.this);
                imageLoader.displayImage(mTeacherInfoEntity.getPics()[0], iv_0);
            } else {
                iv_0.setVisibility(View.GONE);
            }

            ImageView iv_1 = (ImageView) findViewById(R.id.iv_1);
            if (mTeacherInfoEntity.getPics().length > 1) {
                iv_1.setOnClickListener(TeacherInfoActivity.this);
                imageLoader.displayImage(mTeacherInfoEntity.getPics()[1], iv_1);
            } else {
                iv_1.setVisibility(View.GONE);
            }

            ImageView iv_2 = (ImageView) findViewById(R.id.iv_2);
            if (mTeacherInfoEntity.getPics().length > 2) {
                iv_2.setOnClickListener(TeacherInfoActivity.this);
                imageLoader.displayImage(mTeacherInfoEntity.getPics()[2], iv_2);
            } else {
                iv_2.setVisibility(View.GONE);
            }
        }

    }
}
