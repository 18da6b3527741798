/*
 * Drives the extra-resource download under Robolectric against a local AccountServer whose URL is
 * set as a system property before AppActivity starts. Each test calls AppUtils.startResDownload,
 * takes the DownloadActivity intent it starts and builds that activity. The shared callback turns
 * every receive and endCallback call into a string in results, which the tests compare. waitFor
 * idles the main looper between sleeps so posted callbacks and dialogs get to run. The network is
 * simulated per test, and the debug flag is forced on and restored afterwards.
 */
package com.fendedex.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fendedex.sdk.r.R;
import com.fendedex.stub.AccountServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.fendedex.iwmycat.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** startResDownload, then DownloadActivity (licence check, the extra resource), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ResDownloadTest {
	private AccountServer server;
	private Activity app;
	private boolean debug;
	/**
	 * Filled in call order. For example, receive(true, {"/a"}) adds "true /a", and
	 * endCallback(true, …) adds "end true".
	 */
	private final List<String> results = new ArrayList<String>();
	private final RecDownloadCallback callback = new RecDownloadCallback() {
		@Override
		public void receive(boolean success, String[] res) {
			// A null array prints as "null", which is how the cancel test gets "false null".
			results.add(success + " " + (res == null ? null : String.join(",", res)));
		}

		@Override
		public void endCallback(boolean success, String[] res) {
			results.add("end " + success);
		}
	};

	@Before
	public void start() {
		// Port 0 lets the OS pick a free port, and baseUrl carries the port it chose.
		server = AccountServer.start(0);
		// This must come before the activity is built so the SDK's start calls reach this server.
		System.setProperty("fendedex.account.url", server.baseUrl());
		app = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The earlier value is kept so stop can put it back.
		debug = AppUtils.isDebugable();
		AppUtils.setDebugable(true);
		network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void stop() {
		server.stop();
		AppUtils.setDebugable(debug);
	}

	/**
	 * A negative type clears the active network, so the app sees no connection. Any other value
	 * installs a connected NetworkInfo of that ConnectivityManager type.
	 */
	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Runs at most 600 rounds of looper idle plus 25 ms, about 15 seconds, then fails with "timed
	 * out" if the condition still does not hold.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * getNextStartedActivity consumes the recorded start, so a later open sees only newer ones.
	 * setup takes the page through create, start and resume.
	 */
	private DownloadActivity open() throws Exception {
		AppUtils.startResDownload(app, callback);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
	}

	/**
	 * Returns null unless the latest dialog is a showing ProgressDialogBase whose dialog_msg text
	 * equals the string msg. This lets it be used both in waitFor and in assertNull.
	 */
	private static Dialog shown(int msg) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof ProgressDialogBase && d.isShowing() && d.getContext().getString(msg)
				.equals(((TextView) d.findViewById(R.id.dialog_msg)).getText().toString()) ? d : null;
	}

	private File resFile(Context context) {
		// Needs the server app info to be loaded already. The file name is the MD5 hex of the
		// resource URL, inside the OBB directory.
		String url = AppUtils.getServerAppInfo().resData;
		return new File(ObbPaths.getObbDirPath(context), AdLifecycleHelper.md5Hex(url.getBytes()));
	}

	@Test
	public void licenceRefusedThenTheExtraResourceIsDownloadedOnceAndFoundValidAfter() throws Exception {
		// Removing the file forces the first open to download it.
		resFile(app).delete();
		DownloadActivity page = open();
		waitFor(() -> !results.isEmpty());
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("download obb dontAllow(1)")));
		File file = resFile(page);
		assertEquals("true " + file.getPath(), results.get(0));
		// The file must be complete, the bar full, and the status text formatted for 2048 of 2048.
		assertEquals(2048, file.length());
		assertEquals(100, page.progressBar.getProgress());
		assertEquals(ObbPaths.formatSizeProgress(2048, 2048),
				((TextView) page.findViewById(R.id.http_status_text)).getText().toString());
		assertTrue(page.isFinishing());

		// With the file now present, one looper idle is enough for the result, so the existing
		// file is accepted without a second download.
		results.clear();
		open();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("true " + file.getPath(), results.get(0));
	}

	@Test
	public void serverDownShowsTheToastAndEnds() throws Exception {
		// The info is loaded while the server is up, then the static field is cleared so
		// startResDownload has to fetch it from the stopped server.
		AppUtils.getServerAppInfo();
		server.stop();
		Field info = AppUtils.class.getDeclaredField("serverAppInfo");
		info.setAccessible(true);
		info.set(null, null);
		AppUtils.startResDownload(app, callback);
		waitFor(() -> !results.isEmpty());
		// Only endCallback fires; no receive comes and no activity is started.
		assertEquals("[end true]", results.toString());
		assertEquals(app.getString(R.string.fendedex_notctive), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		// Restarting the server gives stop a running server to shut down.
		server = AccountServer.start(0);
	}

	@Test
	public void noNetworkShowsRetryWhichDownloadsOnceTheNetworkIsBack() throws Exception {
		network(-1);
		open();
		Dialog dialog = shown(R.string.phone_network_status_none_msg);
		assertNotNull(dialog);
		// The negative button retries. With no network the same dialog stays and nothing is
		// reported.
		dialog.findViewById(R.id.negative_button).performClick();
		assertNotNull(shown(R.string.phone_network_status_none_msg));
		assertTrue(results.isEmpty());
		network(ConnectivityManager.TYPE_WIFI);
		dialog.findViewById(R.id.negative_button).performClick();
		waitFor(() -> !results.isEmpty());
		assertTrue(results.get(0).startsWith("true "));
	}

	@Test
	public void brokenTransferRetriesResumesByETagAndEndsInTheRetryDialog() throws Exception {
		// Holds "range ifRange" for each request. It is synchronized because the server thread
		// writes to it and the test thread reads it.
		final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
		final boolean[] healthy = { false };
		final byte[] body = new byte[2048];
		// Each byte holds its index modulo 256, so a resume at the wrong offset shows in the final
		// byte comparison.
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) i;
		}
		// Sends Content-Length of the rest and ETag "v1", then (until healthy) 100 bytes and closes.
		final ServerSocket broken = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			// Closing the socket in finally makes accept throw; the catch swallows it and the loop
			// ends.
			while (!broken.isClosed()) {
				try (Socket s = broken.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					String range = null, ifRange = null;
					// Reads header lines up to the blank line that ends them.
					for (String l; !(l = in.readLine()).isEmpty();) {
						range = l.startsWith("Range: ") ? l.substring(7) : range;
						ifRange = l.startsWith("If-Range: ") ? l.substring(10) : ifRange;
					}
					ranges.add(range + " " + ifRange);
					// Strips the non-digits, so "bytes=300-" gives 300. Content-Length then claims
					// 1748 bytes, but only 100 are sent unless healthy is set.
					int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
					OutputStream out = s.getOutputStream();
					out.write(("HTTP/1.1 " + (from == 0 ? "200 OK" : "206 Partial") + "\r\nETag: \"v1\"\r\nContent-Length: "
							+ (2048 - from) + "\r\n\r\n").getBytes());
					out.write(body, from, healthy[0] ? 2048 - from : 100);
				} catch (Exception e) {
					// closed
				}
			}
		}).start();
		// resData lives in shared server info, so the finally block puts it back.
		String resData = AppUtils.getServerAppInfo().resData;
		try {
			AppUtils.getServerAppInfo().resData = "http://127.0.0.1:" + broken.getLocalPort() + "/res";
			open();
			waitFor(() -> shown(R.string.network_fail) != null);
			// Four attempts each get 100 more bytes (0, 100, 200, 300) and resume with the ETag.
			// After the fourth, the retry dialog appears.
			assertEquals("[null null, bytes=100- \"v1\", bytes=200- \"v1\", bytes=300- \"v1\"]", ranges.toString());
			assertTrue(results.isEmpty());
			healthy[0] = true;
			shown(R.string.network_fail).findViewById(R.id.negative_button).performClick();
			waitFor(() -> !results.isEmpty());
			// The fifth request resumes at 400 and, now healthy, gets the rest of the body.
			assertEquals("bytes=400- \"v1\"", ranges.get(4));
			File file = resFile(app);
			assertEquals("true " + file.getPath(), results.get(0));
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		} finally {
			broken.close();
			AppUtils.getServerAppInfo().resData = resData;
		}
	}

	@Test
	public void twoBackPressesWithinASecondOpenTheExitDialog() throws Exception {
		// With no network the page stays open behind its dialog, so back presses reach it.
		network(-1);
		DownloadActivity page = open();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press is not consumed and shows no exit dialog; only a second press opens it.
		assertFalse(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertNull(shown(R.string.exit_download));
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		Dialog exit = shown(R.string.exit_download);
		assertNotNull(exit);
		// Confirming exit reports receive(false, null) and finishes the page.
		exit.findViewById(R.id.positive_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[false null]", results.toString());
		assertTrue(page.isFinishing());
	}
}
