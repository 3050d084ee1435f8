/*
 * Exercises three SQLite DAOs on the Robolectric application context. UserConversationDao counts
 * and pages chat rows by app, account and role, newest first, and skips a save whose id is already
 * stored. CatalogDao keeps catalogs per app id, replaces a row saved again with the same id, and
 * lists rows by id descending. UserBoardDao replaces a board message saved again with the same id.
 * The small helpers reduce lists to strings so each assert compares a whole order at once.
 */
package com.velberia.ksgkefu.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velberia.ksgkefu.model.Catalog;
import com.velberia.ksgkefu.model.UserBoard;
import com.velberia.ksgkefu.model.UserBoardReply;
import com.velberia.ksgkefu.model.UserConversation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 12 and 13: the SQLite caches behind chat history, board catalogs and board history. */
@RunWith(RobolectricTestRunner.class)
public class CacheDaoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static UserConversation conversation(String id, String account, String roleid, long tm, String content) {
		// A player text message under app id cache-app. The role is set after construction because
		// this constructor takes none.
		UserConversation uc = new UserConversation(id, UserConversation.TALKER_PLAYER, account, content,
				UserConversation.TYPE_TEXT, tm, "cache-app", "");
		uc.roleid = roleid;
		return uc;
	}

	@Test
	public void conversationsPageNewestFirstCountPerRoleAndSkipStoredIds() {
		UserConversationDao dao = new UserConversationDao(context);
		List<UserConversation> list = new ArrayList<UserConversation>();
		// Five r1 messages at 1000 to 5000 ms. Two later rows, one for another role and one for
		// another account, must stay out of r1's count and pages.
		for (int i = 1; i <= 5; i++)
			list.add(conversation("cache-c" + i, "cache-acc", "r1", 1000L * i, "m" + i));
		list.add(conversation("cache-c6", "cache-acc", "r2", 9000L, "other role"));
		list.add(conversation("cache-c7", "cache-other", "r1", 9000L, "other account"));
		assertTrue(dao.saveUserConversations(list));

		assertEquals(5, dao.getCountUserConversationsByCondition("cache-app", "cache-acc", "r1"));
		assertEquals(1, dao.getCountUserConversationsByCondition("cache-app", "cache-acc", "r2"));
		assertEquals(0, dao.getCountUserConversationsByCondition("cache-none", "cache-acc", "r1"));
		// Pages start at 1. Size 2, page 1 gives m5 then m4. Page 2 takes m3 and m2, so page 3
		// holds only m1.
		assertEquals(Arrays.asList("m5", "m4"), contents(dao.getUserConversationsByCondition("cache-app", "cache-acc", "r1", 2, 1)));
		assertEquals(Arrays.asList("m1"), contents(dao.getUserConversationsByCondition("cache-app", "cache-acc", "r1", 2, 3)));

		// an id already stored is skipped: the first version stays
		assertTrue(dao.saveUserConversation(conversation("cache-c3", "cache-acc", "r1", 99000L, "changed")));
		assertEquals(5, dao.getCountUserConversationsByCondition("cache-app", "cache-acc", "r1"));
		assertEquals(Arrays.asList("m5", "m4", "m3", "m2", "m1"),
				contents(dao.getUserConversationsByCondition("cache-app", "cache-acc", "r1", 10, 1)));
	}

	private static List<String> contents(List<UserConversation> list) {
		List<String> out = new ArrayList<String>();
		for (UserConversation uc : list)
			out.add(uc.content);
		return out;
	}

	@Test
	public void catalogsAreReplacedPerAppAndReadBackByIdDescending() {
		CatalogDao dao = new CatalogDao(context);
		assertTrue(dao.saveCatalogs(Arrays.asList(new Catalog("a", 601, "cache-cat"), new Catalog("b", 602, "cache-cat"))));
		// the same id saved again replaces the row
		assertTrue(dao.saveCatalogs(Arrays.asList(new Catalog("a2", 601, "cache-cat"))));
		// The second save with id 601 replaced a with a2. Reading by id descending puts 602 before
		// 601.
		assertEquals("[602 b, 601 a2]", catalogs(dao.getCatalogByCondition("cache-cat")));

		// as BoardActivity refreshes them: delete the app's catalogs, then save the server's list
		dao.deleteCatalogsByAppId("cache-cat");
		assertTrue(dao.saveCatalogs(Arrays.asList(new Catalog("c", 603, "cache-cat"), new Catalog("a3", 601, "cache-cat"))));
		// After the delete, 602 is gone and 601 comes back as a3.
		assertEquals("[603 c, 601 a3]", catalogs(dao.getCatalogByCondition("cache-cat")));
		// An app id with no rows gives an empty list.
		assertEquals("[]", catalogs(dao.getCatalogByCondition("cache-none")));
	}

	private static String catalogs(List<Catalog> list) {
		List<String> out = new ArrayList<String>();
		for (Catalog c : list)
			out.add(c.id + " " + c.name);
		return out.toString();
	}

	@Test
	public void boardMessageWithTheSameIdIsReplaced() {
		UserBoardDao dao = new UserBoardDao(context);
		UserBoard<UserBoardReply> first = new UserBoard<UserBoardReply>("cache-app", "cache-acc", "question", "1", 1000L);
		first.id = "cache-b1";
		first.role = "r1";
		assertTrue(dao.saveUserBoard(first));
		UserBoard<UserBoardReply> answered = new UserBoard<UserBoardReply>("cache-app", "cache-acc", "question", "1", 1000L);
		answered.id = "cache-b1";
		answered.role = "r1";
		answered.reply1 = "answered";
		// Unlike conversations, a board message with a stored id is replaced. One row remains, and
		// it holds the reply.
		assertTrue(dao.saveUserBoard(answered));

		assertEquals(1, dao.getCountUserBoardByCondition("cache-app", "cache-acc", "r1"));
		List<UserBoard<UserBoardReply>> stored = dao.getUserBoardByCondition("cache-app", "cache-acc", "r1", 20, 1);
		assertEquals("answered", stored.get(0).reply1);
		// The boxed expected value keeps the call on assertEquals(Object, Object). A bare 1000L
		// against a Long would be ambiguous with the long overload.
		assertEquals(Long.valueOf(1000L), stored.get(0).tm);
	}
}
