/*
 * Shows the online cameras passed in by VideoActivity and sends on/off requests for one camera at
 * a time. initViewsValue reads the "video_live_switch_list" extra and binds it to
 * VideoLiveSwitchAdapter. openOrCloseCamera sends a camera switch request and a cloud-recording
 * switch request for the same device, one after the other without waiting; only the first result
 * changes the camera object.
 */
package net.calririo.student;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalix.yuanjian.family.Utils.PDialogListener;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;
import com.zentalix.yuanjian.family.Utils.req.CloudSwitchRequest;
import com.zentalix.yuanjian.family.Utils.req.SwitchCameraRequest;
import com.zentalix.yuanjian.family.service.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import net.calririo.adapter.VideoLiveSwitchAdapter;
import net.calririo.common.LoadingTipView;
import net.calririo.entities.TGCameras;

public class VideoLiveSwitchActivity extends TGBaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private ListView mListView;
    private VideoLiveSwitchAdapter switchAdapter = null;
    /**
     * Comes from the Intent extra and is null if the extra is missing.
     */
    private List<TGCameras> mVideoSwitchList;

    /**
     * Only message code -4 dismisses the loading dialog; other codes are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -4) {
                LoadingTipView.dismiss(VideoLiveSwitchActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_live_switch);
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    public void initFindViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        mListView = (ListView) findViewById(R.id.lv_switch_data);
    }

    public void initViewsValue() {
        tvTitle.setText(getString(R.string.video_live_switch));
        // The cast relies on VideoActivity passing an ArrayList of TGCameras under this key.
        mVideoSwitchList = (ArrayList<TGCameras>) getIntent().getSerializableExtra("video_live_switch_list");
        switchAdapter = new VideoLiveSwitchAdapter(this, mVideoSwitchList);
        mListView.setAdapter(switchAdapter);

    }

    public void initViewsEvent() {
        ivBack.setOnClickListener(this);
        mListView.setFastScrollEnabled(false);
        mListView.setScrollingCacheEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivBack)) {
            finish();
        }
    }
    
    /**
     * nTurnOff is the inverse of isOpen, so opening sends 0 and closing sends 1. When the switch
     * result is 0, devicestatus is set to the same value as nTurnOff, so 1 marks the camera as
     * off. The device id must parse as a long.
     */
    public void openOrCloseCamera(boolean isOpen, TGCameras camera) {
        SwitchCameraRequest switchRequest = new SwitchCameraRequest();
        switchRequest.setIpcId(Long.parseLong(camera.getDevice_id()));
        switchRequest.setnTurnOff(isOpen ? 0 : 1);
        PersonManager.getPersonManager().doSwitchCamera(switchRequest, new PDialogListener() {
            
            @Override
            public void dismissPD() {
                super.dismissPD();
            }
            
            @Override
            public void onPostExecute(int arg0) {
                super.onPostExecute(arg0);
                Log.e("weixx", "result:" + arg0);
                if (arg0 == 0) {
                    if (switchRequest.getnTurnOff() == 1) {
                        camera.setDevicestatus(1);
                    } else {
                        camera.setDevicestatus(0);
                    }
                }
            }
        });
        
        // The cloud switch targets channel 1 of the same device; its result is only logged and
        // never changes the camera object.
        CloudSwitchRequest req = new CloudSwitchRequest();
        req.setChnId(1);
        req.setIpcId(Long.parseLong(camera.getDevice_id()));
        req.setSwitcher(isOpen ? TGClientSDK.CloudSwitcher.ON : TGClientSDK.CloudSwitcher.OFF);
        
        PersonManager.getPersonManager().doSetCloud(req, new PDialogListener() {
            
            @Override
            public void dismissPD() {
                super.dismissPD();
            }
            
            @Override
            public void onPostExecute(int arg0) {
                super.onPostExecute(arg0);
                Log.e("weixx_CloudSwitchRequest", "result:" + arg0);
                if (arg0 == 0) {
                    Log.e("weixx_CloudSwitchRequest", "成功。。。。。。。。");
                } else {
                    Log.e("weixx_CloudSwitchRequest", "失败。。。。。。。。");
                }
              
            }
        });
    }


    @Override
    public BaseCallback getCallback() {
        
        return null;
    }
}
