/*
 * Robolectric tests of the sign-in flow. Each test builds the xiyou activity and starts a fresh
 * record of the game side's output. It then drives sign-in through YiJieSingleManager or the
 * activity's SDK callbacks, and checks LoginHelper's shared state, the latest toast and the lines
 * the game received. The login-check HTTP server is started once for the class, and its URL
 * reaches the app through the xiyou.logincheck.url system property. The last test checks isWIFI
 * for Wi-Fi and for mobile networks.
 */
package com.dalvetec.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubservers.LoginCheckServer;

/** Job 2: sign-in through the channel SDK and LoginCheck against the login-check server. */
@RunWith(RobolectricTestRunner.class)
public class LoginCheckTest {
	private static HttpServer server;
	/**
	 * LoginHelper is a single instance per process, so login state set in one test carries into
	 * the next. Each test therefore sets the state it starts from.
	 */
	private final LoginHelper helper = LoginHelper.instance();
	private xiyou activity;

	@BeforeClass
	public static void startServer() throws Exception {
		// Asks for port 0, then reads the bound port back from getAddress to build the URL.
		server = LoginCheckServer.start(0);
		System.setProperty("xiyou.logincheck.url",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/YiJie/XiaoMiLoginCheck.ashx");
	}

	@AfterClass
	public static void stopServer() {
		// Clearing the property stops later test classes in the same JVM from pointing at the
		// stopped server.
		System.clearProperty("xiyou.logincheck.url");
		server.stop(0);
	}

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(xiyou.class).setup().get();
		// listen runs after setup, so the record starts without the lines the activity printed
		// while starting.
		GameSide.listen();
	}

	/** Runs the main looper until the login check's toast shows (it comes from LoginCheck's own thread). */
	private static void awaitToast(String text) throws InterruptedException {
		// Polls for up to 10 seconds, idling the main looper each round so the posted toast gets
		// shown. If the wait runs out, the final assert reports the last toast seen.
		long end = System.currentTimeMillis() + 10000;
		while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void doLoginPassesTheCheckAndTellsTheGame() throws Exception {
		// Starting logged out means a true isLogin afterwards can only come from a passed check.
		helper.setLogin(false);
		YiJieSingleManager.doLogin();
		awaitToast("已验证成功登录");

		SFOnlineUser user = helper.getOnlineUser();
		assertTrue(helper.isLogin());
		// The expected line is the cocos2dcpp prefix, then product code, channel id, channel user
		// id and token, joined by single spaces.
		assertTrue(GameSide.received().contains("cocos2dcpp: yijieLoginCallback " + user.getProductCode() + " "
				+ user.getChannelId() + " " + user.getChannelUserId() + " " + user.getToken()));
	}

	@Test
	public void refusedCheckLeavesTheUserLoggedOut() throws Exception {
		// Starting logged in lets the refused check visibly drop the flag to false, with no login
		// callback reaching the game.
		helper.setLogin(true);
		activity.onLoginSuccess(new SFOnlineUser("p1", "c1", "u1", ""), "Login");
		awaitToast("未登录");

		assertFalse(helper.isLogin());
		assertFalse(GameSide.received().contains("yijieLoginCallback"));
	}

	@Test
	public void failedLoginLogsInAgain() throws Exception {
		helper.setLogin(false);
		// A failed SDK login is expected to start a new login, and that login then passes the
		// check.
		activity.onLoginFailed("cancelled", "Login");
		awaitToast("已验证成功登录");
		assertTrue(helper.isLogin());
	}

	@Test
	public void logoutClearsTheUserAndLogsInAfter200ms() throws Exception {
		helper.setOnlineUser(new SFOnlineUser("p1", "c1", "u1", "t1"));
		helper.setLogin(true);
		activity.onLogout("logout");
		assertNull(helper.getOnlineUser());
		assertFalse(helper.isLogin());

		// Idling 199 ms and then 1 ms pins the re-login delay at exactly 200 ms. The user is still
		// null after 199 ms and is set at 200 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
		assertNull(helper.getOnlineUser());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertNotNull(helper.getOnlineUser());
		awaitToast("已验证成功登录");
	}

	@Test
	public void isWifiTellsWifiFromMobileData() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// isWIFI answers with a string: "1" for Wi-Fi, "0" for mobile data.
		assertEquals("1", YiJieSingleManager.isWIFI());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("0", YiJieSingleManager.isWIFI());
	}
}
