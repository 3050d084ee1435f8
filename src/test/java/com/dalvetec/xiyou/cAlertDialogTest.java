/*
 * Opens the game's dialogs through cAlertDialog's static methods and checks what they show and
 * what the game hears back. The version dialog sends cppQuit whichever button is pressed, and its
 * positive button also opens the download URL. The update-info dialog only closes. The notice
 * dialog loads its URL and sends noticeDialogQuit when closed by its button or by
 * closeNoticeURLDialog. shown() idles the main looper first because the dialogs appear only after
 * it runs.
 */
package com.dalvetec.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 7: the dialogs the game opens, and what the game hears back from them. */
@RunWith(RobolectricTestRunner.class)
public class cAlertDialogTest {

	private static AlertDialog shown() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Presses a dialog button; the dialog hands the press to its listener through the main looper. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message(AlertDialog dialog) {
		// The message text sits in the editText2 view, so it is read from there rather than from a
		// dialog message.
		return ((EditText) dialog.findViewById(R.id.editText2)).getText().toString();
	}

	@Test
	public void versionAndUpdateDialogsShowTheMessageAndTheVersionButtonsQuitTheGame() {
		xiyou game = Robolectric.buildActivity(xiyou.class).setup().get();
		GameSide.listen();

		// The Java source holds a literal backslash-r backslash-n. The dialog is expected to turn
		// it into a real newline, so the message shows on two lines.
		cAlertDialog.showVersionDialog("v2", "new version\\r\\nplease update", "http://127.0.0.1/game.apk");
		AlertDialog version = shown();
		assertTrue(version.isShowing());
		assertEquals("new version\nplease update", message(version));
		press(version, DialogInterface.BUTTON_POSITIVE);
		Intent download = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1/game.apk", download.getDataString());
		assertTrue(GameSide.received().contains("cocos2dcpp: cppQuit"));

		// A new listen empties the record, so the next cppQuit can only come from the negative
		// button.
		GameSide.listen();
		cAlertDialog.showVersionDialog("v2", "later", "http://127.0.0.1/game.apk");
		press(shown(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(GameSide.received().contains("cocos2dcpp: cppQuit"));

		GameSide.listen();
		cAlertDialog.showUpdateInfoDialog("news", "fixed\\r\\nadded");
		AlertDialog update = shown();
		assertEquals("fixed\nadded", message(update));
		press(update, DialogInterface.BUTTON_POSITIVE);
		assertFalse(update.isShowing());
		// The positive button on the update dialog only dismisses it; no quit line may reach the
		// game.
		assertFalse(GameSide.received().contains("cppQuit"));
	}

	@Test
	public void noticeDialogShowsTheUrlAndItsCloseButtonTellsTheGame() {
		Robolectric.buildActivity(xiyou.class).setup();
		GameSide.listen();

		cAlertDialog.showNoticeURLDialog("http://127.0.0.1/notice.html");
		AlertDialog notice = shown();
		assertTrue(notice.isShowing());
		WebView page = (WebView) notice.findViewById(R.id.webView1);
		// The WebView must be given the URL unchanged.
		assertEquals("http://127.0.0.1/notice.html", shadowOf(page).getLastLoadedUrl());

		notice.findViewById(R.id.btn_close).performClick();
		assertFalse(notice.isShowing());
		assertTrue(GameSide.received().contains("cocos2dcpp: noticeDialogQuit"));

		GameSide.listen();
		// Closing from code must send the same line as the close button.
		cAlertDialog.closeNoticeURLDialog();
		assertTrue(GameSide.received().contains("cocos2dcpp: noticeDialogQuit"));
	}
}
