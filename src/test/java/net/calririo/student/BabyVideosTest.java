/*
 * Robolectric tests of the parent-child videos opened from the kindergarten tab: each test logs in
 * as a parent against a freshly seeded StandInServer, opens the menu by title, picks a grid
 * category and walks the video list, the VideoView player and the download task list. Downloads
 * write under FileManager.SDPATH, so setUp marks external storage mounted first. The helpers at
 * the bottom translate between adapter positions and header rows: count subtracts headers and
 * footers, row adds the header count, while tap passes raw adapter positions unchanged.
 */
package net.calririo.student;

import static net.calririo.student.AppTestSupport.next;
import static net.calririo.student.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.net.tsz.afinal.FinalDb;

import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.List;

import net.calririo.entities.BabyVideoDownload;
import net.calririo.entities.BabyVideoList;
import net.calririo.utils.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Parent-child videos: categories, the paged list, the player, downloads. */
@RunWith(RobolectricTestRunner.class)
public class BabyVideosTest {

	/**
	 * A new server per test; tearDown only stops it, and the next test's startServer closes any
	 * DBAdapter handle still open.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		// Mounted before any screen opens, so the app sees a card to write downloads to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's card
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void categoryOpensPagedVideoListAndVideoPlaysUntilItsEnd() throws Exception {
		Activity school = openMenu(AppTestSupport.loginAs("parent", "parent123"), "亲子学堂");
		PullToRefreshGridView grid = school.findViewById(R.id.baby_school_grid);
		// The seed gives three categories; the grid fills only after the reply is delivered on the
		// main looper.
		waitFor(() -> count(grid.getRefreshableView()) == 3);
		// A grid has no headers, so position 1 is the second category.
		tap(grid.getRefreshableView(), 1);

		Activity list = next(school);
		assertEquals("儿歌古诗", ((TextView) list.findViewById(R.id.baby_video_list_title)).getText().toString());
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.baby_vodeo_list)).getRefreshableView();
		waitFor(() -> count(rows) == 3);
		// pulling up asks for page 2, which is empty: the three rows stay
		pull(list.findViewById(R.id.baby_vodeo_list), -400);
		// The row count is three both before and after, so the test waits for the empty-page toast
		// instead.
		waitFor(() -> list.getString(R.string.there_is_no_data).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, count(rows));

		tap(rows, 2); // row 1 of the data, after the list's header
		Activity player = next(list);
		VideoView video = player.findViewById(R.id.surface_view);
		assertEquals("http://video.example/Follow.mp4", shadowOf(video).getVideoPath());
		// The completion listener is invoked directly with a null player, as the shadow never
		// plays anything.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		// a video that fails to play closes its player with a notice
		tap(rows, 1);
		Activity failing = next(list);
		// what = 1, extra = 0 are passed to the error listener as a playback failure.
		shadowOf((VideoView) failing.findViewById(R.id.surface_view)).getOnErrorListener().onError(null, 1, 0);
		assertTrue(failing.isFinishing());
		assertEquals(list.getString(R.string.video_loading_Failure), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoDownloadsWithProgressIsKeptAndPlaysFromTheFile() throws Exception {
		Activity list = openCategory(1);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.baby_vodeo_list)).getRefreshableView();
		waitFor(() -> count(rows) == 3);
		row(rows, 1).findViewById(R.id.item_left_dowload_img).performClick();
		// A controller rather than a plain activity, so the test can pause and stop the download
		// screen later.
		ActivityController<?> screen = nextController(list);
		ListView tasks = screen.get().findViewById(R.id.baby_download_list);
		View follow = row(tasks, 1);
		assertEquals("Follow.mp4", ((TextView) follow.findViewById(R.id.item_video_title)).getText().toString());

		follow.findViewById(R.id.item_right_image).performClick();
		waitFor(() -> "complete".equals(status(tasks, 1)));
		File file = new File(FileManager.SDPATH + "/download/Follow.mp4");
		// 120 * 1024 = 122880 bytes, which is about 0.117 MB and shows as 0.12M.
		assertEquals(120 * 1024, file.length());
		assertEquals("0.12M/0.12M", ((TextView) follow.findViewById(R.id.item_tv_pb)).getText().toString());

		// the finished video plays from the file; leaving the screen keeps the tasks in FinalDb
		follow.findViewById(R.id.item_right_image).performClick();
		VideoView video = next(screen.get()).findViewById(R.id.surface_view);
		assertEquals("file:///" + FileManager.SDPATH + "/download/Follow.mp4", shadowOf(video).getVideoPath());
		// Pausing and stopping the download screen is what the test relies on to have the task
		// rows in FinalDb before they are read.
		screen.pause().stop();
		List<BabyVideoDownload> kept = FinalDb.create(list).findAll(BabyVideoDownload.class);
		// Four tasks are kept, and index 1 is the Follow.mp4 task that completed.
		assertEquals(4, kept.size());
		assertEquals("complete", kept.get(1).getDownloadStatus());
		assertEquals(120 * 1024, kept.get(1).getTotleSize());
	}

	@Test
	public void missingVideoFailsAndDownloadsAreDeletedOneOrAll() throws Exception {
		// Removing the anquan.mp4 entry from the seeded list before login makes the download of
		// that task fail; the wait below expects it at item 3.
		server.list("babyVideos").remove(server.find("babyVideos", "file", "anquan.mp4"));
		Activity school = openMenu(AppTestSupport.loginAs("parent", "parent123"), "亲子学堂");
		GridView cells = ((PullToRefreshGridView) school.findViewById(R.id.baby_school_grid)).getRefreshableView();
		waitFor(() -> count(cells) == 3);
		tap(cells, 1);
		Activity list = next(school);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.baby_vodeo_list)).getRefreshableView();
		waitFor(() -> count(rows) == 3);
		row(rows, 0).findViewById(R.id.item_left_dowload_img).performClick();
		Activity downloads = next(list);
		ListView tasks = downloads.findViewById(R.id.baby_download_list);
		// Tasks 0, 1 and 3 are started; task 2 is left untouched.
		for (int i : new int[] { 0, 1, 3 }) {
			row(tasks, i).findViewById(R.id.item_right_image).performClick();
		}
		// All three states must hold in the same check, so the wait ends only when both downloads
		// are complete and the missing file has failed.
		waitFor(() -> "failure".equals(status(tasks, 3)) && "complete".equals(status(tasks, 0)) && "complete".equals(status(tasks, 1)));

		// the first category lists the downloaded files; one is deleted after asking
		tap(cells, 0);
		ListView local = ((PullToRefreshListView) next(school).findViewById(R.id.baby_vodeo_list)).getRefreshableView();
		assertEquals(2, count(local));
		// Getting the item at the header count gives the first data row.
		BabyVideoList first = (BabyVideoList) local.getAdapter().getItem(local.getHeaderViewsCount());
		// The order of the two local files is not fixed, so the row of 002chunxiao.mp4 is chosen
		// by name: 0 if it comes first, otherwise 1.
		int at = "002chunxiao.mp4".equals(first.getName()) ? 0 : 1;
		row(local, at).findViewById(R.id.item_left_dowload_img).performClick();
		// The delete asks for confirmation, and the OK button carries it out.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		assertFalse(new File(FileManager.SDPATH + "/download/002chunxiao.mp4").exists());
		assertEquals(1, count(local));

		// deleting all tasks with their files
		downloads.findViewById(R.id.delete_all).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
		assertEquals(0, count(tasks));
		assertEquals(0, FinalDb.create(list).findAll(BabyVideoDownload.class).size());
		assertFalse(new File(FileManager.SDPATH + "/download/Follow.mp4").exists());
	}

	/**
	 * Reads the adapter item directly with no header offset, unlike row.
	 */
	private static String status(ListView tasks, int item) {
		return ((BabyVideoDownload) tasks.getAdapter().getItem(item)).getDownloadStatus();
	}

