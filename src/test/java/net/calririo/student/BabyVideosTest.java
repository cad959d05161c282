package net.calririo.student;

import static net.calririo.student.AppTestSupport.next;
import static net.calririo.student.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.vov.vitamio.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Parent-child videos: categories, the paged list, the player, downloads. */
@RunWith(RobolectricTestRunner.class)
public class BabyVideosTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void categoryOpensPagedVideoListAndVideoPlaysUntilItsEnd() throws Exception {
		Activity school = openMenu(AppTestSupport.loginAs("parent", "parent123"), "亲子学堂");
		PullToRefreshGridView grid = school.findViewById(R.id.baby_school_grid);
		waitFor(() -> count(grid.getRefreshableView()) == 3);
		tap(grid.getRefreshableView(), 1);

		Activity list = next(school);
		assertEquals("儿歌古诗", ((TextView) list.findViewById(R.id.baby_video_list_title)).getText().toString());
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.baby_vodeo_list)).getRefreshableView();
		waitFor(() -> count(rows) == 3);
		// pulling up asks for page 2, which is empty: the three rows stay
		pull(list.findViewById(R.id.baby_vodeo_list), -400);
		waitFor(() -> list.getString(R.string.there_is_no_data).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, count(rows));

		tap(rows, 2); // row 1 of the data, after the list's header
		Activity player = next(list);
		VideoView video = player.findViewById(R.id.surface_view);
		assertEquals("http://video.example/Follow.mp4", shadowOf(video).getVideoPath());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	// ---- helpers ----

	/** Opens a menu of the kindergarten tab by its title. */
	static Activity openMenu(Activity main, String title) throws Exception {
		Activity tab = AppTestSupport.tab(main, R.id.nav_kindergarten);
		ListView apps = tab.findViewById(R.id.appList);
		final int[] at = { -1 };
		waitFor(() -> {
			for (int i = 0; i < count(apps); i++) {
				Object item = apps.getAdapter().getItem(i);
				if (item != null && title.equals(((net.calririo.entities.GardenHouseData.QueryBean.MenuBean) item).getName())) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		});
		tap(apps, at[0]);
		return AppTestSupport.nextScreen();
	}

	static int count(AdapterView<?> v) {
		ListAdapter a = (ListAdapter) v.getAdapter();
		int n = a == null ? 0 : a.getCount();
		return v instanceof ListView ? n - ((ListView) v).getHeaderViewsCount() - ((ListView) v).getFooterViewsCount() : n;
	}

	static void tap(AdapterView<?> v, int position) {
		View row = ((ListAdapter) v.getAdapter()).getView(position, null, v);
		v.performItemClick(row, position, position);
	}

	/** Drags a pull-to-refresh view by dy (down > 0) and lets go. */
	static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 500 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 500 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 500 + dy, 0));
	}
}
