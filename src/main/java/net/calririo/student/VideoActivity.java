/*
 * Shows the user's camera list and logs in to the video service so each camera's online state can
 * be shown. onCreate builds the views and calls getTGVideoList, which posts the token and uid;
 * parserData refills mVideoList and tgInfo, or shows a tip for error results, and calls doLogin
 * once tgInfo reports it can log in. The login result comes back through the LoginCallback
 * returned by getCallback, and parserTGData merges each camera's online and device status into
 * mVideoList and collects the online ones into mVideoLiveSwitchList for the header row. Every
 * onResume after the first runs onRefresh, which repeats either the login or the list request.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mobclick.android.MobclickAgent;
import com.zentalix.yuanjian.family.Utils.PDialogListener;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;
import com.zentalix.yuanjian.family.Utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.req.CloudStorageRequest;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;
import com.zentalix.yuanjian.family.service.BaseCallback;
import com.zentalix.yuanjian.family.service.LoginCallback;
import com.zentalix.yuanjian.family.service.LoginListeners;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.calririo.adapter.VideoAdapter;
import net.calririo.common.LoadingTipView;
import net.calririo.common.PListView;
import net.calririo.entities.TGCameras;
import net.calririo.entities.TGUserInfo;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends TGBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private PListView mListView;
    /**
     * Kept as one list object for the life of the activity: parserData clears and refills it in
     * place, loadDatas binds it to a new adapter, and parserTGData and onItemClick read it.
     */
    private List<TGCameras> mVideoList = new ArrayList<TGCameras>();
    
    private TextView tv_tip_info;
    
    private VideoAdapter videoAdapter;
    /**
     * Header row for the live-switch page, added to the list only when the role is not "0".
     */
    View liveTitle;
    private TextView tvLiveInfo;
    /**
     * Holds the server address, account and time range from the list response; once it can log in,
     * onRefresh skips the list request and logs in again directly.
     */
    private TGUserInfo tgInfo = new TGUserInfo();
    /**
     * Declared as an ArrayList because onClick passes it whole as an Intent extra, which
     * VideoLiveSwitchActivity reads back with getSerializableExtra.
     */
    private ArrayList<TGCameras> mVideoLiveSwitchList = new ArrayList<TGCameras>();
    /**
     * True only when liveTitle was added as a header; onItemClick uses it to turn list positions
     * into mVideoList indexes.
     */
    boolean isAddSwitch = false;
    
    private LoginListeners loginListener;
    
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                LoadingTipView.dismiss(VideoActivity.this); // 避免因网络问题导致进度框不消失
            }
        };
    };
    
    /**
     * Receives SDK messages as JSON text with an errCode field; zero only logs msgType, non-zero
     * shows the code in a toast, and text without errCode or not valid JSON ends in the catch with
     * no toast.
     */
    private TGClientSDK.MsgCallBack msgCallback = new TGClientSDK.MsgCallBack() {
        @Override
        public void onCallback(String arg0, int arg1) {

            try {
                if (!TextUtils.isEmpty(arg0)) {
                    JSONObject object = new JSONObject(arg0);
                    int errCode = object.getInt("errCode");
                    
                    if (errCode == 0) {
                        Log.e("weixx_msg", "msgType:" + object.getInt("msgType"));
                        Log.e("weixx_data", arg0.toString());
                        
                    } else {
                        Log.e("weixx_msg", "errCode:" + errCode);
                        Toast.makeText(VideoActivity.this, "登录失败！错误码：" + errCode, Toast.LENGTH_LONG).show();
                    }
                    
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            
        }
    };
    
    /**
     * Login results for this activity; the success result must be a JSONObject, and a
     * ClassCastException or a parse error from parserTGData is caught by the catch-all below.
     */
    private LoginCallback callback = new LoginCallback() {
        @Override
        public <T> void onLoginSuccess(T result) {
            
            LoadingTipView.dismiss(VideoActivity.this);
            try {
                
                Log.e("weixx_logincallbak", "" + result.toString());
                
                JSONObject json = (JSONObject) result;
                parserTGData(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        
        @Override
        public void onError(int errcode) {
            // On error only the dialog is dismissed; camera states stay as they were.
            Log.e("", "errcode:" + errcode);
            LoadingTipView.dismiss(VideoActivity.this);
        }
        
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        
        MobclickAgent.updateOnlineConfig(this);
        
        initFindViews();
        initViewsValue();

    }

    /**
     * Looks up the views, wires click handlers and decides whether the live-switch header is
     * added.
     */
    @SuppressLint("InflateParams")
    public void initFindViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        mListView = (PListView) findViewById(R.id.lv_data);
        ivBack.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setFastScrollEnabled(false);
        mListView.setScrollingCacheEnabled(false);
        // Pull-to-load and pull-to-refresh are both off; refreshing happens only through onResume.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        
        liveTitle = LayoutInflater.from(VideoActivity.this).inflate(R.layout.tg_livevideo_title, null);
        liveTitle.setOnClickListener(this);
        TextView tv = (TextView) liveTitle.findViewById(R.id.tv_title_livevideo);
        tvLiveInfo = (TextView) liveTitle.findViewById(R.id.live_info);
        tvLiveInfo.setVisibility(View.GONE);
        ImageView imager = (ImageView) liveTitle.findViewById(R.id.iv_video_live);
        imager.setVisibility(View.VISIBLE);
        imager.setImageResource(R.drawable.arrow_album);
        tv.setText(getString(R.string.video_live_switch));
        // For role "0" the header is hidden and never added, so isAddSwitch stays false and the
        // item offset is 1.
        if ("0".equals(AbaobaoApplication.get_role)) {
            liveTitle.setVisibility(View.GONE);
        } else {
            mListView.addHeaderView(liveTitle);
            isAddSwitch = true;
        }
        
        tv_tip_info = (TextView) this.findViewById(R.id.tv_tip_info);
        tv_tip_info.setOnClickListener(this);
    }

    /**
     * Sets the title and starts the first list request; onResume skips its own refresh on this
     * first pass.
     */
    public void initViewsValue() {
        tvTitle.setText(R.string.my_video);
        getTGVideoList();
    }

    @Override
    protected void setLoginListener(LoginListeners listener) {
        this.loginListener = listener;
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(ivBack)) {
            finish();
        } else if (v.equals(liveTitle)) {
            // The header does nothing until parserTGData has found at least one online camera.
            if (mVideoLiveSwitchList.size() > 0) {
                Intent intent = new Intent(getApplicationContext(), VideoLiveSwitchActivity.class);
                intent.putExtra("video_live_switch_list", mVideoLiveSwitchList);
                startActivity(intent);
            }
        } else if (v.equals(tv_tip_info)) {
            // ACTION_CALL places the call directly instead of opening the dialer and needs the
            // CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri
                    .parse("tel:4000000000"));
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        // List positions count header views before the cameras, so the first camera sits at
        // position index; with the switch header, position 2 maps to mVideoList.get(0), without it
        // position 1 does.
        int index = 0;
        
        if (isAddSwitch) {
            index = 2;//如果显示直播切换，应为两个头布局。
        } else {
            index = 1;
        }
        
        
        TGCameras cameras = mVideoList.get(position - index);
        
        // The status and online extras carry the values parserTGData merged in; cameras not
        // matched by a login result keep their default values.
        Intent intent = new Intent(getApplicationContext(), NodeVideoActivity.class);
        intent.putExtra("nid", cameras.getDevice_id());
        intent.putExtra("on_off", cameras.getDevicestatus());
        intent.putExtra("device_name", cameras.getDevice_name());
        intent.putExtra("isOnline", cameras.getOnline());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        
        
    }

    /**************************************************************************
     * *****************************下面是网络操作**********************************
     * **************************************************************************
     */
    
    private void loadDatas() {

        // Called from onFinish, so the list is rebound after both success and failure; a new
        // adapter is built each time over the same mVideoList.
        videoAdapter = new VideoAdapter(VideoActivity.this, mVideoList);
        mListView.setAdapter(videoAdapter);
    }

    private void getTGVideoList() {
        
        // The request carries the stored token and uid; addCommParams adds the shared parameters,
        // taking the endpoint constant as its first argument.
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("Token", AbaobaoApplication.token);
        params.put("uid", AbaobaoApplication.uid);
        
        String md5 = HttpConstants.GET_TG_VIDEO_LIST;
        RequestParams params2 = HttpHelper.addCommParams(md5, params);
        
        client.post(HttpConstants.GET_API + HttpConstants.GET_TG_VIDEO_LIST, params2, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                parserData(arg2);
                Log.e("weixx", "video list status:" + arg0);
            }

            @Override
            public void onFinish() {
                loadDatas();
            }
        });

    }

    /**
     * Clears mVideoList first, so a response that fails to parse leaves an empty list. The result
     * code picks the outcome: 0 hides the tip and reads the query, -4, -5 and -6 show fixed tips,
     * and any other code shows the server message. A response with no result key changes nothing
     * but the cleared list.
     */
    private void parserData(String responseText) {
        mVideoList.clear();
        try {
            JSONObject json = new JSONObject(responseText);
            if (json.has("result")) {
                int code = json.getInt("result");
                if (code == 0) {
                    tv_tip_info.setVisibility(View.GONE);
                    if (json.has("query")) {
                        JSONObject query = json.getJSONObject("query");
                        if (query.has("cameras")) {
                            JSONArray array = query.getJSONArray("cameras");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);

                                TGCameras video = new TGCameras();
                                // Missing keys default to empty strings, so getDevice_id is never
                                // null when parserTGData compares it.
                                String cid = "", nid = "", name = "", class_id = "", school_id = "";

                                if (obj.has("camera_id")) {
                                    cid = obj.getString("camera_id");
                                }
                               
                                if (obj.has("device_name")) {
                                    name = obj.getString("device_name");
                                }
                                
                                if (obj.has("device_id")) {
                                    nid = obj.getString("device_id");
                                }
                                
                                if (obj.has("school_class_id")) {
                                    class_id = obj.getString("school_class_id");
                                }
                                
                                if (obj.has("school_id")) {
                                    school_id = obj.getString("school_id");
                                }
                                
                                video.setCamera_id(cid);
                                video.setDevice_id(nid);
                                video.setDevice_name(name);
                                video.setSchool_class_id(class_id);
                                video.setSchool_id(school_id);

                                mVideoList.add(video);
                            }
                        }
                        
                        // Each tgInfo field is overwritten only when its key is present, so values
                        // from an earlier response stay otherwise.
                        if (query.has("etime")) {
                            String etime = query.getString("etime");
                            tgInfo.setEtime(etime);
                        }
                        
                        if (query.has("stime")) {
                            String stime = query.getString("stime");
                            tgInfo.setStime(stime);
                        }
                        
                        String tgaccount = null;
                        String tgpwd = null;
                        
                        if (query.has("tgaccount")) {
                            tgaccount = query.getString("tgaccount");
                            tgInfo.setTgaccount(tgaccount);
                        }
                        
                        if (query.has("tgpwd")) {
                            tgpwd = query.getString("tgpwd");
                            tgInfo.setTgpwd(tgpwd);
                        }
                        
                        // The password is masked so only whether it was present reaches the log.
                        Log.e("weixx", "tgaccount:" + tgaccount + "||tgpwd:" + (tgpwd == null ? null : "******"));
                        
                        if (query.has("ip")) {
                            String ip = query.getString("ip");
                            tgInfo.setIp(ip);
                        }
                        
                        if (query.has("port")) {
                            String port = query.getString("port");
                            tgInfo.setPort(port);
                        }
                        
                        Log.e("weixx_log", "同观账号信息：" + tgaccount + "||" + tgInfo.getIp() + ":" + tgInfo.getPort());
                        
                        // Login runs only after the cameras are loaded, so parserTGData has
                        // devices to match against.
                        if (tgInfo.isCanDoLogin()) {
                            doLogin();
                        }
                        
                    }
                    
                } else if (code == -4) { 
                    tv_tip_info.setVisibility(View.VISIBLE);
                    tv_tip_info.setText(Html.fromHtml("<u>您未付费,请拨打 400-000-0000咨询进行付费。付费后重新进入操作!</u>"));
                    
                } else if (code == -5) {
                    tv_tip_info.setVisibility(View.VISIBLE);
                    tv_tip_info.setText(Html.fromHtml("<u>付费已到期,请拨打 400-000-0000咨询进行续费。续费后重新进入操作!</u>"));
                    
                } else if (code == -6) {
                    tv_tip_info.setVisibility(View.VISIBLE);
                    tv_tip_info.setText(Html.fromHtml("<u>视频服务已被关闭，请拨打400-000-0000进行咨询!</u>"));
                    
                } else if (code != 0 && code != -4 && code != -5 && code != -6) {
                    tv_tip_info.setVisibility(View.VISIBLE);
                    String info = null;
                    if (json.has("message")) {
                        info = json.getString("message");
                    }
                    // Used when the response has no message key.
                    if (info == null) {
                        info = "未获取到数据，请拨打400-000-0000进行咨询!";
                    }
                    tv_tip_info.setText(Html.fromHtml("<u>" + info + "</u>"));
                }
                
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Shows the loading dialog, schedules its dismissal after 6000 ms, then sends the login
     * request built from tgInfo.
     */
    private void doLogin() {
        LoadingTipView.showProgressDialog(this, getString(R.string.tips_data_loading));
        mHandler.sendEmptyMessageDelayed(0, 6*1000);
        mHandler.sendEmptyMessageDelayed(1, 500);
        
        /**判断网络*/
        boolean isNetWork = ToolUtils.isNetworkAvailable(this);
        if (isNetWork) {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setServerIP(tgInfo.getIp());
            // The port string is parsed as an Integer and narrowed to a short; a non-numeric port
            // throws NumberFormatException here, for example "8000" becomes 8000.
            loginRequest.setServerPort(Integer.valueOf(tgInfo.getPort()).shortValue());
            loginRequest.setUser(tgInfo.getTgaccount());
            loginRequest.setPwd(tgInfo.getTgpwd());
            loginRequest.setNodeID(0l);
            loginRequest.setLoginType(TGClientSDK.TGLoginType.TGLOGIN_Person.getType());
            
            // Messages from this login reach msgCallback; the final result reaches the
            // LoginCallback returned by getCallback.
            loginRequest.setCallback(msgCallback);

            if (loginListener != null) {

                pDialogListener = new PDialogListener(this) {
                    @Override
                    public void onPostExecute(int retValue) {
                        Log.e("weixx_log", "login_result:" + retValue);
                    }
                };

                loginListener.onLoginClick(loginRequest, pDialogListener);
            }
        } else {
            // Without a network, only the toast is shown and the dialog stays until the six-second
            // message dismisses it.
            Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
        }
    }
    


    @SuppressWarnings("unused")
    public void getCloudVideoList(String nodeId) {

        boolean isNetWork = ToolUtils.isNetworkAvailable(this);

        if (isNetWork) {

            CloudStorageRequest req = new CloudStorageRequest();

            String nid = ""+nodeId;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Calendar calendar = Calendar.getInstance(Locale.getDefault());

            req.setIpcId(Long.parseLong(nid));
            req.setCameraId(1);
            // The end time has to be formatted before the calendar is reset to midnight for the
            // begin time.
            req.setEndTime(sdf.format(calendar.getTime()));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            req.setBeginTime(sdf.format(calendar.getTime()));
            req.setRecordType(1);
            req.setType(0);

            PDialogListener pdListener = new PDialogListener(this);

            PersonManager.getPersonManager().doCloudStorageQuery(req, pdListener);

        } else {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 重写该方法，才能接收到同观的view事件
     */
    @Override
    public BaseCallback getCallback() {
        return callback;
    }
    
    /**
     * Expects {"JSON":{"ipc":[...]}} where each entry has nid, online and devicestatus. Each entry
     * updates every camera in mVideoList with an equal device id; an entry without nid matches
     * none, and a matched entry missing online or devicestatus throws up to onLoginSuccess. The
     * switch list is then rebuilt from all cameras whose online value is 1, and the view update is
     * posted to the UI thread.
     */
    private void parserTGData(JSONObject json) throws JSONException {
        
        if (!TextUtils.isEmpty(json.toString())) {
            if (json.has("JSON")) {
                JSONObject jsonObj = json.getJSONObject("JSON");
                if (jsonObj.has("ipc")) {
                    JSONArray nodeJson = jsonObj.getJSONArray("ipc");
                    
                    mVideoLiveSwitchList.clear();
                    
                    for (int i = 0, count = nodeJson.length(); i < count; i++) {
                        JSONObject obj = nodeJson.getJSONObject(i);
                        String agent_id = null;
                        
                        if (obj.has("nid")) {
                            agent_id = obj.getString("nid");
                        }
                     
                        for (int j = 0; j < mVideoList.size(); j++) {
                            TGCameras nodeEntity = mVideoList.get(j);

                            if (nodeEntity.getDevice_id().equals(agent_id)) {
                                int online = obj.getInt("online");
                                nodeEntity.setDevicestatus(obj.getInt("devicestatus"));
                                nodeEntity.setOnline(online);
                            }
                        }
                    }
                    // Cameras not named in this result keep their earlier online value and are
                    // counted as well.
                    for (int i = 0; i < mVideoList.size(); i++) {
                        TGCameras v = mVideoList.get(i);
                        if (v.getOnline() == 1) {
                            mVideoLiveSwitchList.add(v);
                        }
                    }
                    
                    // 在主线程刷新列表
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (videoAdapter != null)
                                    videoAdapter.notifyDataSetInvalidated();
                                tvLiveInfo.setText("当前 " + mVideoLiveSwitchList.size() + " 个直播视频在线");
                            } catch (Exception e) {
                            }
                        }
                    });
                    
                }
            }
        }
    }
    
    /**
     * True until the first onResume, which skips onRefresh because onCreate has already started
     * the list request.
     */
    boolean isOnCreate = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (!isOnCreate) {
            onRefresh();
        }
        isOnCreate = false;
    }
    
    @Override
    protected void onDestroy() {
        try {
            // Dismissal is wrapped so that a dialog already gone cannot stop super.onDestroy from
            // running.
            LoadingTipView.dismiss(this);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
    
    /**
     * With login details already known, only the login is repeated to refresh online states;
     * otherwise the whole list is fetched again.
     */
    public void onRefresh() {
        if (tgInfo.isCanDoLogin()) { //如果已经有信息了直接登录进行视频刷新。
            doLogin();
        } else {
            getTGVideoList();
        }
        
        
    }
    

}
