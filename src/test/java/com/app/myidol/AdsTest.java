/*
 * Checks that the home screen's ad icons load their images over HTTP and open their pages when
 * clicked. setUp serves the files of the stubs/ad folder through a loopback HTTP server on a port
 * the system picks, and counts every answered request. Host.waitFor then steps the main looper
 * until the image view's background thread has posted its bitmap, or until the request count shows
 * that a load has been answered.
 */
package com.app.myidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.myidol.activities.MainActivity;
import com.app.myidol.db.PrefDAO;
import com.fenvilix.lib.img.UrlImageView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private HttpServer server;
	/**
	 * Incremented after every answer, 404s included, so a test can wait for a load that leaves
	 * nothing on the view; atomic because the handler runs on the server's own threads.
	 */
	private final AtomicInteger served = new AtomicInteger();
	private String base;

	/** Serves the ad stand-in's files (stubs/ad) on a free port of this machine. */
	@Before
	public void setUp() throws Exception {
		Host.reset();
		PrefDAO.setBootInit(Host.app(), true);
		// Port 0 lets the system pick a free port, so base is built afterwards from the port
		// actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			File file = new File("stubs/ad", exchange.getRequestURI().getPath());
			if (file.isFile()) {
				exchange.sendResponseHeaders(200, file.length());
				Files.copy(file.toPath(), exchange.getResponseBody());
			} else {
				// A missing file gets a 404 with no body (length -1), so URL.openStream throws,
				// UrlImageView catches the IOException and the view is given no image.
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
			served.incrementAndGet();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void homeIconsLoadTheirImagesAndOpenTheirPages() {
		MainActivity home = Host.home();
		UrlImageView icon = home.findViewById(R.id.ad_icon_1);
		UrlImageView missing = new UrlImageView(home, null);

		// The missing image is waited on by request count rather than by its drawable, because a
		// failed load posts nothing that could be observed.
		missing.setImageUrl(base + "icon9.png");
		Host.waitFor(() -> served.get() == 1);
		icon.setImageUrl(base + "icon1.png");
		Host.waitFor(() -> icon.getDrawable() != null);
		assertNull(missing.getDrawable());
		assertEquals(82, icon.getDrawable().getIntrinsicWidth());

		icon.performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(home.getString(R.string.ad_icon_url_base) + "1.html", page.getDataString());
		// The page named by the click must also be one of the served files, which ties the icon's
		// link to the same folder as its image.
		assertTrue(new File("stubs/ad", page.getData().getLastPathSegment()).isFile());
	}
}
