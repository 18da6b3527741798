// Stand-in for Google Play services' Nearby connections (not rebuilt here): endpoints in this
// process stand for the devices nearby. An app advertises under its package name; discovery of
// that service id finds every other advertiser of it, a request goes to the advertiser, its accept
// links the two, and reliable messages then pass between them. Callbacks arrive on the main looper.
package com.google.android.gms.nearby.connection;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

public final class Connections {
	public interface ConnectionRequestListener {
		void onConnectionRequest(String remoteEndpointId, String remoteEndpointName, byte[] payload);
	}

	public interface EndpointDiscoveryListener {
		void onEndpointFound(String endpointId, String serviceId, String endpointName);
	}

	public interface ConnectionResponseCallback {
		void onConnectionResponse(String remoteEndpointId, Status status, byte[] payload);
	}

	public interface MessageListener {
		void onMessageReceived(String remoteEndpointId, byte[] payload, boolean isReliable);

		void onDisconnected(String remoteEndpointId);
	}

	private static final class Endpoint {
		String id;
		String name;
		String serviceId;
		ConnectionRequestListener requests;
		String discoveryServiceId;
		EndpointDiscoveryListener discovery;
		ConnectionResponseCallback pendingResponse;
		MessageListener pendingMessages;
		MessageListener messages;
		String peer;
	}

	private final Map<GoogleApiClient, Endpoint> endpoints = new IdentityHashMap<GoogleApiClient, Endpoint>();
	private int lastId = 0;

	private Endpoint local(GoogleApiClient client) {
		Endpoint e = endpoints.get(client);
		if (e == null) {
			e = new Endpoint();
			e.id = "endpoint-" + (++lastId);
			endpoints.put(client, e);
		}
		return e;
	}

	private Endpoint byId(String id) {
		for (Endpoint e : endpoints.values()) {
			if (e.id.equals(id)) {
				return e;
			}
		}
		return null;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static void found(final EndpointDiscoveryListener listener, final Endpoint e) {
		final String id = e.id, serviceId = e.serviceId, name = e.name;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onEndpointFound(id, serviceId, name);
			}
		});
	}

	public synchronized String getLocalEndpointId(GoogleApiClient client) {
		return local(client).id;
	}

	public synchronized void startAdvertising(GoogleApiClient client, String name, ConnectionRequestListener listener) {
		Endpoint me = local(client);
		me.name = name;
		// The service id here is the app's package name; the real API takes the advertised service
		// id from the app's manifest meta-data.
		me.serviceId = client.getContext().getPackageName();
		me.requests = listener;
		for (Endpoint e : new ArrayList<Endpoint>(endpoints.values())) {
			if (e != me && e.discovery != null && me.serviceId.equals(e.discoveryServiceId)) {
				found(e.discovery, me);
			}
		}
	}

	public synchronized void startDiscovery(GoogleApiClient client, String serviceId, EndpointDiscoveryListener listener) {
		Endpoint me = local(client);
		me.discoveryServiceId = serviceId;
		me.discovery = listener;
		for (Endpoint e : new ArrayList<Endpoint>(endpoints.values())) {
			if (e != me && e.requests != null && serviceId.equals(e.serviceId)) {
				found(listener, e);
			}
		}
	}

	public synchronized void sendConnectionRequest(GoogleApiClient client, final String name, final String remoteEndpointId,
			final byte[] payload, final ConnectionResponseCallback callback, MessageListener listener) {
		final Endpoint me = local(client);
		final Endpoint remote = byId(remoteEndpointId);
		if (remote == null || remote.requests == null) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onConnectionResponse(remoteEndpointId, new Status(CommonStatusCodes.ERROR), null);
				}
			});
			return;
		}
		me.pendingResponse = callback;
		me.pendingMessages = listener;
		final ConnectionRequestListener requests = remote.requests;
		post(new Runnable() {
			@Override
			public void run() {
				requests.onConnectionRequest(me.id, name, payload);
			}
		});
	}

	public synchronized void acceptConnectionRequest(GoogleApiClient client, String remoteEndpointId, final byte[] payload,
			MessageListener listener) {
		final Endpoint me = local(client);
		Endpoint remote = byId(remoteEndpointId);
		if (remote == null || remote.pendingResponse == null) {
			return;
		}
		final ConnectionResponseCallback callback = remote.pendingResponse;
		remote.pendingResponse = null;
		remote.messages = remote.pendingMessages;
		// Each endpoint holds one peer here, so accepting a second request replaces the earlier
		// link; the real API lets one advertiser stay connected to several endpoints.
		remote.peer = me.id;
		me.messages = listener;
		me.peer = remote.id;
		post(new Runnable() {
			@Override
			public void run() {
				callback.onConnectionResponse(me.id, new Status(CommonStatusCodes.SUCCESS), payload);
			}
		});
	}

	public synchronized void sendReliableMessage(GoogleApiClient client, String remoteEndpointId, byte[] payload) {
		final Endpoint me = local(client);
		Endpoint remote = byId(remoteEndpointId);
		if (remote != null && me.id.equals(remote.peer) && remote.messages != null) {
			final MessageListener listener = remote.messages;
			final byte[] copy = payload.clone();
			post(new Runnable() {
				@Override
				public void run() {
					listener.onMessageReceived(me.id, copy, true);
				}
			});
		}
	}

	/** Stops advertising and discovery and drops the link, which the peer hears as a disconnect. */
	public synchronized void stopAllEndpoints(GoogleApiClient client) {
		final Endpoint me = endpoints.remove(client);
		Endpoint remote = me == null ? null : byId(me.peer);
		if (remote != null && me.id.equals(remote.peer) && remote.messages != null) {
			final MessageListener listener = remote.messages;
			remote.peer = null;
			post(new Runnable() {
				@Override
				public void run() {
					listener.onDisconnected(me.id);
				}
			});
		}
	}
}
