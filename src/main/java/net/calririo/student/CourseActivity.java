/*
 * Shows the current week's courses in a pull-to-refresh list. Shortly after setup, init puts the
 * list into its refreshing state; the refresh listener runs initcourseList on a worker thread,
 * which requests Monday-to-Sunday data and posts UPDATECOURSE or FAILURE to the handler, and the
 * handler then updates the adapter on the main thread. A non-empty MSG extra in the launch intent
 * is shown in a modal dialog, and roles "0" and "1" cannot see the button that opens
 * WriteCourseActivity.
 */
package net.calririo.student;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.calririo.adapter.CourseAdapter;
import net.calririo.entities.CourseEntity;

import org.apache.http.message.BasicNameValuePair;

@SuppressLint("SimpleDateFormat")
public class CourseActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	protected static final String TAG = "net.calririo.student.CourseActivity";

	private ImageView back;

	private ImageView ivwrite_course;

	private List<CourseEntity> courseList = new ArrayList<CourseEntity>();

	private CourseAdapter courseAdapter;

	private PullToRefreshListView course_list;

	private String MondayData;
	private String SundayData;

	Dialog dialog;
	private AlertDialog.Builder builder;

	private View mEmptyView;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Both cases end
	 * the refresh animation and set the mode to DISABLED, so after one load, successful or not,
	 * the list can't be pulled again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CourseMessage.UPDATECOURSE:
				updateListView();
				course_list.onRefreshComplete();
				course_list.setMode(PullToRefreshBase.Mode.DISABLED);
				break;
			case CourseMessage.FAILURE:
				course_list.onRefreshComplete();
				course_list.setMode(PullToRefreshBase.Mode.DISABLED);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		init();
		initViewsEvent();
		showMsgDialog();
	}

	/**
	 * Reads the launch intent each time, so a non-empty MSG extra shows on create and again after
	 * every restart.
	 */
	private void showMsgDialog() {
		Intent intent = getIntent();
		if (intent != null) {
			String msg = intent.getStringExtra("MSG");
			if (msg != null && !"".equals(msg)) {
				showDialog(msg);
			}
		}
	}

	/**
	 * Not cancelable, so only OK closes it; its empty listener leaves the button's default
	 * dismissal as the only effect.
	 */
	protected void showDialog(String msg) {
		builder = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(getString(R.string.course))
				.setMessage(msg)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

		dialog = builder.create();
		// TYPE_APPLICATION keeps the dialog in the activity's own window rather than a
		// system-level window, which newer platform levels restrict.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		dialog.show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		showMsgDialog();
	}

	private void init() {

		back = (ImageView) this.findViewById(R.id.ivIco);
		ivwrite_course = (ImageView) this.findViewById(R.id.ivwrite_course);

		// INVISIBLE hides the write button from roles "0" and "1" but keeps its space in the
		// layout.
		if (AbaobaoApplication.get_role.equals("0")
				|| AbaobaoApplication.get_role.equals("1")) {
			ivwrite_course.setVisibility(View.INVISIBLE);
		}

		course_list = (PullToRefreshListView) findViewById(R.id.course_list);

		courseAdapter = new CourseAdapter(this, courseList);

		mEmptyView = (RelativeLayout) findViewById(R.id.empty_relat);

		course_list.setEmptyView(mEmptyView);

		course_list.setAdapter(courseAdapter);

		// 设置刷新监听器
		course_list.setOnRefreshListener(refreshListener);

		// After a 200 ms delay, setRefreshing(true) enters the refreshing state, which calls
		// refreshListener and starts the first load.
		course_list.postDelayed(new Runnable() {

			@Override
			public void run() {
				course_list.setRefreshing(true);
			}
		}, 200);

	}

	public void initViewsEvent() {

		back.setOnClickListener(this);
		ivwrite_course.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if (v.equals(back)) {

			finish();

		} else if (v.equals(ivwrite_course)) {
			startOtherActivity(WriteCourseActivity.class);
		}
	}

	private void startOtherActivity(Class<?> cl) {
		Intent intent = new Intent(this, cl);
		startActivity(intent);
	}

	/**
	 * 获取本周的周一
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getMondayOfThisWeek() {
		// Calendar numbers Sunday 1 to Saturday 7; subtracting 1 and mapping Sunday's 0 to 7 gives
		// a Monday-based 1 to 7, and adding 1 minus it steps back to Monday: Wednesday gives 3 and
		// adds -2, Sunday gives 7 and adds -6. Removing the dashes leaves an eight-digit yyyyMMdd
		// string.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
		int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (day_of_week == 0)
			day_of_week = 7;
		c.add(Calendar.DATE, -day_of_week + 1);

		return simple.format(c.getTime()).replace("-", "");
	}

	/**
	 * 获取本周末的日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getSundayOfThisWeek() {
		// Same Monday-based day number, but adding 7 minus it reaches Sunday: Wednesday (3) adds
		// 4, and on a Sunday (7) it adds 0 and returns today.
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (day_of_week == 0)
			day_of_week = 7;
		c.add(Calendar.DATE, -day_of_week + 7);
		return simple.format(c.getTime()).replace("-", "");
	}

	/**
	 * 课程列表数据显示
	 */
	private void initcourseList() {
		// The blocking fetch runs off the main thread and stores its result in courseList before
		// messaging the handler; a null result counts as failure.
		Thread coursethread = new Thread(new Runnable() {

			@Override
			public void run() {

				MondayData = getMondayOfThisWeek();
				SundayData = getSundayOfThisWeek();
				List<BasicNameValuePair> para = new ArrayList<BasicNameValuePair>();
				para.add(new BasicNameValuePair("Token", token));
				para.add(new BasicNameValuePair("fromDate", MondayData));
				para.add(new BasicNameValuePair("toDate", SundayData));

				courseList = abaobao.getCoursePureTextList(para);
				if (courseList != null) {
					handler.sendEmptyMessage(CourseMessage.UPDATECOURSE);
				} else {
					handler.sendEmptyMessage(CourseMessage.FAILURE);
				}
			}
		});

		coursethread.start();
	}

	// 更新列表
	private void updateListView() {

		courseAdapter.updateListView(courseList);

	}

	// 下拉刷新课程列表
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			initcourseList();
		}
	};

}
