package cn.beltalia.start;

import cn.beltalia.server.BackendServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * README's start command: starts the backend stand-in on 127.0.0.1 and shows the app under Robolectric,
 * its host here, in a window (StartWindow). Args: [activity class name] [stand-in port, 0 = any].
 */
public final class StartMain {
	public static void main(String[] args) throws Exception {
		if (args.length > 0 && !args[0].isEmpty()) {
			System.setProperty("start.activity", args[0]);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		// Robolectric sets java.awt.headless=true while it sets up; AWT reads that property once,
		// so ask it first (needs DISPLAY, e.g. xvfb-run).
		if (java.awt.GraphicsEnvironment.isHeadless()) {
			throw new IllegalStateException("no display: run under X or xvfb-run");
		}
		java.awt.Toolkit.getDefaultToolkit();
		BackendServer server = BackendServer.start(port);
		System.setProperty("start.server", server.baseUrl());
		System.out.println("backend stand-in: " + server.baseUrl());
		Result r = new JUnitCore().run(StartWindow.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		server.stop();
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
