/*
 * Robolectric tests that start a server through AppTestSupport before each test and stop it after.
 * They call AbaobaoGet2ApiImpl.login with form parameters built by account. A successful login
 * returns a UserLogin whose token the server maps back to its account. A failed one returns null
 * and leaves the server's message in getErrorMessage.
 */
package net.calririo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import net.calririo.entities.UserLogin;
import net.calririo.student.AppTestSupport;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Logging in through the app's API client against the server stand-in. */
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
		// userOf looks the returned token up on the server side, showing that the token was issued
		// to the parent account.
		assertEquals("parent", server.userOf(user.getToken()).get("account").getAsString());
	}

	@Test
	public void wrongPasswordOrAccountGivesServersMessage() {
		AbaobaoGet2ApiImpl api = new AbaobaoGet2ApiImpl();
		assertNull(api.login(account("parent", "parent1234")));
		// The same api object is reused, so each getErrorMessage shows the message from the most
		// recent failed login.
		assertEquals("密码错误", api.getErrorMessage());
		assertNull(api.login(account("nobody", "parent123")));
		assertEquals("用户不存在", api.getErrorMessage());
	}
}
