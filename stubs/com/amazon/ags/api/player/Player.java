// Stand-in for Amazon GameCircle (not rebuilt here): the signed-in player.
package com.amazon.ags.api.player;

public final class Player {
	private final String playerId;
	private final String alias;
	private final String avatarUrl;

	Player(String playerId, String alias, String avatarUrl) {
		this.playerId = playerId;
		this.alias = alias;
		this.avatarUrl = avatarUrl;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getAlias() {
		return alias;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	@Override
	public String toString() {
		return "Player{" + playerId + ", " + alias + "}";
	}
}
