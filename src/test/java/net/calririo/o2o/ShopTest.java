package net.calririo.o2o;

import static net.calririo.student.AppTestSupport.loginAs;
import static net.calririo.student.AppTestSupport.next;
import static net.calririo.student.AppTestSupport.nextScreen;
import static net.calririo.student.AppTestSupport.tab;
import static net.calririo.student.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import net.calririo.o2o.entities.O2OItem;
import net.calririo.o2o.utils.RetentionValue;
import net.calririo.student.AppTestSupport;
import net.calririo.student.MainActivity;
import net.calririo.student.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The local-services shop (O2O): its tabs, search, products and stores, orders and payment. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		RetentionValue.SAVE_CITY = 0;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** From the main screen: the Kindergarten tab's 商城 menu, which asks the server before opening. */
	private static Activity openShop(Activity main) throws Exception {
		Activity garden = tab(main, R.id.nav_kindergarten);
		final ListView list = (ListView) garden.findViewById(R.id.appList);
		waitFor(() -> list.getAdapter().getCount() > 1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item != null && "商城".equals(((net.calririo.entities.GardenHouseData.QueryBean.MenuBean) item).getName())) {
				list.performItemClick(list, i, i);
				return nextScreen();
			}
		}
		throw new AssertionError("no shop menu");
	}

	private static List<String> names(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(((O2OItem) list.getAdapter().getItem(i)).getItemName());
		}
		return out;
	}

	private static void clickText(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	@Test
	public void shopOpensInTheSchoolCityAndFiltersByCityAndCategory() throws Exception {
		final MainActivity main = (MainActivity) loginAs("parent", "parent123");
		waitFor(() -> !main.isO2OVisited);
		Activity shop = openShop(main);
		assertTrue(server.list("o2oVisits").contains(new JsonPrimitive(2001)));
		TextView title = (TextView) shop.findViewById(R.id.tvTitle);
		assertEquals("深圳市", title.getText().toString());
		final ListView items = (ListView) shop.findViewById(R.id.item_listView);
		waitFor(() -> names(items).toString().equals("[周末亲子手工课, 亲子游泳体验课]"));

		title.performClick();
		Activity city = next(shop);
		clickText((ListView) city.findViewById(R.id.city_list), "广州市");
		waitFor(() -> names(items).toString().equals("[儿童写真套餐, 亲子英语启蒙]"));
		assertEquals("广州市", title.getText().toString());
		assertEquals(440100, RetentionValue.SAVE_CITY);

		shop.findViewById(R.id.t_alltype_layout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ListView types = (ListView) popup.getContentView().findViewById(R.id.o2opublicListView);
		waitFor(() -> types.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++) {
			if ("早教课程".equals(((net.calririo.o2o.entities.O2OPublic) types.getAdapter().getItem(i)).getName())) {
				types.performItemClick(null, i, i);
			}
		}
		waitFor(() -> names(items).toString().equals("[亲子英语启蒙]"));
		assertEquals("早教课程", ((TextView) shop.findViewById(R.id.t_alltype)).getText().toString());
		assertFalse(popup.isShowing());
	}
}
