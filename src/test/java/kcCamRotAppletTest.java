/*
 * Drives the camera applet end to end: each test writes solid-colour JPEG snapshots and a names
 * file into a temporary folder, starts CamServer over it, and builds applets through a proxy that
 * supplies parameters and collects status messages. Checks read pixels by painting a panel into a
 * 320x240 image, polling until a colour shows up, since fetching runs on other threads. Every
 * started applet is recorded so teardown can stop it before the server goes down.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The applet's jobs, run as its host runs it (parameters, init, stop) against the
 * camera server stand-in over a folder that each test writes.
 */
public class kcCamRotAppletTest {

	/**
	 * Fill colours for snapshots; GRAY marks the server logo served for camera 0.
	 */
	static final int RED = 0xc83028, GREEN = 0x28a03c, YELLOW = 0xdcc828, GRAY = 0x808080;
	static final String FAILED = "[KC] Connection to server failed, please re-connect!!";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private HttpServer server;
	private final List<kcCamRotApplet> applets = new ArrayList<>();
	/**
	 * The proxy's showStatus appends here from whichever thread calls it while awaitThat reads on
	 * the test thread, so a copy-on-write list avoids concurrent modification errors.
	 */
	private final List<String> statuses = new CopyOnWriteArrayList<>();

	@Before
	public void serve() throws IOException {
		// camera 1 is named "Gate" and camera 2 has an empty name
		Files.write(new File(dir.getRoot(), "names.txt").toPath(), "Gate\n\n".getBytes());
		// The assertions expect camera number n to be fetched from folder cam(n-1), so cam0 holds
		// camera 1 and cam1 holds camera 2.
		snapshot("cam0/a.jpg", 320, 240, RED);
		snapshot("cam1/a.jpg", 32, 24, GREEN);
		snapshot("class/logo.jpg", 320, 240, GRAY);
		// Port 0 lets the system pick a free port; host() reads it back.
		server = CamServer.start(0, dir.getRoot());
	}

	@After
	public void stop() {
		// Applets are stopped before the server so their threads do not keep requesting a closed
		// port.
		for (kcCamRotApplet applet : applets) {
			applet.stop();
		}
		server.stop(0);
	}

	@Test
	public void startPutsOnePanelPerCameraWithDefaults() throws Exception {
		// NX, NY and NCAM left out: one panel
		assertEquals(1, start("CAMS1", "1").getComponentCount());
		// Three cameras in a 2x2 grid give three panels, not NX*NY.
		assertEquals(3, start("NX", "2", "NY", "2", "NCAM", "3",
		                      "CAMS1", "1", "CAMS2", "1", "CAMS3", "1").getComponentCount());
		// with no server the panels still start, and the view reports the failure
		statuses.clear();
		assertEquals(1, start("SERVER", "localhost:1", "CAMS1", "1").getComponentCount());
		awaitThat(() -> statuses.contains(FAILED));
	}

	@Test
	public void gridHasNyRowsOfNxColumns() {
		GridLayout grid = (GridLayout) start("NX", "3", "NY", "1",
		                                     "CAMS1", "1", "CAMS2", "1", "CAMS3", "1").getLayout();
		assertEquals(1, grid.getRows());
		assertEquals(3, grid.getColumns());
	}

	@Test
	public void liveViewShowsTheNewestSnapshotScaledToThePanel() throws Exception {
		kcCamRotApplet applet = start("NX", "2", "CAMS1", "1", "CAMS2", "2");
		// The centre of the painted image; the green check instead samples near the far corner to
		// show the small snapshot is scaled up.
		await(applet.getComponent(0), 160, 120, RED);
		// camera 2's 32x24 snapshot fills the panel
		await(applet.getComponent(1), 300, 200, GREEN);
		// CamServer serves the last file name in sorted order, so b.jpg replaces a.jpg as the
		// newest.
		snapshot("cam0/b.jpg", 320, 240, YELLOW);
		await(applet.getComponent(0), 160, 120, YELLOW);
	}

