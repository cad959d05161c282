/*
 * Shows and saves the user's profile: on creation it fetches name, birthday and head image URL
 * from the server, and the user can then toggle sex, pick a birth date, and take or choose a head
 * picture that is cropped to 240x240. The camera, album and crop steps share mImageOutPutFile,
 * mImagePath and mImageUri across several activity results. Save runs modifyBabyInfo on a
 * background thread, which uploads the head image when one was produced and sends the profile
 * fields. modifyBabyInfo reports back through mHandler using message codes. The chosen sex is
 * written to the "abaobao" preferences only when mHandler receives the success code 4.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.List;

import net.calririo.entities.TeacherInfoEntity;
import net.calririo.http.HttpConstants;
import net.calririo.http.HttpHelper;
import net.calririo.utils.FileManager;
import net.calririo.utils.Utils;
import net.calririo.view.utils.ActionSheetDialog;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 完善资料/编辑资料界面
 * 
 */
public class CompleteDataActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private RelativeLayout mRlBabyHeadLayout; // 宝宝头像区域
    private EditText mEtName; // 姓名区域
    private TextView mRgSex; // 选择性别
    private RelativeLayout mRlDataLayout; // 选择出生日期区域
    private TextView mTvBirthday; // 选择出生日期
    private TextView mBtnSave; // 保存
    private TextView tvTitle;

    private ImageView mIvHead; // 头像
    /**
     * 0 means male and 1 means female, matching the toggle in onClick; it is sent as the "sex"
     * field and stored in preferences after a successful save.
     */
    private int mSex = 0; // 宝宝的性别

    /**
     * mYear, mMonth and mDay hold the picker's starting date; mMonth is zero-based, as Calendar
     * and DatePickerDialog use it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Absolute path of the camera output or crop target. It is the only image state saved across
     * activity recreation.
     */
    private String mImagePath;


    /**
     * Where the crop step writes its result for the album flow; it is rebuilt from mImagePath on
     * restore.
     */
    private Uri mImageUri = null;
    private File mImageOutPutFile;
    private String mBirthdayStr = ""; // 生日格式 YYYY/MM/DD
    /**
     * Server URL of the current head image; it is also the key removed from the image loader
     * caches before display.
     */
    private String mHeadImagePath = "";// 下载的宝宝头像
    private static final int DELETE_FAIL = -100;
    
    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (topProgressDialog != null) {
                topProgressDialog.dismiss();
            }
            switch (msg.what) {
                case 4:
                    // Sex is saved here rather than sent back by the load request; initViewsValue
                    // reads this key to choose the label on the next visit.
                    getSharedPreferences("abaobao", MODE_PRIVATE).edit().putInt("sex", mSex).commit();
                    finish();
                    break;
                case -4:
                    Toast.makeText(CompleteDataActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 111:
                    Toast.makeText(CompleteDataActivity.this, R.string.common_connect_fail, Toast.LENGTH_SHORT).show();
                    break;
                case DELETE_FAIL:
                    Toast.makeText(CompleteDataActivity.this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_data);
        initFindViews();
        initViewsValue();
        initViewsEvent();
        File fileTemp = new File(FileManager.SDPATH_TEMP_IMAGE);
        if (!fileTemp.exists()) {
            fileTemp.mkdirs();
        }
    }

    public void initFindViews() {
    	ivBack=(ImageView)findViewById(R.id.ivBack);
        mRlBabyHeadLayout = (RelativeLayout) findViewById(R.id.layout_baby_pic);
        mEtName = (EditText) findViewById(R.id.txt_name);
        mIvHead = (ImageView) findViewById(R.id.img_baby_head);
        mRgSex = (TextView) findViewById(R.id.tv_sex);
        mRlDataLayout = (RelativeLayout) findViewById(R.id.date_layout);
        mTvBirthday = (TextView) findViewById(R.id.txt_birthday);
        mBtnSave = (TextView) findViewById(R.id.btn_save);
        tvTitle=(TextView)findViewById(R.id.tvTitle);
    }
    public void initViewsValue() {
    	// Besides setting the title and buttons, this starts an asynchronous profile request with
    	// the token and uid, extended by HttpHelper.addCommParams. AsyncHttpClient delivers the
    	// callbacks back on the main thread, so they can update views directly.
    	tvTitle.setText(getResources().getString(R.string.perfect_baby_data));
    	ivBack.setVisibility(View.VISIBLE);
        mBtnSave.setVisibility(View.VISIBLE);
        mIvHead.setImageBitmap(null);
        
        
        //获取老师信息
      	showLoadingDialog("");
      	AsyncHttpClient clients=new AsyncHttpClient();
      	RequestParams params = new RequestParams();
      	params.put("Token", AbaobaoApplication.token);
      	params.put("uid", AbaobaoApplication.uid);
      	
      	RequestParams params2=HttpHelper.addCommParams(HttpConstants.OTHERCONCERNLIST_URL_POST, params);
      	
      	clients.post(HttpConstants.GET_API+HttpConstants.OTHERCONCERNLIST_URL_POST, params2, new TextHttpResponseHandler() {
  			
  			@Override
  			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
  				 dismissLoadingDialog();
  				 AbaobaoApplication.showShortToast(R.string.common_loading_fail);
  			}
  			
  			@Override
  			public void onSuccess(int statusCode, Header[] headers, String responseString) {
  				 dismissLoadingDialog();
  				try {
  					JSONObject ob=new JSONObject(responseString);
  					// A result of 0 means success and the profile is read from the "query" object.
  					// Any other value shows the server text stored under the key "meaasge".
  					int result=ob.getInt("result");
  					if(result==0){
  						Gson gson=new Gson();
  						TeacherInfoEntity entity=gson.fromJson(ob.getJSONObject("query").toString(),TeacherInfoEntity.class);
  						mHeadImagePath=entity.getHurl();
  						  // The URL may stay the same after a new upload, so the disk and memory
  						  // cache copies are dropped to force a fresh download. The whole memory
  						  // cache is then cleared as well.
  						  imageLoader.getDiskCache().remove(mHeadImagePath);
  				    	   imageLoader.getMemoryCache().remove(mHeadImagePath);
  				    	   imageLoader.getMemoryCache().clear();
  				    	   imageLoader.displayImage(mHeadImagePath, mIvHead);
  				    	
  				    	   mEtName.setText(entity.getName());
  				    	   String date=entity.getBirthday();
  				    	   // Kept for getDisplayData, which splits this value on "/" to open the
  				    	   // date picker on the stored birthday.
  				    	   mBirthdayStr =entity.getBirthday();
  				    	   mTvBirthday.setText(date);
  						// The label comes from the locally saved preference (1 shows female,
  						// anything else male), not from the server response. mSex is not changed
  						// here.
  						if (1 == getSharedPreferences("abaobao", MODE_PRIVATE).getInt("sex", 0)) {
                            mRgSex.setText(R.string.female);
  				    	   }else{
  				    		mRgSex.setText(R.string.male);
  				    	}
  					}else{
  						AbaobaoApplication.showShortToast(ob.getString("meaasge"));
  					}
				} catch (Exception e) {
					e.printStackTrace();
				}
  			}
  		});
    	
    	

    }

    public void initViewsEvent() {
    	// Every clickable area uses this activity as its listener, so all clicks are dispatched by
    	// onClick.
    	ivBack.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mRgSex.setOnClickListener(this);
        mRlDataLayout.setOnClickListener(this);
        mRlBabyHeadLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This check stands apart from the else-if chain below because mRgSex matches none of
        // those views. For example, a label reading male becomes female and mSex becomes 1.
        if (v == mRgSex) {
            if (mRgSex.getText().toString().equals(getString(R.string.male))) {
                mRgSex.setText(R.string.female);
                mSex = 1;
            } else {
                mRgSex.setText(R.string.male);
                mSex = 0;
            }
        }
        if (v.equals(ivBack)) {
			finish();
		}else if (v.equals(mBtnSave)) {
        	// Both checks read the displayed text. The birthday is therefore required even though
        	// mBirthdayStr may still be empty.
        	if (Utils.isEmptyString(mEtName.getText().toString())) {
        		Toast.makeText(this, getString(R.string.please_input_name), Toast.LENGTH_SHORT).show();
        		return;
        	}
        	if (Utils.isEmptyString(mTvBirthday.getText().toString())) {
        		Toast.makeText(this, getString(R.string.please_select_birthday),Toast.LENGTH_SHORT).show();
        		return;
        	}
            // modifyBabyInfo performs blocking network calls, so it is wrapped in a Thread handed
            // to showProgressDialog. The outcome comes back to the UI only through mHandler.
            showProgressDialog(this, "", getString(R.string.commiting_message_please_wait),new Thread(new Runnable() {

                @Override
                public void run() {
                    modifyBabyInfo();
                }
            }));
        } else if (v.equals(mRlDataLayout)) {
            // This must run first so that pickDate opens on the stored birthday, or on today when
            // none is known.
            getDisplayData();
            pickDate();
        } else if (v.equals(mRlBabyHeadLayout)) {
            showImageDialog();
        }
    }

    /**
     * 获取界面上的数据
     */
    private void getDisplayData() {
        // With an empty string the picker starts at today. Otherwise a value with month part 03
        // and day part 07 gives mMonth 2 and mDay 7, because Calendar months start at 0. A string
        // without three numeric slash-separated parts makes Integer.parseInt throw out of this
        // method.
        if ("".equals(mBirthdayStr)) {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] birthday = mBirthdayStr.split("/");
            mYear = Integer.parseInt(birthday[0]);
            mMonth = Integer.parseInt(birthday[1]) - 1;
            mDay = Integer.parseInt(birthday[2]);
        }
    }

    /**
     * 完善/编辑宝宝信息
     */
    private void modifyBabyInfo() {

        // Every branch that reports a result posts this message to mHandler: 111 when offline, 4
        // on success, -4 on failure.
        Message msg = Message.obtain();
        abaobao = getInstance();
        if (isNetConnect(this)) {         
            List<BasicNameValuePair> params = getInstanceParamsByToken();
            String mTempImageName = ""; // 宝宝头像路径
  
            // mImageOutPutFile is set once the camera or album flow has started, so a written
            // file means the head image must be uploaded before the profile fields; otherwise
            // only the text fields are sent.
            if (mImageOutPutFile != null && mImageOutPutFile.exists()) {
            	Bitmap bm = decodeUriAsBitmap(Uri.fromFile(mImageOutPutFile));
				// The quality flag is stored per uid. saveLocalPic receives 100 when it is set and
				// 90 otherwise.
				boolean is_high = preferences.getBoolean("pic_quality" + AbaobaoApplication.uid, false);
            	mTempImageName = Utils.saveLocalPic(mImagePath, System.currentTimeMillis() + "", is_high ? 100 : 90, bm);
            	
                // The re-saved local copy is uploaded first, because the returned URL is what
                // uploadUserHeader sends under the "url" key.
                String userHeadPath = abaobao.postFile(token, HttpConstants.GET_API + HttpConstants.UPLOAD_HEAD_URL_POST,
                		mTempImageName, "" + 2, "");
                
                System.out.println("url = " + userHeadPath);
                if (!Utils.isEmptyString(userHeadPath)) {
                    params.add(new BasicNameValuePair("url", userHeadPath));
                    boolean isModificUserHead = abaobao.uploadUserHeader(params); // 修改用户头像
                    List<BasicNameValuePair> perinfoParamsnamePair = getModifyUserInfoNamePair();
                    String isModify = abaobao.ModifUserInfo(perinfoParamsnamePair); // 修改用户个人信息

                    // Success needs both the head update and a "success" reply from the profile
                    // update. The new name and head URL are then also cached in preferences.
                    if (isModificUserHead && "success".equals(isModify)) {
                        msg.what = 4;
                        SharedPreferences.Editor prefEditor = preferences.edit();
                        prefEditor.putString("login_user", mEtName.getText().toString());
                        prefEditor.putString("login_user_head", userHeadPath);
                        prefEditor.commit();
                    } else {
                        // On failure the server's reply text, or a fixed fallback message, is
                        // attached as msg.obj.
                        if (isModify != null) {
                            msg.obj = isModify;
                        } else {
                            msg.obj = "修改异常，请稍候再试";
                        }
                        msg.what = -4;
                    }
                    mHandler.sendMessage(msg);
                }
            } else {
                // Code 4 is posted after this call, so the handler stores the sex and closes the
                // screen.
                List<BasicNameValuePair> perinfoParamsnamePair = getModifyUserInfoNamePair();
                abaobao.ModifUserInfo(perinfoParamsnamePair); // 修改用户个人信息
                msg.what = 4;
                mHandler.sendMessage(msg);
            }
        } else {
            msg.what = 111;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 设置基本参数
     * 
     * @return
     */
    private List<BasicNameValuePair> getModifyUserInfoNamePair() {
        // The list starts from the token parameters. Nickname is always sent empty, sex as "0" or
        // "1", and birthday as the displayed YYYY/MM/DD text.
        List<BasicNameValuePair> perinfoParamsnamePair = getInstanceParamsByToken();
        perinfoParamsnamePair.add(new BasicNameValuePair("nickname", ""));
        perinfoParamsnamePair.add(new BasicNameValuePair("realname", mEtName.getText().toString()));
        perinfoParamsnamePair.add(new BasicNameValuePair("sex", mSex + ""));
        perinfoParamsnamePair.add(new BasicNameValuePair("birthday", mTvBirthday.getText().toString()));
        return perinfoParamsnamePair;
    }

    /**
     * 上传用户头像
     */
    public void showImageDialog() {
        // The camera item uses request code 1 and the album item request code 11; onActivityResult
        // dispatches on these codes.
        ActionSheetDialog sheetDialog = new ActionSheetDialog(this).builder();
        sheetDialog.setCancelable(true);
        sheetDialog.setCanceledOnTouchOutside(true);
        sheetDialog.addSheetItem(getString(R.string.camera), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                getPicFromCapture(1);
            }
        });
        sheetDialog.addSheetItem(getString(R.string.select_picture), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				choosePhoto(11);
			}
		});
        sheetDialog.show();
    }

    /**
     * 从相机获取图片
     */
    private void getPicFromCapture(int captureCode) {
        // Without external storage the flow stops before any image state is changed.
        if (!FileManager.checkSDCardExist()) {
            Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_LONG).show();
            return;
        }
        // The path is recorded before the camera starts so that onSaveInstanceState can keep it if
        // the activity is recreated meanwhile.
        mImageOutPutFile = new File(FileManager.SDPATH_IMAGE, Utils.getPhotoFileName());
        mImagePath = mImageOutPutFile.getAbsolutePath();
        Intent cameraIntent = Utils.getPicFromCapture(this, mImageOutPutFile);
        startActivityForResult(cameraIntent, captureCode);
    }

    /**
     * 获取并设置图片路径和URI
     */
    private void choosePictureCrop(int CutCode){
        // Prepares an empty target file in the temp directory and its Uri, where the crop step for
        // an album pick writes its output.
        mImageOutPutFile = new File(FileManager.SDPATH_TEMP_IMAGE, Utils.getPhotoFileName());
        mImagePath = mImageOutPutFile.getAbsolutePath();
        mImageUri = Uri.fromFile(mImageOutPutFile);
    }

    /**
     * 从相册选择图片
     */
    private void choosePhoto(int CutCode){
        // The crop target has to exist before the picker starts, because the result for code 11
        // passes mImageUri as the crop output.
        choosePictureCrop(CutCode);
        Intent picFromAlbmIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(picFromAlbmIntent, CutCode);
    }

    /**
     * 拍照后裁剪
     */
    private void takePhotoCrop(int CutCode) {
        // After recreation the File is gone but mImagePath was restored, so the File is rebuilt
        // from it. The crop output Uri is the camera file itself, so the photo is cropped in place
        // to 240x240 under request code 7.
        if (mImageOutPutFile == null) {
            mImageOutPutFile = new File(mImagePath);
        }
        mImagePath = mImageOutPutFile.getPath();
        mImageUri = Uri.fromFile(mImageOutPutFile);
        Intent intent = Utils.pictureCrop(mImageUri, 240, 240, true);
        startActivityForResult(intent, CutCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Flow: code 1 (camera) leads to crop with code 7, code 11 (album) crops the picked data
        // into mImageUri with code 7, and code 7 shows the cropped file. Results other than
        // RESULT_OK are ignored, and the image state stays as the last step left it.
        if (resultCode == RESULT_OK) {
            try {
                // 拍照完成裁剪
                if (requestCode ==  1) {
                    takePhotoCrop(7);
                    // 裁剪完成
                } else if (requestCode == 7) {
                    if (mImageOutPutFile == null) {
                        mImageOutPutFile = new File(mImagePath);
                    }
                    mImagePath = mImageOutPutFile.getPath();
                    // The cropped file is loaded through the image loader as a file URI. It is not
                    // uploaded until the user saves.
                    imageLoader.displayImage("file:///" + mImagePath, mIvHead);
                } else if (requestCode == 11) {
                    Intent intent = Utils.getPictureIntent(data.getData(), mImageUri, 240, 240);
                    startActivityForResult(intent, 7);
                }
            } catch (Exception e) {
            	String message = getString(R.string.operate_exception_please_check);
                // A FileNotFoundException, for example from a deleted source image, gets its own
                // message; any other failure shows the generic one.
                if (e instanceof FileNotFoundException) {
                    message = getString(R.string.selected_file_deleted_or_readexception);
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 根据ImageUri得到图片的Bitmap对象
     * 
     * @param uri 存放image的Uri
     * @return 图片的Bitmap对象
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Decodes the whole image without down-sampling. A missing file, an OutOfMemoryError or
        // any other exception is logged and returns null.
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

    /**
     * 选择出生日期
     */
    private void pickDate() {
        // On API 11 and above the picked values are copied as they are. Below that, each part is
        // clamped to today: if today is month index 5, day 10 and the user picks a later day 20 in
        // the same month, mDay becomes 10.
        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                if (Build.VERSION.SDK_INT >= 11) {
                    view.setMaxDate(System.currentTimeMillis());
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                } else {
                    if (year > calendar.get(Calendar.YEAR)) {
                        mYear = calendar.get(Calendar.YEAR);
                    } else {
                        mYear = year;
                    }

                    if (year >= calendar.get(Calendar.YEAR) && monthOfYear > calendar.get(Calendar.MONTH)) {
                        mMonth = calendar.get(Calendar.MONTH);
                    } else {
                        mMonth = monthOfYear;
                    }

                    if ((year >= calendar.get(Calendar.YEAR) && monthOfYear >= calendar.get(Calendar.MONTH))
                            && dayOfMonth > calendar.get(Calendar.DAY_OF_MONTH)) {
                        mDay = calendar.get(Calendar.DAY_OF_MONTH);
                    } else {
                        mDay = dayOfMonth;
                    }
                }
                // monthOfYear is zero-based, so 1 is added before formatting. The text and
                // mBirthdayStr stay in step so that reopening the picker parses the same value.
                String currentDate = formatDate(year, monthOfYear + 1, dayOfMonth);
                mTvBirthday.setText(currentDate);
                mBirthdayStr = currentDate;
            }

        }, mYear, mMonth, mDay);
        datePicker.show();
    }

    /**
     * 时间格式为YYYY/MM/DD
     * 
     * @param year
     * @param month
     * @param dayOfMonth
     * @return
     */
    private String formatDate(int year, int month, int dayOfMonth) {
        // Month and day under 10 get a leading zero, so month 3 and day 7 give "/03/07" after the
        // year; the year is written unpadded.
        StringBuilder timeBuff = new StringBuilder();
        timeBuff.append(year).append("/");
        if (month < 10) {
            timeBuff.append("0");
        }
        timeBuff.append(month).append("/");
        if (dayOfMonth < 10) {
            timeBuff.append("0");
        }
        timeBuff.append(dayOfMonth);
        return timeBuff.toString();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the image path survives recreation; the Uri is rebuilt from it on restore and
        // the File when the camera result comes back.
        outState.putString("mImagePath", mImagePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImagePath = savedInstanceState.getString("mImagePath");
        if (mImagePath != null) {
            mImageUri = Uri.fromFile(new File(mImagePath));
        }
    }

}
