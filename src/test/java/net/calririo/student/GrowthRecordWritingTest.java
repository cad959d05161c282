/*
 * Writes growth records the way a user would, from the feed's write screen, and checks what the
 * server stores: content, children, author, uploaded pictures and video, plus notices sent through
 * the same child picker. Screens that are only started for a result (picker, gallery, video
 * preview, video album) are built from their start intent with Robolectric.buildActivity, and
 * their result is handed back with receiveResult. Helpers play the device's part: network sets the
 * active network, surface fires the surface callbacks and video registers a clip's length and
 * frames. A send counts as done when the server's records list grows by one, with the new record
 * at index seeded.
 */
package net.calririo.student;

import static net.calririo.student.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.calririo.common.KDPullDownListView;
import net.calririo.entities.GrowthRecordUploadEntity;
import net.calririo.service.UploadGrowthMessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Writing a growth record: text, photos, video, recipients; the upload queue and its service. */
@RunWith(RobolectricTestRunner.class)
public class GrowthRecordWritingTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		// Every test starts on a connected Wi-Fi network; the offline test switches it off and
		// back on.
		network(ConnectivityManager.TYPE_WIFI, "WIFI");
	}

	/** The host's part: the device's active network. */
	static void network(int type, String name) {
		// A negative type means no active network at all (null); otherwise a connected NetworkInfo
		// of that type.
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		if (info != null) {
			// newInstance takes no type name, so it is written into the field directly.
			ReflectionHelpers.setField(info, "mTypeName", name);
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Sets what ConnectivityManager reports as active for the whole application.
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.stopServer(server);
	}

	@Test
	public void parentWritesARecordWithAGalleryPhotoAndItShowsInTheFeed() throws Exception {
		// Puts one picture at DCIM/Camera so the gallery shows exactly one folder.
		AlbumsTest.galleryPicture("DCIM/Camera/IMG_0100.png");
		Activity feed = openFeed("parent", "parent123");
		feed.findViewById(R.id.ivWriteGrowup).performClick();
		Activity write = AppTestSupport.next(feed);
		pickFromGallery(write);
		// One picked picture leaves two children in the selected-images row.
		assertEquals(2, ((ViewGroup) write.findViewById(R.id.selected_image_layout)).getChildCount());
		((EditText) write.findViewById(R.id.et_msgcontent_gr)).setText("宝宝第一次自己吃饭");
		// Count before sending; the new record is expected at this index.
		int seeded = server.list("records").size();
		write.findViewById(R.id.btn_send).performClick();
		// The write screen closes on send while the upload finishes later, hence the wait below.
		assertTrue(write.isFinishing());

		waitFor(() -> server.list("records").size() == seeded + 1);
		JsonObject r = server.list("records").get(seeded).getAsJsonObject();
		assertEquals("宝宝第一次自己吃饭", r.get("content").getAsString());
		// The parent's child, 3001, is attached without any picking.
		assertEquals("[3001]", r.get("children").toString());
		String pic = r.getAsJsonArray("pics").get(0).getAsString().replaceFirst("^http://[^/]+/", "");
		assertTrue(server.stored.get(pic).length > 0);
		ListView list = GrowthRecordsTest.feedList(feed);
		waitFor(() -> GrowthRecordsTest.shown(list).contains("宝宝第一次自己吃饭"));
	}

	@Test
	public void teacherPicksAStudentAndSendsText() throws Exception {
		Activity write = openWrite("teacher", "teach123");
		// Dismisses the dialog the write screen opens with.
		ShadowDialog.getLatestDialog().dismiss();
		EditText text = (EditText) write.findViewById(R.id.et_msgcontent_gr);
		text.setText("张小米今天当了小老师");
		// no student picked yet: refused
		write.findViewById(R.id.btn_send).performClick();
		assertEquals(write.getString(R.string.select_students_please), ShadowToast.getTextOfLatestToast());

		write.findViewById(R.id.rl_teacher_select_student).performClick();
		// Only the start is recorded, so the picker is built from that intent.
		Intent pick = shadowOf(write).getNextStartedActivity();
		Activity select = Robolectric.buildActivity(GrowupSelectActivity.class, pick).setup().get();
		ExpandableListView students = (ExpandableListView) select.findViewById(R.id.elv_children);
		// Two classes, one group each; the groups load before they can be expanded.
		waitFor(() -> students.getExpandableListAdapter() != null && students.getExpandableListAdapter().getGroupCount() == 2);
		// 小二班 (the second class): its only child, 张小米
		students.expandGroup(1);
		// With only group 1 expanded, flat positions 0 and 1 are the two class headers and 2 is
		// 小二班's first child.
		students.performItemClick(null, 2, 0);
		select.findViewById(R.id.btn_select).performClick();
		// The picker's result code and intent go back to the write screen as its activity result.
		shadowOf(write).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertTrue(((TextView) write.findViewById(R.id.tv_selected_students)).getText().toString().contains("张小米"));

		int seeded = server.list("records").size();
		write.findViewById(R.id.btn_send).performClick();
		waitFor(() -> server.list("records").size() == seeded + 1);
		JsonObject r = server.list("records").get(seeded).getAsJsonObject();
		assertEquals("张小米今天当了小老师", r.get("content").getAsString());
		// 3002 is 张小米; uid 1001 is the teacher who sent the record.
		assertEquals("[3002]", r.get("children").toString());
		assertEquals(1001, r.get("uid").getAsInt());
	}

	@Test
	public void theSameSelectionPicksANoticesChildrenFromTheSchoolsGroups() throws Exception {
		// The notice screen from 发布通知 opens the same GrowupSelectActivity.
		Activity write = NoticesTest.openMenu(AppTestSupport.tab(AppTestSupport.loginAs("teacher", "teach123"),
				R.id.nav_kindergarten), "发布通知");
		write.findViewById(R.id.tv_select_person).performClick();
		Intent pick = shadowOf(write).getNextStartedActivity();
		Activity select = Robolectric.buildActivity(GrowupSelectActivity.class, pick).setup().get();
		ExpandableListView people = (ExpandableListView) select.findViewById(R.id.elv_children);
		waitFor(() -> people.getExpandableListAdapter() != null && people.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("小二班", ((net.calririo.entities.AddressBookGroupEntity) people.getExpandableListAdapter().getGroup(1)).getCname());
		people.expandGroup(1);
		people.performItemClick(null, 2, 0);
		select.findViewById(R.id.btn_select).performClick();
		shadowOf(write).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// A single pick shows the child's name as the recipient text.
		assertEquals("张小米", ((TextView) write.findViewById(R.id.tv_select_person)).getText().toString());
		((EditText) write.findViewById(R.id.sendComent)).setText("张小米明天带水彩笔");
		write.findViewById(R.id.t_writenotifysend).performClick();
		// Checks the last notice only, since earlier notices are already stored.
		waitFor(() -> "张小米明天带水彩笔".equals(server.list("notices").get(server.list("notices").size() - 1)
				.getAsJsonObject().get("content").getAsString()));
		assertEquals("[3002]", server.list("notices").get(server.list("notices").size() - 1).getAsJsonObject()
				.get("children").toString());
	}

	@Test
	public void anUploadWithoutNetworkStaysQueuedAndIsResentFromTheFeed() throws Exception {
		Activity feed = openFeed("parent", "parent123");
		feed.findViewById(R.id.ivWriteGrowup).performClick();
		Activity write = AppTestSupport.next(feed);
		ShadowDialog.getLatestDialog().dismiss();
		((EditText) write.findViewById(R.id.et_msgcontent_gr)).setText("离线写的记录");
		// No active network from here on, so the upload cannot go out.
		network(-1, null);
		write.findViewById(R.id.btn_send).performClick();
		// The record stays in the upload table with upload_status 4.
		waitFor(() -> queued().size() == 1 && queued().get(0).upload_status == 4);
		int seeded = server.list("records").size();

		network(ConnectivityManager.TYPE_WIFI, "WIFI");
		((KDPullDownListView) feed.findViewById(R.id.pull_list)).refresh();
		ListView list = GrowthRecordsTest.feedList(feed);
		waitFor(() -> GrowthRecordsTest.shown(list).contains("离线写的记录"));
		TextView state = (TextView) GrowthRecordsTest.row(list, "离线写的记录").findViewById(R.id.tv_upload_detail);
		waitFor(() -> "上传失败，点击重新发送".equals(state.getText().toString()));
		// Tapping the failure text resends the record, now with Wi-Fi back.
		state.performClick();
		waitFor(() -> server.list("records").size() == seeded + 1);
		assertEquals("离线写的记录", server.list("records").get(seeded).getAsJsonObject().get("content").getAsString());
		// Once sent, the queue is empty or the lookup returns null; either passes.
		waitFor(() -> queued() == null || queued().isEmpty());
	}

	/** The records waiting in the app's upload table. */
	private static List<GrowthRecordUploadEntity> queued() {
		// Reads the queue through UploadGrowthMessageService's static dbHelper for user 2001, the
		// parent.
		return UploadGrowthMessageService.dbHelper.getGrowthUploadEntity("2001");
	}

	@Test
	public void parentRecordsAVideoPreviewsItAndItGoesUpWithTheRecord() throws Exception {
		// Recording needs mounted storage, a back camera at index 0 and a 480p profile for camera
		// 0.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
				ShadowCamcorderProfile.createProfile(0, 0, 2, 2, 1000000, 30, 640, 480, 3, 64000, 44100, 1));
		Activity write = openWrite("parent", "parent123");
		sheet(R.string.shoot_video);
		MakeVideoTimelineActivity camera = (MakeVideoTimelineActivity) AppTestSupport.next(write);
		// Creates and sizes the preview surface before recording starts.
		surface(camera.findViewById(R.id.surfaceView));

		camera.findViewById(R.id.btn_takevideo).performClick();
		// the recorder starts on the tap; the device's recorder writes the clip while the timer counts
		waitFor(() -> ReflectionHelpers.getField(camera, "mMediaRecorder") != null && shadowOf(
				(MediaRecorder) ReflectionHelpers.getField(camera, "mMediaRecorder")).getState() == ShadowMediaRecorder.STATE_RECORDING);
		byte[] clip = "clip-bytes".getBytes();
		// The test writes the clip's bytes at outVideoPath itself and registers the clip as 3000
		// ms.
		java.nio.file.Files.write(new File(camera.outVideoPath).toPath(), clip);
		video(camera.outVideoPath, 3000);
		// Three seconds of clock for the screen's timer before the second tap stops recording.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		camera.findViewById(R.id.btn_takevideo).performClick();

		Intent preview = shadowOf(camera).getNextStartedActivity();
		// The preview screen is built from its start intent; img_sure confirms with result code
		// 36.
		Activity complete = Robolectric.buildActivity(CompleteVideoActivity.class, preview).setup().get();
		surface(complete.findViewById(R.id.surface_play));
		complete.findViewById(R.id.img_sure).performClick();
		assertEquals(36, shadowOf(complete).getResultCode());
		// The camera screen gets code 36 with no data and opens the write screen carrying the
		// video.
		shadowOf(camera).receiveResult(preview, 36, null);
		Activity withVideo = AppTestSupport.next(camera);
		assertEquals(View.VISIBLE, withVideo.findViewById(R.id.video_image_layout).getVisibility());
		((EditText) withVideo.findViewById(R.id.et_msgcontent_gr)).setText("宝宝在跳舞");
		int seeded = server.list("records").size();
		withVideo.findViewById(R.id.btn_send).performClick();
		waitFor(() -> server.list("records").size() == seeded + 1);
		JsonObject r = server.list("records").get(seeded).getAsJsonObject();
		JsonObject v = r.getAsJsonObject("video");
		// the length the recording screen timed (whole seconds counted from the start)
		assertEquals(camera.currentTime, v.get("timelen").getAsString());
		// The video's url is the raw key: the stored bytes are exactly those written at
		// outVideoPath.
		assertEquals("clip-bytes", new String(server.stored.get(v.get("url").getAsString())));
		// picurl is a full URL; with the host stripped it keys a non-empty thumbnail.
		assertTrue(server.stored.get(v.get("picurl").getAsString().replaceFirst("^http://[^/]+/", "")).length > 0);
	}

	@Test
	public void theVideoAlbumOffersClipsShorterThan21SecondsAndHandsTheTappedOneToTheRecord() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers a media-store provider under the media authority so the album can query the
		// clips.
		Robolectric.setupContentProvider(AlbumsTest.MediaStoreProvider.class, "media");
		String shortClip = deviceVideo("DCIM/Camera/party.mp4", 15000);
		// A 30-second clip, which the album must leave out.
		deviceVideo("DCIM/Camera/trip.mp4", 30000);
		Activity write = openWrite("parent", "parent123");
		sheet(R.string.shoot_video);
		Activity camera = AppTestSupport.next(write);
		camera.findViewById(R.id.img_find_video).performClick();
		Intent pick = shadowOf(camera).getNextStartedActivity();
		Activity videos = Robolectric.buildActivity(VideoLocalAlbumActivity.class, pick).setup().get();
		ListView list = (ListView) videos.findViewById(R.id.album_listview);
		waitFor(() -> list.getAdapter() != null);
		// Only the 15-second clip is listed.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// A tap returns result 34 at once; its intent then goes back to the camera screen.
		assertEquals(34, shadowOf(videos).getResultCode());
		shadowOf(camera).receiveResult(pick, 34, shadowOf(videos).getResultIntent());

		Activity withVideo = AppTestSupport.next(camera);
		assertEquals(shortClip, withVideo.getIntent().getStringExtra("THE_PATH_OF_ATTACH"));
		// 15000 ms shows as 15 followed by the ” mark.
		assertEquals("15”", ((TextView) withVideo.findViewById(R.id.txt_video_record_time)).getText().toString());
	}

	/** A clip on the device, in the media store as the camera app would leave it. */
	private static String deviceVideo(String path, int ms) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		// A four-byte file at the path; its length in ms goes in the DURATION column below.
		java.nio.file.Files.write(f.toPath(), new byte[] { 0, 0, 0, 24 });
		android.content.ContentValues v = new android.content.ContentValues();
		v.put(MediaStore.Video.Media.DATA, f.getAbsolutePath());
		v.put(MediaStore.Video.Media.DURATION, ms);
		// Inserts the row through the application's resolver, which reaches the provider the
		// caller registered.
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
		return f.getAbsolutePath();
	}

	/** The host's part: the surface of the view is created and sized, as the window would do. */
	static void surface(View v) {
		SurfaceHolder holder = ((SurfaceView) v).getHolder();
		// Iterates over a copy so that a callback adding or removing callbacks does not break the
		// loop.
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(
				((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
			c.surfaceCreated(holder);
			// Sized 480 wide and 640 high, right after creation, in the order a window gives them.
			c.surfaceChanged(holder, 0, 480, 640);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host's part: the device's media decoders know the clip (its length, a frame). */
	static void video(String path, int ms) {
		// The same length is registered for playback and for metadata, so both lookups of the path
		// agree.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xFF3366CC);
		// Frame times are in microseconds: -1, 0 and ms times 500, the middle of the clip, so 3000
		// ms gives 1,500,000.
		for (long t : new long[] { -1, 0, ms * 500L }) {
			ShadowMediaMetadataRetriever.addFrame(path, t, frame);
		}
	}

	@Test
	public void aRecordTheServerRefusesSaysWhyAndTheNextStillGoesUp() throws Exception {
		Activity feed = openFeed("parent", "parent123");
		// Keeps the server's own handler, read from its private endpoints map, to put back later.
		java.util.Map<String, StandInServer.Endpoint> endpoints = ReflectionHelpers.getField(server, "endpoints");
		StandInServer.Endpoint records = endpoints.get(net.calririo.http.HttpConstants.SEND_GROWUPRECORD_URL_POST);
		// the server is busy when the first record goes up
		server.on(net.calririo.http.HttpConstants.SEND_GROWUPRECORD_URL_POST, true, req -> StandInServer.fail(1, "服务器繁忙"));
		feed.findViewById(R.id.ivWriteGrowup).performClick();
		Activity write = AppTestSupport.next(feed);
		((EditText) write.findViewById(R.id.et_msgcontent_gr)).setText("第一条记录");
		write.findViewById(R.id.btn_send).performClick();
		// The server's failure message reaches the user as a toast.
		waitFor(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));

		// Restores the saved handler; the next record must still go up.
		server.on(net.calririo.http.HttpConstants.SEND_GROWUPRECORD_URL_POST, true, records);
		int seeded = server.list("records").size();
		feed.findViewById(R.id.ivWriteGrowup).performClick();
		Activity next = AppTestSupport.next(feed);
		((EditText) next.findViewById(R.id.et_msgcontent_gr)).setText("第二条记录");
		next.findViewById(R.id.btn_send).performClick();
		waitFor(() -> server.list("records").size() == seeded + 1);
		assertEquals("第二条记录", server.list("records").get(seeded).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void anEmptyRecordIsRefused() throws Exception {
		Activity write = openWrite("parent", "parent123");
		// Dismisses the opening dialog so the send button can be reached.
		ShadowDialog.getLatestDialog().dismiss();
		write.findViewById(R.id.btn_send).performClick();
		assertEquals(write.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		// A refused send leaves the write screen open.
		assertFalse(write.isFinishing());
	}

	/** From the app's start: the feed's write button. */
	static Activity openWrite(String account, String password) throws Exception {
		Activity feed = openFeed(account, password);
		feed.findViewById(R.id.ivWriteGrowup).performClick();
		return AppTestSupport.next(feed);
	}

	/** From the app's start: logs in and opens the growth record feed (Home tab for a parent). */
	static Activity openFeed(String account, String password) throws Exception {
		Activity main = AppTestSupport.loginAs(account, password);
		// Accounts whose names start with parent reach the feed through the growth tab's button;
		// others through the class menu's 成长记录.
		if (account.startsWith("parent")) {
			AppTestSupport.tab(main, R.id.nav_growup).findViewById(R.id.btn_grow_up_record).performClick();
			return AppTestSupport.nextScreen();
		}
		return GrowthRecordsTest.classMenu(main, "成长记录");
	}

	/** Taps the action sheet's item with this text. */
	static void sheet(int text) {
		// Items are the TextViews in the latest dialog's lLayout_content, matched on the resolved
		// string.
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		String want = items.getContext().getString(text);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (want.equals(((TextView) items.getChildAt(i)).getText().toString())) {
				items.getChildAt(i).performClick();
				return;
			}
		}
		// Fails the test when no item has that text.
		throw new AssertionError("no sheet item " + want);
	}

	/** "Pick a photo" in the sheet the write screen shows, the first folder's picture, confirm. */
	static void pickFromGallery(Activity write) throws Exception {
		sheet(R.string.select_picture);
		Intent pick = shadowOf(write).getNextStartedActivity();
		// The gallery is set up from the write screen's start intent.
		ActivityController<CustomAlbumActivity> gallery = Robolectric.buildActivity(CustomAlbumActivity.class, pick).setup();
		ListView folders = (ListView) gallery.get().findViewById(R.id.album_listview);
		// One folder, from the picture the caller put on the device.
		waitFor(() -> folders.getAdapter().getCount() == 1);
		folders.performItemClick(null, 0, 0);
		GridView grid = (GridView) gallery.get().findViewById(R.id.album_gridview);
		// The folder's grid holds one picture once it is laid out.
		waitFor(() -> grid.getChildCount() == 1);
		grid.getChildAt(0).findViewById(R.id.iv_album_image).performClick();
		gallery.get().findViewById(R.id.btn_album_select).performClick();
		// Confirming finishes the gallery; only then is its result handed to the write screen.
		waitFor(() -> gallery.get().isFinishing());
		shadowOf(write).receiveResult(pick, shadowOf(gallery.get()).getResultCode(), shadowOf(gallery.get()).getResultIntent());
	}
}
