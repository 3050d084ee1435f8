package com.velberia.ksgkefu;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import stubservers.SupportServer;

/**
 * The support-server stand-in, one per test JVM, on the port that the pom reserved and pointed
 * ServiceHelper at (system properties support.port and ksgkefu.url.template).
 */
public final class TestSupportServer {
	private static HttpServer server;

	/** Starts the server on first use; returns its base address, e.g. http://127.0.0.1:port */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = SupportServer.start(Integer.getInteger("support.port"));
		}
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
