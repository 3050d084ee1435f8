/*
 * Holds the helpers shared by the chat and board tests and tests the live chat itself. open starts
 * the test support server, has the game activity start the chat or board screen, and builds it,
 * storing the server address in the static field that agent and the image checks use. waitFor,
 * tick and settle drive the main looper so posted callbacks and poll timers run. agent calls the
 * server's routes to answer, close, reply or switch agents online. The tests cover connecting and
 * sending, session loss and polling, camera pictures with their preview, and paged, cached
 * history.
 */
package com.velberia.ksgkefu.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetec.xiyou.YiJieSingleManager;
import com.dalvetec.xiyou.xiyou;
import com.velberia.ksgkefu.R;
import com.velberia.ksgkefu.TestSupportServer;
import com.velberia.ksgkefu.dao.UserConversationDao;
import com.velberia.ksgkefu.model.Response;
import com.velberia.ksgkefu.model.UserConversation;
import com.velberia.ksgkefu.util.ClientUtil;
import com.velberia.ksgkefu.util.ServiceHelper;
import com.velberia.ksgkefu.widget.ChatListView;
import com.velberia.ksgkefu.widget.ImagePreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 to 12: live chat, pictures and chat history, from talkJS against the support-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {
	/**
	 * The key requests are signed with; LibraryTest shows it is the app's configured key, and
	 * ServiceHelperTest shows that another key is refused.
	 */
	static final String KEY = "ksgkefu-test-key";
	/**
	 * Base URL of the server last started; agent and the image URL checks build on it, so open or
	 * a direct start must come first.
	 */
	static String server;

	/** The game starts, then calls talkJS (chat) or bbsJS (board) for the player; returns the screen it opens. */
	static <T extends Activity> T open(Class<T> screen, String account) throws Exception {
		server = TestSupportServer.start();
		xiyou game = Robolectric.buildActivity(xiyou.class).setup().get();
		if (screen == LiveChatActivity.class) YiJieSingleManager.talkJS(account, account + "-role", "Hero", "z1", "s1", "10");
		else YiJieSingleManager.bbsJS(account, account + "-role", "Hero", "z1", "s1", "10");
		return Robolectric.buildActivity(screen, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/**
	 * Checks the condition up to 500 times. Each round advances the main looper clock by 20 ms and
	 * sleeps 20 ms of real time, so request threads can answer. The wait therefore fails with
	 * "timed out" after about ten seconds.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; !done.call(); i++) {
			assertTrue("timed out", i < 500);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // lets layout frames run too
			Thread.sleep(20);
		}
	}

	/** Lets the chat's poll interval (2 s) pass. */
	static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * Returns the whole body of one agent route as UTF-8 text; the route carries its own query, so
	 * non-ASCII values must go through enc first.
	 */
	static String agent(String route) throws Exception {
		try (InputStream in = new URL(server + "/agent/" + route).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Sets the active network (null: offline); returns the one before. */
	static NetworkInfo network(NetworkInfo info) {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo before = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(info);
		return before;
	}

	/**
	 * Keeps only the adapter items that are UserConversation rows, so an index here lines up with
	 * chat, not with the raw adapter.
	 */
	static List<UserConversation> rows(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.ksgkefu_sdk_lvChat);
		List<UserConversation> rows = new ArrayList<UserConversation>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof UserConversation) rows.add((UserConversation) list.getAdapter().getItem(i));
		return rows;
	}

	static List<String> chat(Activity chat) {
		List<String> texts = new ArrayList<String>();
		for (UserConversation row : rows(chat)) texts.add(row.content);
		return texts;
	}

	/**
	 * A chat counts as connected once the connect-success message shows as a row.
	 */
	static LiveChatActivity connected(String account) throws Exception {
		LiveChatActivity chat = open(LiveChatActivity.class, account);
		waitFor(() -> chat(chat).contains("服务器连接成功"));
		return chat;
	}

	/**
	 * The listener stores the response in a one-element array, because the lambda cannot assign a
	 * local. waitFor then runs the main looper until the response arrives, and it is returned
	 * whatever its code.
	 */
	static Response<?> call(Consumer<ServiceHelper> request) throws Exception {
		Response<?>[] answer = new Response<?>[1];
		request.accept(new ServiceHelper((code, response) -> answer[0] = response));
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** Runs the steps with the support server unreachable. */
	static <T> T unreachable(Callable<T> steps) throws Exception {
		// The earlier template is put back in finally, so later steps reach the real server even
		// when these steps fail. Port 1 on loopback makes every request fail.
		String template = System.getProperty("ksgkefu.url.template");
		System.setProperty("ksgkefu.url.template", "http://127.0.0.1:1/proxy/v1/%s");
		try {
			return steps.call();
		} finally {
			System.setProperty("ksgkefu.url.template", template);
		}
	}

	/** Scrolls the list to its top, then pulls its header down past the threshold and lets go, twice. */
	static void pullTwice(ListView list) throws Exception {
		// Waiting for position 0 makes sure the scroll has been laid out before the gesture starts
		// at the top.
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		for (int i = 0; i < 2; i++)
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
				// Press at y 0, then move and release at y 500, a 500-pixel drag; the whole
				// gesture is sent twice without idling, so the second arrives before the first
				// load can answer.
				list.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 500, 0));
				// the layout pass that follows each step, run here so no answer comes in between
				list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
				list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			}
	}

	/** Lets late answers arrive. */
	static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static View find(View view, int id) {
		// Depth-first search in child order that returns the first visible match and passes over
		// invisible views with the same id.
		if (view.getId() == id && view.getVisibility() == View.VISIBLE) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), id);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void chatConnectsShowsTheAgentsAnswerAndSendsText() throws Exception {
		LiveChatActivity chat = connected("chat-1");
		// Answers as the agent on the session id saved in the user config; the tick lets the
		// chat's poll fetch it, and agent rows carry sender "ksg".
		agent("answer?sessid=" + ClientUtil.getUserConfig(chat).sessionId + "&content=" + enc("您好,请问有什么可以帮您"));
		tick();
		waitFor(() -> chat(chat).contains("您好,请问有什么可以帮您"));
		assertEquals("ksg", rows(chat).get(chat(chat).indexOf("您好,请问有什么可以帮您")).sender);

		View send = chat.findViewById(R.id.ksgkefu_sdk_btnChat);
		// An empty send is refused with a toast.
		send.performClick();
		assertEquals("聊天内容不能为空。", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.ksgkefu_sdk_edtContent)).setText("充值没到账");
		send.performClick();
		// The text shows in the list at once; the wait then confirms the server's sessions record
		// it as a user text message.
		assertTrue(chat(chat).contains("充值没到账"));
		waitFor(() -> agent("sessions").contains("\"sender\":\"user\",\"type\":\"text\",\"content\":\"充值没到账\""));
	}

	@Test
	public void aClosedSessionReconnectsAFailedPollRetriesAndNoAgentOnlineStopsPolling() throws Exception {
		LiveChatActivity chat = connected("chat-2");
		String first = ClientUtil.getUserConfig(chat).sessionId;
		// Closing the session makes the next poll show the expired-session notice; a second tick
		// reconnects, so the connect message appears twice and the session id changes.
		agent("close?sessid=" + first);
		tick();
		waitFor(() -> chat(chat).contains("当前会话已失效,正在重新建立会话.."));
		tick();
		waitFor(() -> Collections.frequency(chat(chat), "服务器连接成功") == 2);
		assertNotEquals(first, ClientUtil.getUserConfig(chat).sessionId);

		// While unreachable, the poll fails with the reply-error message; with the server back,
		// the next poll still runs and delivers the answer, so polling went on.
		unreachable(() -> { // a poll that fails is tried again
			tick();
			waitFor(() -> chat(chat).contains("对不起,服务器应答消息错误"));
			return null;
		});
		agent("answer?sessid=" + ClientUtil.getUserConfig(chat).sessionId + "&content=" + enc("still here"));
		tick();
		waitFor(() -> chat(chat).contains("still here"));

		// With no agent online, the chat clears the session id and stops polling: two more ticks,
		// a pause and an idle leave the row count unchanged. The finally turns agents back on even
		// if a check fails.
		agent("online?on=0");
		try {
			tick();
			waitFor(() -> chat(chat).contains("当前没有客服在线,请稍后再使用本功能"));
			assertEquals("", ClientUtil.getUserConfig(chat).sessionId);
			int shown = chat(chat).size();
			tick();
			tick();
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(shown, chat(chat).size());
		} finally {
			agent("online?on=1");
		}
	}

	@Test
	public void cameraPicturesAreProcessedUploadedSentAndTheTappedOneOpensThePreview() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LiveChatActivity chat = connected("chat-3");
		List<String> images = new ArrayList<String>();
		// Two photos, one wide and one tall, each go through the camera intent: a PNG is written
		// to the intent's output path and RESULT_OK is returned. Each must then add one image row
		// whose URL is under the server's files path and whose bytes differ from the photo, since
		// it was processed. The server's sessions must list it as an image message, and the local
		// photo must be deleted.
		for (int[] size : new int[][] { { 1600, 1000 }, { 300, 900 } }) {
			chat.findViewById(R.id.ksgkefu_sdk_btnCamera).performClick();
			Intent camera = shadowOf(chat).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			try (OutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			byte[] taken = Files.readAllBytes(photo.toPath());
			shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

			int sent = images.size() + 1;
			waitFor(() -> rows(chat).stream().filter(row -> "image".equals(row.type)).count() == sent);
			String image = rows(chat).get(rows(chat).size() - 1).content;
			assertTrue(image.startsWith(server + "/files/"));
			try (InputStream in = new URL(image).openStream()) {
				assertFalse(Arrays.equals(taken, in.readAllBytes()));
			}
			waitFor(() -> agent("sessions").contains("\"type\":\"image\",\"content\":\"" + image + "\""));
			waitFor(() -> !photo.exists());
			images.add(image);
		}

		// The array lets the lambda keep the found view; the wait needs a click listener as well
		// as the view itself.
		View[] picture = new View[1]; // the first picture in the list
		waitFor(() -> (picture[0] = find(chat.findViewById(R.id.ksgkefu_sdk_lvChat), R.id.ksgkefu_sdk_imgPicture)) != null && picture[0].hasOnClickListeners());
		picture[0].performClick();
		Intent preview = shadowOf(chat).getNextStartedActivity();
		// The preview receives every sent URL in order and opens at page 0 for the first picture,
		// so the built pager has two pages and the indicator reads 1/2.
		assertEquals(images, preview.getStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGE_URLS));
		assertEquals(0, preview.getIntExtra(ImagePreviewActivity.EXTRA_DEFAULT_PAGE, -1));
		ImagePreviewActivity shown = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
		ViewPager pager = (ViewPager) shown.findViewById(R.id.ksgkefu_sdk_viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals("1/2", ((TextView) shown.findViewById(R.id.ksgkefu_sdk_indicator)).getText().toString());
	}

	@Test
	public void historyPagesArriveAreCachedAndAreReadOffline() throws Exception {
		// The server starts directly because history is seeded before any screen opens; the
		// session id comes from the create response's data map.
		server = TestSupportServer.start();
		String sessid = (String) ((Map<?, ?>) call(h -> h.createChatChannel("10001", KEY, "s1", "z1", "chat-4", "chat-4-role",
				"Hero", "10", 0)).data).get("sessid");
		call(h -> h.postUserAnswer("10001", KEY, sessid, "text", "oldest"));
		// Waits just over a second so "oldest" is stamped before the five questions; the first
		// history page then holds only those five.
		Thread.sleep(1100);
		for (int i = 1; i <= 5; i++) {
			String q = "question " + i;
			assertEquals(Integer.valueOf(0), call(h -> h.postUserAnswer("10001", KEY, sessid, "text", q)).code);
		}
		UserConversationDao cache = new UserConversationDao(RuntimeEnvironment.getApplication());

		LiveChatActivity chat = open(LiveChatActivity.class, "chat-4");
		waitFor(() -> chat(chat).contains("question 1"));
		assertTrue(chat(chat).containsAll(Arrays.asList("question 2", "question 3", "question 4", "question 5")));
		assertFalse(chat(chat).contains("oldest"));
		// The five rows of the first page are written to the local conversation cache for this
		// app, account and role.
		assertEquals(5, cache.getCountUserConversationsByCondition("10001", "chat-4", "chat-4-role"));

		ChatListView list = (ChatListView) chat.findViewById(R.id.ksgkefu_sdk_lvChat);
		// The pull loads the older page with "oldest". The second pull must not add it twice, the
		// header stays, and the cache grows to six.
		pullTwice(list); // the second pull comes while the first page is loading
		waitFor(() -> chat(chat).contains("oldest"));
		settle();
		assertEquals(1, Collections.frequency(chat(chat), "oldest"));
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(6, cache.getCountUserConversationsByCondition("10001", "chat-4", "chat-4-role"));

		// a failed request shows the cache and leaves the server to ask again
		LiveChatActivity failed = unreachable(() -> {
			LiveChatActivity opened = open(LiveChatActivity.class, "chat-4");
			waitFor(() -> chat(opened).contains("question 5"));
			return opened;
		});
		// The sync flag stays unset after the failed request, so the server will be asked again.
		assertFalse(((ChatListView) failed.findViewById(R.id.ksgkefu_sdk_lvChat)).mSyncFinished);

		// Offline, the chat shows the network toast and the cached first page, which holds
		// question 5 but not the older cached row.
		network(null);
		LiveChatActivity cached = open(LiveChatActivity.class, "chat-4");
		assertEquals("网络不可用,请检查网络设置", ShadowToast.getTextOfLatestToast());
		waitFor(() -> chat(cached).contains("question 5"));
		assertFalse(chat(cached).contains("oldest"));
	}
}
