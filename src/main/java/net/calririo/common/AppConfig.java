/*
 * Resolves menu titles sent by the server to screens and icons through one static table, which is
 * indexed by title in sMenuMap when the class loads. startActivity looks up a title and builds an
 * Intent carrying that row's extras. It starts the Intent at once, or, for the shop screen, only
 * after a background check with the server succeeds. getResIcon reads the same row for its icon,
 * and getColorString maps a weekday string to one of seven colors by its last character.
 */
package net.calririo.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.easemob.chatuidemo.InteractActivity;
import com.net.abblibrary.TestCommAdapterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

import net.calririo.http.AbaobaoGet2ApiImpl;
import net.calririo.o2o.O2OMainActivity;
import net.calririo.o2o.O2OPaidActivity;
import net.calririo.o2o.entities.O2OVisited;
import net.calririo.student.AbaobaoApplication;
import net.calririo.student.AboutActivity;
import net.calririo.student.AddressActivity;
import net.calririo.student.AddressBookActivity;
import net.calririo.student.AlbumClassActivity;
import net.calririo.student.AppCenterActivity;
import net.calririo.student.BabyNoteListActivity;
import net.calririo.student.BabyOwnDetailActivity;
import net.calririo.student.BabySchoolActivity;
import net.calririo.student.ChangepwdActivity;
import net.calririo.student.CompleteDataActivity;
import net.calririo.student.CourseActivity;
import net.calririo.student.GrowupActivity;
import net.calririo.student.GrowupClassActivity;
import net.calririo.student.HelpActivity;
import net.calririo.student.IdentitySelectActivity;
import net.calririo.student.ChooseAddressActivity;
import net.calririo.student.IntegralListActivity;
import net.calririo.student.IntegralMallActiivty;
import net.calririo.student.NotifyActivity;
import net.calririo.student.OnlinePayAcitivity;
import net.calririo.student.ParentBabyTimeLineActivity;
import net.calririo.student.PersonalInfoActivity;
import net.calririo.student.PickupActivity;
import net.calririo.student.QRCodeActivity;
import net.calririo.student.R;
import net.calririo.student.ReceiveIntegralActivity;
import net.calririo.student.ScheduleActivity;
import net.calririo.student.SettingActivity;
import net.calririo.student.SpecialColumnActivity;
import net.calririo.student.TeacherCommentActivity;
import net.calririo.student.VideoActivity;
import net.calririo.student.WriteNotifyActivity;

/**
 * @ClassName: AppConfig
 * @Description: 服务器下发的菜单（班级页、园所页、我的页）按标题打开对应界面并给出图标；
 * 另给出食谱/课程列表中星期几的颜色。
 */
public class AppConfig {

	/** 附加参数的值以 "@" 开头时，表示取登录信息（SharedPreferences "abaobao"）中的同名项；布尔值原样传 */
	private static final String PREF_PREFIX = "@";

