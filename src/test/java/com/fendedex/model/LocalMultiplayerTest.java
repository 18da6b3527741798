/*
 * Drives local play through AppUtils' connect calls using Robolectric's Bluetooth shadows and a
 * second NearbyConnector, with a local AccountServer started once per class. Before each test an
 * activity is built, the default adapter is switched on and one bonded device named "Peer" is
 * installed. pick() starts the Bluetooth connect and clicks an entry of the chooser: in these
 * tests, 0 hosts and 1 joins. On the socket, every message is a 4-byte length followed by the
 * text; send and sent write and read that format from the peer's side. Heard merges all callbacks
 * into one list, so that their order can be asserted.
 */
package com.fendedex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.fendedex.stub.AccountServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import me.fendedex.iwmycat.AppActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/** Bluetooth and Nearby play through AppUtils' connect calls, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LocalMultiplayerTest {

	/** What the game's callback heard: "up"/"down" for each connectCallback, then the text of each message. */
	static class Heard implements ClientConnCallback {
		/**
		 * Events in arrival order, for example "[up, move 4, down]" for host, receive, leave.
		 */
		final List<String> events = new ArrayList<String>();

		public void connectCallback(boolean connected) {
			events.add(connected ? "up" : "down");
		}

		public void readCallback(byte[] data) {
			events.add(new String(data));
		}
	}

	private static AccountServer server;
	private final Heard heard = new Heard();
	private Activity app;
	private BluetoothDevice peer;

	@BeforeClass
	public static void startServer() {
		server = AccountServer.start(0);
		System.setProperty("fendedex.account.url", server.baseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void start() {
		app = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The adapter is on and the single bonded device is the peer, so startBluethoothConnect
		// goes straight to the chooser and has one device to join.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		peer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(peer).setName("Peer");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(peer));
	}

	/**
	 * Item 0 makes this side host; item 1 joins the bonded device.
	 */
	private void pick(int item) {
		AppUtils.startBluethoothConnect(app, heard);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Writes into the stream the app reads from: the length as an int, then the bytes. writeBytes
	 * keeps only the low byte of each char, so the length prefix matches only for single-byte text
	 * such as these ASCII moves.
	 */
	private static void send(BluetoothSocket socket, String text) throws IOException {
		DataOutputStream out = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
		out.writeInt(text.length());
		out.writeBytes(text);
		out.flush();
	}

	/**
	 * Reads one frame of what the app wrote: the length first, then exactly that many bytes.
	 */
	private static String sent(BluetoothSocket socket) throws IOException {
		DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b);
	}

	@Test
	public void bluetoothOffAsksToTurnItOnAndARefusalReportsFalse() {
		// With the adapter off, the app asks for ACTION_REQUEST_ENABLE; cancelling that request
		// reports a single "down".
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		AppUtils.startBluethoothConnect(app, heard);
		Intent ask = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(app).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals("[down]", heard.events.toString());
	}

	@Test
	public void hostingTakesAClientAndPassesBytesBothWays() throws Exception {
		pick(0);
		// Reflection reaches the private static bluetoothConnector and its listening socket, so
		// the test can have the peer connect to it.
		Object connector = ReflectionHelpers.getStaticField(AppUtils.class, "bluetoothConnector");
		BluetoothServerSocket listener = ReflectionHelpers.getField(connector, "serverSocket");
		BluetoothSocket socket = shadowOf(listener).deviceConnected(peer);
		StartTest.waitFor(() -> heard.events.contains("up"));
		assertTrue(AppUtils.isConnectHost());
		assertTrue(AppUtils.isAppConnected());
		AppUtils.writeDataToConnect("move 3".getBytes());
		// One write from the app arrives as one length-prefixed frame: "move 3" is read back
		// whole.
		assertEquals("move 3", sent(socket));
		send(socket, "move 4");
		StartTest.waitFor(() -> heard.events.contains("move 4"));
		AppUtils.disAppConnect();
		// Leaving adds exactly one "down" after the received move.
		assertEquals("[up, move 4, down]", heard.events.toString());
	}

	@Test
	public void joiningABondedDeviceConnectsAsClientAndLeavingClosesTheLink() throws Exception {
		// The asserts below read this socket's state after the app has joined and after it leaves.
		BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(UUID.randomUUID());
		pick(1);
		StartTest.waitFor(() -> heard.events.contains("up"));
		assertFalse(AppUtils.isConnectHost());
		assertTrue(socket.isConnected());
		AppUtils.disAppConnect();
		assertFalse(socket.isConnected());
		assertFalse(AppUtils.isAppConnected());
		assertEquals("[up, down]", heard.events.toString());
	}

	@Test
	public void aLostLinkIsReportedOnceThoughTheGameThenLeaves() throws Exception {
		BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(UUID.randomUUID());
		pick(1);
		StartTest.waitFor(() -> heard.events.contains("up"));
		// Closing the feeder ends the app's input stream, which the app reports as "down".
		shadowOf(socket).getInputStreamFeeder().close(); // the host leaves
		StartTest.waitFor(() -> heard.events.contains("down"));
		AppUtils.disAppConnect();
		// Leaving after the link is already lost adds no second "down".
		assertEquals("[up, down]", heard.events.toString());
	}

	@Test
	public void aJoinToADeviceThatDoesNotAnswerReportsFalse() throws Exception {
		BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// blockConnect holds the connect attempt, and closing the socket later releases it with
		// the set exception. The join therefore fails with a single "down" and no "up".
		shadowOf(socket).blockConnect();
		shadowOf(socket).setConnectException(new IOException("no answer"));
		pick(1);
		socket.close(); // the attempt times out
		StartTest.waitFor(() -> !heard.events.isEmpty());
		assertEquals("[down]", heard.events.toString());
		assertFalse(AppUtils.isAppConnected());
	}

	@Test
	public void twoNearbyPlayersFindEachOtherAndTalkBothWays() throws Exception {
		// Nearby play needs a Google account on the device; the last test shows that without one
		// the result is "down".
		shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
		AppUtils.startNearbyConnect(app, heard);
		Heard other = new Heard();
		// A second NearbyConnector in the same app plays the other side; exactly one of the two
		// ends up as host.
		NearbyConnector second = new NearbyConnector();
		second.connect(app, other);
		StartTest.waitFor(() -> heard.events.contains("up") && other.events.contains("up"));
		assertNotEquals(AppUtils.isConnectHost(), second.isHost());
		AppUtils.writeDataToConnect("hello".getBytes());
		second.broadcast("hi back".getBytes());
		StartTest.waitFor(() -> heard.events.size() == 2 && other.events.size() == 2);
		assertEquals("[up, hi back]", heard.events.toString());
		assertEquals("[up, hello]", other.events.toString());
		// Leaving from the AppUtils side makes the other side hear "down" and stop being ready.
		AppUtils.disAppConnect();
		StartTest.waitFor(() -> other.events.contains("down"));
		assertFalse(second.isReady());
	}

	@Test
	public void nearbyWithoutAGoogleAccountReportsFalse() throws Exception {
		AppUtils.startNearbyConnect(app, heard);
		StartTest.waitFor(() -> !heard.events.isEmpty());
		assertEquals("[down]", heard.events.toString());
	}
}
