// Stand-in for Amazon GameCircle (not rebuilt here): receives a request's answer, a T as the
// type argument says (the caller casts it).
package com.amazon.ags.api;

public interface AGResponseCallback<T extends RequestResponse> {
	void onComplete(RequestResponse response);
}
