/*
 * Composes a course post from up to five text sections and attached photos, then uploads it. The
 * add popup's choices 6 to 10 reveal sections, and photos come from the camera or
 * LocalPhotoActivity and are tracked in the static Bimp lists that the grid adapter shows. Sending
 * collects each visible section as a CookEntity; a worker thread then uploads each photo, swaps in
 * the returned URLs and posts the course through CourseImpl. Results return through handler on the
 * main thread, which also handles the photo-source codes 17 and 18; the Bimp lists are cleared on
 * back or on success.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.calririo.adapter.WriteGridAdapter;
import net.calririo.common.Course_PopupWindow;
import net.calririo.common.PopupWindows;
import net.calririo.entities.CookEntity;
import net.calririo.entities.CourseRole;
import net.calririo.entities.SendCourseEntity;
import net.calririo.image.util.Bimp;
import net.calririo.impl.CourseImpl;
import net.calririo.interfaces.CustomClickEvent;
import net.calririo.utils.ConversionStr;
import net.calririo.utils.Utils;

public class WriteCourseActivity extends BaseActivity implements View.OnClickListener, CustomClickEvent.ItemClickListener, CustomClickEvent.ClickListener {

	private TextView send_course;
	private TextView add_course;
	private GridView write_course_GridView;
	private ImageView back;
	private WriteGridAdapter adapter;
	private Course_PopupWindow course_PopupWindow;
	private LinearLayout big_stroke_layout,small_stroke_layout,vegetable_layout,soup_layout,snack_layout;//动态添加内容的layout
	private EditText big_stroke_edit,small_stroke_edit,vegetable_edit,soup_edit,snack_edit;//编辑框
	private SendCourseEntity sendCourseEntity;
	private CourseImpl courseImpl;
	public static final int SUCCESSMSG = 16;
	private static final int FAILURE = 15;
	private int type;
	/**
	 * Holds the text of the last visible section read in onClick; only this value is tested before
	 * sending.
	 */
	private String content;
	/**
	 * Target file of the latest camera capture; set in photo() and added to Bimp.drr when the
	 * camera returns OK.
	 */
	private String path = "";
	/**
	 * Rebuilt on each send and handed by reference to the upload thread.
	 */
	private List<CookEntity> parameterList = new ArrayList<CookEntity>();//要添加到paramter的数据
	private static final int TAKE_PICTURE = 5;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The cell at index Bimp.bmp.size(), just past the image cells, opens the photo-source
			// popup with this activity's handler; other cells do nothing.
			if (position == Bimp.bmp.size()) {
				new PopupWindows(WriteCourseActivity.this, write_course_GridView,handler);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_course);
		initViews();
		initViewsEvent();

	}

	public void initViews() {
		back = (ImageView) findViewById(R.id.ivIco);
		send_course = (TextView) findViewById(R.id.send_course);
		add_course = (TextView) findViewById(R.id.add_course);
		big_stroke_layout = (LinearLayout) findViewById(R.id.big_stroke_layout);
		big_stroke_edit = (EditText) findViewById(R.id.big_stroke_edit);
		small_stroke_layout = (LinearLayout) findViewById(R.id.small_stroke_layout);
		small_stroke_edit = (EditText) findViewById(R.id.small_stroke_edit);
		vegetable_layout = (LinearLayout) findViewById(R.id.vegetable_layout);
		vegetable_edit = (EditText) findViewById(R.id.vegetable_edit);
		soup_layout = (LinearLayout) findViewById(R.id.soup_layout);
		soup_edit = (EditText) findViewById(R.id.soup_edit);
		snack_layout = (LinearLayout) findViewById(R.id.snack_layout);
		snack_edit = (EditText) findViewById(R.id.snack_edit);
		courseImpl = net.calririo.impl.CourseImpl.getinstanceAttendance();
		write_course_GridView = (GridView) findViewById(R.id.write_course_GridView);
		adapter = new WriteGridAdapter(this);
		// update() refreshes the adapter from the Bimp data; onRestart repeats it when the user
		// returns, e.g. from LocalPhotoActivity.
		adapter.update();
		write_course_GridView.setAdapter(adapter);
		write_course_GridView.setOnItemClickListener(itemClickListener);
		
	}

	public void initViewsEvent() {
		back.setOnClickListener(this);
		send_course.setOnClickListener(this);
		add_course.setOnClickListener(this);
	}
	private void startOtherActivity(Class<?> targetActivity){
		this.startActivity(new Intent(this, targetActivity));
	}

	
	/***
	 * 使用照相机拍照获取图片
	 */
	private void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		String root = Environment.getExternalStorageDirectory().getPath();
		// Every capture writes to its own file, so paths added earlier keep their photos.
		File file = new File(root, "temp_" + System.currentTimeMillis() + ".jpg");
		// Saved before launch so onActivityResult knows which file the camera wrote.
		this.path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	@Override
	public void onClick(View v) {
		if(v.equals(back)){
			// The Bimp lists are static, so they are cleared on leaving or the next screen would
			// show these photos again.
			Bimp.drr.clear();
			Bimp.bmp.clear();
			finish();
		}else if(v.equals(send_course)){
			// Cleared first so pressing send again does not repeat earlier entries.
			parameterList.clear();
			if(big_stroke_layout.isShown()){
				CookEntity cookEntity = new CookEntity();
				content = big_stroke_edit.getText().toString();
				// Section type codes are big 1, small 2, vegetable 3, snack 4 and soup 5; entries
				// are added in layout order, so soup (5) precedes snack (4).
				type = 1;
				cookEntity.setName(content);
				cookEntity.setType(type);
				parameterList.add(cookEntity);
			}
			if(small_stroke_layout.isShown()){
				content = small_stroke_edit.getText().toString();
				CookEntity cookEntity = new CookEntity();
				type = 2;
				cookEntity.setName(content);
				cookEntity.setType(type);
				parameterList.add(cookEntity);
			}
			if(vegetable_layout.isShown()){
				CookEntity cookEntity = new CookEntity();
				content = vegetable_edit.getText().toString();
				type = 3;
				cookEntity.setName(content);
				cookEntity.setType(type);
				parameterList.add(cookEntity);
			}
			if(soup_layout.isShown()){
				content = soup_edit.getText().toString();
				CookEntity cookEntity = new CookEntity();
				type = 5;
				cookEntity.setName(content);
				cookEntity.setType(type);
				parameterList.add(cookEntity);
			}
			if(snack_layout.isShown()){
				content = snack_edit.getText().toString();
				CookEntity cookEntity = new CookEntity();
				type = 4;
				cookEntity.setName(content);
				cookEntity.setType(type);
				parameterList.add(cookEntity);
			}
			// Example: with the big section filled and the snack section shown but empty, content
			// is "", so the toast appears and nothing is sent.
			if(!Utils.isEmptyString(content)){
				sendCourseService();
			}else{
				Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
			}
			

		}else if (v.equals(add_course)){
			// An open popup is left as it is rather than stacked with a second one.
			if (course_PopupWindow != null && course_PopupWindow.isShowing()) {

				return;
			} else {
				course_PopupWindow = new Course_PopupWindow(getApplicationContext(), this, this);
				course_PopupWindow.showAtLocation(findViewById(R.id.courseView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

		}

	}
	
	@Override
	protected void onRestart() {
		adapter.update();
		super.onRestart();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILURE:
				String message = (String)msg.obj;
				// Re-enables the send button disabled in sendCourseService.
				send_course.setEnabled(true);
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				break;
			case 18://获取本地文件
				startOtherActivity(LocalPhotoActivity.class);
				break;
			case 17://照相拍照
				photo();

				break;
			// 48 is posted by the upload thread on success: photos are cleared, CourseActivity is
			// opened and this screen closes.
			case 48:
				clearPhotoImgUri();
				Toast.makeText(getApplicationContext(), R.string.errcode_success, Toast.LENGTH_SHORT).show();	
				startActivity(new Intent(WriteCourseActivity.this, CourseActivity.class));//直接返回CourseActivity
				finish();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// -1 is Activity.RESULT_OK; the path list is capped at 9, so a tenth capture is
			// ignored.
			if (Bimp.drr.size() < 9 && resultCode == -1) {
				Bimp.drr.add(path);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void actionItemClick(Object obj) {

	}

	@Override
	public void actionClick(int $index) {
		// Popup choices 6 big, 7 small, 8 vegetable, 9 soup and 10 snack reveal their sections; 3
		// and any other index only dismiss the popup.
		if (course_PopupWindow != null) {
			course_PopupWindow.dismiss();
		}
		if($index == 3){

		}else if($index == 6){
			big_stroke_layout.setVisibility(View.VISIBLE);

		}else if($index == 7){
			small_stroke_layout.setVisibility(View.VISIBLE);

		}else if($index == 8){
			vegetable_layout.setVisibility(View.VISIBLE);

		}else if($index == 9){
			soup_layout.setVisibility(View.VISIBLE);

		}else if($index == 10){
			snack_layout.setVisibility(View.VISIBLE);

		}
	}


	@Override
	public void actionItemClick(Object obj, int $index) {
		
	}
	private void sendCourseService(){
		try {
			
			final CourseRole courseRole = new CourseRole();
			// This is a copy of the shared static list. Clearing Bimp.drr while the
			// upload runs does not change what the worker loop iterates.
			final List<String> drrimgs = new ArrayList<String>(Bimp.drr);
			// Local paths are stored first; the worker replaces them with uploaded URLs.
			if (drrimgs!=null&& drrimgs.size()>0) {
				String imgs = ConversionStr.getImgs(drrimgs);
				if (!TextUtils.isEmpty(imgs)) courseRole.setImgs(imgs);
			}
			// Sending is disabled to stop double posts. A failure sends FAILURE, which enables
			// it again.
			send_course.setEnabled(false);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					List<String> urllist = new ArrayList<String>();
					for (String path : drrimgs) {
						// One upload per path, in order, so urllist keeps the order of the photos;
						// each returned value is added as it is.
						String url = courseImpl.sendImge(path);
						urllist.add(url);
					}
					courseRole.setImgs(ConversionStr.getImgs(urllist));
					courseRole.setParameterList(parameterList);
					sendCourseEntity = courseImpl.sendCourseService(courseRole);
					// A non-null reply with result 0 counts as success; anything else, including
					// null, posts FAILURE with its text as obj.
					if (sendCourseEntity!= null && sendCourseEntity.getResult() == 0) {
						//加入消息队列，成功
						handler.sendEmptyMessage(48);
					}else{
						handler.obtainMessage(FAILURE, "发送失败").sendToTarget();
					}
				}
			}).start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// The back key clears the static photo lists before the default key handling runs.
			clearPhotoImgUri();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void clearPhotoImgUri(){
		//直接置为空
		Bimp.drr.clear();
		Bimp.bmp.clear();
		// Resets the Bimp max counter along with both lists.
		Bimp.max = 0;
	}
}
