/*
 * Manages one peer link through Nearby connections. connect() builds and connects a
 * GoogleApiClient, onConnected starts advertising and discovery, and the discovery and request
 * callbacks pick the single peer. The state shared across callbacks is peerId, host and ready:
 * peerId is taken by the first accepted request or the first endpoint this side asks, ready turns
 * true when the link comes up, and leave() clears it. Outcomes reach the ClientConnCallback
 * through connectCallback, and received messages through readCallback.
 */
package com.fendedex.model;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.Connections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Two-player link over Google's Nearby connections, on its own GoogleApiClient. Each side
 * advertises the app's service and discovers it. Of two that find each other, the one with the
 * smaller endpoint id asks, and the other accepts and hosts. One peer only; the connector is its own
 * session.
 */
class NearbyConnector implements ConnectController, ConnectSession,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		Connections.ConnectionRequestListener, Connections.EndpointDiscoveryListener,
		Connections.ConnectionResponseCallback, Connections.MessageListener {

	private static final Logger logger = LoggerFactory.getLogger(NearbyConnector.class);
	private Activity activity;
	private ClientConnCallback clientCallback;
	private GoogleApiClient apiClient;
	private String peerId;
	private boolean host = false;
	private boolean ready = false;

	@Override
	public final void connect(final Activity activity, final ClientConnCallback ccb, Object... client) {
		this.activity = activity;
		this.clientCallback = ccb;
		// Clears what an earlier session left so a new peer can be chosen.
		this.peerId = null;
		this.ready = false;
		apiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Nearby.CONNECTIONS_API).build();
		apiClient.connect();
	}

	@Override
	public final ConnectSession getSession() {
		return this;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Nearby.Connections.startAdvertising(apiClient, null, this);
		Nearby.Connections.startDiscovery(apiClient, activity.getPackageName(), this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		logger.info("onConnectionSuspended({})", cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		logger.warn("onConnectionFailed({})", result);
		clientCallback.connectCallback(false);
	}

	@Override
	public void onEndpointFound(String endpointId, String serviceId, String endpointName) {
		logger.info("onEndpointFound({},{})", endpointId, endpointName);
		// String order breaks the tie so only one side asks: with ids "a1" and "b2", the device
		// whose own id is "a1" sends the request and the "b2" device waits. peerId is set before
		// the reply arrives, so no second endpoint is asked.
		if (peerId == null && Nearby.Connections.getLocalEndpointId(apiClient).compareTo(endpointId) < 0) {
			peerId = endpointId;
			Nearby.Connections.sendConnectionRequest(apiClient, null, endpointId, null, this, this);
		}
	}

	@Override
	public void onConnectionRequest(String remoteEndpointId, String remoteEndpointName, byte[] payload) {
		logger.info("onConnectionRequest({},{})", remoteEndpointId, remoteEndpointName);
		// Only the first request while no peer is chosen is accepted; a side that has already
		// asked someone ignores incoming requests.
		if (peerId == null) {
			peerId = remoteEndpointId;
			Nearby.Connections.acceptConnectionRequest(apiClient, remoteEndpointId, null, this);
			// The accepting side becomes the host and reports the link up at once, without waiting
			// for any confirmation.
			linkUp(true);
		}
	}

	@Override
	public void onConnectionResponse(String remoteEndpointId, Status status, byte[] payload) {
		if (status.isSuccess()) {
			linkUp(false);
		} else {
			logger.warn("onConnectionResponse({},{})", remoteEndpointId, status);
			// A refused request ends the session and reports false through leave().
			leave();
		}
	}

	private void linkUp(boolean isHost) {
		host = isHost;
		ready = true;
		clientCallback.connectCallback(true);
	}

	@Override
	public void onMessageReceived(String remoteEndpointId, byte[] payload, boolean isReliable) {
		// Payloads go to the caller unchanged, whatever their reliability flag.
		clientCallback.readCallback(payload);
	}

	@Override
	public void onDisconnected(String remoteEndpointId) {
		logger.info("onDisconnected({})", remoteEndpointId);
		leave();
	}

	@Override
	public final boolean isHost() {
		return host;
	}

	@Override
	public final boolean isReady() {
		return ready;
	}

	@Override
	public final void broadcast(byte[] message) {
		// Messages sent before the link is up are dropped.
		if (ready) {
			Nearby.Connections.sendReliableMessage(apiClient, peerId, message);
		}
	}

	/**
	 * Stops advertising, discovery and the link, drops the client and reports false.
	 */
	@Override
	public final void leave() {
		ready = false;
		peerId = null;
		// Endpoints are stopped and the client disconnected only while it is connected; leave()
		// also runs after a refused or dropped link.
		if (apiClient != null && apiClient.isConnected()) {
			Nearby.Connections.stopAllEndpoints(apiClient);
			apiClient.disconnect();
		}
		if (clientCallback != null) {
			clientCallback.connectCallback(false);
		}
	}
}
