package com.ralnoria.launcher;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host, on an 800x480 landscape mdpi device, and passes it
 * the user's input line by line, from standard input or from the file named on the command line:
 *   tap X Y | drag X1 Y1 X2 Y2 | click ID | type ID TEXT | back | wait MS | shot FILE.png | quit
 * After each line it prints the current state and what the app opened (activities, addresses).
 * The servers' addresses come from -Dtexasout.server (see ./run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	public static void main(String[] args) {
		// a property, as the test below runs in Robolectric's sandbox, which loads its own classes
		if (args.length > 0)
			System.setProperty("launcher.script", args[0]);
		Result result = new JUnitCore().run(Request.method(Launcher.class, "run"));
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		String script = System.getProperty("launcher.script");
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(script == null
					? new InputStreamReader(System.in) : new FileReader(script))) {
				String line;
				while ((line = in.readLine()) != null)
					lines.add(line);
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("quit");
		});
		reader.setDaemon(true);
		reader.start();

		AppHost host = new AppHost();
		host.start();
		report(host, "start");
		while (true) {
			String line = lines.poll(10, TimeUnit.MILLISECONDS);
			if (line == null) {
				host.pump(10);
				continue;
			}
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] w = line.split("\\s+", 3);
			try {
				switch (w[0]) {
				case "tap":
					host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
					break;
				case "drag":
					String[] p = line.split("\\s+");
					host.drag(Float.parseFloat(p[1]), Float.parseFloat(p[2]),
							Float.parseFloat(p[3]), Float.parseFloat(p[4]));
					break;
				case "click":
					host.click(w[1]);
					break;
				case "type":
					host.type(w[1], w.length > 2 ? w[2] : "");
					break;
				case "back":
					host.back();
					break;
				case "wait":
					host.pump(Long.parseLong(w[1]));
					break;
				case "shot":
					host.shot(w[1]);
					break;
				case "quit":
					report(host, line);
					return;
				default:
					System.out.println("? " + line);
					continue;
				}
			} catch (RuntimeException e) {
				System.out.println("! " + line + ": " + e);
			}
			report(host, line);
		}
	}

	private static void report(AppHost host, String line) {
		StringBuilder out = new StringBuilder("> ").append(line).append(" | ").append(host.stateName());
		for (String opened : host.takeOpened())
			out.append(" | opened ").append(opened);
		System.out.println(out);
	}
}
