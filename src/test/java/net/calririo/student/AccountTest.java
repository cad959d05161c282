/*
 * Runs the account screens end to end under Robolectric, from logging in through password recovery
 * and change, email and mobile binding, settings, the about screen, profile and child data, and
 * invitations. Each test gets a fresh StandInServer from setUp, and the app talks only to it. The
 * tests drive the real activities by tapping views, then check two things: what the app shows
 * (toasts, texts, preferences in "abaobao") and what the server recorded (its users, lists, stored
 * files and outbox of sent messages). Verification codes are not known in advance, so they are
 * read back from that outbox. The helpers at the end find a My-tab menu by title, fill input
 * dialogs, and click views found by walking the view tree.
 */
package net.calririo.student;

import static net.calririo.student.AppTestSupport.launch;
import static net.calririo.student.AppTestSupport.logIn;
import static net.calririo.student.AppTestSupport.loginAs;
import static net.calririo.student.AppTestSupport.next;
import static net.calririo.student.AppTestSupport.nextScreen;
import static net.calririo.student.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.calririo.entities.MyData;
import net.calririo.service.UpdateBarService;
import net.calririo.utils.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The account: password, bindings, settings, about, profile data and inviting, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Serves every request of one test and holds its data; it is replaced in every setUp.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// A new server per test keeps users, codes and lists from leaking between tests.
		server = AppTestSupport.startServer();
		// the device has its memory card (camera pictures and downloads go there)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Walks the forgotten-password flow: an unbound number is refused, a wrong code is rejected,
	 * and the real code sets a new password that login then accepts while the old one fails.
	 */
	@Test
	public void recoverPasswordByCodeSentToThePhone() throws Exception {
		Activity login = launch();
		login.findViewById(R.id.tv_forget_pwd).performClick();
		Activity forget = next(login);
		forget.findViewById(R.id.btn_forget_phone_reset).performClick();
		inputDialog("13900000009");
		// An unknown number must not open the reset screen, so the same forget screen is reused
		// below.
		waitFor(() -> "该手机号未绑定账号".equals(ShadowToast.getTextOfLatestToast()));

		forget.findViewById(R.id.btn_forget_phone_reset).performClick();
		inputDialog("13900000002");
		Activity reset = next(forget);
		// The code is only known from the server's outbox, so it is read before typing the wrong
		// one.
		String code = code("sms 13900000002");
		type(reset, R.id.et_input_new_pwd, "newpass1");
		type(reset, R.id.et_input_new_pwd_again, "newpass1");
		// This picks a six-digit code guaranteed to differ from the real one: if the real code is
		// 000000 it types 111111, otherwise 000000.
		type(reset, R.id.et_input_vcode, code.equals("000000") ? "111111" : "000000");
		reset.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> reset.getString(R.string.vcode_incorrect).equals(ShadowToast.getTextOfLatestToast()));
		type(reset, R.id.et_input_vcode, code);
		reset.findViewById(R.id.btn_confirm).performClick();
		// Finishing with RESULT_OK is how the reset screen reports success to the login screen.
		waitFor(reset::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());

		// The login screen is still open underneath, so the old password is tried first and must
		// now fail.
		logIn(login, "parent", "parent123");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		logIn(login, "parent", "newpass1");
		assertEquals(MainActivity.class, next(login).getClass());
	}

	/**
	 * A wrong old password must leave the account unchanged and show the failure toast; the
	 * correct one then finishes the screen and stores the new password on the server.
	 */
	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		Activity change = openMine(loginAs("parent", "parent123"), "修改密码");
		type(change, R.id.et_oldpwd, "wrong12");
		type(change, R.id.et_newpwd, "secret88");
		type(change, R.id.et_repeatpwd, "secret88");
		change.findViewById(R.id.btn_save).performClick();
		waitFor(() -> change.getString(R.string.modify_pwd_fail).equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.et_oldpwd, "parent123");
		change.findViewById(R.id.btn_save).performClick();
		waitFor(change::isFinishing);
		// The server keeps the password in the user record, so the change is checked there rather
		// than by logging in again.
		assertEquals("secret88", user("parent").get("password").getAsString());
	}

	@Test
	public void bindEmailAndUnbindMobileByCodes() throws Exception {
		Activity main = loginAs("parent", "parent123");
		// The number is stored in preferences under a per-user key after login loads the profile;
		// waiting for it ensures the settings screen reads a bound mobile when it opens.
		waitFor(() -> "13900000002".equals(main.getSharedPreferences("abaobao", Context.MODE_PRIVATE).getString("mobile2001", "")));
		Activity settings = openMine(main, "设置");

		settings.findViewById(R.id.rl_bind_email).performClick();
		Activity bind = next(settings);
		// The first confirm asks for an address in an input dialog; the next screen then takes the
		// code mailed to it.
		bind.findViewById(R.id.btn_bind_confirm).performClick();
		inputDialog("li@home.example");
		Activity confirm = next(bind);
		type(confirm, R.id.et_input_vcode, code("mail li@home.example"));
		confirm.findViewById(R.id.btn_bind_confirm).performClick();
		waitFor(confirm::isFinishing);
		assertEquals("li@home.example", user("parent").get("email").getAsString());

		settings.findViewById(R.id.rl_bind_mobile).performClick();
		Activity unbind = next(settings);
		assertEquals("13900000002", ((TextView) unbind.findViewById(R.id.tv_unbind_num)).getText().toString());
		unbind.findViewById(R.id.btn_unbind_confirm).performClick();
		// Unbinding asks for confirmation in a dialog before the code screen opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_bottom_ok).performClick();
		Activity unbindConfirm = next(unbind);
		type(unbindConfirm, R.id.et_input_vcode, code("sms 13900000002"));
		unbindConfirm.findViewById(R.id.btn_unbind_confirm).performClick();
		waitFor(unbindConfirm::isFinishing);
		// After unbinding, the server keeps an empty string rather than removing the field.
		assertEquals("", user("parent").get("mobile").getAsString());
		// back on the settings screen, the unbound number is gone
		Instrumentation host = ReflectionHelpers.getField(settings, "mInstrumentation");
		host.callActivityOnPause(settings);
		host.callActivityOnResume(settings);
		assertEquals("", ((TextView) settings.findViewById(R.id.txt_mobile_bind)).getText().toString().trim());

		// settings shows the binding as it is now: the email bound, the mobile to bind anew
		Activity again = openMine(main, "设置");
		assertEquals("li@home.example", ((TextView) again.findViewById(R.id.txt_email_bind)).getText().toString().trim());
		again.findViewById(R.id.rl_bind_mobile).performClick();
		assertEquals(BindActivity.class, next(again).getClass());
	}

	@Test
	public void settingsKeepOptionsClearCacheAndLogOut() throws Exception {
		Activity main = loginAs("parent", "parent123");
		// The token is read before logging out so the server can be asked afterwards whether it
		// still knows it.
		String token = main.getSharedPreferences("abaobao", Context.MODE_PRIVATE).getString("token", "");
		Activity settings = openMine(main, "设置");
		// The quality switch writes its state at once, under a preference key that carries the
		// user's id.
		settings.findViewById(R.id.cb_quality_switch).performClick();
		assertTrue(main.getSharedPreferences("abaobao", Context.MODE_PRIVATE).getBoolean("pic_quality2001", false));

		settings.findViewById(R.id.tv_clean_image_cache).performClick();
		// Cache cleaning posts its work to the main looper; idling a second lets it run before the
		// toast is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		waitFor(() -> settings.getString(R.string.cache_is_clean).equals(ShadowToast.getTextOfLatestToast()));

		settings.findViewById(R.id.btn_quit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		assertEquals(LoginActivity.class, next(settings).getClass());
		// Logging out must end the session on the server as well as clear the token kept on the
		// device.
		waitFor(() -> server.userOf(token) == null);
		assertEquals("", main.getSharedPreferences("abaobao", Context.MODE_PRIVATE).getString("token", ""));
	}

	/**
	 * Choosing a head picture goes through two started activities, a gallery pick and then a crop.
	 * Both are answered by hand with real JPEG files, and the upload must reach both the server
	 * and the preferences.
	 */
	@Test
	public void teacherChangesHeadPictureFromGalleryWithCrop() throws Exception {
		Activity settings = openMine(loginAs("teacher", "teach123"), "设置");
		settings.findViewById(R.id.tv_teacher_setting_layout).performClick();
		Activity head = next(settings);
		head.findViewById(R.id.rl_teacher).performClick();
		clickTextIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), head.getString(R.string.select_picture));

		// Robolectric only records started activities, so each request is taken from the shadow
		// and answered with receiveResult.
		Intent pick = shadowOf(head).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		writeJpeg(picked);
		shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(head).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop writes into the file named by EXTRA_OUTPUT, so the test creates that file
		// itself before reporting success.
		writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(head).receiveResult(crop, Activity.RESULT_OK, null);

		waitFor(() -> head.getString(R.string.pic_loading_success).equals(ShadowToast.getTextOfLatestToast()));
		String url = user("teacher").get("head").getAsString();
		assertEquals(url, head.getSharedPreferences("abaobao", Context.MODE_PRIVATE).getString("login_user_head", ""));
		// The server keys stored uploads by the path starting at "img/", so the host part of the
		// URL is cut off to look the file up.
		assertTrue(server.stored.get(url.substring(url.indexOf("img/"))).length > 0);
	}

	@Test
	public void aboutShowsVersionWelcomeHelpUpdateAndFeedback() throws Exception {
		Activity about = openMine(loginAs("parent", "parent123"), "关于");
		// The label holds some text followed by the version name, so only its ending is checked.
		assertTrue(((TextView) about.findViewById(R.id.txt_versionName)).getText().toString().endsWith(" 1.0"));
		about.findViewById(R.id.rl_welcome).performClick();
		Intent welcome = shadowOf(about).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertTrue(welcome.getBooleanExtra("is_from_about", false));
		about.findViewById(R.id.rl_help).performClick();
		WebView page = (WebView) next(about).findViewById(R.id.wv);
		assertEquals("http://helpdoc.example/", shadowOf(page).getLastLoadedUrl());
		// The help page is fetched directly from the URL the WebView loaded, because a Robolectric
		// WebView renders nothing.
		try (java.util.Scanner help = new java.util.Scanner(new java.net.URL(shadowOf(page).getLastLoadedUrl()).openStream(), "UTF-8")) {
			assertTrue(help.useDelimiter("\\A").next().contains("使用帮助"));
		}

		// the server offers a newer version: the upgrade downloads the package
		server.state.getAsJsonObject("version").addProperty("version", "1.1");
		about.findViewById(R.id.layout_checkVersion).performClick();
		// The check stores its result in preferences, so that is the sign that the dialog is about
		// to appear.
		waitFor(() -> about.getSharedPreferences("abaobao", Context.MODE_PRIVATE).getBoolean("level_isHaveNewVersion", false));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the dialog starts the download service through a posted task, so the looper is
		// idled before the started services are read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Other services may have been started earlier in the session, so recorded starts are
		// skipped until the update service appears.
		while (!UpdateBarService.class.getName().equals(download.getComponent().getClassName())) {
			download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// Robolectric records service starts without running them, so the service is built with
		// its intent and its start command is invoked directly.
		Robolectric.buildService(UpdateBarService.class, download).create().startCommand(0, 1);
		File apk = new File(FileManager.SDPATH + "app.apk");
		// Once the download finishes the app starts another activity, so any started activity
		// means the file is complete.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
			zip.getNextEntry();
			// The downloaded package is a zip whose first entry carries the offered version, which
			// shows it is the file the server served for 1.1.
			assertTrue(new java.util.Scanner(zip, "UTF-8").useDelimiter("\\A").next().contains("version=1.1"));
		}

		// feedback goes through the app's own module to its https host, served by the stand-in
		about.findViewById(R.id.rl_feedback).performClick();
		AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(feedback).getView()).setText("希望增加请假提醒");
		feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Feedback is kept in its own preferences file, one entry per message, holding JSON with a
		// state that becomes "sent" once delivered.
		android.content.SharedPreferences sent = about.getSharedPreferences("feedback", Context.MODE_PRIVATE);
		waitFor(() -> sent.getAll().size() == 1);
		String entry = (String) sent.getAll().values().iterator().next();
		assertTrue(entry, entry.contains("希望增加请假提醒") && entry.contains("\"state\":\"sent\""));
		assertEquals("希望增加请假提醒", server.list("feedbacks").get(0).getAsJsonObject().get("content").getAsString());
	}

	/**
	 * Profile completion loads the current name from the server, then saves an edited name, a
	 * toggled sex, a picked birthday and a cropped head picture in one request.
	 */
	@Test
	public void completeDataSavesNameSexBirthdayAndHead() throws Exception {
		Activity data = openMine(loginAs("parent", "parent123"), "完善资料");
		EditText name = (EditText) data.findViewById(R.id.txt_name);
		// The name field fills asynchronously from the server, so it is awaited before being
		// overwritten.
		waitFor(() -> "李妈妈".equals(name.getText().toString()));
		name.setText("李春花");
		TextView sex = (TextView) data.findViewById(R.id.tv_sex);
		assertEquals(data.getString(R.string.female), sex.getText().toString());
		// One tap switches the sex away from female, which the server stores below as 0.
		sex.performClick();
		data.findViewById(R.id.date_layout).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so (1990, 2, 7) is 7 March 1990 and is saved below as
		// 1990/03/07.
		picker.updateDate(1990, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The date callback updates the screen through posted work, so the looper is idled before
		// continuing.
		shadowOf(Looper.getMainLooper()).idle();

		data.findViewById(R.id.layout_baby_pic).performClick();
		clickTextIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), data.getString(R.string.select_picture));
		Intent pick = shadowOf(data).getNextStartedActivityForResult().intent;
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		writeJpeg(picked);
		shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(data).getNextStartedActivityForResult().intent;
		// The crop must be asked to work on the very file the gallery returned.
		assertEquals(Uri.fromFile(picked), crop.getData());
		writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(data).receiveResult(crop, Activity.RESULT_OK, null);

		data.findViewById(R.id.btn_save).performClick();
		waitFor(data::isFinishing);
		JsonObject me = user("parent");
		assertEquals("李春花", me.get("name").getAsString());
		assertEquals(0, me.get("sex").getAsInt());
		assertEquals("1990/03/07", me.get("birthday").getAsString());
		assertTrue(me.get("head").getAsString().contains("/img/head"));
	}

	/**
	 * The child's profile comes from data fetched at login. Editing the name, sex and birthday
	 * must update the child record on the server, and reopening the screen must show the edited
	 * values.
	 */
	@Test
	public void babyProfileShowsTheChildFetchedAtLoginAndSavesIt() throws Exception {
		BaseActivity main = (BaseActivity) loginAs("parent", "parent123");
		// The baby screen reads the family list kept by the activity, so it must be loaded before
		// the screen opens.
		waitFor(() -> main.getFamilyMemberList() != null);
		Activity baby = openMine(main, "宝宝资料");
		EditText name = (EditText) baby.findViewById(R.id.txt_name);
		assertEquals("李小宝", name.getText().toString());
		assertEquals("2020-05-01", ((TextView) baby.findViewById(R.id.txt_birthday)).getText().toString());
		assertTrue(((android.widget.RadioButton) baby.findViewById(R.id.rb_boy)).isChecked());

		name.setText("李大宝");
		baby.findViewById(R.id.rb_gril).performClick();
		baby.findViewById(R.id.date_layout).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 5 is June in DatePicker terms, so the child's birthday is saved as 2020-06-01 in
		// the dashed format this screen uses.
		picker.updateDate(2020, 5, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		baby.findViewById(R.id.btn_save).performClick();
		waitFor(baby::isFinishing);
		// The server keeps children in their own list, found here by the id it gives the parent's
		// child.
		JsonObject child = server.find("children", "id", "3001");
		assertEquals("李大宝", child.get("name").getAsString());
		assertEquals(0, child.get("sex").getAsInt());
		assertEquals("2020-06-01", child.get("birthday").getAsString());
		// the app keeps the saved data: the screen opened again shows it
		Activity again = openMine(main, "宝宝资料");
		assertEquals("李大宝", ((EditText) again.findViewById(R.id.txt_name)).getText().toString());
		assertTrue(((android.widget.RadioButton) again.findViewById(R.id.rb_gril)).isChecked());
	}

	/**
	 * Choosing father as identity hides the father's invite form, so only the mother can be
	 * invited. A short number is refused, and a valid one is stored and sent an SMS from the
	 * server.
	 */
	@Test
	public void identityChosenDecidesWhichParentIsInvited() throws Exception {
		Activity main = loginAs("parent", "parent123");
		Activity identity = openMine(main, "身份选择");
		identity.findViewById(R.id.t_identity_father).performClick();
		assertEquals(MainActivity.class, next(identity).getClass());

		// The invitation screen is reached from the first item of the Class tab's menu, which
		// opens a record screen with an invite row.
		Activity growup = AppTestSupport.tab(main, R.id.nav_interact);
		ListView menu = (ListView) findList(growup.getWindow().getDecorView());
		// The adapter always holds a footer, so a count above 1 means real items have arrived.
		waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 1); // past the footer
		menu.performItemClick(null, 0, 0);
		Activity record = nextScreen();
		record.findViewById(R.id.rl_invite).performClick();
		Activity invite = next(record);
		ViewGroup forms = (ViewGroup) invite.findViewById(R.id.ll);
		// The invite screen has one form per parent; with father chosen, the first is hidden and
		// the mother's row is the second child of the second form.
		assertEquals(View.GONE, forms.getChildAt(0).getVisibility());
		ViewGroup motherRow = (ViewGroup) ((ViewGroup) forms.getChildAt(1)).getChildAt(1);
		((EditText) motherRow.getChildAt(0)).setText("1380000");
		motherRow.getChildAt(1).performClick();
		waitFor(() -> "手机号码不正确".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) motherRow.getChildAt(0)).setText("13812345678");
		motherRow.getChildAt(1).performClick();
		waitFor(() -> invite.getString(R.string.errcode_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13812345678", server.list("invites").get(0).getAsJsonObject().get("mobile").getAsString());
		// The last outbox message is the invitation SMS to the new number, starting with the
		// inviter's name.
		assertTrue(server.outbox.get(server.outbox.size() - 1).startsWith("sms 13812345678 李妈妈邀请"));
	}

	// ---- helpers -----------------------------------------------------------------------------

	/** Taps a menu of the My tab by its title and returns the screen it opens. */
	static Activity openMine(Activity main, String title) throws Exception {
		// The My tab lists the account menus; each is an adapter item whose name is matched
		// against the title.
		Activity my = AppTestSupport.tab(main, R.id.nav_me);
		ListView list = (ListView) my.findViewById(R.id.appList);
		// The list fills from the server after the tab opens, so items beyond the first are
		// awaited.
		waitFor(() -> list.getAdapter().getCount() > 1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items of other types, such as headers, are skipped.
			if (item instanceof MyData.QueryBean && title.equals(((MyData.QueryBean) item).getName())) {
				list.performItemClick(null, i, i);
				// performItemClick starts the screen through Robolectric, and nextScreen builds
				// and returns it.
				return nextScreen();
			}
		}
		// Reached only when no item has this title, so a renamed menu fails the test here.
		throw new AssertionError("no menu " + title);
	}

	/** Types into the latest input dialog and taps its OK. */
	private static void inputDialog(String text) {
		// The input dialogs share one layout, with the field et_input and the OK button
		// btn_common_bottom_ok.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_input)).setText(text);
		d.findViewById(R.id.btn_common_bottom_ok).performClick();
	}

	/** The newest code the stand-in sent to this recipient ("sms <mobile>" or "mail <address>"). */
	private String code(String to) throws Exception {
		// The whole message must match: the quoted recipient, the word for verification code, then
		// exactly six digits, the last captured as the code.
		Pattern p = Pattern.compile(Pattern.quote(to) + " 验证码 (\\d{6})");
		// A one-slot array lets the lambda passed to waitFor hand back the code it found.
		String[] found = new String[1];
		waitFor(() -> {
			// The whole outbox is scanned and later matches overwrite earlier ones, so the newest
			// code for this recipient wins.
			for (String m : server.outbox) {
				Matcher x = p.matcher(m);
				if (x.matches()) {
					found[0] = x.group(1);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private JsonObject user(String account) {
		// Looks the user record up on the server by its account field, so assertions read what the
		// server actually stored.
		return server.find("users", "account", account);
	}

	/**
	 * Sets the text directly, which also fires the field's text watchers.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view showing this text (an item of an action sheet). */
	private static boolean clickTextIn(View v, String text) {
		// Only a shown, clickable TextView with exactly this text matches, so hidden or plain
		// labels with the same words are passed over.
		if (v instanceof TextView && v.isShown() && v.hasOnClickListeners()
				&& text.equals(((TextView) v).getText().toString())) {
			v.performClick();
			return true;
		}
		if (v instanceof ViewGroup) {
			// The tree is searched depth first and stops at the first click, so at most one view
			// is tapped.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickTextIn(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		// False tells the caller's recursion to keep looking in the next sibling.
		return false;
	}

	private static View findList(View v) {
		// Returns the first shown ListView in depth-first order, or null when there is none.
		if (v instanceof ListView && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** A picture as the camera or the crop would leave it. */
	private static void writeJpeg(File f) throws Exception {
		// The crop output may point into a folder that does not exist yet.
		f.getParentFile().mkdirs();
		// The 32 by 32 image with one coloured pixel is enough to give a real, non-empty JPEG that
		// the app can decode and upload.
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		img.setRGB(3, 3, 0xFF8800);
		ImageIO.write(img, "jpg", f);
	}
}
