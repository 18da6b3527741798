/*
 * Enumerates platform kinds, each carrying a fixed integer code from 0 to 5.
 */
package com.fendedex.model;

enum PlatformType {
	PLATFORM(0),
	FACEBOOK(1),
	IOS(2),
	ANDROID(3),
	GOOGLE(4),
	GAMECENTER(5);
	
	private int code;
	
	PlatformType(int code){
		this.code = code;
	}
	
	public final int getCode() {
		return this.code;
	}
}
