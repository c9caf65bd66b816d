/*
 * Runs the full-screen ad controller against a local HTTP server and checks the requests it makes.
 * Before each test the server starts on a free port and records every request path in order. It
 * answers /ad with a key=value ad description whose URLs point back at itself, /img.png with a
 * small PNG and anything else with "ok", and the ad manager is pointed at its /ad. One test
 * follows a full show, cache, report, refresh and click cycle; the other turns every response into
 * a 500 and checks the failure path.
 */
package com.ixrilix.android.ads.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixrilix.android.ads.AdEngine.ERecvAdStatus;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.views.FullScreenAdView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valvador.englishlearnerCET6.AppTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The controller against a local ad server (the JDK's HttpServer on 127.0.0.1). */
public class FullScreenAdControllerTest extends AppTest {
	private HttpServer server;
	private String base;
	/**
	 * Read on the server's thread, so volatile makes a change made by the test visible there.
	 */
	private volatile boolean failing;
	/**
	 * Appended to from the server thread while the test reads it, hence the synchronized wrapper.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void startAdServer() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system choose a free port, which the next line reads back so the ad URLs
		// match it.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", (HttpExchange exchange) -> {
			String request = exchange.getRequestURI().toString();
			requests.add(request);
			byte[] body = ("ok").getBytes("UTF-8");
			if (request.startsWith("/ad"))
				body = ("FullScreenImgAddr=" + base + "/img.png\nFullScreenClkUrl=" + base + "/landing\n"
						+ "ReportBaseUrl=" + base + "/report?c=\nFC=seen1\nRefTime=1\n"
						+ "FullScreenThdImpTrack=" + base + "/imp1;" + base + "/imp2\nFullScreenThdClkTrack=" + base + "/clk1\n")
						.getBytes("UTF-8");
			else if (request.equals("/img.png"))
				body = png.toByteArray();
			// A failing server still sends the body, so only the status code signals the failure.
			exchange.sendResponseHeaders(failing ? 500 : 200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		AdManager.setAdserverUrl(base + "/ad");
	}

	@After
	public void stopAdServer() {
		server.stop(0);
	}

	private int count(String request) {
		// Collections.frequency iterates the list, and a synchronized list has to be locked by
		// hand while it is iterated.
		synchronized (requests) {
			return Collections.frequency(requests, request);
		}
	}

	private FullScreenAdController controller(FullScreenAdView view, AdViewController banner) {
		FullScreenAdController controller = new FullScreenAdController(app);
		controller.setFullScreenAdView(view);
		controller.setAdViewController(banner);
		return controller;
	}

	@Test
	public void showsCachesReportsAndOpensTheAd() throws IOException {
		FullScreenAdView view = new FullScreenAdView(app);
		AdViewController banner = new AdViewController();
		FullScreenAdController controller = controller(view, banner);
		controller.start();
		// The report URL is ReportBaseUrl with the code appended, and the two impression URLs come
		// from the single FullScreenThdImpTrack value split at the semicolon.
		idleUntil(() -> count("/report?c=203,0,0,0") == 1 && count("/imp1") == 1 && count("/imp2") == 1);
		assertTrue(view.getDrawable() != null);
		// The first request carries an empty fc, since no FC value has been received yet.
		assertEquals("/ad?fc=&adspace=fullscreen", requests.get(0));
		assertTrue(banner.applied);
		assertFalse(banner.adRequestEnabled);
		File[] cached = new File("/sdcard/ad/fsImg").listFiles();
		assertEquals(1, cached.length);
		String list = new String(Files.readAllBytes(app.getFileStreamPath("ixrilixFSImgs.fc").toPath()), "UTF-8");
		// The index file pairs the image URL with its cached path using "|||" and ends the entry
		// with a newline.
		assertEquals(base + "/img.png|||" + cached[0].getAbsolutePath() + "\n", list);

		// A RefTime of 1 makes the controller fetch and show again. The second request sends back
		// the FC value, and the image is not downloaded a second time because the cached copy is
		// used.
		idleUntil(() -> count("/report?c=203,0,0,0") == 2);
		assertEquals(1, count("/ad?fc=seen1&adspace=fullscreen"));
		assertEquals(1, count("/img.png"));

		// A click opens the landing URL through an ACTION_VIEW intent, then reports code 204 and
		// calls the click tracker.
		view.performClick();
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(base + "/landing", browser.getDataString());
		idleUntil(() -> count("/report?c=204,0,0,0") == 1 && count("/clk1") == 1);
		controller.stop();
	}

	@Test
	public void aFailingServerIsReportedAndRefreshed() {
		failing = true;
		FullScreenAdView view = new FullScreenAdView(app);
		FullScreenAdController controller = controller(view, new AdViewController());
		final List<FullScreenAdView> failed = new ArrayList<FullScreenAdView>();
		controller.setAdListener(new BaseController.AdListener() {
			public void onReceiveFullScreenAd(FullScreenAdView ad) {
			}

			public void onFailedToReceiveFullScreenAd(FullScreenAdView ad) {
				failed.add(ad);
			}
		});
		controller.start();
		idleUntil(() -> failed.size() == 1);
		assertEquals(view, failed.get(0));
		// After the failed fetch the controller is left in its refresh state, and the image is
		// never requested.
		assertEquals(ERecvAdStatus.ERefreshAd, controller.mRunState);
		assertEquals(0, count("/img.png"));
		controller.stop();
	}
}
