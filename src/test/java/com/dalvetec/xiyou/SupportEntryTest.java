/*
 * Checks that talkJS and bbsJS start LiveChatActivity and BoardActivity carrying a UserConfig
 * built from their six arguments, plus app id and key. It also checks that each screen shows its
 * banner and main view, and that the board's back control finishes it. A board opened without the
 * config extra must fall back to the config saved earlier. Robolectric records started intents but
 * does not launch them, so the test reads each intent from the game activity's shadow and builds
 * the screen by hand.
 */
package com.dalvetec.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.velberia.ksgkefu.R;
import com.velberia.ksgkefu.TestSupportServer;
import com.velberia.ksgkefu.main.BoardActivity;
import com.velberia.ksgkefu.main.LiveChatActivity;
import com.velberia.ksgkefu.model.UserConfig;
import com.velberia.ksgkefu.util.ClientUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 6: the game opens the support screens with the player's UserConfig. */
@RunWith(RobolectricTestRunner.class)
public class SupportEntryTest {

	@Test
	public void talkJSOpensTheChatAndBbsJSTheBoard() throws Exception {
		// start runs the shared server only on its first call in the JVM, so calling it here is
		// harmless when another test already started it.
		TestSupportServer.start();
		xiyou game = Robolectric.buildActivity(xiyou.class).setup().get();

		// The six arguments map in order to account, roleid, rolename, zone, server and level.
		// app_id and app_key are not among them.
		YiJieSingleManager.talkJS("entry-acc", "entry-role", "Hero", "z1", "s1", "12");
		Intent chat = shadowOf(game).getNextStartedActivity();
		assertEquals(LiveChatActivity.class.getName(), chat.getComponent().getClassName());
		ActivityController<LiveChatActivity> chatScreen = Robolectric.buildActivity(LiveChatActivity.class, chat).setup();
		UserConfig user = chatScreen.get().userConfig;
		assertEquals("10001", user.app_id);
		assertEquals("ksgkefu-test-key", user.app_key);
		assertEquals("entry-acc", user.account);
		assertEquals("entry-role", user.roleid);
		assertEquals("Hero", user.rolename);
		assertEquals("z1", user.zone);
		assertEquals("s1", user.server);
		assertEquals("12", user.level);
		assertEquals("在线客服", ((TextView) chatScreen.get().findViewById(R.id.ksgkefu_sdk_naviBanner)).getText().toString());
		assertTrue(chatScreen.get().findViewById(R.id.ksgkefu_sdk_lvChat).isShown());
		chatScreen.destroy();

		YiJieSingleManager.bbsJS("entry-acc", "entry-role", "Hero", "z1", "s1", "12");
		Intent board = shadowOf(game).getNextStartedActivity();
		assertEquals(BoardActivity.class.getName(), board.getComponent().getClassName());
		BoardActivity boardScreen = Robolectric.buildActivity(BoardActivity.class, board).setup().get();
		assertEquals("entry-acc", boardScreen.userConfig.account);
		assertEquals("在线客服", ((TextView) boardScreen.findViewById(R.id.ksgkefu_sdk_naviBanner)).getText().toString());
		assertTrue(boardScreen.findViewById(R.id.ksgkefu_sdk_sn_board_type).isShown());
		// The back control in the navigation banner is expected to finish the board.
		boardScreen.findViewById(R.id.ksgkefu_sdk_naviBack).performClick();
		assertTrue(boardScreen.isFinishing());

		// opened without the extra, a screen goes on with the player's saved config
		BoardActivity again = Robolectric.buildActivity(BoardActivity.class, new Intent(game, BoardActivity.class)).setup().get();
		// This intent has no config extra, so the account can only come from the config saved
		// during the earlier launches.
		assertEquals("entry-acc", again.userConfig.account);
		assertEquals("entry-acc", ClientUtil.getUserConfig(again).account);
	}
}
