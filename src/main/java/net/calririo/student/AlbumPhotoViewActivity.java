/*
 * Shows album photos, passed in through the launching intent, in a full-screen pager. The user can
 * save the current photo from the image loader's disk cache to external storage, delete it with a
 * POST request, or forward it as a growth-record post. currentPosition picks the photo that every
 * action targets; the page listener and successful deletions both update it. A successful deletion
 * removes the photo from photoList and sets needRefresh, and onDestroy then sends the changed list
 * as a local broadcast. If the list becomes empty, the activity finishes and returns that empty
 * list as its result. Any broadcast with the operator action toggles the top and bottom bars with
 * slide animations.
 */
package net.calririo.student;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.mobclick.android.MobclickAgent;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import net.calririo.adapter.AlbumPhotoViewAdapter;
import net.calririo.entities.BaseEntity;
import net.calririo.entities.PhotoInfoEntity;
import net.calririo.entities.ReturnGrowupSendEntity;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.utils.DialogUtils;
import net.calririo.utils.FileManager;
import net.calririo.utils.NetWorkUtils;
import net.calririo.utils.Utils;

import uk.co.senab.photoview.scrollerproxy.HackyViewPager;

public class AlbumPhotoViewActivity extends AlbumBaseActivity implements View.OnClickListener {

    private static final String TAG = "AlbumPhotoViewActivity";
    private static final String REQUEST_TAG = TAG;
    private ImageView ivBack;
    private RelativeLayout rlTop;
    private RelativeLayout rlBottom;
    private ImageView ivSave;
    private ImageView ivShare;
    private ImageView ivDelete;
    private HackyViewPager viewPager;
    private TextView tvCount;

