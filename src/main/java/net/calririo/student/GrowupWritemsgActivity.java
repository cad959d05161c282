/*
 * Composes a growth-record post made of text plus up to nine pictures, or of one video or one
 * recording attachment, and hands it to a bound UploadGrowthMessageService. onCreate finds the
 * views, reads the launching intent's extras into the attachment fields, wires the listeners and
 * opens the media action sheet at once. onStart binds the service and onStop unbinds it. Album,
 * camera, student-selection and video results come back through onActivityResult, which adds to
 * mSelectedPictureList and rebuilds the thumbnail strip. On send, the input is checked, and
 * sendMessage fills a GrowthRecordUploadEntity, passes it to the service, stores it through
 * dbHelper and finishes.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.calririo.entities.CameraPhotoList;
import net.calririo.entities.FamilyMemberEntity;
import net.calririo.entities.GrowthRecordUploadEntity;
import net.calririo.service.UploadGrowthMessageService;
import net.calririo.utils.FileManager;
import net.calririo.utils.ImageManager;
import net.calririo.utils.Utils;
import net.calririo.view.utils.ActionSheetDialog;
import net.calririo.view.utils.DoubleButtonDialog;

@SuppressLint({ "CutPasteId", "NewApi" })
public class GrowupWritemsgActivity extends BaseActivity implements
		View.OnClickListener {
	// Log tag used by the exception logging in onActivityResult.
	private static final String TAG = GrowupWritemsgActivity.class
			.getSimpleName();
	private TextView mIvBack;
	private ImageView mBtnSend;
	private EditText mEtContent;
	private LinearLayout mSelectedImageLayout;
	// Family-side recipients: the literal "0" for the member of type "0", and the member id for
	// each type "9" member that is toggled on. setNameValueParams joins them with commas into
	// uids.
	private ArrayList<String> mSelectedBabyList = new ArrayList<String>();
	private RelativeLayout mRlShareTeacher, mRlTeacherSelectStus,
			mRlFamilySelectBaby;
	private LinearLayout mLlSelectedBabyHead;
	// Student count from the selection result's "count" extra, which defaults to 1; it is shown
	// after the names.
	private int mSelectedStuCount;
	private TextView mTvTeacherSelectedStus, mTvTeacherSelectedStusMore;
	// Comma-separated ids. Teachers cannot send while this is null or empty, and
	// setNameValueParams splits it on commas.
	private String mSelectedStuIds;// 选中学生id集合
	// Class ids returned with the selected students. setNameValueParams tests it with contains()
	// to choose the post's classid.
	private String mSelectedClassID;
	// With the two boxes below it, this works as a one-of-three choice that sets the post type to
	// "4", "1" or "3". All three can also be left unchecked.
	private CheckBox mCbShareSwitch;
	private CheckBox cb_share_class, cb_share_self;
	DoubleButtonDialog mDoubleDialog;
	// Picture paths in display order. onActivityResult caps the list at nine, and it is saved
	// across recreation in onSaveInstanceState.
	private ArrayList<String> mSelectedPictureList = new ArrayList<String>();
	HorizontalScrollView scrollview_pictures;
	String role = "";

	GrowthRecordUploadEntity growthRecordUploadEntity;

	Intent intent;
	Boolean playState;
	CameraPhotoList photoEntity;

	// Null until onServiceConnected runs. sendMessage passes the finished entity to it.
	UploadGrowthMessageService pm;
	private View divide1, divide2, divide3;

	// Created in onCreate before onStart uses it to bind, so it exists by the first bind.
	private ServiceConnection mSc;

	private RelativeLayout record_play_layout, video_play_layout;
	private TextView txt_video_record_time, txt_record_time;
	private ImageView img_video_pic, img_pic_recorder;
	private LinearLayout record_image_layout;
	private LinearLayout video_image_layout;

	// Path of the video or recording attachment. While it is empty, send requires text or
	// pictures; once set, send checks the file size instead.
	String attach_local = null;
	String attach_time = null;
	String attach_size = null;
	// Thumbnail path for the attachment. For a video it is derived from the video path; for a
	// recording it comes from an extra. sendMessage uploads it as the only picture.
	String attach_pic = null;

	// From the "SEND_ATTACH_TYPE" extra. A value of 1 shows the video block and 4 the recording
	// block. Values 2 and 3 leave the picture strip hidden, and any other value shows it. A
	// nonzero value becomes uploadType.
	int attach_type = 0;
	// From the "from_flag" extra. A value of 2 or 3 makes the screen also read preselected
	// students and pictures from the intent and show the camera tile.
	int fromFlag;
	/** 拍照暂存文件 **/
	File imgOutPut;
	/** 保存拍摄照片路径 **/
	String takePhotoLastPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: views must be found before initViewsValue fills them, and the
		// connection must exist before onStart binds with it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growup_writemsg);
		initFindViews();
		initViewsValue();
		initViewsEvent();
		mSc = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName arg0) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder iservice) {
				UploadGrowthMessageService.MessageBinder binder = (UploadGrowthMessageService.MessageBinder) iservice;
				// 通过Binder获取Service对象
				pm = binder.getService();
				// Set while this screen is bound and cleared again in onStop.
				pm.isPrivateActivity = true;
			}
		};
		// Opens the picker sheet immediately. The view argument may be null because flags 0 and 2
		// never use it. Flag 2 (which adds video) is chosen only when no pictures are selected
		// yet.
		doOnClick(null);
		Utils.clearCache(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets initViewsValue read the new extras, for example the
		// video result that onActivityResult sends back to this class. The current picture list is
		// kept.
		setIntent(intent);
		initViewsValue();
		initViewsEvent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// BIND_AUTO_CREATE starts the service if it is not running, so the connection callback can
		// deliver it.
		bindService(
				new Intent(getApplicationContext(),
						UploadGrowthMessageService.class), mSc,
				BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbinding only after a connection was delivered avoids unbinding a connection that never
		// connected.
		if (pm != null) {
			pm.isPrivateActivity = false;
			unbindService(mSc);
		}

	}

	public void initFindViews() {
		divide1 = findViewById(R.id.divide1);
		divide2 = findViewById(R.id.divide2);
		divide3 = findViewById(R.id.divide3);
		mIvBack = (TextView) findViewById(R.id.iv_back);
		mBtnSend = (ImageView) findViewById(R.id.btn_send);
		mEtContent = (EditText) findViewById(R.id.et_msgcontent_gr);
		mSelectedImageLayout = (LinearLayout) this
				.findViewById(R.id.selected_image_layout);
		// 老师选择发送学生
		mRlTeacherSelectStus = (RelativeLayout) this
				.findViewById(R.id.rl_teacher_select_student);
		mTvTeacherSelectedStus = (TextView) this
				.findViewById(R.id.tv_selected_students);
		mTvTeacherSelectedStusMore = (TextView) this
				.findViewById(R.id.tv_students_more);
		mRlFamilySelectBaby = (RelativeLayout) this
				.findViewById(R.id.rl_family_select_baby);
		mLlSelectedBabyHead = (LinearLayout) this
				.findViewById(R.id.ll_selected_baby_layout);
		mRlShareTeacher = (RelativeLayout) this
				.findViewById(R.id.rl_share_teacher);
		mCbShareSwitch = (CheckBox) this.findViewById(R.id.cb_shareswitch);
		cb_share_self = (CheckBox) this.findViewById(R.id.cb_share_self);
		cb_share_class = (CheckBox) this.findViewById(R.id.cb_share_class);

		mCbShareSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// Checking any one of the three boxes unchecks the other two. Unchecking
						// does nothing, so the user can clear all three.
						if (arg1) {
							cb_share_self.setChecked(false);
							cb_share_class.setChecked(false);
						}
					}
				});
		cb_share_self
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							mCbShareSwitch.setChecked(false);
							cb_share_class.setChecked(false);
						}
					}
				});
		cb_share_class
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							cb_share_self.setChecked(false);
							mCbShareSwitch.setChecked(false);
						}
					}
				});
		video_image_layout = (LinearLayout) this
				.findViewById(R.id.video_image_layout);
		img_video_pic = (ImageView) this.findViewById(R.id.img_video_pic);
		video_play_layout = (RelativeLayout) this
				.findViewById(R.id.video_play_layout);
		txt_video_record_time = (TextView) this
				.findViewById(R.id.txt_video_record_time);
		record_image_layout = (LinearLayout) this
				.findViewById(R.id.record_image_layout);
		img_pic_recorder = (ImageView) this.findViewById(R.id.img_pic_recorder);
		txt_record_time = (TextView) this.findViewById(R.id.txt_record_time);

		scrollview_pictures = (HorizontalScrollView) findViewById(R.id.scrollview_pictures);
		record_play_layout = (RelativeLayout) this
				.findViewById(R.id.record_play_layout);

		// Teacher layout (pick students) when get_role is not "0" and UserMold is 2; otherwise the
		// family layout (baby heads). The same test appears in initViewsValue, onClick and
		// setNameValueParams.
		if (!"0".equals(AbaobaoApplication.get_role)
				&& AbaobaoApplication.UserMold == 2) {
			mRlTeacherSelectStus.setVisibility(View.VISIBLE);
			divide3.setVisibility(View.VISIBLE);
			mRlFamilySelectBaby.setVisibility(View.GONE);
			divide1.setVisibility(View.GONE);
			divide2.setVisibility(View.GONE);
			role = getString(R.string.teacher);
		} else {
			mRlTeacherSelectStus.setVisibility(View.GONE);
			divide3.setVisibility(View.GONE);
			mRlFamilySelectBaby.setVisibility(View.VISIBLE);
			divide1.setVisibility(View.VISIBLE);
			divide2.setVisibility(View.VISIBLE);
			role = getString(R.string.family);
		}

	}

	@SuppressLint("DefaultLocale")
	public void initViewsValue() {
		// A fresh entity on every call, including calls from onNewIntent, so no fields carry over
		// from an earlier intent.
		growthRecordUploadEntity = new GrowthRecordUploadEntity();
		intent = getIntent();
		fromFlag = intent.getIntExtra("from_flag", 0);
		attach_type = intent.getIntExtra("SEND_ATTACH_TYPE", 0);
		if (attach_type == 1) {
			attach_local = intent.getStringExtra("THE_PATH_OF_ATTACH");
			attach_time = intent.getStringExtra("THE_TIME_OF_ATTACH");
			attach_size = intent.getStringExtra("THE_SIZE_OF_ATTACH");
			video_image_layout.setVisibility(View.VISIBLE);
			// createVideoThumbnail can return null, which is why the compress call below checks
			// the bitmap.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(attach_local,
					MediaStore.Video.Thumbnails.MINI_KIND);
			img_video_pic.setScaleType(ImageView.ScaleType.FIT_XY);
			img_video_pic.setImageBitmap(bitmap);
			txt_video_record_time.setText(attach_time + "”");
			attach_pic = "";
			if (attach_local != null) {
				// Only the extension is replaced (in any case): clip.MP4 becomes clip.jpg.
				if (attach_local.toLowerCase().contains(".mp4")) {
					attach_pic = attach_local.replaceAll("(?i)\\.mp4",
							".jpg");
				} else {
					attach_pic = attach_local.replaceAll("(?i)\\.3gp",
							".jpg");
				}
			}

			// Writes the video frame as a JPEG at quality 90 to attach_pic, so sendMessage has an
			// image file to upload with the video. Write errors are only printed, and the stream
			// is closed in finally either way.
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(new File(attach_pic));
				if (bitmap != null && out != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} else if (attach_type == 4) {
			// A recording carries its own thumbnail path. The 60x60 image is shown only when that
			// path is non-empty; otherwise the image view is removed from the layout.
			record_image_layout.setVisibility(View.VISIBLE);
			attach_local = intent.getStringExtra("THE_PATH_OF_ATTACH");
			attach_time = intent.getStringExtra("THE_TIME_OF_ATTACH");
			attach_pic = intent.getStringExtra("THE_PIC_OF_ATTACH");
			if (!Utils.isEmptyString(attach_pic)) {
				ImageManager.from(this).displayImage(img_pic_recorder, attach_pic,
						R.drawable.camera_default, 60, 60);
			} else {
				img_pic_recorder.setVisibility(View.GONE);
			}
			txt_record_time.setText(attach_time + "”");

		} else if (attach_type != 2 && attach_type != 3) {
			scrollview_pictures.setVisibility(View.VISIBLE);
		}

		// Flags 2 and 3 carry preselected students and pictures in the intent, and those pictures
		// are appended to the current list.
		if (fromFlag == 2 || fromFlag == 3) {
			scrollview_pictures.setVisibility(View.VISIBLE);
			initSelectStudent(intent);
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				ArrayList<String> selectedPictureList = (ArrayList<String>) bundle
						.getSerializable("selectedPictureList");
				if (selectedPictureList == null) {
					selectedPictureList = new ArrayList<String>();
				}
				if (mSelectedPictureList == null) {
					mSelectedPictureList = selectedPictureList;
				} else {
					mSelectedPictureList.addAll(selectedPictureList);
				}
			}
		}
		initSelectImage();

		// Family side: baby heads are built, and the share row is shown only for UserMold 2 with
		// get_role "0".
		if ("0".equals(AbaobaoApplication.get_role)
				|| AbaobaoApplication.UserMold != 2) {
			initSelectBaby();

			if (AbaobaoApplication.UserMold != 2) {
				findViewById(R.id.divide0).setVisibility(View.INVISIBLE);// 最上面DIVIDE
				divide1.setVisibility(View.INVISIBLE);
				divide2.setVisibility(View.INVISIBLE);
				divide3.setVisibility(View.INVISIBLE);
				mRlShareTeacher.setVisibility(View.GONE);
			} else {
				mRlShareTeacher.setVisibility(View.VISIBLE);
			}

			// Defaults the share choice to the switch, which makes the post type "4" unless the
			// user picks another box.
			mCbShareSwitch.setChecked(true);

			// With exactly one baby head there is nothing to choose, so the row is hidden. With
			// zero or several heads it stays visible.
			if (mLlSelectedBabyHead == null
					|| mLlSelectedBabyHead.getChildCount() != 1) {
				mRlFamilySelectBaby.setVisibility(View.VISIBLE);
			} else {
				mRlFamilySelectBaby.setVisibility(View.GONE);
			}
		}
	}

	public void initViewsEvent() {
		// Called again from onNewIntent. Setting a listener again replaces the earlier one, so
		// clicks do not fire twice.
		mIvBack.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mRlTeacherSelectStus.setOnClickListener(this);

		record_play_layout.setOnClickListener(this);
		video_play_layout.setOnClickListener(this);
		record_image_layout.setOnClickListener(this);
		mEtContent.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showInputManager(v);
				}
				// Returning false lets the EditText still handle the touch, for focus and cursor
				// placement, after the keyboard is requested.
				return false;
			}
		});
	}

	/**
	 * 显示选择的图片
	 */
	private void initSelectImage() {
		// With no pictures, the strip is not cleared and gets a camera tile only for flags 2 and
		// 3. Otherwise it is rebuilt from scratch: one 70x70 thumbnail per path, where tapping a
		// thumbnail offers to delete it.
		if (mSelectedPictureList == null || mSelectedPictureList.size() == 0) {
			if (fromFlag == 2 || fromFlag == 3) {
				addDefaultTakePhotoImage();
			}
		} else {
			mSelectedImageLayout.removeAllViews();
			for (final String path : mSelectedPictureList) {
				final ImageView itemView = (ImageView) LayoutInflater.from(this)
						.inflate(R.layout.growup_writemsg_selected_pic,
								mSelectedImageLayout, false);
				mSelectedImageLayout.addView(itemView);
				ImageManager.from(this).displayImage(itemView, path,
						R.drawable.camera_default, 70, 70);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showImageDialog(1, v, path);
					}
				});
			}
			// The camera tile is added only while there is room. For example, three pictures give
			// four children (three thumbnails and the tile), while nine pictures give nine
			// thumbnails and no tile.
			if (mSelectedPictureList != null && mSelectedPictureList.size() < 9) {
				addDefaultTakePhotoImage();
			}
			if (scrollview_pictures.getVisibility() == View.VISIBLE) {
				// Scrolls so the newest thumbnails and the camera tile are in view.
				scrollToBottom(scrollview_pictures, mSelectedImageLayout);
			}
		}
	}

	/**
	 * 让水平滚动条自动至最右侧
	 */
	public void scrollToBottom(final View scroll, final View inner) {
		// Posting defers the scroll until after the pending layout pass, when both widths are
		// measured. For example, inner 900 and scroll 720 scroll to x=180; if the inner view is
		// narrower, the offset is clamped to 0.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}
				int offset = inner.getWidth() - scroll.getWidth();
				if (offset < 0) {
					offset = 0;
				}
				scroll.scrollTo(offset, 0);
			}
		});
	}

	// Adds a head only for members of type "0" or "9". The type "0" member starts selected and is
	// recorded as the literal "0"; type "9" members start unselected and are recorded by id.
	private void initSelectBaby() {
		if (getFamilyMemberList() != null) {
			List<FamilyMemberEntity> familyMemberList = getFamilyMemberList();
			if (familyMemberList != null) {
				int size = familyMemberList.size();
				for (int i = 0; i < size; i++) {
					final FamilyMemberEntity familyMember = familyMemberList
							.get(i);
					if ("0".equals(familyMember.getType())
							|| "9".equals(familyMember.getType())) {
						View itemView = LayoutInflater.from(this).inflate(
								R.layout.growup_writemsg_baby_select,
								mLlSelectedBabyHead, false);
						ImageView imageView = (ImageView) itemView
								.findViewById(R.id.image_view);
						final ToggleButton toggleButton = (ToggleButton) itemView
								.findViewById(R.id.toggle_button);

						String imgurl = familyMember.getHeadUrl();
						imageLoader.displayImage(imgurl, imageView);

						if ("0".equals(familyMember.getType())) {
							toggleButton.setChecked(true);
							if (!mSelectedBabyList.contains("0")) {
								mSelectedBabyList.add("0");
							}
						} else {
							toggleButton.setChecked(false);
						}

						mLlSelectedBabyHead.addView(itemView);
						itemView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// The tap flips the toggle first, and the new state then decides
								// whether the recipient is added (skipping duplicates) or removed.
								toggleButton.setChecked(!toggleButton
										.isChecked());
								if (toggleButton.isChecked()) {
									if ("0".equals(familyMember.getType())) {
										if (!mSelectedBabyList.contains("0")) {
											mSelectedBabyList.add("0");
										}
									} else {
										if (!mSelectedBabyList
												.contains(familyMember.getId())) {
											mSelectedBabyList
													.add(familyMember.getId());
										}
									}
								} else {
									if ("0".equals(familyMember.getType())) {
										mSelectedBabyList.remove("0");
									} else {
										mSelectedBabyList.remove(familyMember
												.getId());
									}
								}
							}
						});
					}
				}
			}
		}
	}

	// Appends the camera tile at the end of the strip. A tap on it goes through doOnClick, so the
	// sheet offered depends on whether pictures are already selected.
	private void addDefaultTakePhotoImage() {
		final ImageView itemView = (ImageView) LayoutInflater.from(this)
				.inflate(R.layout.growup_writemsg_selected_bar_pic,
						mSelectedImageLayout, false);
		itemView.setImageResource(R.drawable.ic_take_photo);
		mSelectedImageLayout.addView(itemView);
		itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doOnClick(v);
			}
		});
	}

	private void doOnClick(View v) {
		// A video can only be chosen while no pictures are selected, because flag 2 (video,
		// camera, album) is offered only for an empty list; otherwise flag 0 offers camera and
		// album.
		if (mSelectedPictureList.size() != 0) {
			showImageDialog(0, v, "");
		} else {
			showImageDialog(2, v, "");
		}
	}

	// Removes only the first entry equal to the given path. The break is needed because removal
	// shifts later indices, which would make the cached size run past the end. Entries must be
	// non-null, since equals is called on them.
	private void removeOneData(ArrayList<String> data, String PhotoList) {
		int size = data.size();
		for (int i = 0; i < size; i++) {
			if (data.get(i).equals(PhotoList)) {
				data.remove(i);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Back shows the same confirmation dialog as the hardware back key.
		if (v.equals(mIvBack)) {
			showExitDialog();
		} else if (v.equals(mBtnSend)) {
			hideInputManager(this);
			// A teacher must have selected students before anything else is checked.
			if (!"0".equals(AbaobaoApplication.get_role)
					&& AbaobaoApplication.UserMold == 2&&Utils.isEmptyString(mSelectedStuIds)) {
				Toast.makeText(this, R.string.select_students_please,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Without an attachment, there must be text or at least one picture.
			if (Utils.isEmptyString(attach_local)) {
				if (Utils.isEmptyString(mEtContent.getText().toString())
						&& (mSelectedPictureList == null || (mSelectedPictureList != null && mSelectedPictureList
								.size() == 0))) {
					Toast.makeText(GrowupWritemsgActivity.this,
							R.string.please_input_content, Toast.LENGTH_SHORT)
							.show();
					return;
				}
			} else {
				File video_file = new File(attach_local);
				if (video_file.exists() && video_file.isFile()) {
					long size = video_file.length();
					// Integer division floors the size to whole megabytes, so a file is refused
					// only from 31 MB (32,505,856 bytes) upward. A file of 30.9 MB floors to 30
					// and passes. If the file is missing, the check is skipped.
					if (((size / 1024) / 1024) > 30) {
						Toast.makeText(this, "您上传的文件已大于30MB",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			// The Wi-Fi-only setting is stored per user under "upload_wifi" plus uid. The tip is
			// shown only on a live connection that is not Wi-Fi; otherwise the post is sent
			// straight away.
			if (preferences.getBoolean("upload_wifi" + AbaobaoApplication.uid,
					false) == true
					&& isNetConnect(this) == true
					&& !isWifiNetConnect(this)) {// 查询"仅限WIFI网络下上传"是否选中
				showTipDialog();
			} else {
				sendMessage();// 发送内容
			}
		} else if (v.equals(record_play_layout)) {
			((ImageView) record_play_layout.getChildAt(0))
					.setImageResource(R.drawable.record_attach_stop);

			// One player shared through AbaobaoApplication. It must be reset before it can take a
			// new data source, and prepare() runs synchronously before start().
			if (AbaobaoApplication.mediaPlayer == null) {
				AbaobaoApplication.mediaPlayer = new MediaPlayer();
			} else {
				AbaobaoApplication.mediaPlayer.reset();
			}
			try {
				AbaobaoApplication.mediaPlayer.setDataSource(attach_local);
				AbaobaoApplication.mediaPlayer.prepare();
				AbaobaoApplication.mediaPlayer.start();
				playState = true;
			} catch (Exception e) {
				// If the file cannot be played, the icon goes back to play, so the stop icon set
				// above does not stay on.
				playState = false;
				((ImageView) record_play_layout.getChildAt(0))
						.setImageResource(R.drawable.record_attach_play);
			}

			// When playback finishes, the icon switches back to play.
			AbaobaoApplication.mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							((ImageView) record_play_layout.getChildAt(0))
									.setImageResource(R.drawable.record_attach_play);
						}
					});
		} else if (v.equals(mRlTeacherSelectStus)) {
			// the students picked come back to onActivityResult (request 3, initSelectStudent)
			startActivityForResult(new Intent(this, GrowupSelectActivity.class).putExtra("from_flag", 11), 3);
		} else if (v.equals(video_play_layout)) {
			// Opens the full video screen with the attachment's path, length and size. VIDEOTYPE
			// is 1.
			Intent intent = new Intent();
			intent.setClass(GrowupWritemsgActivity.this,
					CompleteVideoActivity.class);
			intent.putExtra("THE_PATH_OF_VIDEO", attach_local);
			intent.putExtra("THE_TIME_OF_VIDEO", attach_time);
			intent.putExtra("THE_SIZE_OF_VIDEO", attach_size);
			intent.putExtra("VIDEOTYPE", 1);
			startActivity(intent);
		}
	}

	// Warns before uploading off Wi-Fi. "Continue" closes the dialog and sends anyway; cancel only
	// closes it.
	private void showTipDialog() {
		final Dialog dialog = Utils.showCustomDialog(this,
				getString(R.string.upload_wifi_tip));
		Button btn_common_top_confirm = (Button) dialog
				.findViewById(R.id.btn_common_top_confirm);
		Button btn_common_bottom_ok = (Button) dialog
				.findViewById(R.id.btn_common_bottom_ok);
		Button btn_common_bottom_cancel = (Button) dialog
				.findViewById(R.id.btn_common_bottom_cancel);
		btn_common_top_confirm.setVisibility(View.GONE);
		btn_common_bottom_ok.setVisibility(View.VISIBLE);
		btn_common_bottom_ok.setText(R.string.upload_continue);
		btn_common_bottom_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				sendMessage();
			}
		});
		btn_common_bottom_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	private void getPicFromCapture() {
		if (!FileManager.checkSDCardExist()) {
			Toast.makeText(GrowupWritemsgActivity.this,
					R.string.no_sd_card,
					Toast.LENGTH_LONG).show();
		} else {
			// The capture file's absolute path is kept in takePhotoLastPath, so onActivityResult
			// can rebuild imgOutPut if the activity was recreated while the camera was open.
			imgOutPut = new File(FileManager.SDPATH_IMAGE,
					Utils.getPhotoFileName());
			takePhotoLastPath = imgOutPut.getAbsolutePath();
			// Request code 1 marks a camera result in onActivityResult.
			startActivityForResult(Utils.getPicFromCapture(this, imgOutPut),
					1);
		}
	}

	private void getPicFromContent() {
		if (!FileManager.checkSDCardExist()) {
			AbaobaoApplication
					.showShortToast(R.string.no_sd_card);
		} else {
			int selectedCount;
			// Passes the current count to the album screen along with album_from_flag 1. Request
			// code 0 marks an album result.
			selectedCount = mSelectedPictureList == null ? 0
					: mSelectedPictureList.size();
			Intent intent = new Intent(this,
					CustomAlbumActivity.class);
			intent.putExtra("album_from_flag", 1);
			intent.putExtra("picture_selected_count", selectedCount);
			startActivityForResult(intent, 0);
		}
	}

	// Flag 1 offers deleting the picture at path, flag 0 offers camera and album, and flag 2 adds
	// a video option ahead of those two.
	private void showImageDialog(int flag, final View view,
			final String path) {
		ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		if (flag == 1) {
			dialog.addSheetItem(
					getString(R.string.delete_picture),
					ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							if (view != null) {
								mSelectedImageLayout.removeView(view);
							}
							// A full list of nine had no camera tile, so one is appended after the
							// deletion. With fewer than nine the tile is already there.
							if (mSelectedPictureList != null
									&& mSelectedPictureList.size() == 9) {
								removeOneData(mSelectedPictureList, path);
								addDefaultTakePhotoImage();
							} else {
								removeOneData(mSelectedPictureList, path);
							}
						}
					});
		} else if (flag == 0) {
			dialog.addSheetItem(getString(R.string.camera),
					ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							getPicFromCapture();
						}
					});
			dialog.addSheetItem(
					getString(R.string.select_picture),
					ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							getPicFromContent();
						}
					});
		} else if (flag == 2) {
			dialog.addSheetItem(
					getString(R.string.shoot_video),
					ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// Opens video capture; its result comes back under request and result
							// code 34.
							setIntentFormTo(GrowupWritemsgActivity.this,
									MakeVideoTimelineActivity.class);
						}
					});
			dialog.addSheetItem(getString(R.string.camera),
					ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							getPicFromCapture();
						}
					});
			dialog.addSheetItem(
					getString(R.string.select_picture),
					ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							getPicFromContent();
						}
					});
		}
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// -1 is Activity.RESULT_OK. Request 0 is the album, 1 the camera and 3 the student
			// selection.
			if (resultCode == -1) {
				if (requestCode == 1
						|| requestCode == 0) {
					// 如果是直接从相册获取
					if (requestCode == 0) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							ArrayList<String> selectedPictureList = (ArrayList<String>) bundle
									.getSerializable("selectedPictureList");
							// 选过一次图片后，后面再选图片就直接从mSelectedPictureList里添加
							if (mSelectedPictureList == null) {
								mSelectedPictureList = selectedPictureList;
							} else {
								mSelectedPictureList.addAll(selectedPictureList);
							}
							// 最多选择9张图片
							if (mSelectedPictureList != null
									&& mSelectedPictureList.size() > 9) {
								for (int i = 9; i < mSelectedPictureList.size(); i++) {
									mSelectedPictureList.remove(i);
								}
							}
						}
						initSelectImage();
					}
					// 是照相获取
					else {
						// imgOutPut is null after recreation, but takePhotoLastPath was restored
						// by onRestoreInstanceState, so the captured file can still be found.
						if (imgOutPut == null) {
							imgOutPut = new File(takePhotoLastPath);
						}
						String path = imgOutPut.getPath();
						// 选过一次图片后，后面再选图片就直接从mSelectedPictureList里添加
						if (mSelectedPictureList == null) {
							mSelectedPictureList = (ArrayList<String>) photoEntity.photoList;
						} else {
							mSelectedPictureList.add(path);
						}
					}
					// 最多选择9张图片
					if (mSelectedPictureList != null
							&& mSelectedPictureList.size() > 9) {
						for (int i = 9; i < mSelectedPictureList.size(); i++) {
							mSelectedPictureList.remove(i);
						}
					}
					initSelectImage();
				}
				else if (requestCode == 3) {
					// The selection screen returns the students in the same extras that
					// initSelectStudent also reads from the launching intent.
					initSelectStudent(data);
				}
			} else if (requestCode == 34 && resultCode == 34) {
				try {
					String path = data.getExtras().getString(
							"THE_PATH_OF_ATTACH");
					if (!Utils.isEmptyString(path)) {
						String timer = data.getExtras().getString(
								"THE_TIME_OF_ATTACH");
						String size = FileManager.getFileSize(path);
						Intent intent = new Intent(
								GrowupWritemsgActivity.this,
								GrowupWritemsgActivity.class);
						intent.putExtra("SEND_ATTACH_TYPE", 1);
						intent.putExtra("THE_PATH_OF_ATTACH", path);
						intent.putExtra("THE_TIME_OF_ATTACH", timer);
						intent.putExtra("THE_SIZE_OF_ATTACH", size);
						startActivity(intent);
					}
				} catch (Exception e) {
					// Messages for a deleted or unreadable file (FileNotFoundException) are kept
					// separate from other failures.
					Toast.makeText(
							this,
							e instanceof FileNotFoundException ? getString(R.string.selected_file_deleted_or_readexception)
									: getString(R.string.operate_exception_please_check),
							Toast.LENGTH_SHORT).show();
					Log.e(TAG, "ACT_StatusNew onActivityResult Exception",
							e);
				}
			}
		} catch (Exception e) {
			// Catches failures from the picture and student branches, for example a null result
			// intent, and reports them the same way as the video branch.
			Toast.makeText(
					this,
					e instanceof FileNotFoundException ? getString(R.string.selected_file_deleted_or_readexception)
							: getString(R.string.operate_exception_please_check),
					Toast.LENGTH_SHORT).show();
			Log.e(TAG, "ACT_StatusNew onActivityResult Exception", e);
		}
	}

	private void initSelectStudent(Intent data) {
		// The same extras come from the student-selection result and from a flag 2 or 3 launching
		// intent. A missing count reads as 1.
		mSelectedStuCount = data.getIntExtra("count", 1);
		mSelectedStuIds = data.getStringExtra("ids");
		selectedStuNames = data.getStringExtra("names");
		mSelectedClassID = data.getStringExtra("cid");

		if (!Utils.isEmptyString(mSelectedStuIds)) {
			String sendToNames = String
					.format(getString(R.string.send_to), selectedStuNames);
			// The send_to string is formatted with the names and rendered as HTML, and a count
			// label is added, for example "… 3 …" using the deng and people strings.
			mTvTeacherSelectedStus.setText(Html.fromHtml(sendToNames));

			mTvTeacherSelectedStusMore.setVisibility(View.VISIBLE);
			mTvTeacherSelectedStusMore.setText(getString(R.string.deng)
					+ mSelectedStuCount + getString(R.string.people));
		} else {
			// With no ids, the row goes back to its prompt and the count label stays invisible but
			// keeps its space.
			mTvTeacherSelectedStus.setText(R.string.select_students);
			mTvTeacherSelectedStusMore.setVisibility(View.INVISIBLE);
		}
	}

	// Student names from the last selection, stored as personsName on the post.
	String selectedStuNames = "";

	/**
	 * 封装参数
	 */
	private void setNameValueParams() {
		// Family posts get utype "1", ptype from the isSelectIdentity preference (default 1), and
		// uids from the baby list. Teacher posts get the selected student and class ids. The
		// classid preference defaults to "-" plus the school id.
		String get_role = AbaobaoApplication.get_role;
		String type = "1";
		String schoolId = preferences.getString("schoolid", "");
		String classId = preferences.getString(
				"login_user_classid", "-" + schoolId);

		if ("0".equals(get_role)
				|| AbaobaoApplication.UserMold != 2) {
			growthRecordUploadEntity.utype = "1";

			int isSelectIdentity = preferences.getInt("isSelectIdentity", 1);
			growthRecordUploadEntity.ptype = "" + isSelectIdentity;
			String bids = "";
			int size = mSelectedBabyList.size();
			// Joins the recipients with commas, for example ["0", "123"] becomes "0,123"; an empty
			// list gives "".
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					bids = mSelectedBabyList.get(i);
				} else {
					bids = bids + "," + mSelectedBabyList.get(i);
				}
			}
			if (mCbShareSwitch.isChecked()) {
				type = "4";
			} else if (cb_share_self.isChecked()) {
				type = "1";
			} else if (cb_share_class.isChecked()) {
				type = "3";
			}
			growthRecordUploadEntity.schoold = schoolId;
			growthRecordUploadEntity.classid = classId;
			growthRecordUploadEntity.uids = bids;
		} else if (!"0".equals(get_role)
				&& AbaobaoApplication.UserMold == 2) {
			growthRecordUploadEntity.type = "1";
			growthRecordUploadEntity.schoold = schoolId;
			String class_id = preferences.getString("class_id", "-" + schoolId);
			System.out.println("contains "
					+ mSelectedClassID.contains(class_id));
			// A stored class_id that starts with "-" (the school-wide default) is used as it is.
			// Otherwise it is used only when the selected class ids contain it, for example school
			// "12" and class "7" with selection "5,7" give "7", while selection "5" gives "-12".
			if (class_id.startsWith("-")) {
				growthRecordUploadEntity.classid = class_id;
			} else {
				growthRecordUploadEntity.classid = (mSelectedClassID
						.contains(class_id)) ? class_id : "-" + schoolId;
			}
			int length = mSelectedStuIds.split(",").length;
			String uids = "";
			for (int i = 0; i < length; i++) {
				if (i == 0) {
					uids = mSelectedStuIds.split(",")[i] + "-0";
				} else {
					uids = uids + "," + mSelectedStuIds.split(",")[i] + "-0";
				}
			}
			growthRecordUploadEntity.uids = mSelectedStuIds;
			growthRecordUploadEntity.cids = mSelectedClassID;
			growthRecordUploadEntity.personsName = selectedStuNames;
		}
		// Teacher posts end up with type "1", because the local variable keeps its default on that
		// branch and replaces the "1" already set above.
		growthRecordUploadEntity.type = type;
	}

	/** 发送信息 */
	private void sendMessage() {
		// Disabled during the synchronous steps so a second tap cannot queue the same post twice.
		// It is re-enabled at the end, which only matters when saving fails and the screen stays
		// open.
		mBtnSend.setEnabled(false);
		// 友盟统计--亲子动态点击发送
		MobclickAgent.onEvent(this, "ABB_MomentSend");
		setNameValueParams();

		int size = 0;
		if (mSelectedPictureList != null) {
			size = mSelectedPictureList.size();
		}

		// A new random uuid for every send identifies this upload.
		growthRecordUploadEntity.uuid = UUID.randomUUID().toString();
		growthRecordUploadEntity.content = mEtContent.getText().toString();
		// For video or recording posts, the picture list is replaced by the single thumbnail, so
		// any chosen pictures are dropped.
		if (attach_type == 4 || attach_type == 1) {
			if(mSelectedPictureList != null){
				mSelectedPictureList.clear();
			}else{
				mSelectedPictureList =new ArrayList<String>();
			}
			mSelectedPictureList.add(attach_pic);
		}
		if (attach_type != 0) {
			growthRecordUploadEntity.uploadType = attach_type;// 上传类型
		} else {
			growthRecordUploadEntity.uploadType = 0;
		}
		growthRecordUploadEntity.mPictureList = mSelectedPictureList;
		growthRecordUploadEntity.attach_local = attach_local;
		growthRecordUploadEntity.attach_time = attach_time;
		growthRecordUploadEntity.attach_size = attach_size;
		growthRecordUploadEntity.upload_status = 2;// 默认正在上传
		// The service gets the entity before it is stored, and the status set above marks it as
		// uploading.
		pm.put(growthRecordUploadEntity);

		if (Boolean.valueOf(dbHelper.saveGrowthUploadEntity(
				growthRecordUploadEntity, uid))) {
			// Only after a successful save: a broadcast asks the record list to refresh, and
			// result 1000 with isUpdata true tells the caller before the screen closes.
			Intent serviceOnRefreshGroupListHandle = new Intent();
			serviceOnRefreshGroupListHandle
					.setAction("android.intent.action.getServiceOnRefreshGroupListHandle");
			sendBroadcast(serviceOnRefreshGroupListHandle);
			Toast.makeText(this, R.string.uploading,
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("isUpdata", true);
			setResult(1000, intent);
			finish();
		}
		mBtnSend.setEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the screen closes only through the confirmation
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 保存临时数据 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// getPicFromCapture() 保存路径
		outState.putString("takePhotoPath", takePhotoLastPath);
		// 已选最终图片
		outState.putStringArrayList("mSelectedPictureList",
				mSelectedPictureList);
		// Saving happens before the superclass call, but both values are in the bundle before it
		// is returned.
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 恢复已选图片
		mSelectedPictureList = savedInstanceState
				.getStringArrayList("mSelectedPictureList");
		// 恢复camera暂存文件
		takePhotoLastPath = savedInstanceState.getString("takePhotoPath");
	}

	/**
	 * 确认退出当前页面
	 */
	protected void showExitDialog() {
		// Any earlier dialog is dismissed first, so only one exists at a time; confirming finishes
		// the activity.
		dismissExitDialog();
		mDoubleDialog = new DoubleButtonDialog(GrowupWritemsgActivity.this);
		mDoubleDialog.showDialog(getString(R.string.exit_current_page),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GrowupWritemsgActivity.this.finish();
					}
				});
	}

	private void dismissExitDialog() {
		if (mDoubleDialog != null && mDoubleDialog.isShowing()) {
			mDoubleDialog.dismiss();
		}
		// Cleared even when no dialog was showing, so a later call starts from nothing.
		mDoubleDialog = null;
	}
}