	// ---- helpers ----

	/** From the app's start as a parent: the parent-child videos, then the category at the position. */
	private Activity openCategory(int position) throws Exception {
		Activity school = openMenu(AppTestSupport.loginAs("parent", "parent123"), "亲子学堂");
		PullToRefreshGridView grid = school.findViewById(R.id.baby_school_grid);
		waitFor(() -> count(grid.getRefreshableView()) == 3);
		tap(grid.getRefreshableView(), position);
		return next(school);
	}

	/** The row of the adapter's item (after the list's headers) as the list would show it. */
	static View row(ListView v, int item) {
		// getView builds a fresh row on each call, wired to the adapter's own click listeners.
		return v.getAdapter().getView(item + v.getHeaderViewsCount(), null, v);
	}

	/** Starts the next screen the activity started, keeping its lifecycle in the test's hands. */
	static ActivityController<?> nextController(Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		// waitFor only idles what is already due and never advances the clock, unlike
		// AppTestSupport.next.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup();
	}

	/** Opens a menu of the kindergarten tab by its title. */
	static Activity openMenu(Activity main, String title) throws Exception {
		Activity tab = AppTestSupport.tab(main, R.id.nav_kindergarten);
		ListView apps = tab.findViewById(R.id.appList);
		// A one-element array, so the lambda can record the position it finds.
		final int[] at = { -1 };
		waitFor(() -> {
			// Scans raw positions from 0 to the header-adjusted count and skips null items; when
			// titles repeat, the last match wins.
			for (int i = 0; i < count(apps); i++) {
				Object item = apps.getAdapter().getItem(i);
				if (item != null && title.equals(((net.calririo.entities.GardenHouseData.QueryBean.MenuBean) item).getName())) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		});
		// The tab's screen starts the menu through its group, so nextScreen, which watches the
		// whole application, is used instead of next.
		tap(apps, at[0]);
		return AppTestSupport.nextScreen();
	}

	static int count(AdapterView<?> v) {
		ListAdapter a = (ListAdapter) v.getAdapter();
		// A list with no adapter yet counts as zero items.
		int n = a == null ? 0 : a.getCount();
		// For a ListView with one header and an adapter count of 4, the result is 3; a GridView
		// keeps the raw count.
		return v instanceof ListView ? n - ((ListView) v).getHeaderViewsCount() - ((ListView) v).getFooterViewsCount() : n;
	}

	static void tap(AdapterView<?> v, int position) {
		// Builds the view for the raw position and clicks it, using the position as the item id
		// too.
		View row = ((ListAdapter) v.getAdapter()).getView(position, null, v);
		v.performItemClick(row, position, position);
	}

	/** Drags a pull-to-refresh view by dy (down > 0) and lets go. */
	static void pull(View v, float dy) {
		// The four events are stamped t, t+10, t+20 and t+30, with x fixed at 10 and the drag
		// starting at y 500.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 500 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 500 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 500 + dy, 0));
	}
}
