/*
 * Checks the address-list screens against a StandInServer started per test. It covers the contact
 * tab's list sorted by full pinyin and narrowed by filter text, and the address book tree with one
 * group per class and its search screen. It also covers the class address list, with a group
 * picker and a teacher's profile whose notice pictures open in the photo viewer. openGardenMenu
 * finds a Kindergarten-tab menu entry by name and taps it, and is reused by the chat and growth
 * tests. Every click first waits for its list to load, since the screens fill their lists
 * asynchronously.
 */
package net.calririo.student;

import static net.calririo.student.AppTestSupport.loginAs;
import static net.calririo.student.AppTestSupport.nextScreen;
import static net.calririo.student.AppTestSupport.tab;
import static net.calririo.student.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calririo.entities.AddressBookEntity;
import net.calririo.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The address list tab, the address book tree and its search, the class address list, profiles. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		// The chat hub is reset before each test, as in ChatTest.
		com.easemob.chat.EMChatHub.reset();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Taps the Kindergarten tab's menu item with this title and returns the screen it opens. */
	static Activity openGardenMenu(Activity main, String title) throws Exception {
		Activity garden = tab(main, R.id.nav_kindergarten);
		final ListView list = (ListView) garden.findViewById(R.id.appList);
		// More than one row means the menu has arrived; with fewer, the loop below could miss the
		// title.
		waitFor(() -> list.getAdapter().getCount() > 1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items are MenuBean; null items are skipped.
			if (item != null && title.equals(((net.calririo.entities.GardenHouseData.QueryBean.MenuBean) item).getName())) {
				// The loop index serves as both the position and the id.
				list.performItemClick(list, i, i);
				return nextScreen();
			}
		}
		// Fails the test when no entry carries the title.
		throw new AssertionError("no menu " + title);
	}

	static List<String> names(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every item must be an AddressBookEntity; anything else throws a ClassCastException.
			out.add(((AddressBookEntity) list.getAdapter().getItem(i)).getName());
		}
		return out;
	}

	@Test
	public void addressListTabSortsByPinyinFiltersAndOpensProfile() throws Exception {
		Activity contacts = tab(loginAs("teacher", "teach123"), R.id.nav_contact);
		final ListView list = (ListView) contacts.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// the first class's members in full-pinyin order (limama, lin, wanglaoshi, zhaoshushu); 琳 under L
		assertEquals("[李妈妈, 琳, 王老师, 赵叔叔]", names(list).toString());

		EditText filter = (EditText) contacts.findViewById(R.id.filter_edit);
		// The filter matches pinyin: "zhao" leaves a single name.
		filter.setText("zhao");
		assertEquals("[赵叔叔]", names(list).toString());
		// A single letter "w" matches only the teacher.
		filter.setText("w");
		assertEquals("[王老师]", names(list).toString());
		// After filtering, position 0 is the logged-in teacher's own entry.
		list.performItemClick(list, 0, 0);

		Activity profile = nextScreen();
		assertEquals(StudentInfoActivity.class, profile.getClass());
		// The profile fills in after it opens, so the test waits until its content is visible.
		waitFor(() -> profile.findViewById(R.id.llContent).getVisibility() == View.VISIBLE);
		assertEquals("王老师", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
		// one's own profile offers no chat
		assertEquals(View.GONE, profile.findViewById(R.id.btn_send_msg).getVisibility());
	}

	@Test
	public void addressBookTreeIsStoredAndSearchedAsOneTypes() throws Exception {
		Activity book = openGardenMenu(loginAs("teacher", "teach123"), "通讯录");
		final ExpandableListView tree = (ExpandableListView) book.findViewById(R.id.elv_children);
		// The tree has two groups, one per class.
		waitFor(() -> tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() == 2);
		// each class with its children, expanded
		assertEquals("小二班", ((net.calririo.entities.AddressBookGroupEntity) tree.getExpandableListAdapter().getGroup(1)).getCname());
		assertEquals("张小米", ((AddressBookEntity) tree.getExpandableListAdapter().getChild(1, 0)).getName());
		// Groups come expanded, so children can be read without clicking a group.
		assertTrue(tree.isGroupExpanded(1));

		book.findViewById(R.id.iv_search).performClick();
		Activity search = nextScreen();
		((EditText) search.findViewById(R.id.et_search)).setText("小米");
		final ListView results = (ListView) search.findViewById(R.id.lv_search_result);
		// Searching for the child's name finds exactly one result.
		waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
		results.performItemClick(results, 0, 0);

		Activity profile = nextScreen();
		assertEquals(StudentInfoActivity.class, profile.getClass());
		// The name is waited for because the profile loads asynchronously; the class must be the
		// second group's.
		waitFor(() -> "张小米".equals(((TextView) profile.findViewById(R.id.tv_name)).getText().toString()));
		assertEquals("小二班", ((TextView) profile.findViewById(R.id.tv_class)).getText().toString());
	}

	@Test
	public void classAddressListSwitchesGroupAndOpensTeacherProfileAndPhoto() throws Exception {
		Activity address = openGardenMenu(loginAs("teacher", "teach123"), "班级通讯录");
		final ListView list = (ListView) address.findViewById(R.id.list);
		final TextView title = (TextView) address.findViewById(R.id.tvTitle);
		// The list shows the first class's four members, and the title names that class.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertEquals("大一班", title.getText().toString());

		// the group picker under the title: the school's teachers
		title.performClick();
		// The group picker is a PopupWindow, and Robolectric's application shadow keeps the latest
		// one shown.
		PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView groups = (ListView) popup.getContentView().findViewById(R.id.lv_drop_list);
		// Position 2 of the drop list is the school's teachers group.
		groups.performItemClick(groups, 2, 2);
		// Only one teacher is listed.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("老师", title.getText().toString());
		list.performItemClick(list, 0, 0);

		Activity profile = nextScreen();
		assertEquals(TeacherInfoActivity.class, profile.getClass());
		waitFor(() -> profile.findViewById(R.id.llContent).getVisibility() == View.VISIBLE);
		assertEquals("王老师", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
		// The shown job title must equal what Utils.getPositionString gives for value 1.
		assertEquals(Utils.getPositionString(profile, 1), ((TextView) profile.findViewById(R.id.tv_type)).getText().toString());
		// no chatting with oneself
		assertEquals(View.GONE, profile.findViewById(R.id.btn_send_msg).getVisibility());
		// the pictures of the notices the teacher sent open in the photo viewer
		profile.findViewById(R.id.iv_0).performClick();
		Activity photos = nextScreen();
		assertEquals(PhotoViewActivity.class, photos.getClass());
		// Expects exactly one picture URL, built with StandInServer.url.
		assertArrayEquals(new String[] { StandInServer.url("img/notice9001.png") },
				photos.getIntent().getStringArrayExtra("imageUrls"));
	}
}
