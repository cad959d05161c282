package net.calririo.student;

import static net.calririo.student.AppTestSupport.next;
import static net.calririo.student.AppTestSupport.waitFor;
import static net.calririo.student.BabyVideosTest.count;
import static net.calririo.student.BabyVideosTest.openMenu;
import static net.calririo.student.BabyVideosTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The class cameras: the list, switching cameras, recorded clips and playing them. */
@RunWith(RobolectricTestRunner.class)
public class ClassCamerasTest {

	/**
	 * Started in setUp and stopped in tearDown, so each test has its own server; this matters
	 * because one test changes the video paidUntil state.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		// a service of the app's own process connects at once, before any reply is handled
		shadowOf(RuntimeEnvironment.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void teacherSeesCamerasStatesAndSwitchesOneOff() throws Exception {
		Activity cameras = openMenu(AppTestSupport.loginAs("teacher", "teach123"), "班级视频");
		ListView list = cameras.findViewById(R.id.lv_data);
		// The adapter exists only after the camera list reply, and getView(1) below needs it.
		waitFor(() -> list.getAdapter() != null);
		View live = list.getAdapter().getView(1, null, list); // the live-switch header
		// The online count in the header comes from a later reply than the list, so it is polled
		// rather than asserted once.
		waitFor(() -> "当前 2 个直播视频在线".equals(text(live, R.id.live_info)));
		assertEquals(3, count(list));
		assertEquals("摄像头在线，可以直播", text(row(list, 0), R.id.tv_video_id));
		assertEquals("摄像头不在线", text(row(list, 1), R.id.tv_video_id));
		assertEquals("摄像头关闭中，无法直播", text(row(list, 2), R.id.tv_video_id));

		// Tapping the live header opens the switch screen, which lists the two cameras the header
		// counted as online.
		live.performClick();
		Activity switches = next(cameras);
		ListView online = switches.findViewById(R.id.lv_switch_data);
		assertEquals(2, online.getAdapter().getCount());
		View first = online.getAdapter().getView(0, null, online);
		assertEquals("大一班教室", text(first, R.id.tv_switch_name));
		((CheckBox) first.findViewById(R.id.cb_switch)).performClick();
		// Both fields are read in the same poll, so the wait ends only once the toggle has written
		// devicestatus 1 and cloud 0 for camera 500101.
		waitFor(() -> server.find("cameras", "nid", "500101").get("devicestatus").getAsInt() == 1
				&& server.find("cameras", "nid", "500101").get("cloud").getAsInt() == 0);
	}

	@Test
	public void recordedClipPlaysSeeksAndStops() throws Exception {
		Activity cameras = openMenu(AppTestSupport.loginAs("teacher", "teach123"), "班级视频");
		ListView list = cameras.findViewById(R.id.lv_data);
		waitFor(() -> list.getAdapter() != null
				&& "当前 2 个直播视频在线".equals(text(list.getAdapter().getView(1, null, list), R.id.live_info)));
		// Row 0 sits after the header views in the adapter, so its position is offset by
		// getHeaderViewsCount().
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);

		Activity clips = next(cameras);
		assertEquals("大一班教室", ((TextView) clips.findViewById(R.id.tvTitle)).getText().toString());
		ListView days = clips.findViewById(R.id.lv_cloud_video);
		waitFor(() -> count(days) == 2);
		// Only the format of the dates is fixed, while the times are exact: the first day's clip
		// runs 09:00:00 to 09:30:00, which is thirty minutes.
		assertTrue(text(row(days, 0), R.id.list_item_cloud_video_time).matches("\\d{4}-\\d\\d-\\d\\d 09:00:00至\\d{4}-\\d\\d-\\d\\d 09:30:00"));
		days.performItemClick(row(days, 0), days.getHeaderViewsCount(), 0);

		Activity player = next(clips);
		// The thirty-minute clip from the listing is shown as 00:30:00 once the player has its
		// length.
		waitFor(() -> "00:30:00".equals(text(player.getWindow().getDecorView(), R.id.tv_duration)));
		SeekBar seek = player.findViewById(R.id.vod_seekbar);
		// setProgress alone does not seek; the seek happens when the listener's
		// onStopTrackingTouch runs. A progress of 900 shows as 00:15:00, so one step is one second
		// (900 s = 15 min).
		seek.setProgress(900);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		waitFor(() -> "00:15:00".equals(text(player.getWindow().getDecorView(), R.id.tv_has_played)));
		// Tapping play while the clip runs stops it, and the stop shows up in the static stream
		// status.
		player.findViewById(R.id.btn_play).performClick();
		waitFor(() -> PlayVideoUtil.streamStatus == TGClientSDK.STREAM_STOPPED);
	}

	@Test
	public void parentSeesOwnClassCamerasAndWatchesOneLive() throws Exception {
		Activity cameras = openMenu(AppTestSupport.loginAs("parent", "parent123"), "班级视频");
		ListView list = cameras.findViewById(R.id.lv_data);
		// the online states come with the camera login, after the list itself
		waitFor(() -> count(list) == 2 && "摄像头在线，可以直播".equals(text(row(list, 0), R.id.tv_video_id)));
		assertEquals("摄像头不在线", text(row(list, 1), R.id.tv_video_id));
		assertEquals(1, list.getHeaderViewsCount()); // no live switching for parents
		assertEquals("大一班操场", text(row(list, 1), R.id.tv_video_name));
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);

		Activity clips = next(cameras);
		ListView days = clips.findViewById(R.id.lv_cloud_video);
		// Adapter position 1 of the clip list is the entry for watching live, identified by the
		// look_onlive_video string.
		View live = days.getAdapter().getView(1, null, days);
		assertEquals(clips.getString(R.string.look_onlive_video), text(live, R.id.tv_title_livevideo));
		live.performClick();
		Activity player = next(clips);
		// The live player hides the bottom bar, which holds the seek controls used for recorded
		// clips.
		assertEquals(View.GONE, player.findViewById(R.id.ll_player_bottombar).getVisibility());
		waitFor(() -> PlayVideoUtil.streamStatus == TGClientSDK.STREAM_STARTED);
		// Leaving the player with back must stop the live stream, not only close the screen.
		player.onBackPressed();
		waitFor(() -> PlayVideoUtil.streamStatus == TGClientSDK.STREAM_STOPPED);
	}

	@Test
	public void expiredVideoServiceIsToldAndListsNoCamera() throws Exception {
		// The paid-until date is moved into the past before login, so the camera screen's first
		// reply already reports the service as expired.
		server.state.getAsJsonObject("video").addProperty("paidUntil", "2000-01-01");
		Activity cameras = openMenu(AppTestSupport.loginAs("parent", "parent123"), "班级视频");
		TextView tip = cameras.findViewById(R.id.tv_tip_info);
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertTrue(tip.getText().toString().startsWith("付费已到期"));
		assertEquals(0, count(cameras.findViewById(R.id.lv_data)));
	}

	/**
	 * Throws if the id is absent from parent or names a view that is not a TextView.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
