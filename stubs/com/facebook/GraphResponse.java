// Stand-in for the Facebook SDK's GraphResponse (not rebuilt here): how a Graph request ended.
package com.facebook;

public class GraphResponse {
	private final String error;

	GraphResponse(String error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "GraphResponse{error=" + error + "}";
	}
}