	/**
	 * 菜单表：标题、界面、图标，其后为成对的附加参数（名, 值）。同一界面可有多个标题。
	 */
	private static final Object[][] MENUS = {
			// 通知
			{ "通知", NotifyActivity.class, R.drawable.menu_notice },
			{ "班级通知", NotifyActivity.class, R.drawable.menu_notice },
			{ "园所通知", NotifyActivity.class, R.drawable.menu_notice },
			{ "写通知", WriteNotifyActivity.class, R.drawable.menu_write_notice },
			{ "发布通知", WriteNotifyActivity.class, R.drawable.menu_write_notice },
			// 成长记录
			{ "成长记录", GrowupActivity.class, R.drawable.menu_growup },
			{ "班级成长", GrowupClassActivity.class, R.drawable.menu_growup_class },
			{ "宝宝时光轴", ParentBabyTimeLineActivity.class, R.drawable.menu_timeline },
			{ "个人主页", PersonalInfoActivity.class, R.drawable.menu_personal,
					"uid", "@uid", "sname", "@sname", "groupName", "@classname", "isLookTeacher", true },
			// 相册、评语、专栏
			{ "相册", AlbumClassActivity.class, R.drawable.menu_album },
			{ "班级相册", AlbumClassActivity.class, R.drawable.menu_album },
			{ "老师评语", TeacherCommentActivity.class, R.drawable.menu_comment },
			{ "主题活动", SpecialColumnActivity.class, R.drawable.menu_activity, "type", "interact" },
			{ "专栏", SpecialColumnActivity.class, R.drawable.menu_special, "type", "interact" },
			{ "园所新闻", SpecialColumnActivity.class, R.drawable.menu_special, "type", "my" },
			// 食谱、课程、周计划、接送、请假、缴费
			{ "食谱", CourseActivity.class, R.drawable.menu_cookbook },
			{ "课程", CourseActivity.class, R.drawable.menu_course },
			{ "周计划", ScheduleActivity.class, R.drawable.menu_schedule },
			{ "接送", PickupActivity.class, R.drawable.menu_pickup },
			{ "请假", BabyNoteListActivity.class, R.drawable.menu_leave },
			{ "缴费", OnlinePayAcitivity.class, R.drawable.menu_pay },
			// 积分
			{ "积分", ReceiveIntegralActivity.class, R.drawable.menu_integral },
			{ "签到", ReceiveIntegralActivity.class, R.drawable.menu_integral },
			{ "积分明细", IntegralListActivity.class, R.drawable.menu_integral_list },
			{ "积分商城", IntegralMallActiivty.class, R.drawable.menu_integral_mall },
			// 视频
			{ "班级视频", VideoActivity.class, R.drawable.menu_video },
			{ "摄像头", VideoActivity.class, R.drawable.menu_video },
			{ "亲子视频", BabySchoolActivity.class, R.drawable.menu_baby_school },
			{ "亲子学堂", BabySchoolActivity.class, R.drawable.menu_baby_school },
			// 通讯录、互动
			{ "通讯录", AddressBookActivity.class, R.drawable.menu_address_book },
			{ "班级通讯录", AddressActivity.class, R.drawable.menu_address },
			{ "互动", InteractActivity.class, R.drawable.menu_interact },
			// 我的
			{ "应用中心", AppCenterActivity.class, R.drawable.menu_app_center },
			{ "设置", SettingActivity.class, R.drawable.menu_setting },
			{ "身份选择", IdentitySelectActivity.class, R.drawable.menu_identity },
			{ "切换身份", IdentitySelectActivity.class, R.drawable.menu_identity },
			{ "完善资料", CompleteDataActivity.class, R.drawable.menu_profile },
			{ "我的资料", CompleteDataActivity.class, R.drawable.menu_profile },
			{ "宝宝资料", BabyOwnDetailActivity.class, R.drawable.menu_baby_profile },
			{ "修改密码", ChangepwdActivity.class, R.drawable.menu_password },
			{ "二维码", QRCodeActivity.class, R.drawable.menu_qrcode },
			{ "关于", AboutActivity.class, R.drawable.menu_about },
			{ "帮助", HelpActivity.class, R.drawable.menu_help },
			{ "所在地区", ChooseAddressActivity.class, R.drawable.menu_region },
			{ "适配器示例", TestCommAdapterActivity.class, R.drawable.menu_demo },
			// 商城
			{ "服务", O2OMainActivity.class, R.drawable.menu_shop },
			{ "商城", O2OMainActivity.class, R.drawable.menu_shop },
			{ "我的订单", O2OPaidActivity.class, R.drawable.menu_order },
	};

	/**
	 * Keyed by the title in column 0. Each row must hold a String title, an Activity class and an
	 * Integer icon, followed by pairs of a String name and a String or Boolean value, or the casts
	 * below throw. A title listed twice keeps only its later row.
	 */
	private static final Map<String, Object[]> sMenuMap = new HashMap<String, Object[]>();

	static {
		for (Object[] menu : MENUS) {
			sMenuMap.put((String) menu[0], menu);
		}
	}

	/** 星期 一~日 的颜色 */
	private static final String[] WEEK_COLORS = { "#FF6D6D", "#FFA24C", "#F2B705", "#5BC86B",
			"#4FB6E8", "#8E7CE6", "#E96FB4" };
	private static final String WEEK_NAMES = "一二三四五六日";
	private static final String DEFAULT_COLOR = "#999999";

	private static Object[] find(String title) {
		// Trims surrounding spaces, so a padded title still finds its row; null or an unlisted
		// title gives null.
		return title == null ? null : sMenuMap.get(title.trim());
	}

