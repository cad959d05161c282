/*
 * Drives the app's API client, AbaobaoGet2ApiImpl, against a server started before each test and
 * stopped after it. A good login must yield the user's id, school, class and a token the server
 * maps back to the account. A failed login returns null and leaves the server's message in
 * getErrorMessage. A request with no parameters works once the token sits in
 * AbaobaoApplication.token, and AddressBookEntity.constructStatuses filters one address-book reply
 * in two ways.
 */
package net.calririo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.calririo.entities.AddressBookEntity;
import net.calririo.entities.LatestNotifyMsg;
import net.calririo.entities.UserLogin;
import net.calririo.student.AbaobaoApplication;
import net.calririo.student.AppTestSupport;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The app's API client against the server stand-in: logging in, and what the client reads as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Form fields for login, username then password; the failing-login test reuses it with one
	 * field changed each time.
	 */
	private static List<BasicNameValuePair> account(String name, String password) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("username", name));
		params.add(new BasicNameValuePair("password", password));
		return params;
	}

	@Test
	public void rightPasswordGivesTokenAndUser() {
		AbaobaoGet2ApiImpl api = new AbaobaoGet2ApiImpl();
		UserLogin user = api.login(account("parent", "parent123"));
		assertEquals(2001, user.getUserid());
		assertEquals("阳光幼儿园", user.userinfo.sname);
		assertEquals("大一班", user.userinfo.classname);
		// Looks the token up on the server: it must belong to the 'parent' account, not merely be
		// non-empty.
		assertEquals("parent", server.userOf(user.getToken()).get("account").getAsString());
	}

	@Test
	public void wrongPasswordOrAccountGivesServersMessage() {
		AbaobaoGet2ApiImpl api = new AbaobaoGet2ApiImpl();
		// Wrong password, then unknown account: the second message replaces the first, so
		// getErrorMessage holds only the latest failure.
		assertNull(api.login(account("parent", "parent1234")));
		assertEquals("密码错误", api.getErrorMessage());
		assertNull(api.login(account("nobody", "parent123")));
		assertEquals("用户不存在", api.getErrorMessage());
	}

	@Test
	public void latestNotifyMessageIsThisRequestsReply() {
		AbaobaoGet2ApiImpl api = new AbaobaoGet2ApiImpl();
		// getLatestNotifyMsg is passed null, so the token can reach it only through this static
		// field.
		AbaobaoApplication.token = api.login(account("parent", "parent123")).getToken();
		LatestNotifyMsg latest = api.getLatestNotifyMsg(null);
		assertNotNull(latest);
		assertTrue(latest.getNotifContent(), latest.getNotifContent().contains(":"));
	}

	@Test
	public void parentsOnlyListLeavesTheTeachersOut() throws Exception {
		AbaobaoGet2ApiImpl api = new AbaobaoGet2ApiImpl();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Token", api.login(account("parent", "parent123")).getToken()));
		params.add(new BasicNameValuePair("ids", "1001,2001"));
		JSONObject members = new JSONObject(HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.ADDRESSBOOK_MEMBER, params));
		// The same reply is parsed twice: mode 0 keeps both ids asked for (1001 and 2001), mode 1
		// keeps only 2001, the parent account.
		assertEquals(2, AddressBookEntity.constructStatuses(0, members).size());
		List<AddressBookEntity> parents = AddressBookEntity.constructStatuses(1, members);
		assertEquals(1, parents.size());
		assertEquals(2001, parents.get(0).getId());
	}
}
