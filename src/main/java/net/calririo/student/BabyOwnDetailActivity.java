/*
 * Shows and edits the profile of the family's child member. The form is filled from the first
 * cached family member whose type is "0", and the user can change the name, sex, birthday and head
 * picture before the changes are sent to the server. Clicks are handled on the main thread, but
 * the save runs on a separate thread in modifyBabyInfo, which reports a result code to mHandler.
 * The handler closes the progress dialog, then either stores the member locally and finishes, or
 * shows a toast. A new head picture goes from the camera or gallery through a crop step into
 * mImageOutPutFile, and the save uploads it before sending the profile fields.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.List;

import net.calririo.db.FamilyMemberDao;
import net.calririo.entities.FamilyMemberEntity;
import net.calririo.http.HttpConstants;
import net.calririo.utils.FileManager;
import net.calririo.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class BabyOwnDetailActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    // self　usage
    private ImageView ivBack;
    private TextView tvTitle;
    private Button mBtnNext;//for register user
    /**
     * Result code that mHandler answers with a delete-failure toast; the other codes it handles
     * are plain literals: 4 saved, -4 save failed, 111 no network.
     */
    private static final int DELETE_FAIL = -100;
    private ImageView mIvHead;
    private EditText mEtName;
    private RadioButton mRbGirl;
    private RadioButton mRbBoy;
    private TextView mTvBirthday;
    private TextView mBtnSave;//for update user

    private RelativeLayout mRlBabyHeadLayout;
    private RelativeLayout mRlDataLayout;//timeLayout
    private RadioGroup mRgSex;

    /**
     * Sex value sent to the server: "0" for the girl button, "1" for any other choice; kept in
     * step by onCheckedChanged and by initViewsValue.
     */
    private String mSex = "0";
    //Dialog
    private AlertDialog.Builder mDialogBuilder;

    // modify pic
    private Uri mImageUri = null;
    /**
     * Absolute path of the picture being captured or cropped; it is put into the saved instance
     * state so the file can be rebuilt if the activity is recreated while the camera or crop
     * screen is open.
     */
    private String mImagePath;
    /**
     * Target file handed to the camera or crop intent; takePhotoCrop and onActivityResult rebuild
     * it from mImagePath when it is null.
     */
    private File mImageOutPutFile;

    /**
     * Date the birthday picker opens on; reset to today on each click of the date row, then
     * overwritten in onDateSet.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    List<FamilyMemberEntity> familyMemberList;
    /**
     * Child member found in initViewsValue; when no cached member has type "0" it stays null, and
     * a save with a network connection then ends with code -4 on every path.
     */
    private FamilyMemberEntity mFamilyChildMember;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_detail);

        // Head image options: the portrait drawable is shown while loading, on failure and for an
        // empty URL, and loaded images are cached in memory and on disc.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.portrait)
                .showImageOnFail(R.drawable.portrait).showImageOnLoading(R.drawable.portrait)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();

        // Order matters: views must be found before values and listeners are set on them.
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    /**
     * This method will bind to views with attributes that already defined in layout file
     */
    public void initFindViews() {
        /**base usage view*/
        ivBack = (ImageView) findViewById(R.id.ivBack);


        mRlBabyHeadLayout = (RelativeLayout) findViewById(R.id.layout_baby_pic);
        mEtName = (EditText) findViewById(R.id.txt_name);
        mIvHead = (ImageView) findViewById(R.id.img_baby_head);
        mRgSex = (RadioGroup) findViewById(R.id.rdg_sex);
        mRlDataLayout = (RelativeLayout) findViewById(R.id.date_layout);
        mTvBirthday = (TextView) findViewById(R.id.txt_birthday);
        mBtnSave = (TextView) findViewById(R.id.btn_save);
        mRbGirl = (RadioButton) findViewById(R.id.rb_gril);
        mRbBoy = (RadioButton) findViewById(R.id.rb_boy);
        mBtnNext = (Button) findViewById(R.id.btn_next);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    /**
     * This method will set values for views, such as setCompoundDrawables,setImageDrawable, etc.
     */
    public void initViewsValue() {
        tvTitle.setText("宝宝资料");

        ivBack.setVisibility(View.VISIBLE);
        mBtnSave.setVisibility(View.VISIBLE);//上传资料
        mBtnNext.setVisibility(View.GONE);//注册用户

        // Takes the first member whose type is "0" as the child and ignores later matches; with
        // none, the form stays empty and mSex stays "0".
        familyMemberList = getFamilyMemberList();
        for (int i = 0; i < familyMemberList.size(); i++) {
            FamilyMemberEntity tempFamilyMember = familyMemberList.get(i);
            if ("0".equals(tempFamilyMember.getType())) {
                mFamilyChildMember = tempFamilyMember;
                break;
            }
        }
        if (mFamilyChildMember != null) {
            imageLoader.displayImage(mFamilyChildMember.getHeadUrl(), mIvHead, displayOptions);
            mEtName.setText(mFamilyChildMember.getName());
            String realDtate = date(mFamilyChildMember.getBirthday());
            mTvBirthday.setText(realDtate);
            // Listeners are attached only later in initViewsEvent, so setChecked here does not
            // reach onCheckedChanged and mSex has to be set by hand for the boy case.
            if("0".equals(mFamilyChildMember.getSex())) {
                mRbGirl.setChecked(true);
            }else {
                mRbBoy.setChecked(true);
                mSex = "1";
            }
        }
    }

    //截取时间日期
    public String date( String dateTime ) {
        // Turns slashes into dashes and keeps the text before the first space: "2015/3/7 10:30:00"
        // becomes "2015-3-7", and text with no space comes back whole.
        String arr[] = dateTime.replace("/","-").split(" ");
        String sdate = arr[0];
        return sdate;
    }

    /**
     * This method will set Listeners to views, such as Button.setOnClickListener(this), setOnItemClickListener etc.
     */
    public void initViewsEvent() {
        /**Base usage*/
        ivBack.setOnClickListener(this);

        mBtnSave.setOnClickListener(this);
        mRgSex.setOnCheckedChangeListener(this);
        mRlDataLayout.setOnClickListener(this);
        mRlBabyHeadLayout.setOnClickListener(this);
        // mBtnNext is hidden in initViewsValue but still gets the listener, and onClick treats it
        // exactly like the save button.
        mBtnNext.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivBack)) {
            finish();
        } else if (v.equals(mBtnSave) || v.equals(mBtnNext)) {
            // The name is checked before the birthday, so with both empty only the name toast
            // appears; the save starts only when both fields hold text.
            if (Utils.isEmptyString(mEtName.getText().toString())) {
                Toast.makeText(BabyOwnDetailActivity.this, "请录入名字", Toast.LENGTH_SHORT).show();
            } else if (Utils.isEmptyString(mTvBirthday.getText().toString())) {
                Toast.makeText(BabyOwnDetailActivity.this, "请选择生日", Toast.LENGTH_SHORT).show();
            } else {

                // The network work is wrapped in a Thread handed to showProgressDialog;
                // modifyBabyInfo reports back only through mHandler, whose handler dismisses the
                // dialog.
                showProgressDialog(BabyOwnDetailActivity.this, "", getString(R.string.commiting_message_please_wait), new Thread(new Runnable() {

                    @Override
                    public void run() {
                        modifyBabyInfo();
                    }
                }));

            }
        } else if (v.equals(mRlDataLayout)) {
            // The picker opens on today's date each time, not on the birthday already shown.
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            pickDate();
        } else if (v.equals(mRlBabyHeadLayout)) {
            changeHead();
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup arg0, int checkId) {
        // Reads the group's checked id rather than checkId; any id other than the girl button,
        // including -1 when nothing is checked, gives "1".
        if (arg0.getCheckedRadioButtonId() == R.id.rb_gril) {
            mSex = "0";
        } else {
            mSex = "1";
        }

    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage(msg);
            if (topProgressDialog != null) {
                topProgressDialog.dismiss();
            }
            switch (msg.what) {
                case 4://saved
                    // The member already holds the edited values from getModifyUserInfoNamePair;
                    // it is written to the local database and the shared list is set to null
                    // before the screen closes.
                    new FamilyMemberDao(dbHelper).addOneFamilyMember(mFamilyChildMember);
                    sFamilyMemberList = null;//reinitial data which has been changed.
                    finish();
                    break;
                case DELETE_FAIL:
                    Toast.makeText(BabyOwnDetailActivity.this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                    break;
                case -4://save failed
                    Toast.makeText(BabyOwnDetailActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 111://no network
                    Toast.makeText(BabyOwnDetailActivity.this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 修改宝宝资料
     */
    private void modifyBabyInfo() {
        // Each path below sets what on this one message and sends it to mHandler.
        Message message = Message.obtain();
        abaobao = getInstance();
        if (!isNetConnect(this)) {//without net connect
            message.what = 111;
            mHandler.sendMessage(message);
        } else {//with net connect
            List<BasicNameValuePair> parms = getInstanceParamsByToken();//use to upload pic
            // mImageOutPutFile is set only once a camera or gallery pick has started, so a null
            // value or a file that was never written means the head picture was not changed.
            if (mImageOutPutFile != null && mImageOutPutFile.exists()) {//modify head here
                // The picked file is decoded and saved again through Utils.saveLocalPic, at
                // quality 100 when the per-user pic_quality preference is true and 90 otherwise;
                // the path of that copy is what gets uploaded.
                Bitmap bp = decodeUriAsBitmap(Uri.fromFile(mImageOutPutFile));
                boolean lowPix = preferences.getBoolean("pic_quality" + AbaobaoApplication.uid, false);
                String localPath = Utils.saveLocalPic(mImagePath, String.valueOf(System.currentTimeMillis()), lowPix == true ? 100 : 90, bp);
                // Upload type: "2" with an empty pid for the child (type "0"), otherwise "1" with
                // the member id; with no member it stays "1" and "".
                String utype = "1";
                String pid = "";
                if (mFamilyChildMember != null) {
                    if ("0".equals("" + mFamilyChildMember.getType())) {
                        utype = "2";
                    } else {
                        utype = "1";
                        pid = mFamilyChildMember.getId();
                    }
                }
                String url = abaobao.postFile(token, HttpConstants.GET_API + HttpConstants.UPLOAD_HEAD_URL_POST, localPath, utype, pid);
                // An empty URL from postFile makes the save stop with -4 before any profile field
                // is sent.
                if (!Utils.isEmptyString(url)) {
                    try {
                        if (mFamilyChildMember != null) {
                            mFamilyChildMember.setHeadUrl(url);
                            //2.upload head url
                            utype = "1";
                            if ("0".equals("" + mFamilyChildMember.getType())) {
                                utype = "3";
                            }
                            parms.add(new BasicNameValuePair("utype", "" + utype));
                            parms.add(new BasicNameValuePair("url", url));
                            parms.add(new BasicNameValuePair("pid", mFamilyChildMember.getId()));
                            abaobao.uploadUserHeader(parms);

                            //3.modify baby info
                            List<BasicNameValuePair> modifyInfoParms = getModifyUserInfoNamePair();
                            abaobao.modifyUserInfo(modifyInfoParms);

                            //4.record user name in sp;
                            message.what = 4;
                            // Stores the edited name under login_user; commit writes it
                            // synchronously on this background thread.
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putString("login_user", mEtName.getText().toString());
                            edit.commit();
                        } else {
                            message.what = -4;
                        }
                    } finally {
                        mHandler.sendMessage(message);
                    }
                } else {
                    message.what = -4;
                    mHandler.sendMessage(message);
                }
            } else {//if only modify baby info
                try {
                    if (mFamilyChildMember != null) {
                        //modify baby info
                        List<BasicNameValuePair> modifyInfoParms = getModifyUserInfoNamePair();
                        abaobao.modifyUserInfo(modifyInfoParms);
                        message.what = 4;
                    } else {
                        message.what = -4;
                    }
                } finally {
                    mHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Copies the form into mFamilyChildMember before building the request, so the entity that
     * mHandler saves on success holds the values that were sent; both callers check that the
     * member is non-null first.
     */
    private List<BasicNameValuePair> getModifyUserInfoNamePair() {
        //update user info in global
        mFamilyChildMember.setName(mEtName.getText().toString());
        mFamilyChildMember.setSex(mSex);
        mFamilyChildMember.setBirthday(mTvBirthday.getText().toString());
        //modify baby info
        List<BasicNameValuePair> parms = getInstanceParamsByToken();
        parms.add(new BasicNameValuePair("type", (1) + ""));
        parms.add(new BasicNameValuePair("pid", mFamilyChildMember.getId()));
        parms.add(new BasicNameValuePair("name", mFamilyChildMember.getName() + ""));
        parms.add(new BasicNameValuePair("sex", mFamilyChildMember.getSex() + ""));
        parms.add(new BasicNameValuePair("brithday", mFamilyChildMember.getBirthday() + ""));
        return parms;
    }

    /**
     * Builds parameters for adding a member with an empty head URL, taking the values straight
     * from the form rather than from mFamilyChildMember.
     */
    private List<BasicNameValuePair> getAddUserInfoNamePair() {
        //add new user.
        List<BasicNameValuePair> parms = getInstanceParamsByToken();
        parms.add(new BasicNameValuePair("hurl", ""));
        parms.add(new BasicNameValuePair("name", mEtName.getText().toString() + ""));
        parms.add(new BasicNameValuePair("sex", mSex + ""));
        parms.add(new BasicNameValuePair("brithday", mTvBirthday.getText().toString() + ""));
        return parms;
    }

    /**
     * 此方法描述的是：修改宝宝头像
     */
    public void changeHead() {
        // The builder is created once and reused; setItems replaces the item listener on every
        // call.
        if (mDialogBuilder == null) {
            mDialogBuilder = new AlertDialog.Builder(this);
        }
        String raiseServiceitem[] = new String[]{getString(R.string.camera), getString(R.string.select_picture), getString(R.string.cancel)};

        mDialogBuilder.setTitle(R.string.change_person_head).setItems(raiseServiceitem, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int which ) {
                // Item 0 captures with request code 1, which onActivityResult turns into a crop;
                // item 1 goes straight to a crop with request code 7; Cancel only closes the
                // dialog.
                switch (which) {
                    case 0:
                        getPicFromCapture(1);
                        break;
                    case 1:
                        choosePictureCrop(7);
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog dialog = mDialogBuilder.create();
        dialog.show();
    }

    /**
     * 此方法描述的是：启动相机
     *
     * @param requestCode
     */
    private void getPicFromCapture( int requestCode ) {
        // Without external storage the camera is not started and the head picture stays unchanged.
        if (!FileManager.checkSDCardExist()) {
            Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_LONG).show();
            return;
        }
        // The file and its path are set before the camera starts, so onActivityResult can find the
        // photo, even after recreation, through the saved mImagePath.
        mImageOutPutFile = new File(FileManager.SDPATH_IMAGE, Utils.getPhotoFileName());
        mImagePath = mImageOutPutFile.getAbsolutePath();
        Intent intent = Utils.getPicFromCapture(this, mImageOutPutFile);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 从图库里面裁剪图片
     *
     * @param requestCode
     */
    private void choosePictureCrop( int requestCode ) {
        mImageOutPutFile = new File(FileManager.SDPATH_TEMP_IMAGE, Utils.getPhotoFileName());
        mImagePath = mImageOutPutFile.getAbsolutePath();
        mImageUri = Uri.fromFile(mImageOutPutFile);
        // Requests a 240 by 240 crop with output at mImageUri; the last argument is false here and
        // true when takePhotoCrop crops a camera photo.
        Intent intent = Utils.pictureCrop(mImageUri, 240, 240, false);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 裁剪拍摄的照片
     *
     * @param requestCode
     */
    private void takePhotoCrop( int requestCode ) {
        // After recreation the file field is null, so it is rebuilt from the restored mImagePath,
        // and the crop output points at that same file.
        if (mImageOutPutFile == null) {
            mImageOutPutFile = new File(mImagePath);
        }
        mImagePath = mImageOutPutFile.getPath();
        mImageUri = Uri.fromFile(mImageOutPutFile);
        Intent intent;
        intent = Utils.pictureCrop(mImageUri, 240, 240, true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 此方法描述的是：Activity处理 相机（裁剪）相册（裁剪） 返回的图片
     *
     * @param requestCode
     * @param resultCode
     * @param imageReturnedIntent
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent imageReturnedIntent ) {
        try {
            // Results that are not RESULT_OK are ignored and the previous picture stays in place.
            if (resultCode == RESULT_OK) {
                switch ( requestCode ) {
                    case 1://photo taken
                        takePhotoCrop(7);
                        break;
                    case 7://photo cropped
                        // Same rebuild from mImagePath as in takePhotoCrop, for the case where the
                        // activity was recreated during the crop.
                        if (mImageOutPutFile == null) {

                            mImageOutPutFile = new File(mImagePath);
                        }
                        mImagePath = mImageOutPutFile.getPath();
                        Bitmap bp;
                        try {

                            // decodeUriAsBitmap returns null on failure, in which case the head
                            // view is cleared rather than kept.
                            bp = decodeUriAsBitmap(Uri.fromFile(mImageOutPutFile));
                            mIvHead.setImageBitmap(bp);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        } catch (Exception e) {
            Log.e("weibo", "ACT_StatusNew onActivityResult Exception", e);
        }
    }

    /**
     * 此方法描述的是：将图片解析为Bitmap，失败时返回null
     *
     * @param uri
     * @return Bitmap
     */
    private Bitmap decodeUriAsBitmap( Uri uri ) {
        // Returns null when the file is missing, when decoding runs out of memory, or on any other
        // exception, because bitmap is only set by a decode that completes.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (java.lang.OutOfMemoryError om) {
            om.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 此方法描述的是：生日选择框
     */
    private void pickDate() {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            @TargetApi (Build.VERSION_CODES.HONEYCOMB)
            public void onDateSet( DatePicker view, int year, int monthOfYear, int dayOfMonth ) {
                Calendar now = Calendar.getInstance();
                // From Honeycomb on, the chosen values are stored as they are. On older versions
                // each part is clamped against today: with today 2015-03-07, a pick of 2015-05-20
                // stores year 2015, month 2 (March) and day 7.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    view.setMaxDate(System.currentTimeMillis());
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                } else {
                    if (year > now.get(Calendar.YEAR)) {
                        mYear = now.get(Calendar.YEAR);
                    } else {
                        mYear = year;
                    }

                    if (year >= now.get(Calendar.YEAR) && monthOfYear > now.get(Calendar.MONTH)) {
                        mMonth = now.get(Calendar.MONTH);
                    } else {
                        mMonth = monthOfYear;
                    }

                    if (year >= now.get(Calendar.YEAR) && monthOfYear >= now.get(Calendar.MONTH) && dayOfMonth > now.get(Calendar.DAY_OF_MONTH)) {
                        mDay = now.get(Calendar.DAY_OF_MONTH);
                    } else {
                        mDay = dayOfMonth;
                    }
                }
                // The text shown, and later saved, is built from the values the dialog passed in
                // rather than from mYear, mMonth and mDay; the month is shifted by one because
                // picker months start at 0.
                String datetime = formatDate(year, monthOfYear + 1, dayOfMonth);
                mTvBirthday.setText(datetime);
            }
        }, mYear, mMonth, mDay).show();
    }

    /**
     * 此方法描述的是：格式化时间
     *
     * @param year
     * @param month
     * @param day
     * @return String
     */
    private String formatDate( int year, int month, int day ) {
        // Pads month and day to two digits but not the year: formatDate(2015, 3, 7) gives
        // "2015-03-07", while 12 and 25 stay as they are.
        StringBuilder builder = new StringBuilder();
        builder.append(year).append("-");
        if (month < 10) {
            builder.append("0");
        }
        builder.append(month).append("-");
        if (day < 10) {
            builder.append("0");
        }
        builder.append(day);
        return builder.toString();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        // Only mImagePath is kept; the file and URI fields are rebuilt from it when a camera or
        // crop result arrives after recreation.
        outState.putString("mImagePath", mImagePath);
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState(savedInstanceState);
        mImagePath = savedInstanceState.getString("mImagePath");


    }


}