	/**
	 * 按菜单标题打开对应界面，返回是否打开；标题没有对应界面时提示功能未开放。
	 */
	public static boolean startActivity(Context context, String title) {
		Object[] menu = find(title);
		if (menu == null) {
			Toast.makeText(context, R.string.function_not_open, Toast.LENGTH_SHORT).show();
			return false;
		}
		Intent intent = new Intent(context, (Class<?>) menu[1]);
		SharedPreferences preferences = null;
		// Extras start at column 3 and come in pairs, and a trailing name without a value is
		// skipped. For 个人主页 the pairs are read at 3, 5, 7 and 9: uid, sname and groupName come
		// from saved preferences, and isLookTeacher is put as boolean true.
		for (int i = 3; i + 1 < menu.length; i += 2) {
			// Booleans go in as boolean extras; every other value is cast to String.
			if (menu[i + 1] instanceof Boolean) {
				intent.putExtra((String) menu[i], (Boolean) menu[i + 1]);
				continue;
			}
			String value = (String) menu[i + 1];
			if (value.startsWith(PREF_PREFIX)) {
				if (preferences == null) {
					// Preferences are opened at most once per call, and only if some value needs
					// them.
					preferences = context.getSharedPreferences("abaobao", Context.MODE_PRIVATE);
				}
				// The text after @ names the preference key; for example, @classname reads
				// classname, and a missing key gives an empty string.
				value = preferences.getString(value.substring(PREF_PREFIX.length()), "");
			}
			intent.putExtra((String) menu[i], value);
		}
		if (!(context instanceof Activity)) {
			// Starting from a context that is not an Activity needs a new task. The flag is set
			// before the shop branch, so the delayed start gets it too.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// For the shop, true is returned as soon as the check is launched, before it is known
		// whether the screen will open.
		if (menu[1] == O2OMainActivity.class) {
			startShop(context, intent);
			return true;
		}
		context.startActivity(intent);
		return true;
	}

	/**
	 * 商城先问服务器是否开通 (isO2OOn, 同时记为已访问); 开通时带上所在城市 (regionId, regionName,
	 * 即 O2OServiceFragment 读取的城市) 打开, 否则提示功能未开放.
	 */
	private static void startShop(final Context context, final Intent intent) {
		// Bound to the main looper, so the result handling below, with its toast and start, runs
		// on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				// The check sends only the app-wide token, under the name Token.
				params.add(new BasicNameValuePair("Token", AbaobaoApplication.token));
				final O2OVisited visited = new AbaobaoGet2ApiImpl().isO2OOn(params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null reply is treated the same as a service that is switched off.
						if (visited == null || !visited.getIs()) {
							Toast.makeText(context, R.string.function_not_open, Toast.LENGTH_SHORT).show();
							return;
						}
						// Copies the city from the reply onto the prepared Intent, so the shop
						// opens for the city the server returned.
						intent.putExtra("regionId", visited.getCid());
						intent.putExtra("regionName", visited.getCname());
						context.startActivity(intent);
					}
				});
			}
		}.start();
	}

	/** 菜单标题对应的图标，没有时为默认图标 */
	public static int getResIcon(String title) {
		Object[] menu = find(title);
		// Unknown titles get menu_default; the cast unboxes the Integer stored in column 2.
		return menu == null ? R.drawable.menu_default : (Integer) menu[2];
	}

	/**
	 * 星期几（"星期一"、"周一" 等，以 一~日/天 结尾）对应的颜色，形如 "#RRGGBB"；无法识别时为灰色。
	 */
	public static String getColorString(String week) {
		if (week == null) {
			return DEFAULT_COLOR;
		}
		week = week.trim();
		// Blank input returns the default before charAt could fail on an empty string.
		if (week.length() == 0) {
			return DEFAULT_COLOR;
		}
		// Only the last character counts, so 星期三 and 周三 both give index 2 and #F2B705. 天 is first
		// turned into 日, so 周天 gives index 6.
		char last = week.charAt(week.length() - 1);
		if (last == '天') {
			last = '日';
		}
		int index = WEEK_NAMES.indexOf(last);
		// Anything that doesn't end in a weekday character, such as Monday, gets the grey default.
		return index < 0 ? DEFAULT_COLOR : WEEK_COLORS[index];
	}
}
