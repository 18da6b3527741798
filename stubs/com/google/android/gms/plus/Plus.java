// Stand-in for Google+ (not rebuilt here): the Plus API, its scopes and entry points.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {
	public static final Api<Object> API = new Api<Object>("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("plus.login");
	public static final Scope SCOPE_PLUS_PROFILE = new Scope("plus.profile");
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	private Plus() {
	}
}
