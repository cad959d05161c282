/*
 * Lets a teacher replace their head portrait by taking a photo or picking one from the gallery.
 * Tapping the row opens an action sheet that starts the camera (request 1) or the gallery (request
 * 11). Both results lead to a 240×240 crop (request 7), whose result starts uploadTeacherHead in a
 * thread under a progress dialog. The upload posts its outcome to MyHandler, which stores the new
 * URL in preferences and shows the cropped bitmap. mImageOutPutFile, mImageUri and mImagePath
 * carry the working image across these steps, and mImagePath is saved and restored across
 * recreation.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.List;

import net.calririo.http.HttpConstants;
import net.calririo.utils.FileManager;
import net.calririo.utils.Utils;
import net.calririo.view.utils.ActionSheetDialog;

import org.apache.http.message.BasicNameValuePair;

@SuppressLint("HandlerLeak")
public class TeacherSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result codes posted by uploadTeacherHead; 111 is used alongside them for no network.
     */
    private static final int UPLOAD_SUCCESS = 1002;
    private static final int UPLOAD_FAIL = -1002;
    private TextView tvTitle;
    private ImageView ivBack;
    private RelativeLayout mRlTeacherLayout;
    private ImageView mIvTeacherHead;

    /**
     * The working image file for the capture, crop and upload steps. Its path is mirrored in
     * mImagePath so it can be rebuilt after the activity is recreated.
     */
    private File mImageOutPutFile;
    private Uri mImageUri;
    private String mImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_setting);
        initFindViews();
        initViewsValue();
        initViewsEvent();
        // This initial value is replaced with a fresh name whenever the user captures or picks a
        // photo.
        mImageOutPutFile = new File(FileManager.SDPATH_TEMP_IMAGE, Utils.getPhotoFileName());
        if (!mImageOutPutFile.exists()) {
            mImageOutPutFile.mkdirs();
        }
    }

    public void initFindViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        mRlTeacherLayout = (RelativeLayout) findViewById(R.id.rl_teacher);
        mIvTeacherHead = (ImageView) findViewById(R.id.iv_teacher_head);
    }

    public void initViewsValue() {
        // The title is the stored login_user string with every occurrence of "name" removed.
        tvTitle.setText(preferences.getString("login_user", "").replace("name", ""));

    }

    public void initViewsEvent() {
        ivBack.setOnClickListener(this);
        mRlTeacherLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume, so a URL saved by MyHandler after an upload is used the next
        // time the screen resumes.
        String imageUri = preferences.getString("login_user_head", "");
        imageLoader.displayImage(imageUri, mIvTeacherHead);

    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivBack)) {
            finish();
        } else if (v.equals(mRlTeacherLayout)) {
            showImageDialog();

        }

    }

    /**
     * Stops with a toast when there is no SD card. Otherwise it picks a new file name and records
     * its path before launching the camera, so the path is in instance state if the activity is
     * destroyed meanwhile.
     */
    private void getPicFromCapture(int requestCode) {
        if (!FileManager.checkSDCardExist()) {
            Toast.makeText(TeacherSettingActivity.this, R.string.no_sd_card, Toast.LENGTH_LONG).show();
            return;
        }
        mImageOutPutFile = new File(FileManager.SDPATH_TEMP_IMAGE, Utils.getPhotoFileName());
        mImagePath = mImageOutPutFile.getAbsolutePath();
        startActivityForResult(Utils.getPicFromCapture(this, mImageOutPutFile), requestCode);
    }

    /**
     * Rebuilds the file from mImagePath when the field is null, then crops that same captured file
     * to 240×240.
     */
    private void takePhotoCrop(int requestCode) {
        if (mImageOutPutFile == null) {
            mImageOutPutFile = new File(mImagePath);
        }
        mImagePath = mImageOutPutFile.getPath();
        mImageUri = Uri.fromFile(mImageOutPutFile);
        startActivityForResult(Utils.pictureCrop(mImageUri, 240, 240, true), requestCode);
    }

    /**
     * 选照片
     */
    private void choosePhoto(int requestCode) {
        // Prepares the output file and mImageUri before the picker opens; onActivityResult later
        // hands mImageUri to the crop intent together with the picked image's uri.
        mImageOutPutFile = new File(FileManager.SDPATH_TEMP_IMAGE, Utils.getPhotoFileName());
        mImagePath = mImageOutPutFile.getAbsolutePath();
        mImageUri = Uri.fromFile(mImageOutPutFile);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null when the file is missing, memory runs out or any other exception occurs.
     * Callers receive that null unchanged, as they also do when decodeStream itself yields null.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    public void showImageDialog() {
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.addSheetItem(getString(R.string.camera), ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                getPicFromCapture(1);// 调用系统拍照

            }
        });
        dialog.addSheetItem(getString(R.string.select_picture), ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                choosePhoto(11);// 打开系统相册
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled camera, gallery or crop screens change nothing.
        if (resultCode == -1) {

            try {
                if (requestCode == 1) {// 相机
                    // The camera result is not read from data; the capture was written to
                    // mImageOutPutFile, which is now sent to crop with request 7.
                    takePhotoCrop(7);

                } else if (requestCode == 7) {

                    if (mImageOutPutFile == null) {
                        mImageOutPutFile = new File(mImagePath);
                    }
                    mImagePath = mImageOutPutFile.getPath();
                    // The upload is wrapped in a Thread handed to showProgressDialog. MyHandler
                    // dismisses topProgressDialog when the result arrives.
                    showProgressDialog(TeacherSettingActivity.this, "", getString(R.string.commiting_message_please_wait), new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uploadTeacherHead();
                        }
                    }));

                } else if (requestCode == 11) {// 相册

                    // For request 11 the picked image's uri comes from the result intent, and the
                    // crop is launched with the same request code 7 as the camera path, so both
                    // converge on the upload.
                    Uri uri = data.getData();// 选取文件结束后返回得到的Uri
                    Intent intent = Utils.getPictureIntent(uri, mImageUri, 240, 240);
                    startActivityForResult(intent, 7);
                }
            } catch (Exception e) {
                // A FileNotFoundException gets a specific message about a deleted or unreadable
                // file; every other exception gets the generic one.
                String errorMsg = getString(R.string.operate_exception_please_check);
                if (e instanceof FileNotFoundException) {
                    errorMsg = getString(R.string.selected_file_deleted_or_readexception);
                }
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Runs off the UI thread in two steps. First the compressed file is posted, and the server's
     * reply string is taken as the image URL. Then that URL is registered with utype "2" via
     * uploadUserHeader. The message is always sent from finally, even after the early return on an
     * empty reply.
     */
    private void uploadTeacherHead() {
        Message msg = Message.obtain();
        abaobao = getInstance();
        try {
            if (!isNetConnect(this)) {// 网络异常
                msg.what = 111;
            } else {
                Bitmap backupBitmap = decodeUriAsBitmap(Uri.fromFile(mImageOutPutFile));
                // The per-user quality flag picks JPEG quality 100 when true and 90 otherwise; the
                // current time in milliseconds serves as the saved file's name prompt.
                boolean isHighQuality = preferences.getBoolean("pic_quality" + AbaobaoApplication.uid, false);// 保存在本地的图片是否是高清的
                String imagePrompt = System.currentTimeMillis() + "";
                String localUploadFile = Utils.saveLocalPic(mImagePath, imagePrompt, isHighQuality ? 100 : 90, backupBitmap);

                String result = abaobao.postFile(token, HttpConstants.GET_API + HttpConstants.UPLOAD_HEAD_URL_POST, localUploadFile, "2", null);
                if (Utils.isEmptyString(result)) {// 服务器返回异常
                    msg.what = UPLOAD_FAIL;
                    return;
                } else {

                    List<BasicNameValuePair> params = getInstanceParamsByToken();
                    params.add(new BasicNameValuePair("utype", "2"));
                    params.add(new BasicNameValuePair("url", result));

                    boolean isSuccess = abaobao.uploadUserHeader(params);
                    if (isSuccess) {
                        msg.obj = result;
                        msg.what = UPLOAD_SUCCESS;
                    } else {
                        msg.what = UPLOAD_FAIL;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = UPLOAD_FAIL;
        } finally {
            mHandler.sendMessage(msg);// 关闭加载提示框
        }
    }

    /**
     * Built during construction on the main thread, so results from the upload thread are handled
     * on the UI thread.
     */
    private Handler mHandler = new MyHandler(this);

    private class MyHandler extends Handler {
        /**
         * The weak reference lets handleMessage skip all UI work once the activity is gone, while
         * the progress dialog is still dismissed first.
         */
        private WeakReference<Activity> mActivity;

        private MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (topProgressDialog != null) {
                // 先关闭旧的提示框
                topProgressDialog.dismiss();
            }
            if (mActivity.get() == null) {
                return;
            }
            switch (msg.what) {
                case UPLOAD_FAIL:// 上传失败
                    Toast.makeText(TeacherSettingActivity.this, R.string.pic_loading_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 111:// 网络错误
                    Toast.makeText(TeacherSettingActivity.this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
                    break;
                case UPLOAD_SUCCESS:// 上传成功
                    String httpUrl = (String) msg.obj;
                    // 保存服务器返回的头像地址
                    SharedPreferences.Editor editor = getSharedPreferences("abaobao", Context.MODE_PRIVATE).edit();
                    // Stores the URL with "/100/" replaced by "/s/", e.g. ".../100/a.jpg" becomes
                    // ".../s/a.jpg". onResume loads that stored form.
                    editor.putString("login_user_head", httpUrl.replace("/100/", "/s/"));
                    editor.commit();
                    // 将获取的头像刷新

                    Uri uri = Uri.fromFile(mImageOutPutFile);
                    Bitmap bitmap = decodeUriAsBitmap(uri);
                    mIvTeacherHead.setImageBitmap(bitmap);
                    Toast.makeText(TeacherSettingActivity.this, R.string.pic_loading_success, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves only the path; onRestoreInstanceState rebuilds the file and uri from it.
        outState.putString("mImagePath", mImagePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the file here lets request 7 and the upload find the image if the activity was
        // recreated while the camera or crop screen was open.
        mImagePath = savedInstanceState.getString("mImagePath");
        if (mImagePath != null) {
            mImageOutPutFile = new File(mImagePath);
            mImageUri = Uri.fromFile(mImageOutPutFile);
        }
    }
}
