/*
 * Walks a logged-in user through the O2O shop reached from the Kindergarten tab's 商城 menu,
 * checking screens against the server's stored lists of visits, favourites, orders, coupons and
 * comments. Helpers find list rows by item name or text and tap them, showTab switches the shop's
 * TabHost directly, and waitLater advances the main looper's clock between polls so delayed work
 * becomes due. RetentionValue.SAVE_CITY is a static that the city picker writes, so setUp resets
 * it to 0 before each test. The payment flag set with PayTask.setPaidForTest is cleared in a
 * finally block wherever it is set.
 */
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import net.calririo.o2o.entities.O2OComment;
import net.calririo.o2o.entities.O2OCoupon;
import net.calririo.o2o.entities.O2OFavorite;
import net.calririo.o2o.entities.O2OOrder;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The local-services shop (O2O): its tabs, search, products and stores, orders and payment. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		// The static city choice outlives a test; one test expects it to become 440100 after
		// picking 广州市, so each test starts from 0.
		RetentionValue.SAVE_CITY = 0;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** From the main screen: taps the Kindergarten tab's 商城 menu, which asks the server before opening. */
	private static void tapShopMenu(Activity main) throws Exception {
		Activity garden = tab(main, R.id.nav_kindergarten);
		final ListView list = (ListView) garden.findViewById(R.id.appList);
		// The menu list fills from the server; more than one entry means it has loaded.
		waitFor(() -> list.getAdapter().getCount() > 1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Null rows are skipped; every other row is cast to MenuBean, so a row of another type
			// fails the test with a cast error.
			if (item != null && "商城".equals(((net.calririo.entities.GardenHouseData.QueryBean.MenuBean) item).getName())) {
				list.performItemClick(list, i, i);
				return;
			}
		}
		// Reached only when no row's name is 商城.
		throw new AssertionError("no shop menu");
	}

	private static Activity openShop(Activity main) throws Exception {
		tapShopMenu(main);
		return nextScreen();
	}

	/** Taps the swimming lesson in the shop's list, once the list shows it, and returns its product screen. */
	private static Activity openSwimmingLesson(Activity shop) throws Exception {
		final ListView items = (ListView) shop.findViewById(R.id.item_listView);
		waitFor(() -> names(items).contains("亲子游泳体验课"));
		// The position comes from the names as they stand once the wait succeeds; the click passes
		// no row view.
		items.performItemClick(null, names(items).indexOf("亲子游泳体验课"), 0);
		return next(shop);
	}

	private static List<String> names(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		// A list with no adapter yet gives an empty list instead of failing, so waitFor can poll
		// it before the data arrives; every item must be an O2OItem.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(((O2OItem) list.getAdapter().getItem(i)).getItemName());
		}
		return out;
	}

	private static void clickText(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches on the item's string form containing the text, so the first row whose
			// toString contains it is tapped.
			if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** The shop's tab widget's tap (Robolectric's TabHost keeps no tab views): 0 service, 1 search, 2 mine. */
	private static void showTab(Activity shop, int tab) {
		((TabHost) shop.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		// Runs what the tab change posted to the main looper before the caller looks at the new
		// tab.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Waits as waitFor does, letting the main looper's clock run on (for delayed messages). */
	private static void waitLater(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			// Each poll moves the clock 100 ms, so a message posted with a delay becomes due after
			// enough polls instead of never.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return condition.call();
		});
	}

	@Test
	public void shopOpensInTheSchoolCityAndFiltersByCityAndCategory() throws Exception {
		final MainActivity main = (MainActivity) loginAs("parent", "parent123");
		// Opening the shop waits until main's isO2OVisited flag reads false.
		waitFor(() -> !main.isO2OVisited);
		Activity shop = openShop(main);
		// The server records the visit under user id 2001, the parent's id.
		assertTrue(server.list("o2oVisits").contains(new JsonPrimitive(2001)));
		TextView title = (TextView) shop.findViewById(R.id.tvTitle);
		assertEquals("深圳市", title.getText().toString());
		final ListView items = (ListView) shop.findViewById(R.id.item_listView);
		// 深圳市 is shown first, and its two products come in exactly this order.
		waitFor(() -> names(items).toString().equals("[周末亲子手工课, 亲子游泳体验课]"));

		title.performClick();
		Activity city = next(shop);
		clickText((ListView) city.findViewById(R.id.city_list), "广州市");
		waitFor(() -> names(items).toString().equals("[儿童写真套餐, 亲子英语启蒙]"));
		assertEquals("广州市", title.getText().toString());
		// Picking a city both reloads the list and stores 440100 in the static.
		assertEquals(440100, RetentionValue.SAVE_CITY);

		shop.findViewById(R.id.t_alltype_layout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ListView types = (ListView) popup.getContentView().findViewById(R.id.o2opublicListView);
		// The type list in the popup loads on its own; three entries are expected.
		waitFor(() -> types.getAdapter().getCount() == 3);
		// Checks all three rows and taps the one named 早教课程, without stopping at it.
		for (int i = 0; i < 3; i++) {
			if ("早教课程".equals(((net.calririo.o2o.entities.O2OPublic) types.getAdapter().getItem(i)).getName())) {
				types.performItemClick(null, i, i);
			}
		}
		waitFor(() -> names(items).toString().equals("[亲子英语启蒙]"));
		assertEquals("早教课程", ((TextView) shop.findViewById(R.id.t_alltype)).getText().toString());
		// Picking a type filters the list to 亲子英语启蒙, puts the type's name in the header and closes
		// the popup.
		assertFalse(popup.isShowing());
	}

	@Test
	public void searchFindsByNameInTheSavedCityAndOpensTheProduct() throws Exception {
		Activity shop = openShop(loginAs("parent", "parent123"));
		((TextView) shop.findViewById(R.id.tvTitle)).performClick();
		// Picks 深圳市 through the picker so the search runs in that city.
		clickText((ListView) next(shop).findViewById(R.id.city_list), "深圳市");
		showTab(shop, 1);
		((EditText) shop.findViewById(R.id.o2osearch)).setText("亲子");
		final ListView results = (ListView) shop.findViewById(R.id.search_listView);
		// waitLater, not waitFor: the results appear only once the main looper's clock moves on.
		waitLater(() -> names(results).size() > 0);
		// 亲子英语启蒙 is sold in Guangzhou only
		assertEquals("[亲子游泳体验课, 周末亲子手工课]", names(results).toString());
		// Row 0 is 亲子游泳体验课, so its product screen must show that name.
		results.performItemClick(null, 0, 0);
		final Activity product = next(shop);
		assertTrue(product instanceof O2OProductDescriptionActivity);
		waitFor(() -> "亲子游泳体验课".equals(((TextView) product.findViewById(R.id.itemName)).getText().toString()));
	}

	@Test
	public void productShowsItsCommentsStoresAndPicturesAndTogglesTheFavourite() throws Exception {
		Activity shop = openShop(loginAs("parent", "parent123"));
		final Activity product = openSwimmingLesson(shop);
		final ListView comments = (ListView) product.findViewById(R.id.store_commen_list);
		// The product's comments load after the screen opens; one stored comment is expected.
		waitFor(() -> comments.getAdapter().getCount() == 1);
		assertEquals("教练很耐心", ((O2OComment) comments.getAdapter().getItem(0)).getContent());
		// the star is the average of the comments (8 of 10)
		assertEquals("¥99.0", ((TextView) product.findViewById(R.id.productPrice)).getText().toString());
		// One comment with score 8 shows as 4.0, the same halving that stores a rating bar's 4 as
		// score 8 in the order test.
		assertTrue(((TextView) product.findViewById(R.id.totalpoint)).getText().toString().startsWith("4.0"));
		waitFor(() -> "阳光亲子乐园福田店".equals(((TextView) product.findViewById(R.id.shopinfor_itemName)).getText().toString()));
		// The text carries the store count, 2, which the store list opened below matches.
		assertEquals("查看全部2家门店", ((TextView) product.findViewById(R.id.t_stores)).getText().toString());

		product.findViewById(R.id.productphoto).performClick();
		Activity pictures = next(product);
		// One pager page per product picture: two.
		assertEquals(2, ((android.support.v4.view.ViewPager) pictures.findViewById(R.id.gesture_image_viewpager)).getAdapter().getCount());

		product.findViewById(R.id.t_stores).performClick();
		Activity stores = next(product);
		final ListView storeList = (ListView) stores.findViewById(R.id.store_listView);
		waitFor(() -> storeList.getAdapter().getCount() == 2);
		// Position 1 is the second store, 南山店, not the 福田店 the product screen names.
		storeList.performItemClick(null, 1, 1);
		final Activity store = next(stores);
		assertEquals("阳光亲子乐园南山店", ((TextView) store.findViewById(R.id.store_name)).getText().toString());
		final ListView services = (ListView) store.findViewById(R.id.store_service);
		final ListView storeComments = (ListView) store.findViewById(R.id.store_comment_list);
		// Both of the store's lists load separately, so the wait covers both.
		waitFor(() -> services.getAdapter().getCount() == 1 && storeComments.getAdapter().getCount() == 1);
		assertEquals("亲子游泳体验课", ((O2OItem) services.getAdapter().getItem(0)).getItemName());

		final TextView favour = (TextView) product.findViewById(R.id.addorcancelFavor);
		favour.performClick();
		// Once the server accepts the favourite, the same button switches to the cancel text.
		waitLater(() -> favour.getText().toString().equals(product.getString(R.string.productCancelFavor)));
		showTab(shop, 2);
		shop.findViewById(R.id.o2o_person_favor).performClick();
		final ListView mine = (ListView) shop.findViewById(R.id.o2o_person_list);
		// The favourites list in the My tab of the still-open shop now holds this product.
		waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
		assertEquals("亲子游泳体验课", ((O2OFavorite) mine.getAdapter().getItem(0)).getItemName());
		favour.performClick();
		waitLater(() -> favour.getText().toString().equals(product.getString(R.string.productFavor)));
		// The second tap removes the favourite from the server's list as well as flipping the text
		// back.
		assertEquals(0, server.list("o2oFavorites").size());
	}

	@Test
	public void unpaidOrderStaysInObligationsAndPaidOneGivesCouponAndComment() throws Exception {
		Activity shop = openShop(loginAs("parent", "parent123"));
		final Activity product = openSwimmingLesson(shop);
		waitFor(() -> "亲子游泳体验课".equals(((TextView) product.findViewById(R.id.itemName)).getText().toString()));
		product.findViewById(R.id.productshop).performClick();
		// productshop on the product screen opens the confirm screen, whose own productshop button
		// pays.
		Activity confirm = next(product);
		// the screen holds its order once it has read the stand-in's reply
		waitFor(() -> ReflectionHelpers.getField(confirm, "o2oOrder") != null);
		confirm.findViewById(R.id.productshop).performClick();
		// the payment stand-in answers unpaid
		waitFor(() -> "6001".equals(ShadowToast.getTextOfLatestToast()));
		// Both screens are closed so the shop is current again for the My tab checks.
		confirm.finish();
		product.finish();

		showTab(shop, 2);
		final ListView mine = (ListView) shop.findViewById(R.id.o2o_person_list);
		waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
		O2OOrder order = (O2OOrder) mine.getAdapter().getItem(0);
		// The unpaid order waits in the My tab's list at the product's price, 99.0.
		assertEquals(99.0f, order.getPresentPrice(), 0.001f);
		// A static flag; the finally block clears it even when a wait fails, so later tests see
		// unpaid payments again.
		PayTask.setPaidForTest(true);
		try {
			// getView builds a fresh row for position 0 and its pay button is tapped directly,
			// since this list is never laid out.
			mine.getAdapter().getView(0, null, mine).findViewById(R.id.aimmediate_payment).performClick();
			final Activity pay = next(shop);
			pay.findViewById(R.id.productshop).performClick();
			// The pay screen finishes itself after a paid result.
			waitFor(pay::isFinishing);
		} finally {
			PayTask.setPaidForTest(false);
		}
		JsonObject paid = server.list("o2oOrders").get(0).getAsJsonObject();
		assertTrue(paid.get("paid").getAsBoolean());
		shop.findViewById(R.id.o2o_person_obligation).performClick();
		// Once paid, the obligations list is empty.
		waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 0);

		shop.findViewById(R.id.o2o_person_coupon).performClick();
		waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
		mine.performItemClick(null, 0, 0);
		Activity coupon = next(shop);
		String number = server.list("o2oCoupons").get(0).getAsJsonObject().get("cno").getAsString();
		// The coupon screen shows the number the server generated for the paid order.
		assertEquals(number, ((TextView) coupon.findViewById(R.id.couponNo)).getText().toString());

		shop.findViewById(R.id.o2o_person_paid).performClick();
		Activity paidList = next(shop);
		final ListView orders = (ListView) paidList.findViewById(R.id.paid_list);
		waitFor(() -> orders.getAdapter().getCount() == 1);
		// an empty comment is refused with the server's message
		orders.getAdapter().getView(0, null, orders).findViewById(R.id.o2o_evaluation).performClick();
		Activity comment = next(paidList);
		comment.findViewById(R.id.btn_send).performClick();
		waitFor(() -> "评价内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		orders.getAdapter().getView(0, null, orders).findViewById(R.id.o2o_evaluation).performClick();
		Activity again = next(paidList);
		((TextView) again.findViewById(R.id.comment)).setText("水温合适");
		((android.widget.RatingBar) again.findViewById(R.id.rating_bar)).setRating(4);
		again.findViewById(R.id.btn_send).performClick();
		// Success is announced with the app's own sendmsgcomment string, not a server message.
		waitFor(() -> again.getString(R.string.sendmsgcomment).equals(ShadowToast.getTextOfLatestToast()));
		// Index 1: the new comment follows the one the product screen already showed.
		JsonObject written = server.list("o2oComments").get(1).getAsJsonObject();
		assertEquals("水温合适", written.get("content").getAsString());
		// Rating 4 on the bar is stored as score 8.
		assertEquals(8, written.get("score").getAsInt());
		// The comment is tied to the paid order through the order's id.
		assertEquals(paid.get("id"), written.get("oid"));
		// a second visit rewrites it, starting from the comment as written
		shop.findViewById(R.id.o2o_person_paid).performClick();
		paidList = next(shop);
		final ListView rewritable = (ListView) paidList.findViewById(R.id.paid_list);
		waitFor(() -> rewritable.getAdapter().getCount() == 1);
		rewritable.getAdapter().getView(0, null, rewritable).findViewById(R.id.o2o_evaluation).performClick();
		final Activity rewrite = next(paidList);
		waitFor(() -> "水温合适".equals(((TextView) rewrite.findViewById(R.id.comment)).getText().toString()));
		// The rewrite screen starts from the stored text and the rating 4, score 8 halved.
		assertEquals(4f, ((android.widget.RatingBar) rewrite.findViewById(R.id.rating_bar)).getRating(), 0.01f);
	}

	@Test
	public void confirmScreenSaysWhenItsOrderIsNotReadyOrIsRefused() throws Exception {
		Activity shop = openShop(loginAs("parent", "parent123"));
		final Activity product = openSwimmingLesson(shop);
		waitFor(() -> "亲子游泳体验课".equals(((TextView) product.findViewById(R.id.itemName)).getText().toString()));

		// the server is slow to place the order: a tap on pay meanwhile says so
		product.findViewById(R.id.productshop).performClick();
		final Activity pay;
		// The pay screen is opened and tapped while this thread holds the server object's monitor;
		// the expected toast, R.string.loading, means no order has been read yet.
		synchronized (server) {
			pay = next(product);
			pay.findViewById(R.id.productshop).performClick();
			assertEquals(pay.getString(R.string.loading), ShadowToast.getTextOfLatestToast());
		}
		// After the lock is released the order arrives and the screen stores it.
		waitFor(() -> ReflectionHelpers.getField(pay, "o2oOrder") != null);

		// the order is paid elsewhere meanwhile: the server refuses this payment, and the screen says so and closes
		server.list("o2oOrders").get(0).getAsJsonObject().addProperty("paid", true);
		PayTask.setPaidForTest(true);
		try {
			pay.findViewById(R.id.productshop).performClick();
			// Even with the payment flag set to paid, the server refuses and the screen closes.
			waitFor(pay::isFinishing);
		} finally {
			PayTask.setPaidForTest(false);
		}
		waitFor(() -> "订单已付款".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void closedShopOnlySaysSo() throws Exception {
		// Sets the school's o2o field to 0 before the teacher logs in.
		server.state.getAsJsonObject("school").addProperty("o2o", 0);
		tapShopMenu(loginAs("teacher", "teach123"));
		waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.function_not_open)
				.equals(ShadowToast.getTextOfLatestToast()));
		// Moves the clock a second so that any delayed screen start would be recorded before the
		// check.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// No activity was started: the shop menu only shows the toast.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
