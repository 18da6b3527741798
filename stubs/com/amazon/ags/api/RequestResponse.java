// Stand-in for Amazon GameCircle (not rebuilt here): the answer to one request.
package com.amazon.ags.api;

public interface RequestResponse {
}
