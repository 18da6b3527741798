// Stand-in for Amazon GameCircle (not rebuilt here): hears the player sign in or out.
package com.amazon.ags.api.player;

public interface AGSignedInListener {
	void onSignedInStateChange(boolean isSignedIn);
}
