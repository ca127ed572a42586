/*
 * Drives the app under Robolectric against a fake PC on loopback port 1234, which answers
 * "Connected" and records every byte the app sends in got. Each touchpad test starts the fake PC
 * and goes through the connect screen. It then builds the touchpad screen from the started intent
 * and waits for its first six bytes, XS2 and YS2. After that it presses buttons, menu items, keys
 * or touches and checks the exact byte total and its parts with expect. stopPc closes the listener
 * after every test, so the port is free for the next one.
 */
package com.example.remcont;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ZalvoDex.remcont.R;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
	ServerSocket server;
	/**
	 * StringBuffer, because the listener thread appends while the test thread reads the length and
	 * the content.
	 */
	final StringBuffer got = new StringBuffer();
	/**
	 * Volatile so the test thread sees the listener set it once the app has closed its end of the
	 * socket.
	 */
	volatile boolean ended;

	/** The PC: answers "Connected" on 127.0.0.1:1234 and keeps what the app sends. */
	void startPc() throws Exception {
		// The listener accepts only once, so each test serves exactly one connection.
		server = new ServerSocket(1234, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = server.accept()) {
				// writeUTF puts a two-byte length ahead of the text's bytes.
				new DataOutputStream(s.getOutputStream()).writeUTF("Connected");
				InputStream in = s.getInputStream();
				// Reads until end of stream, which comes when the app closes its socket; each byte
				// becomes one char, so got's length counts bytes.
				for (int b; (b = in.read()) >= 0; ) got.append((char) b);
				ended = true;
			} catch (Exception e) {
			}
		}).start();
	}

	@After
	public void stopPc() throws Exception {
		if (server != null) server.close();
	}

	/** Types the address on the connect screen, presses Connect and waits up to 5 s for the next screen. */
	Intent connect() throws Exception {
		LoginMainActivity login = Robolectric.setupActivity(LoginMainActivity.class);
		((EditText) login.findViewById(R.id.ip)).setText("127.0.0.1");
		login.findViewById(R.id.connect).performClick();
		// 50 rounds of real sleep plus 100 ms of main-looper time give the app's threads time to
		// connect while the posted check runs, for 5 s in all.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(login).getNextStartedActivity();
			if (next != null) {
				assertTrue(login.isFinishing());
				return next;
			}
		}
		return null;
	}

	ActivityController<MainActivity> touchpad() throws Exception {
		startPc();
		Intent next = connect();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next).setup();
		// Six bytes: XS2 and YS2, three each.
		expect(6, "XS2", "YS2");
		return c;
	}

	/** Waits up to 5 s for total bytes, then checks that no more came and that each part, in any order, did. */
	void expect(int total, String... parts) throws Exception {
		// Polls every 50 ms up to 100 times, then waits 200 ms more, so bytes beyond total show up
		// as a length mismatch.
		for (int i = 0; i < 100 && got.length() < total; i++) Thread.sleep(50);
		Thread.sleep(200);
		assertEquals(got.toString(), total, got.length());
		for (String p : parts) assertTrue(got + " lacks " + p, got.indexOf(p) >= 0);
	}

	static RoboMenu menu(MainActivity main) {
		RoboMenu menu = new RoboMenu(main);
		assertTrue(main.onCreateOptionsMenu(menu));
		return menu;
	}

	/** One pointer a pair of x and y. */
	static void touch(MainActivity main, int action, float... xy) {
		// A trailing unpaired value is dropped; pointer ids run from 0 to n-1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		// Times, meta state, device, edge flags, source and flags are zero and both precisions are
		// 1; the test varies only the action and pointers.
		main.onTouchEvent(MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void connectOpensTouchpadWhichSendsSensitivity() throws Exception {
		MainActivity main = touchpad().get();
		assertNotNull(main.findViewById(R.id.but3));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container)
				instanceof MainActivity.PlaceholderFragment);
	}

	@Test
	public void noPcListeningLeavesConnectScreenEvenWithAnEarlierAnswerLeft() throws Exception {
		Throwable[] crash = {null};
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		// A true left from before must not open the touchpad, since onClick clears it before
		// connecting; with nothing listening, connect returns null after 5 s.
		Var.GetInstance().sockConnected = true;
		assertNull(connect());
		assertNull(crash[0]);
	}

	@Test
	public void buttonsAndMenuSendCommandsAndToggleKeyboard() throws Exception {
		MainActivity main = touchpad().get();
		main.findViewById(R.id.but1).performClick();
		main.findViewById(R.id.but2).performClick();
		RoboMenu menu = menu(main);
		assertEquals(7, menu.size());
		for (int item : new int[] {R.id.cut, R.id.copy, R.id.paste, R.id.mark, R.id.power}) {
			main.onOptionsItemSelected(menu.findItem(item));
		}
		// 39 = 6 for the sensitivity, 6 LClick, 6 RClick, 3 Cut, 4 Copy, 5 Paste, 4 Mark and 5
		// Power.
		expect(39, "LClick", "RClick", "Cut", "Copy", "Paste", "Mark", "Power");
		InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The first press of but3 shows the soft keyboard and the second hides it.
		main.findViewById(R.id.but3).performClick();
		assertTrue(shadowOf(imm).isSoftInputVisible());
		main.findViewById(R.id.but3).performClick();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void keysSendTheirCharacterEnterOrDeleteAndNoCharacterNothing() throws Exception {
		MainActivity main = touchpad().get();
		for (int key : new int[] {KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DEL}) {
			main.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		// Keys typed fast arrive in the order typed, with nothing for shift.
		StringBuilder typed = new StringBuilder("XS2YS2aEnterDelete");
		// 182 is a through z seven times, so the total is 18 + 182 = 200 bytes.
		for (int i = 0; i < 182; i++) {
			int key = KeyEvent.KEYCODE_A + i % 26;
			main.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
			typed.append((char) ('a' + i % 26));
		}
		expect(typed.length());
		// Exact equality also checks the order, which expect does not.
		assertEquals(typed.toString(), got.toString());
	}

	@Test
	public void oneFingerMovesAndTapsTwoFingersScroll() throws Exception {
		MainActivity main = touchpad().get();
		// Of the 37 bytes, 6 are XS2 and YS2, 6 LClick, 10 ScrollDown and 8 ScrollUp, which leaves
		// exactly 7 for a single "124:45." from these two moves.
		touch(main, MotionEvent.ACTION_MOVE, 123.6f, 45.2f);
		touch(main, MotionEvent.ACTION_MOVE, 123.8f, 44.9f);
		// A lift 60 px from the press sends no click, while the lift 5 and 7 px away below sends
		// the one LClick.
		touch(main, MotionEvent.ACTION_DOWN, 100, 200);
		touch(main, MotionEvent.ACTION_UP, 100, 260);
		touch(main, MotionEvent.ACTION_DOWN, 100, 200);
		touch(main, MotionEvent.ACTION_UP, 105, 193);
		// Two fingers go from 100 to 102 to 110 and back to 100; only one ScrollDown fits the
		// total, so one of the two downward steps sends nothing.
		touch(main, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, 0, 100);
		touch(main, MotionEvent.ACTION_MOVE, 0, 102, 0, 102);
		touch(main, MotionEvent.ACTION_MOVE, 0, 110, 0, 110);
		touch(main, MotionEvent.ACTION_MOVE, 0, 100, 0, 100);
		expect(37, "124:45.", "LClick", "ScrollDown", "ScrollUp");
	}

	@Test
	public void sensitivityStepsBetweenTwoAndFour() throws Exception {
		MainActivity main = touchpad().get();
		RoboMenu menu = menu(main);
		for (int i = 0; i < 3; i++) main.onOptionsItemSelected(menu.findItem(R.id.mouseUp));
		// 18 = 6 + 12: only two steps, to 3 and to 4, are sent, and the third press at 4 sends
		// nothing.
		expect(18, "XS3", "YS3", "XS4", "YS4");
		for (int i = 0; i < 3; i++) main.onOptionsItemSelected(menu.findItem(R.id.mouseDown));
		// 30 = 18 + 12: two steps back down to 2, with the third press at 2 again sending nothing.
		expect(30);
		assertTrue(got.substring(18).contains("XS2") && got.substring(18).contains("YS2"));
		assertEquals(2, Var.GetInstance().ySpeed);
	}

	@Test
	public void pauseKeepsConnectionAndBackClosesItAndOpensConnectScreenOnce() throws Exception {
		ActivityController<MainActivity> c = touchpad();
		// The connection survives pause, stop, restart and resume, so LClick still arrives: 6 + 6
		// = 12.
		c.pause().stop().restart().resume();
		c.get().findViewById(R.id.but1).performClick();
		expect(12, "LClick");
		assertTrue(c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertEquals(LoginMainActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		// A second call finds nothing, so Back followed by destroy starts the connect screen only
		// once.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		// ended turns true only after the app has closed its socket.
		for (int i = 0; i < 100 && !ended; i++) Thread.sleep(50);
		assertTrue(ended);
	}

	@Test
	public void rotationLogsOrientationAndKeepsScreen() throws Exception {
		ActivityController<MainActivity> c = touchpad();
		MainActivity main = c.get();
		Configuration config = new Configuration(main.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(config);
		config = new Configuration(config);
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		c.configurationChange(config);
		// assertSame holds only if the touchpad screen takes the changes itself rather than being
		// recreated.
		assertSame(main, c.get());
		String logs = ShadowLog.getLogs().toString();
		assertTrue(logs, logs.contains("Landscape") && logs.contains("Portrait"));
	}
}