	@Test
	public void productorFetchesAFileNameOnlyOnce() throws Exception {
		kcProductor productor = new kcProductor(new Applet(), "0", host(), null);
		productor.getNextImage(0);
		assertTrue(productor.isFresh());
		productor.getNextImage(0);
		assertFalse(productor.isFresh());
		snapshot("cam0/b.jpg", 320, 240, YELLOW);
		productor.getNextImage(0);
		assertTrue(productor.isFresh());
	}

	@Test
	public void rotationMovesEachPanelToItsNextCameraAndWraps() throws Exception {
		// With CAMS1 listing "1,2", the one panel shows red, then green, then red again.
		Component panel = start("SLICE", "1", "CAMS1", "1,2").getComponent(0);
		await(panel, 160, 120, RED);
		await(panel, 160, 120, GREEN);
		await(panel, 160, 120, RED);
	}

	@Test
	public void luckPickerCountsTheLastIdUnlessItIsTheEndMark() throws Exception {
		kcLuckPicker picker = new kcLuckPicker(4, 1, 4,
		                                       new String[] {"2,3,1,4", "3", "2,-1,5", "4,"}, 0);
		int[][] seen = new int[4][5];
		for (int turn = 0; turn < 5; turn++) {
			for (int pan = 0; pan < 4; pan++) {
				// The asserts need ids back one lower: "2,3,1,4" wraps to its start after four
				// turns, while "2,-1,5" never leaves 2, so -1 ends that list.
				seen[pan][turn] = picker.getLuckyCam(pan);
			}
			// Sleeping lets at least two milliseconds pass before each expiry check.
			Thread.sleep(2);
			picker.checkLuckExpire();
		}
		assertArrayEquals(new int[] {1, 2, 0, 3, 1}, seen[0]);
		assertArrayEquals(new int[] {2, 2, 2, 2, 2}, seen[1]);
		assertArrayEquals(new int[] {1, 1, 1, 1, 1}, seen[2]);
		assertArrayEquals(new int[] {3, 3, 3, 3, 3}, seen[3]);
	}

	@Test
	public void cameraZeroShowsTheServerLogo() throws Exception {
		await(start("CAMS1", "0").getComponent(0), 160, 120, GRAY);
	}

	@Test
	public void panelDrawsItsCameraNameExceptOnTheLogo() throws Exception {
		kcCamRotApplet applet = start("NX", "3", "CAMS1", "1", "CAMS2", "2", "CAMS3", "0");
		await(applet.getComponent(0), 160, 120, RED);
		await(applet.getComponent(1), 160, 120, GREEN);
		await(applet.getComponent(2), 160, 120, GRAY);
		// Camera 1 is named "Gate" and its name is drawn in pure blue; camera 2's empty name and
		// the logo draw none.
		assertTrue(bluePixels(applet.getComponent(0)) > 0);
		assertEquals(0, bluePixels(applet.getComponent(1)));
		assertEquals(0, bluePixels(applet.getComponent(2)));
	}

	@Test
	public void debugShowsNewFileNamesAndFetchesDirectly() throws Exception {
		// Both debug modes run together; the statuses must hold the indexed file path and at least
		// three direct getpic requests.
		start("DEBUG", "F", "CAMS1", "1");
		start("DEBUG", "FL", "CAMS1", "1");
		awaitThat(() -> statuses.contains("/cam0/a.jpg")
		        && Collections.frequency(statuses, "/api/getpic.php?camno=0") >= 3);
	}

