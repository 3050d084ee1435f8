/*
 * Starts the xiyou activity once and checks the launch state. That covers the first content child
 * as a Cocos2dxGLSurfaceView, the keep-screen-on window flag, and the login-mode line sent to the
 * game. It also covers the application class, the activity handed to YiJieSingleManager, and the
 * analytics resume flag. For a person running it, the test prints the screen and the lines the
 * game received.
 */
package com.dalvetec.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dataeye.DCAgent;
import com.velberia.ksgkefu.KsgKefuApplication;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: README's start command runs this and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class XiyouStartTest {

	@Test
	public void xiyouStartsWithTheGameViewAndHandsTheMTypeToTheGame() {
		// listen runs before the activity is built, so the lines printed during start-up are
		// recorded.
		GameSide.listen();
		xiyou activity = Robolectric.buildActivity(xiyou.class).setup().get();

		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View gameView = content.getChildAt(0);
		System.out.println("screen: " + activity.getClass().getName() + " shows " + gameView.getClass().getName()
				+ ", keep screen on " + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
		System.out.println("game side received:\n" + GameSide.received());

		assertTrue(gameView instanceof Cocos2dxGLSurfaceView);
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertTrue(GameSide.received().contains("cocos2dcpp: yijieLoginMType 2"));
		assertTrue(RuntimeEnvironment.getApplication() instanceof KsgKefuApplication);
		assertEquals(activity, YiJieSingleManager.activity);
		assertTrue(DCAgent.resumed);
	}
}
