/*
 * Drives the message board end to end through the game's board entry. With no network and no
 * cached catalogs, it checks that the categories fail to load and that a send without a type is
 * refused. Online, it waits for four catalogs, posts a message and has the agent reply through the
 * server's agent routes, then checks the reply on a freshly opened board. Five more posts are made
 * directly through ServiceHelper to test paging under the list header. Last, the board opens with
 * the server unreachable. Every helper, and the server address they share, comes from
 * LiveChatTest.
 */
package com.velberia.ksgkefu.main;

import static com.velberia.ksgkefu.main.LiveChatTest.KEY;
import static com.velberia.ksgkefu.main.LiveChatTest.agent;
import static com.velberia.ksgkefu.main.LiveChatTest.call;
import static com.velberia.ksgkefu.main.LiveChatTest.enc;
import static com.velberia.ksgkefu.main.LiveChatTest.network;
import static com.velberia.ksgkefu.main.LiveChatTest.open;
import static com.velberia.ksgkefu.main.LiveChatTest.pullTwice;
import static com.velberia.ksgkefu.main.LiveChatTest.settle;
import static com.velberia.ksgkefu.main.LiveChatTest.unreachable;
import static com.velberia.ksgkefu.main.LiveChatTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velberia.ksgkefu.R;
import com.velberia.ksgkefu.dao.CatalogDao;
import com.velberia.ksgkefu.model.Response;
import com.velberia.ksgkefu.util.ServiceHelper;
import com.velberia.ksgkefu.widget.BoardListView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the message board, from bbsJS against the support-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
	/**
	 * Joins the reply text of each row currently laid out as a list child, skipping rows without a
	 * reply view. Only laid-out children are read, so callers poll with waitFor until layout has
	 * produced the row.
	 */
	static String replies(BoardActivity board) {
		ListView list = (ListView) board.findViewById(R.id.ksgkefu_sdk_lv_board_chat);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView reply = (TextView) list.getChildAt(i).findViewById(R.id.ksgkefu_sdk_board_item_reply);
			if (reply != null) shown.append(reply.getText());
		}
		return shown.toString();
	}

	@Test
	public void boardLoadsCatalogsPostsAndShowsRepliesAndRefusesWhatIsMissing() throws Exception {
		// offline with no cached catalog there is none to choose
		CatalogDao catalogs = new CatalogDao(RuntimeEnvironment.getApplication());
		// Clearing the cached catalogs for app 10001 makes the offline open start with nothing, so
		// the type spinner stays empty.
		catalogs.deleteCatalogsByAppId("10001");
		// Going offline returns the previous active network, kept so it can be restored once the
		// offline checks end.
		NetworkInfo online = network(null);
		BoardActivity none = open(BoardActivity.class, "board-1");
		// The toast says the question categories could not be fetched; with no type to pick, the
		// next send must be refused.
		waitFor(() -> "获取问题分类失败".equals(ShadowToast.getTextOfLatestToast()));
		none.findViewById(R.id.ksgkefu_sdk_board_btnChat).performClick();
		assertEquals("留言类型必须指定", ShadowToast.getTextOfLatestToast());
		network(online);

		BoardActivity board = open(BoardActivity.class, "board-1");
		Spinner type = (Spinner) board.findViewById(R.id.ksgkefu_sdk_sn_board_type);
		// The server offers four catalogs for this app, and the assertion after shows that the
		// same four were stored in the local catalog table.
		waitFor(() -> type.getAdapter().getCount() == 4);
		assertEquals(4, catalogs.getCatalogByCondition("10001").size());
		// Selecting by the label's adapter position keeps the test independent of catalog order;
		// the post check below expects this label to be catalog 2.
		type.setSelection(((ArrayAdapter<String>) type.getAdapter()).getPosition("充值问题"));
		View send = board.findViewById(R.id.ksgkefu_sdk_board_btnChat);
		waitFor(() -> "充值问题".equals(type.getSelectedItem()));
		// The selection callback is posted to the main looper, so it must run before the click, or
		// the screen would still see no type chosen.
		shadowOf(Looper.getMainLooper()).idle(); // the spinner tells its listener
		send.performClick();
		// With a type chosen, the refusal moves on to the empty-content toast.
		assertEquals("留言内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) board.findViewById(R.id.ksgkefu_sdk_board_edtContent)).setText("充值没有到账");
		send.performClick();
		waitFor(() -> "你的留言已提交成功".equals(ShadowToast.getTextOfLatestToast()));

		// The pattern fixes the stored post's field order and values as the boards route lists
		// them: account and role come from the account name, area and server are empty, and
		// catalog is 2. The captured id is what the reply route needs.
		Matcher posted = Pattern.compile("\"id\":\"(\\d+)\",\"app_id\":\"10001\",\"area\":\"\",\"role\":\"board-1-role\",\"server\":\"\","
				+ "\"account\":\"board-1\",\"catalog\":\"2\",\"content\":\"充值没有到账\"").matcher(agent("boards"));
		assertTrue(posted.find());
		agent("reply?id=" + posted.group(1) + "&content=" + enc("已为您补发"));
		BoardActivity again = open(BoardActivity.class, "board-1");
		waitFor(() -> replies(again).contains("已为您补发"));

		// Five newer posts in catalog 1 fill the newest page, so the first post only arrives with
		// the older page on pull.
		for (int i = 1; i <= 5; i++) {
			String content = "newer " + i;
			call(h -> h.postUserBoard("10001", KEY, "1", content, "", "", "board-1-role", "board-1", System.currentTimeMillis()));
		}
		BoardActivity paged = open(BoardActivity.class, "board-1");
		BoardListView list = (BoardListView) paged.findViewById(R.id.ksgkefu_sdk_lv_board_chat);
		waitFor(() -> list.getAdapter().getCount() == 1 + 5); // the header and the newest page
		// The second pull must not fetch or add the older page again: the list ends at one header
		// plus six posts.
		pullTwice(list); // the second pull comes while the older page is loading
		settle();
		assertEquals(1 + 6, list.getAdapter().getCount());
		// a successful answer without a page shows what is stored: nothing older, so the header goes
		list.onServiceFinished(ServiceHelper.BOARD_HISTORY, new Response<Object>(0, "ok"));
		waitFor(() -> list.getHeaderViewsCount() == 0);

		// a failed request shows the stored page and leaves the server to ask again
		BoardListView failed = unreachable(() -> {
			BoardListView opened = (BoardListView) open(BoardActivity.class, "board-1").findViewById(R.id.ksgkefu_sdk_lv_board_chat);
			waitFor(() -> opened.getAdapter().getCount() == 1 + 5);
			return opened;
		});
		// The sync flag stays unset after a failed request, so a later open asks the server again.
		assertFalse(failed.mSyncFinished);
	}
}