    private AlbumPhotoViewAdapter albumPhotoViewAdapter;
    private ArrayList<PhotoInfoEntity> photoList;
    private String aid = "";
    /**
     * page falls back to -1 when the "page" extra is absent. currentPosition is the index into
     * photoList used by save, delete and share, so it must stay within the list's bounds.
     */
    private int page = -1, currentPosition = 0;
    private final int pageCount = 30;
    private boolean hasMore = false;
    private int sum = 0;
    /**
     * Set only after the server confirms a delete; onDestroy checks it to decide whether to
     * broadcast the modified list.
     */
    private boolean needRefresh = false;
    private OperateBarBroatCast mOperateBroatCast;
    private Dialog mInputDialog;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found before listeners and values are set, and initViewsValue must load
        // photoList and currentPosition before initViewPager builds the adapter. The receiver
        // registered here is unregistered in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_photoview);
        initFindViews();
        initViewsEvent();
        initViewsValue();
        initViewPager();
        IntentFilter txIntentFilter = new IntentFilter();
        // Only the action is matched; no extras of the received intent are read.
        txIntentFilter.addAction("net.abaobao.photoview.operator");
        mOperateBroatCast = new OperateBarBroatCast();
        registerReceiver(mOperateBroatCast, txIntentFilter);
    }

    public void initFindViews() {
        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivSave = (ImageView) findViewById(R.id.iv_save);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        ivDelete = (ImageView) findViewById(R.id.ivDelete);
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        tvCount = (TextView) findViewById(R.id.tv_count);
    }

    public void initViewsValue() {
        // Role "0" shows share and hides delete. For any other role the visibility set in the
        // layout stays in effect.
        if (AbaobaoApplication.get_role.equals("0")) {
            ivShare.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        // The list arrives as a serializable extra. If it is absent, photoList stays null, sum
        // stays 0 and initViewPager skips adapter setup.
        photoList = (ArrayList<PhotoInfoEntity>) intent.getSerializableExtra("photolist");
        if (photoList != null) {
            sum = photoList.size();
        }
        currentPosition = intent.getIntExtra("position", 0);
        page = intent.getIntExtra("page", -1);
        aid = intent.getStringExtra("aid");
    }

    public void initViewsEvent() {
        ivBack.setOnClickListener(this);
        ivSave.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeping currentPosition in step with the visible page makes save, delete and
                // share act on the photo on screen. The counter is 1-based: page index 2 of 5
                // photos formats 3 and 5 into show_picture_num.
                currentPosition = position;
                // With no list, the total is shown as 1.
                int count = (photoList != null) ? photoList.size() : 1;
                String content = String.format(getString(R.string.show_picture_num), (position + 1), count);
                tvCount.setText(content);
            }
        });
    }

    /**
     * The toggle is decided from rlTop's visibility alone, with rlBottom always switched alongside
     * it. Visibility flips at once and the animation then plays on both bars.
     */
    private void showOrHiddeOperationBar(Context context) {
        Animation mBottomAction = null;
        Animation mTopAction = null;
        if (rlTop.getVisibility() == View.VISIBLE) {
            mBottomAction = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
            mTopAction = AnimationUtils.loadAnimation(context, R.anim.top_out);
            rlTop.setVisibility(View.GONE);
            rlBottom.setVisibility(View.GONE);
        } else {
            mBottomAction = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
            mTopAction = AnimationUtils.loadAnimation(context, R.anim.top_in);
            rlTop.setVisibility(View.VISIBLE);
            rlBottom.setVisibility(View.VISIBLE);
        }
        rlTop.startAnimation(mTopAction);
        rlBottom.startAnimation(mBottomAction);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // Reached with a non-null list only. An exception during the first adapter setup is logged
        // and swallowed, which leaves the pager without an adapter.
        try {
            if (photoList != null) {
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知更新数据
     */
    public void notifyDataSetChanged() {
        // An empty list, for example after deleting the last photo, is returned as RESULT_OK and
        // the activity closes. A null list does not match this check.
        if (photoList != null && photoList.size() <= 0) {
            Intent intent = new Intent();
            intent.putExtra("result", photoList);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        String content = String.format(getString(R.string.show_picture_num), (currentPosition + 1), photoList.size());
        tvCount.setText(content);
        // The first call creates the adapter and selects the start page. Later calls reuse it
        // through setData and jump to currentPosition, which deletePhoto has already clamped.
        if (albumPhotoViewAdapter == null) {
            albumPhotoViewAdapter = new AlbumPhotoViewAdapter(this, viewPager, photoList);
            viewPager.setAdapter(albumPhotoViewAdapter);
            viewPager.setCurrentItem(currentPosition);
        } else {
            albumPhotoViewAdapter.setData(photoList);
            albumPhotoViewAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivBack)) {
            finish();
        } else if (v.equals(ivSave)) {
            try {
                // The target name comes from Utils.transformHeadUrl applied to the URL, placed
                // under the download directory. The source is the image loader's disk-cache file
                // for the same URL.
                String url = photoList.get(currentPosition).url;
                String fileName = Utils.transformHeadUrl(url);
                File saveFile = new File(FileManager.SDPATH_IMAGE_DOWNLOAD + fileName);
                File f = imageLoader.getDiscCache().get(url);
                if (f != null && f.exists()) {
                    InputStream is = new FileInputStream(f);
                    OutputStream os = new FileOutputStream(saveFile);
                    // A FileNotFoundException or IOException while opening or copying skips the
                    // success toast and shows the save-failure prompt instead.
                    FileManager.copyStream(is, os);
                    os.close();
                    is.close();
                    Toast.makeText(getApplicationContext(), "图片已保存至SD卡：abaobao/image", Toast.LENGTH_SHORT).show();
                } else {
                    if (!url.startsWith("http://")) {
                        Toast.makeText(getApplicationContext(), "图片已保存", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "请等待图片加载完毕", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                show_prompt(getString(R.string.sava_picture_fail));
            } catch (IOException e) {
                show_prompt(getString(R.string.sava_picture_fail));
                e.printStackTrace();
            }
        } else if (v.equals(ivDelete)) {
            // Deletion needs confirmation. On confirm the progress dialog opens, and deletePhoto
            // closes it on the offline, response and error paths.
            new AlertDialog.Builder(this)
                    .setTitle("删除提示")
                    .setMessage("确定要删除照片？")
                    .setPositiveButton("好", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showProgressDialog("提示信息", "相片删除中...");
                            //delete
                            deletePhoto(currentPosition);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        } else if (v.equals(ivShare)) {
            showInputDialog();
        }
    }

    /**
     * Any tracked dialog is cancelled before a new non-cancelable one is shown, so the field
     * always refers to the latest dialog.
     */
    public void showProgressDialog(String title, String msg) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = ProgressDialog.show(this, title, msg, true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing when no dialog was created or the current one is already hidden.
     */
    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Sends the photo's album id and photo id, together with the token parameters and HttpHelper's
     * common parameters, to the delete endpoint. position is captured so the callback removes the
     * same index it requested.
     */
    public void deletePhoto(final int position) {
        // Offline, the method closes the caller's progress dialog and returns before any request
        // is sent.
        if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
            closeProgressDialog();
            show_prompt(getString(R.string.common_connect_fail));
            return;
        }
        Map<String, String> apiParams = getTokenParams();
        apiParams.put("aid", photoList.get(position).aid);
        apiParams.put("ids", photoList.get(position).id);
        Map<String, String> params = HttpHelper.addCommParams(HttpConstants.URL_ALBUM_DELPHOTOS_POST, apiParams);
        GsonRequest<BaseEntity> request = new GsonRequest<BaseEntity>(
                getApiURL(HttpConstants.URL_ALBUM_DELPHOTOS_POST),
                BaseEntity.class,
                new Response.Listener<BaseEntity>() {
                    @Override
                    public void onResponse(BaseEntity response) {
                        closeProgressDialog();
                        // Only result 0 counts as success; any other value leaves the list and
                        // selection unchanged.
                        if (response.result == 0) {
                            needRefresh = true;
                            photoList.remove(position);
                            // Deleting index 0 keeps the selection at 0. Deleting the last item,
                            // such as index 4 of 5, leaves size 4, so the selection moves to 3.
                            // Otherwise the next photo shifts into the same index and stays
                            // selected.
                            if (position - 1 < 0) {
                                currentPosition = 0;
                            } else if (position >= photoList.size()) {
                                currentPosition = photoList.size() - 1;
                            } else {
                                currentPosition = position;
                            }
                            notifyDataSetChanged();
                        } else {
                            show_prompt("照片删除失败，请稍后重试");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                show_prompt("照片删除失败，请稍后重试");
            }
        }, params);
        // Tagged with REQUEST_TAG so onDestroy can cancel it if it is still pending.
        AbaobaoApplication.getInstance().addToRequestQueue(request, REQUEST_TAG);
    }

    /**
     * Posts the photo's URL as a growth record, with an optional text. ptype comes from the stored
     * isSelectIdentity preference, defaulting to 1, and the other type fields are fixed literals.
     */
    public void sendGrowupRecoder(String content, final int position) {
        if (!NetWorkUtils.isNetConnect(getApplicationContext())) {
            closeProgressDialog();
            show_prompt(getString(R.string.common_connect_fail));
            return;
        }
        Map<String, String> apiParams = getTokenParams();
        apiParams.put("utype", "1");
        apiParams.put("ptype", preferences.getInt("isSelectIdentity", 1) + "");
        apiParams.put("type", "1");
        apiParams.put("pid", "0");
        // An empty text sends no content key at all, rather than an empty value.
        if (!Utils.isEmptyString(content))
            apiParams.put("content", content);
        apiParams.put("pic", photoList.get(position).url);

        Map<String, String> params = HttpHelper.addCommParams(HttpConstants.SEND_GROWUPRECORD_URL_POST, apiParams);
        GsonRequest<ReturnGrowupSendEntity> request = new GsonRequest<ReturnGrowupSendEntity>(
                getApiURL(HttpConstants.SEND_GROWUPRECORD_URL_POST),
                ReturnGrowupSendEntity.class,
                new Response.Listener<ReturnGrowupSendEntity>() {
                    @Override
                    public void onResponse(ReturnGrowupSendEntity response) {
                        Log.e("weixx...", response.toString());
                        closeProgressDialog();
                        // Result 0 is reported as success; every other result, and every network
                        // error, shows the same failure prompt.
                        if (response.result == 0) {
                            show_prompt("成长记录发送成功！");
                        } else {
                            show_prompt("成长记录发送失败，请稍后重试！");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeProgressDialog();
                        show_prompt("成长记录发送失败，请稍后重试！");
                    }
                }, params);
        AbaobaoApplication.getInstance().addToRequestQueue(request, REQUEST_TAG);
    }

    /**
     * The dialog is built once and reused. Each call resets title, hint and text and rebinds both
     * buttons, so an earlier draft is cleared.
     */
    public void showInputDialog() {
        if (mInputDialog == null) {
            mInputDialog = DialogUtils.getCustomInputDialog(this, "转发到成长记录");
        }
        TextView tvTitle = (TextView) mInputDialog.getWindow().findViewById(R.id.tv_title);
        tvTitle.setText("转发到成长记录");
        Button btnOK = (Button) mInputDialog.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) mInputDialog.findViewById(R.id.btn_cancel);
        final EditText input = (EditText) mInputDialog.findViewById(R.id.et_input);
        input.setHint("说点什么吧");
        input.setText("");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // The progress dialog opens before the request is queued; if there is no
                    // network, sendGrowupRecoder closes it and returns early.
                    showProgressDialog("提示信息", "成长记录发送中...");
                    sendGrowupRecoder(input.getText().toString(), currentPosition);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    closeProgressDialog();
                }
                mInputDialog.cancel();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mInputDialog.cancel();
            }
        });
        if (!mInputDialog.isShowing()) {
            mInputDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the application's activity list if it was added there.
        if (AbaobaoApplication.sActivityList.contains(this)) {
            AbaobaoApplication.sActivityList.remove(this);
        }
        // The changed list is broadcast through LocalBroadcastManager with result 0, only when at
        // least one delete succeeded.
        if (needRefresh) {
            Intent intent = new Intent("net.abaobao.intent.aciton.modify.album");
            intent.putExtra("result", 0);
            intent.putExtra("data", photoList);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        if (mOperateBroatCast != null) {
            unregisterReceiver(mOperateBroatCast);
        }
        //清理缓存
        if (photoList != null) {
            for (PhotoInfoEntity entity : photoList) {
                MemoryCacheUtils.removeFromCache(entity.url, imageLoader.getMemoryCache());
            }
        }
        System.gc();
        // Cancels any delete or growth-record requests still queued under REQUEST_TAG.
        AbaobaoApplication.getInstance().cancelPendingRequests(REQUEST_TAG);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Each received broadcast toggles the bars, whatever extras it carries.
     */
    public class OperateBarBroatCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            showOrHiddeOperationBar(getApplicationContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent's resume is paired with its pause call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
