/*
 * Calls ServiceHelper directly against the test support server. The listener records each request
 * code and response in order. next waits for the oldest answer, checks its code and removes it, so
 * each request needs its own next before the following one. The tests cover a signed GET and its
 * refusal under a wrong key, and signed POSTs including a multipart picture upload that is read
 * back byte for byte. The last test covers a connection refused before any answer.
 */
package com.velberia.ksgkefu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velberia.ksgkefu.TestSupportServer;
import com.velberia.ksgkefu.model.Catalog;
import com.velberia.ksgkefu.model.Page;
import com.velberia.ksgkefu.model.Response;
import com.velberia.ksgkefu.model.UserConversation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10-13 rest on ServiceHelper: signed GET and POST (urlencoded and multipart) to the support server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceHelperTest {

	private static final String APP = "10001", KEY = "ksgkefu-test-key";
	/**
	 * Both lists are filled together by the listener, so index 0 of each belongs to the same
	 * request.
	 */
	private final List<Response<?>> answers = new ArrayList<Response<?>>();
	private final List<Integer> codes = new ArrayList<Integer>();
	private final ServiceHelper helper = new ServiceHelper(new ServiceHelper.ServiceHelperListener() {
		@Override
		public void onServiceFinished(int requestCode, Response<?> response) {
			codes.add(requestCode);
			answers.add(response);
		}
	});

	private Response<?> next(int requestCode) throws InterruptedException {
		// Waits up to ten seconds of real time, idling the main looper every 10 ms so answers
		// posted there reach the listener.
		for (long end = System.currentTimeMillis() + 10000; answers.isEmpty() && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse("no answer", answers.isEmpty());
		assertEquals(requestCode, (int) codes.remove(0));
		return answers.remove(0);
	}

	@Test
	public void signedGetReachesTheServerAndAWrongSecretIsRefused() throws Exception {
		TestSupportServer.start();
		helper.getBoardCatalogs(APP, KEY);
		Response<?> catalogs = next(ServiceHelper.BOARD_CATALOGS);
		assertEquals(0, (int) catalogs.code);
		assertEquals(4, ((List<?>) catalogs.data).size());
		assertEquals(1, ((List<Catalog>) catalogs.data).get(0).id);

		// A request signed with another key is answered with code -1 and the message "wrong sig".
		helper.getBoardCatalogs(APP, "not-the-key");
		Response<?> refused = next(ServiceHelper.BOARD_CATALOGS);
		assertEquals(-1, (int) refused.code);
		assertEquals("wrong sig", refused.msg);
	}

	@Test
	public void signedPostsCreateAskAndUploadAPictureAsMultipart() throws Exception {
		TestSupportServer.start();
		helper.createChatChannel(APP, KEY, "s1", "z1", "svc-acc", "svc-role", "name", "1", 0);
		Response<?> created = next(ServiceHelper.CREATE);
		assertEquals(created.msg, 0, (int) created.code);
		String sessid = (String) ((Map<?, ?>) created.data).get("sessid");

		// values with characters that URL encoding treats specially still carry a valid sig
		String question = "\u4f60\u597d 1+1*2=2 & ok";
		helper.postUserAnswer(APP, KEY, sessid, "text", question);
		assertEquals(0, (int) next(ServiceHelper.ASK).code);
		helper.getChatHistory(APP, KEY, "svc-acc", "svc-role", 10, 1);
		Page<UserConversation> history = (Page<UserConversation>) next(ServiceHelper.HISTORY).data;
		assertEquals(question, history.records.get(0).content);

		File picture = File.createTempFile("pic", ".jpg");
		// Arbitrary bytes, including a zero, must be stored unchanged; the upload's image URL is
		// read back and compared to what was written.
		byte[] bytes = { 1, 2, 3, 0, (byte) 0xff, 13, 10, 45, 45 };
		FileOutputStream out = new FileOutputStream(picture);
		out.write(bytes);
		out.close();
		helper.uploadPicture(APP, KEY, sessid, picture.getPath());
		Response<?> uploaded = next(ServiceHelper.UPLOADIMG);
		assertEquals(uploaded.msg, 0, (int) uploaded.code);
		InputStream in = new URL((String) ((Map<?, ?>) uploaded.data).get("image")).openStream();
		byte[] stored = new byte[64];
		int n = in.read(stored);
		in.close();
		assertTrue(Arrays.equals(bytes, Arrays.copyOf(stored, n)));
	}

	@Test
	public void refusedConnectionReachesTheListenerAsAFailedResponse() throws Exception {
		// Binding to port 0 picks a free port, and closing the socket leaves nothing listening
		// there. The refused request must still reach the listener, with code -9999 and a
		// non-empty message.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		String template = System.getProperty("ksgkefu.url.template");
		System.setProperty("ksgkefu.url.template", "http://127.0.0.1:" + closedPort + "/proxy/v1/%s");
		try {
			helper.getAnswers(APP, KEY, "no-session");
			Response<?> failed = next(ServiceHelper.ANSWER);
			assertEquals(-9999, (int) failed.code);
			assertTrue(failed.msg, failed.msg.length() > 0);
		} finally {
			// Restoring the template keeps later tests pointed at the real server.
			System.setProperty("ksgkefu.url.template", template);
		}
	}
}
