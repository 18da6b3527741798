/*
 * connect checks the adapter. If Bluetooth is off, it asks for it and continues in
 * onActivityResult. The host thread accepts one socket and closes the server socket; the join
 * thread connects. Both hand the socket to linkUp, which publishes socket, out, host and ready
 * under the object's lock. linkUp then posts the connected callback and keeps reading messages
 * until an IOException, then calls drop. The same lock guards leave and broadcast. drop and leave
 * both compare or clear the socket field, so only the first of them to act reports the loss.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fendedex.sdk.r.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Two-player link over Bluetooth RFCOMM. With Bluetooth off it first asks to turn it on (10003).
 * A dialog then offers hosting (listen for one peer) or joining one of the bonded devices. Each
 * message goes on the socket as its length and its bytes, so the peer reads it back whole. The
 * connector is its own session; callbacks to the game arrive on the main thread.
 */
class BluetoothConnector extends AdLifecycleHelper implements ConnectController, ConnectSession {

	private static final Logger logger = LoggerFactory.getLogger(BluetoothConnector.class);
	/**
	 * Both sides must use the same UUID: the host registers it and the joiner looks it up on the
	 * peer.
	 */
	private static final UUID SERVICE_UUID = UUID.fromString("6c2f7a3e-1b0d-4f52-9a8e-3d4c5b6a7f10");
	private static final String SERVICE_NAME = "fendedex";
	/**
	 * Checked in onActivityResult to pick out the answer to the enable request.
	 */
	private static final int REQUEST_ENABLE = 10003;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Activity activity;
	private ClientConnCallback clientCallback;
	private BluetoothAdapter adapter;
	private BluetoothServerSocket serverSocket;
	private BluetoothSocket socket;
	private DataOutputStream out;
	/**
	 * Written under the lock in linkUp, drop and leave, but read without it by isHost and isReady.
	 */
	private boolean host = false;
	private boolean ready = false;

	@Override
	public final void connect(final Activity activity, final ClientConnCallback ccb, Object... client) {
		this.activity = activity;
		this.clientCallback = ccb;
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			logger.warn("no bluetooth");
			ccb.connectCallback(false);
		} else if (!adapter.isEnabled()) {
			// The flow continues in onActivityResult once a result with REQUEST_ENABLE arrives.
			AppUtils.registerAdCallback(401, this);
			activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE);
		} else {
			showChoiceDialog();
		}
	}

	@Override
	public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ENABLE) {
			if (resultCode == Activity.RESULT_OK) {
				showChoiceDialog();
			} else {
				clientCallback.connectCallback(false);
			}
		}
	}

	@Override
	public final ConnectSession getSession() {
		return this;
	}

	/**
	 * Item 0 hosts, the others join the bonded device at that place. Cancel reports failure.
	 */
	private void showChoiceDialog() {
		final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
		if (adapter.getBondedDevices() != null) {
			devices.addAll(adapter.getBondedDevices());
		}
		// Example: two bonded devices give three items: the host label, then each device's name,
		// or its address when the name is null; which - 1 maps a choice back to devices.
		String[] items = new String[devices.size() + 1];
		items[0] = activity.getString(R.string.bt_host);
		for (int i = 0; i < devices.size(); i++) {
			BluetoothDevice device = devices.get(i);
			items[i + 1] = device.getName() != null ? device.getName() : device.getAddress();
		}
		// Not cancelable, so the dialog ends only through an item or Cancel.
		new AlertDialog.Builder(activity).setTitle(R.string.bt_choose_title).setCancelable(false)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							startHost();
						} else {
							startJoin(devices.get(which - 1));
						}
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clientCallback.connectCallback(false);
					}
				}).show();
	}

	private void startHost() {
		try {
			final BluetoothServerSocket server = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
			// Kept so that leave can close it, which makes the blocked accept throw.
			serverSocket = server;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						BluetoothSocket s = server.accept();
						// Closing the server socket after one accept limits the session to a
						// single peer.
						server.close();
						linkUp(s, true);
					} catch (IOException e) {
						logger.warn("accept failed", e);
						// Only reports when this server socket is still the current one; after
						// leave has cleared it, the failure is expected and stays silent.
						report(server == serverSocket);
					}
				}
			}).start();
		} catch (IOException e) {
			logger.warn("listen failed", e);
			clientCallback.connectCallback(false);
		}
	}

	/**
	 * The socket is kept while it connects, so that leave can stop the attempt.
	 */
	private void startJoin(final BluetoothDevice device) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothSocket s = null;
				try {
					s = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
					// Published under the lock so that leave can close the socket while connect
					// blocks.
					synchronized (BluetoothConnector.this) {
						socket = s;
					}
					s.connect();
					linkUp(s, false);
				} catch (IOException e) {
					logger.warn("connect to {} failed", device.getAddress(), e);
					drop(s);
				}
			}
		}).start();
	}

	/**
	 * Runs on the connecting thread, which then stays to read the peer's messages.
	 */
	private void linkUp(BluetoothSocket s, boolean isHost) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		// Set together under the lock that broadcast and leave also hold, so neither sees a
		// half-set link.
		synchronized (this) {
			socket = s;
			serverSocket = null;
			out = new DataOutputStream(s.getOutputStream());
			host = isHost;
			ready = true;
		}
		// The connected callback is posted before the read loop starts, so the game hears of the
		// link before any message.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				clientCallback.connectCallback(true);
			}
		});
		try {
			while (true) {
				// Each frame is an int length then that many bytes, as broadcast writes it; for a
				// 3-byte message the int 3 comes first, and readFully waits for all 3 bytes.
				final byte[] message = new byte[in.readInt()];
				in.readFully(message);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						clientCallback.readCallback(message);
					}
				});
			}
		} catch (IOException e) {
			logger.info("link closed {}", e.toString());
			drop(s);
		}
	}

	/**
	 * Closes a failed or lost link and reports it, unless leave came first.
	 */
	private void drop(BluetoothSocket s) {
		boolean current;
		synchronized (this) {
			// Only a socket that is still current is cleared and reported; if leave already nulled
			// the field, drop just closes the socket.
			current = socket == s;
			if (current) {
				socket = null;
				out = null;
				ready = false;
			}
		}
		close(s);
		report(current);
	}

	/**
	 * Tells the game that the link failed or is lost.
	 */
	private void report(boolean current) {
		if (current) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					clientCallback.connectCallback(false);
				}
			});
		}
	}

	private static void close(BluetoothSocket s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
			logger.warn("close failed", e);
		}
	}

	@Override
	public final boolean isHost() {
		return host;
	}

	@Override
	public final boolean isReady() {
		return ready;
	}

	/**
	 * Synchronized so frames from different threads do not interleave and out is not swapped
	 * mid-write; a failed send is only logged.
	 */
	@Override
	public final synchronized void broadcast(byte[] message) {
		if (out == null) {
			return;
		}
		try {
			out.writeInt(message.length);
			out.write(message);
			out.flush();
		} catch (IOException e) {
			logger.warn("send failed", e);
		}
	}

	@Override
	public final void leave() {
		BluetoothSocket s;
		BluetoothServerSocket server;
		// Everything is taken and cleared under the lock first, so a drop running at the same time
		// finds a different socket and stays silent.
		synchronized (this) {
			s = socket;
			server = serverSocket;
			socket = null;
			serverSocket = null;
			out = null;
			ready = false;
		}
		close(s);
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			logger.warn("close failed", e);
		}
		// The game hears of the disconnect only if there was something to close, so a second leave
		// is silent.
		if (clientCallback != null && (s != null || server != null)) {
			clientCallback.connectCallback(false);
		}
	}
}
