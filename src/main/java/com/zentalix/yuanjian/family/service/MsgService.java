/*
 * Android service that connects listeners to replies from the TG client SDK. onCreate creates the
 * bridge and starts the SDK. Clients bind through MyBinder, get this instance and register a
 * listener with setCallback. onLoginClick attaches msgCallback to the login request, marks a login
 * as pending and passes the request to PersonManager. The SDK's JSON replies arrive in
 * msgCallback, which picks a typed listener from the bridge by errCode and msgType. onDestroy
 * shuts the SDK down.
 */
package com.zentalix.yuanjian.family.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.zentalix.yuanjian.family.Utils.PDialogListener;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgService extends Service implements LoginListeners {

    /**
     * onBind returns this, and clients call getService on it to reach this instance.
     */
    private final IBinder binder = new MyBinder();
    private MainListeners mainActivityListeners;
    /**
     * 是否在登录.
     */
    private boolean isUserLogin = false;
    private MsgBridge myBridge;
    /**
     * Receives the connect state that the -1228 branch posts as arg1 of a message with what 1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int src = msg.arg1;
                    break;
                default:
                    break;
            }
        }
    };
    private TGClientSDK.MsgCallBack msgCallback = new TGClientSDK.MsgCallBack() {

        @Override
        public void onCallback(String json, int nSequence) {
            try {
                // Replies are dropped without telling anyone when they are empty, when they lack
                // errCode, or when they succeed but lack msgType.
                if (!TextUtils.isEmpty(json)) {
                	 JSONObject jsonObj = new JSONObject(json);
                	 if(!jsonObj.has("errCode")) return;
                     int errCode = jsonObj.getInt("errCode");
                    if (errCode == 0) { // 成功
                    	if (!jsonObj.has("msgType")) return;
                        int msgType = jsonObj.getInt("msgType");
                        switch (msgType) {
                            // A login success is passed on only if onLoginClick started a login.
                            // The flag is cleared first, so a repeated reply is ignored. Only the
                            // first entry of the data array reaches onLoginSuccess.
                            case 59910: // 登录 处理登录成功
                                if (isUserLogin) {
                                    isUserLogin = false;
                                    if (jsonObj.has("data")) {
                                        JSONArray data = jsonObj.getJSONArray("data");
                                        if (myBridge.getExistingLoginCallback() != null) {
                                            myBridge.getExistingLoginCallback().onLoginSuccess(data.getJSONObject(0));
                                        }
                                    }
                                }
                                break;
                            case 59918:// 开始点播成功
                                if (jsonObj.has("data")) {
                                    JSONObject data = jsonObj.getJSONObject("data");
                                    if (myBridge.getExistingMainCallback() != null) {
                                        myBridge.getExistingMainCallback().onStartRealPlaySuccess(data);
                                    }
                                }
                                break;
                            // Like 59918, this case goes to the main listener. If the current
                            // listener is not a MainCallback, the bridge returns null and the
                            // reply is skipped.
                            case 8333:
                                if (jsonObj.has("data")) {
                                    JSONObject data = jsonObj.getJSONObject("data");
                                    if (myBridge.getExistingMainCallback() != null) {
                                        myBridge.getExistingMainCallback().onCloudStorageQuery(data);
                                    }
                                }
                                break;
                            case 8290:
                                if (jsonObj.has("data")) {
                                    JSONObject data = jsonObj.getJSONObject("data");
                                    // Case 8290 goes to the camera-info listener instead.
                                    if (myBridge.getExistingCameraInfoCallback() != null) {
                                        myBridge.getExistingCameraInfoCallback().onGetCameraInfo(data);
                                    }
                                }
                                break;
                        }
                    } else if (errCode == -1228) {
                       
                        // For errCode -1228 only msgType 59927 is handled. Its data keys are read
                        // without has checks, so a missing key ends in the JSONException handler.
                        if (jsonObj.has("msgType")) {
                            int msgType = jsonObj.getInt("msgType");
                            if (msgType == 59927) {
                                JSONArray data_array = jsonObj.getJSONArray("data");
                                JSONObject data = data_array.getJSONObject(0);
                                int state = data.getInt("ConnectStates");
                                handler.obtainMessage(1, state, 0).sendToTarget();
                            }
                        }
                    } else {// 失败且当前处于登录状态
                        // Other error codes reach the listener's onError only while a login is
                        // pending. The flag is not cleared here, so later errors are also passed
                        // on until a login success arrives.
                        if (isUserLogin && myBridge != null) {
                        	myBridge.onError(errCode);
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed, and no listener is told about it.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        myBridge = new MsgBridge();
        // The SDK is started once for each service instance and shut down in onDestroy.
        TGClientSDK.getInstance().TGClient_Init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setCallback(BaseCallback callback) {
        // Handles calls that arrive before onCreate has created the bridge.
        if (myBridge == null) {
            myBridge = new MsgBridge();
        }
        myBridge.setCallback(callback);
    }

    public void removeCallback(BaseCallback callback) {
        // The argument is not compared with the stored listener. Whatever listener is set is
        // cleared, and the bridge's cached views are reset with it.
        myBridge.setCallback(null);
    }

    @Override
    public void onLoginClick(LoginRequest req, PDialogListener listener) {
        // msgCallback is attached so the reply comes back through the handler above. isUserLogin
        // must be set before doLogin, or a fast reply would fail the check in case 59910 and be
        // ignored.
        req.setCallback(msgCallback);
        isUserLogin = true;
        PersonManager.getPersonManager().doLogin(req, listener);
    }

    public class MyBinder extends Binder {
        public MsgService getService() {
            return MsgService.this;
        }
    }

    public MainListeners getMainActionListener() {
        // Created on the first call and reused for the life of the service.
        if (mainActivityListeners == null) {
            mainActivityListeners = new MainListenerImpl();
        }
        return mainActivityListeners;
    }

    @Override
    public void onDestroy() {
        TGClientSDK.getInstance().TGClient_Destroy();
        super.onDestroy();
    }
}
