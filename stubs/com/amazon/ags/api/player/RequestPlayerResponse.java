// Stand-in for Amazon GameCircle (not rebuilt here): the answer to a player request.
package com.amazon.ags.api.player;

import com.amazon.ags.api.RequestResponse;

public final class RequestPlayerResponse implements RequestResponse {
	private final Player player;

	RequestPlayerResponse(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	@Override
	public String toString() {
		return "RequestPlayerResponse{" + player + "}";
	}
}