	@Test
	public void statisticsReportsEachWindowAndSetsTheSleepRateFromSkips() {
		kcStatistics counter = new kcStatistics(4, true);
		counter.reset();
		for (int i = 0; i < 7; i++) {
			counter.skip();
		}
		counter.count();
		counter.count();
		// Until the window closes the rate stays 1; afterwards 7 skips give 3 and then 50 more
		// skips give 11.
		assertEquals(1, counter.getSleepRate());
		// the third frame closes the window: 7 skips over 3 frames
		counter.count();
		assertEquals(3, counter.getSleepRate());
		for (int i = 0; i < 50; i++) {
			counter.skip();
		}
		counter.count();
		counter.count();
		counter.count();
		assertEquals(11, counter.getSleepRate());
	}

	@Test
	public void cameraWithNoSnapshotShowsNothingAndReportsTheFailure() throws Exception {
		Component panel = start("CAMS1", "4").getComponent(0);
		awaitThat(() -> statuses.contains(FAILED));
		// The centre pixel in row-major order is black, so no image was painted.
		assertEquals(0, pixels(panel)[120 * 320 + 160] & 0xffffff);
	}

	@Test
	public void stopEndsTheViewThread() throws Exception {
		kcCamRotApplet applet = start("CAMS1", "1");
		// The view is private, so reflection is used to reach its thread.
		Field view = kcCamRotApplet.class.getDeclaredField("view");
		view.setAccessible(true);
		Thread thread = ((kcView) view.get(applet)).thread;
		// Removed so teardown does not stop it a second time.
		applets.remove(applet);
		applet.stop();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	/* Makes the applet as its host does: parameters and status bar, then init(). */
	private kcCamRotApplet start(String... params) {
		// SERVER defaults to this test's server; later pairs in params override earlier ones,
		// including SERVER.
		Map<String, String> values = new HashMap<>();
		values.put("SERVER", host());
		for (int i = 0; i < params.length; i += 2) {
			values.put(params[i], params[i + 1]);
		}
		// One proxy serves as both stub and context: getAppletContext returns the proxy itself, so
		// showStatus lands in statuses.
		Object stub = Proxy.newProxyInstance(getClass().getClassLoader(),
		        new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getParameter": return values.get(args[0]);
			case "getAppletContext": return proxy;
			case "isActive": return true;
			case "showStatus": statuses.add((String) args[0]); return null;
			default: return null;
			}
		});
		kcCamRotApplet applet = new kcCamRotApplet();
		applet.setStub((AppletStub) stub);
		applet.init();
		applets.add(applet);
		return applet;
	}

	private String host() {
		return "localhost:" + server.getAddress().getPort();
	}

	/**
	 * JPEG is lossy, so await compares with a tolerance rather than exactly.
	 */
	private void snapshot(String path, int width, int height, int rgb) throws IOException {
		File file = new File(dir.getRoot(), path);
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);
		ImageIO.write(image, "jpg", file);
	}

	private static int[] pixels(Component panel) {
		// The panel is always painted into a fixed 320x240 image, so a pixel at (x, y) sits at
		// index y*320+x.
		BufferedImage shot = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics g = shot.getGraphics();
		panel.paint(g);
		g.dispose();
		return shot.getRGB(0, 0, 320, 240, null, 0, 320);
	}

	private static int bluePixels(Component panel) {
		int count = 0;
		for (int rgb : pixels(panel)) {
			if ((rgb & 0xffffff) == 0x0000ff) {
				count++;
			}
		}
		return count;
	}

	private static void await(Component panel, int x, int y, int rgb) throws InterruptedException {
		awaitThat(() -> {
			// For each of the three 8-bit channels, the absolute difference is summed; below 40
			// counts as a match despite JPEG loss.
			int seen = pixels(panel)[y * 320 + x];
			int diff = 0;
			for (int shift = 0; shift < 24; shift += 8) {
				diff += Math.abs((seen >> shift & 255) - (rgb >> shift & 255));
			}
			return diff < 40;
		});
	}

	private static void awaitThat(BooleanSupplier condition) throws InterruptedException {
		// 100 tries 50 ms apart bound each wait at about five seconds.
		for (int i = 0; i < 100; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("not seen within 5 seconds");
	}
}
