/*
 * Collects a display name and an optional new head picture for the FamilyMemberEntity passed in
 * the Intent, sends them to the server, and on success records progress in preferences and opens
 * MainActivity. onCreate binds the views, sets the title from the stored identity type and shows
 * the member's current head image. Tapping the picture area starts a camera or album crop flow
 * whose output lands in mImageOutPutFile through onActivityResult. Tapping the button validates
 * the name and runs the network calls on a worker thread, which reports back to the UI thread
 * through handler with a result code in msg.what.
 */
package net.calririo.student;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import net.calririo.entities.FamilyMemberEntity;
import net.calririo.http.HttpConstants;
import net.calririo.utils.FileManager;
import net.calririo.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class CompleteOwnDetailActivity extends BaseActivity implements View.OnClickListener{
	
	ImageView img_parents;
	EditText txt_name;
	Button btn_complete;
	private TextView mTvTitle;
	FamilyMemberEntity familyMemberEntity;
	private Uri mImageUri = null;
	/** 拍照上传的图片的存储 **/
	private File mImageOutPutFile;
	/** 图片的路径 **/
	private String mImagePath;
	private final int result_Code = 2;
	RelativeLayout layout_parents;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_own_detail);
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void initFindViews(){
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		img_parents=(ImageView)findViewById(R.id.iv_parent_head);
		txt_name=(EditText)findViewById(R.id.txt_name);
		btn_complete=(Button)findViewById(R.id.btn_next);
		layout_parents=(RelativeLayout)findViewById(R.id.layout_parents);
	}
	
	public void initViewsValue(){
		// isSelectIdentity 1 selects the father title and 2 the mother title; any other value
		// leaves the layout's default text.
		int type = preferences.getInt("isSelectIdentity", 1);
		if(type == 1){
			mTvTitle.setText(R.string.complete_father_info);
		}else if(type == 2){
			mTvTitle.setText(R.string.complete_mother_info);
		}
		// The Intent is expected to carry this extra, since getHeadUrl is called on it with no
		// null check and the submit paths later read its id and type.
		familyMemberEntity=(FamilyMemberEntity) getIntent().getSerializableExtra("familyMember");
		imageLoader.displayImage(familyMemberEntity.getHeadUrl(), img_parents);
	}
	
	public void initViewsEvent(){
		btn_complete.setOnClickListener(this);
		layout_parents.setOnClickListener(this);
	}
	
	/**
	 * Reads the image behind the URI through the ContentResolver; a missing file, an
	 * OutOfMemoryError or any other exception yields null, so callers get a null bitmap instead of
	 * an error.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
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
	 * Runs on the UI thread, so views and preferences are updated here after the worker thread
	 * finishes; the progress dialog is dismissed for every code, including -4, which has no case
	 * and so shows nothing else.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (topProgressDialog != null) {
				topProgressDialog.dismiss();
			}
			switch (msg.what) {
			case 111:// 网络连接失败
				Toast.makeText(CompleteOwnDetailActivity.this,
						R.string.common_connect_fail, Toast.LENGTH_SHORT)
						.show();
				break;
			case 4: {
				// On success step_task 3 and the entered name are saved, and when an image was
				// uploaded its URL is stored with /100/ swapped for /s/, so a/100/b.jpg becomes
				// a/s/b.jpg.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("step_task", 3); // 步骤进入下一步
				editor.putString("isSelectIdentity_name", txt_name.getText().toString());
				editor.putString("login_user", txt_name.getText().toString());
				if(msg.obj != null) {
					editor.putString("login_user_head", ((String) msg.obj).replace("/100/", "/s/"));
				}
				// commit writes synchronously, so the values are in place before MainActivity
				// starts and this activity finishes.
				editor.commit();
				
				AbaobaoApplication.user_name = txt_name.getText().toString();
				Intent intent = new Intent(CompleteOwnDetailActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			}
			case -3:
				Toast.makeText(CompleteOwnDetailActivity.this,
						R.string.pic_loading_fail, Toast.LENGTH_SHORT).show();
				break;
			
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// The name must be non-empty and must not equal either identity label string, so typing
		// the bare father or mother label is rejected.
		if(v.equals(btn_complete)){
			if(Utils.isEmptyString(txt_name.getText().toString())){
				Toast.makeText(this, getString(R.string.please_input_name), Toast.LENGTH_SHORT).show();
				return;
			}
			if (getString(R.string.identity_father).equals(
					txt_name.getText().toString())
					|| getString(R.string.identity_mother).equals(
					txt_name.getText().toString())) {
				Toast.makeText(this,
						R.string.please_input_right_name,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The network work runs in the thread handed to showProgressDialog; it reads txt_name
			// but changes no views, and every outcome reaches the UI as a Message to handler.
			showProgressDialog(CompleteOwnDetailActivity.this, "", getString(R.string.login_authenticate_please_wait), new Thread(new Runnable() {
				
				public void run() {
					abaobao = getInstance();
					Message msg = Message.obtain();
					if (!isNetConnect(CompleteOwnDetailActivity.this)) {
						msg.what = 111;
						handler.sendMessage(msg);
						return;
					}
					
					// A new picture exists only after a camera or album flow created
					// mImageOutPutFile; it is re-encoded at quality 100 when the per-uid
					// pic_quality flag is set, otherwise 90, and uploaded before the profile
					// calls.
					if (mImageOutPutFile != null && mImageOutPutFile.exists()) {
						Uri imageUri = Uri.fromFile(mImageOutPutFile);
						Bitmap bitmap = decodeUriAsBitmap(imageUri);
						boolean isPicHighQuality = preferences.getBoolean("pic_quality"+AbaobaoApplication.uid, false);
						String newPicPath = Utils.saveLocalPic(mImagePath,String.valueOf(System.currentTimeMillis()),
								isPicHighQuality ? 100 : 90, bitmap);
						
						String id = "";
						if(familyMemberEntity != null){
							id = familyMemberEntity.getId();
						}
						
						// An empty URL from the upload gives -3; a URL followed by a failure of
						// either uploadUserHeader or modifyUserInfo gives -4; only both succeeding
						// gives 4 with the URL in msg.obj.
						String imgUrl = abaobao.postFile(token, HttpConstants.GET_API + HttpConstants.UPLOAD_HEAD_URL_POST, newPicPath, "1",id);
						if (!Utils.isEmptyString(imgUrl)) {
							if(familyMemberEntity != null) {
								familyMemberEntity.setHeadUrl(imgUrl);
								List<BasicNameValuePair> valuePairs = getInstanceParams(imgUrl);
					            boolean isUploadSuccess = abaobao.uploadUserHeader(valuePairs);
					            List<BasicNameValuePair> nameList = getOwnDetailNamePair();
								boolean isModify = abaobao.modifyUserInfo(nameList);
								if(isUploadSuccess&&isModify) {
									msg.obj = imgUrl;
									msg.what = 4;
								}else {
									msg.what = -4;
								}
							}else {
								msg.what = -4;
							}
						}else {
							msg.what = -3;
						}
					}else {
						// Without a new picture the result is 4 only when modifyUserInfo
						// succeeds; otherwise -4.
						if(familyMemberEntity != null){
							List<BasicNameValuePair> nameList = getOwnDetailNamePair(); 
							msg.what = abaobao.modifyUserInfo(nameList) ? 4 : -4;
						}else {
							msg.what = -4;
						}
					}
					handler.sendMessage(msg);
				}

				/** 修改个人信息的参数 **/
				private List<BasicNameValuePair> getOwnDetailNamePair() {
					// Builds on the token parameters and adds the typed name, a fixed type of 2,
					// and the member's id and type as pid and ptype.
					List<BasicNameValuePair> id = getInstanceParamsByToken();
					id.add(new BasicNameValuePair("name", txt_name.getText()
							.toString()));
					id.add(new BasicNameValuePair("type", "2"));
					id.add(new BasicNameValuePair("pid", familyMemberEntity.getId()));
					id.add(new BasicNameValuePair("ptype", familyMemberEntity
							.getType()));
					return id;
				}
			}));
		}else if(v.equals(layout_parents)){
			// Both branches build the same three-item menu: index 0 opens the camera, 1 the album
			// crop, and 2 (cancel) only closes the dialog through the default case.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if(mImageOutPutFile == null){
				final String[] menu=new String[]{"拍照","选择照片","取消"};
				builder.setTitle("请选择你的操作")
				.setItems(menu, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							//拍照
							getPicFromCapture(1);
							break;
						case 1:
							//相册
							choosePictureCrop(2);
							break;
						default:
							break;
						}
					}
				});
				
			}else{
				final String[] menu=new String[]{"拍照","选择照片","取消"};
				builder.setTitle("请选择你的操作")
				.setItems(menu, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							//拍照
							getPicFromCapture(1);
							break;
						case 1:
							//相册
							choosePictureCrop(2);
							break;
						default:
							break;
						}
					}
				});
			}
			builder.create().show();
		}
	}
	
	/** 拍照 **/
	private void getPicFromCapture(int result_code_Capture) {
		// Camera capture needs external storage; without it the user is told and mImageOutPutFile
		// keeps its previous value.
		if (!FileManager.checkSDCardExist()) {
			Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_LONG).show();
			return;
		}
		// The path is also kept in mImagePath, because only that string is saved in
		// onSaveInstanceState if the activity is recreated while the camera is open.
		mImageOutPutFile = new File(FileManager.SDPATH_IMAGE, Utils.getPhotoFileName());
		mImagePath = mImageOutPutFile.getAbsolutePath();
		Intent intent = Utils.getPicFromCapture(this, mImageOutPutFile);
		startActivityForResult(intent, result_code_Capture);
	}
	
	/**
	 * Parameters for uploadUserHeader: the token parameters plus the member type as utype, the
	 * uploaded URL, and the member id as pid.
	 */
	public List<BasicNameValuePair> getInstanceParams(String imgUrl) {
		List<BasicNameValuePair> id = getInstanceParamsByToken();
		id.add(new BasicNameValuePair("utype", familyMemberEntity.getType()));
		id.add(new BasicNameValuePair("url", imgUrl));
		id.add(new BasicNameValuePair("pid", familyMemberEntity.getId()));
		return id;
	}
	
	/** 从相册选择图片并裁剪 **/
	private void choosePictureCrop(int result_code_Album) {
		// Unlike capture, this writes into the temp image folder and skips the SD card check; the
		// crop output goes to the file behind mImageUri.
		mImageOutPutFile = new File(FileManager.SDPATH_TEMP_IMAGE, Utils.getPhotoFileName());
		mImagePath = mImageOutPutFile.getAbsolutePath();
		mImageUri = Uri.fromFile(mImageOutPutFile);
		// 对图片裁剪处理
		Intent intent = Utils.pictureCrop(mImageUri, 240, 240, false);
		startActivityForResult(intent, result_code_Album);
	}
	
	/** 拍照截图 **/
	private void takePhotoCrop(int result_code_photoCrop) {
		// After the camera returns, the photo file itself is cropped; when the activity was
		// recreated mImageOutPutFile is null, so it is rebuilt from the saved mImagePath.
		if (null != mImageOutPutFile) {
			mImagePath = mImageOutPutFile.getPath();
		} else {
			mImageOutPutFile = new File(mImagePath);
			mImagePath = mImageOutPutFile.getPath();
		}
		mImageUri = Uri.fromFile(mImageOutPutFile);
		// 对图片裁剪处理
		Intent intent = Utils.pictureCrop(mImageUri, 240, 240, true);
		startActivityForResult(intent, result_code_photoCrop);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Request 1 is the raw camera shot and leads to a crop; request 2 is a finished crop
			// from either flow, decoded and shown as the preview. A cancelled result leaves the
			// preview as it was, but mImageOutPutFile stays set and is still uploaded on submit if
			// its file exists.
			if (requestCode == 1) {
				if (resultCode == RESULT_OK) {
					takePhotoCrop(2);
				}
			} else if (requestCode == 2) {
				if (resultCode == RESULT_OK) {
					if (null != mImageOutPutFile) {
						mImagePath = mImageOutPutFile.getPath();
					} else {
						mImageOutPutFile = new File(mImagePath);
						mImagePath = mImageOutPutFile.getPath();
					}
					try {
						Uri imageUri = Uri.fromFile(mImageOutPutFile);
						Bitmap bitmap = decodeUriAsBitmap(imageUri);
						img_parents.setImageBitmap(bitmap);

					} catch (OutOfMemoryError error) {
						error.printStackTrace();
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			// Any exception while handling a result is logged and swallowed, so a failed decode or
			// crop does not close the screen.
			Log.e("weibo", "ACT_StatusNew onActivityResult Exception", e);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the path is saved; the File field is rebuilt from it in takePhotoCrop or
		// onActivityResult.
		outState.putString("mImagePath", mImagePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mImagePath = savedInstanceState.getString("mImagePath");
	}
}
