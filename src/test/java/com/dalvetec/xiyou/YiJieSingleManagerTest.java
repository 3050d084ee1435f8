/*
 * Calls YiJieSingleManager as the game does and checks three kinds of effect: toasts and dialogs
 * shown, lines the game side received, and values kept in static fields of SFOnlineHelper,
 * DCAccount and DCAgent. Each test gets a freshly set-up xiyou activity and an empty record.
 * putBack resets the pay answer and the shared login flag so neither leaks into the next test.
 */
package com.dalvetec.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.dataeye.DCAccount;
import com.dataeye.DCAgent;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;

import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 5: purchase, exit and role data, called as the game calls YiJieSingleManager. */
@RunWith(RobolectricTestRunner.class)
public class YiJieSingleManagerTest {

	@Before
	public void startGame() {
		Robolectric.buildActivity(xiyou.class).setup();
		GameSide.listen();
	}

	@After
	public void putBack() {
		SFOnlineHelper.setPayAnswer(false);
		LoginHelper.instance().setLogin(false);
	}

	/**
	 * MULTILINE lets ^ and $ anchor at each received line rather than only at the ends of the
	 * whole record.
	 */
	private static boolean gameGot(String regex) {
		return Pattern.compile(regex, Pattern.MULTILINE).matcher(GameSide.received()).find();
	}

	@Test
	public void buyWhileLoggedOutOnlyToasts() {
		LoginHelper.instance().setLogin(false);
		YiJieSingleManager.buy("60 gold", "6", "gold", "12", "1", "http://127.0.0.1/pay", "u1");

		assertEquals("用户未登陆", ShadowToast.getTextOfLatestToast());
		assertFalse(GameSide.received().contains("yijiebuyCallback"));
	}

	@Test
	public void buyUnpaidAndPaidReachTheGame() {
		LoginHelper.instance().setLogin(true);
		YiJieSingleManager.buy("60 gold", "6", "gold", "12", "1", "http://127.0.0.1/pay", "u1");
		// Unpaid: status 2, then two spaces (an empty field), then a non-space start to the rest
		// of the line.
		assertTrue(gameGot("^cocos2dcpp: yijiebuyCallback 2  \\S.*$"));

		SFOnlineHelper.setPayAnswer(true);
		YiJieSingleManager.buy("65 gold", "6.5", "gold", "13", "1", "http://127.0.0.1/pay", "u1");
		// The price "6.5" reaches the SDK as 650, multiplied by 100.
		assertEquals(650, SFOnlineHelper.lastPayPrice);
		// Paid: status 1, then one non-space token, then a trailing space before the line ends.
		assertTrue(gameGot("^cocos2dcpp: yijiebuyCallback 1 \\S+ $"));
	}

	@Test
	public void exitAsksAndConfirmQuitsTheGame() {
		YiJieSingleManager.exit();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出游戏吗?", shadowOf(dialog).getMessage().toString());

		// The confirm button is expected to tell the game to quit. The idle lets the listener run
		// through the main looper.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GameSide.received().contains("cocos2dcpp: cppQuit"));
	}

	@Test
	public void roleDataReachesTheSdkAndAnalytics() throws Exception {
		// Nine role fields are passed. Four of them are checked as keys of the JSON stored under
		// createrole.
		YiJieSingleManager.setUserDataMessageOne("r7", "Wukong", "12", "3", "S3", "500", "2", "1700000000", "1700000100");
		assertEquals("createrole", SFOnlineHelper.dataKey);
		JSONObject role = new JSONObject(SFOnlineHelper.dataValue);
		assertEquals("r7", role.getString("roleId"));
		assertEquals("Wukong", role.getString("roleName"));
		assertEquals("500", role.getString("balance"));
		assertEquals("1700000100", role.getString("roleLevelMTime"));

		YiJieSingleManager.setUserDataMessage("r8", "Bajie", "30", "4", "S4");
		assertEquals("r8 Bajie 30 4 S4", SFOnlineHelper.roleId + " " + SFOnlineHelper.roleName + " "
				+ SFOnlineHelper.roleLevel + " " + SFOnlineHelper.zoneId + " " + SFOnlineHelper.zoneName);

		YiJieSingleManager.openMoreGames();
		assertEquals("", SFOnlineHelper.dataKey);

		YiJieSingleManager.setLv("42");
		// The string is parsed, so "42" reaches DCAccount as the int 42.
		assertEquals(42, DCAccount.level);
	}

	@Test
	public void accountCallsReachAnalyticsAndTheGame() {
		YiJieSingleManager.successLogin("acc9", "srv9");
		assertEquals("acc9", DCAccount.accountId);
		// Logging out of analytics is expected to clear the account id and end the DCAgent
		// session.
		YiJieSingleManager.outLogin();
		assertEquals(null, DCAccount.accountId);
		assertTrue(DCAgent.killed);

		YiJieSingleManager.onLogout();
		assertTrue(GameSide.received().contains("cocos2dcpp: yijieLogoutCallback"));
	}
}
