/*
 * Checks a full news download against a local HTTP server that answers any path ending in ".txt"
 * with NEWS and any other path with a four-byte body. Java's proxy properties send the program's
 * HTTP requests to that server. The test then starts a news update and polls the DOWNLOAD log
 * until four image entries are done. Last, it checks the net var call, the requests made, the
 * cached files and the saved news text.
 */
package com.ralsaro.engine;

import static com.ralsaro.engine.GameHelper.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Four image lines: "old" already has a cached file, and "../evil" must not be written outside
	 * the cache, so only promo and banner are expected to be fetched.
	 */
	private static final String NEWS = "// news of the day\n"
			+ "[netvar]<t>speed</t><t>10</t><t>abc123</t>\n"
			+ "<img image=\"promo\" />\n"
			+ "<t>banner</t> banner_base_filename\n"
			+ "<t>old</t> filename\n"
			+ "<t>../evil</t> filename\n";

	@Test
	public void newsIsDownloadedWithItsNetVarsAndImages() throws Exception {
		final List<String> requests = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				// Requests reach the server through the proxy with an absolute URI, so getHost()
				// yields the host the program asked for, not localhost.
				requests.add(exchange.getRequestURI().getHost() + path);
				byte[] body = path.endsWith(".txt") ? NEWS.getBytes("UTF-8") : new byte[] {(byte) 0x89, 'P', 'N', 'G'};
				exchange.sendResponseHeaders(200, body.length);
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
		// HOST stays as written; Java's proxy settings bring its requests to this machine.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
			GameRenderer.firstCreated = true;
			GameHelper.renderer(activity).onSurfaceCreated(null, null);
			File cache = new File(activity.getFilesDir(), "cache");
			// This entry then finds its image already cached, so no request for it is expected.
			assertTrue(new File(cache, "old.png").createNewFile());

			EngineActivity.newsUpdate();
			// The download runs off the test thread, so this polls at most 100 × 50 ms = 5 s for
			// four downloaded-or-skipped log lines.
			for (int i = 0; i < 100 && imagesDone() < 4; i++)
				Thread.sleep(50);

			assertEquals(1, count("nativeAddNetVar speed 10 abc123"));
			assertEquals("[games.example/android_news/news.txt, games.example/android_news/promo_ip.png, "
					+ "games.example/android_news/banner_p_ip.png]", requests.toString());
			assertEquals(4, new File(cache, "promo_ip.png").length());
			assertEquals(4, new File(cache, "banner_p_ip.png").length());
			assertFalse(new File(activity.getFilesDir(), "evil.png").exists());
			String news = new String(Files.readAllBytes(new File(cache, "last_news.txt").toPath()), "UTF-8");
			assertTrue(news.startsWith(NEWS));
			// The saved file holds the news and then a final "downloaded = <digits>" line.
			assertTrue(news.trim().matches("(?s).*\ndownloaded = \\d+"));
		} finally {
			// Clearing in finally keeps later tests in this JVM from being routed to a stopped
			// server.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}

	private static int imagesDone() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DOWNLOAD"))
			if (item.msg.startsWith("image downloaded") || item.msg.startsWith("image skipped"))
				n++;
		return n;
	}
}
