package com.dalvetec.xiyou;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * What the game side received: the native stand-in (stubs/native) prints one line a call on
 * System.out, which this copies while still printing it.
 */
public final class GameSide {
	private static final PrintStream console = System.out;
	private static final ByteArrayOutputStream received = new ByteArrayOutputStream();

	/** Starts a new record of the game side's lines. */
	public static void listen() {
		synchronized (received) {
			received.reset();
		}
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				synchronized (received) {
					received.write(b);
				}
			}

			@Override
			public void write(byte[] b, int off, int len) {
				console.write(b, off, len);
				synchronized (received) {
					received.write(b, off, len);
				}
			}
		}, true, StandardCharsets.UTF_8));
	}

	public static String received() {
		synchronized (received) {
			return new String(received.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
