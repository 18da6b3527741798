// Stand-in for Google Play's licensing service interface (not rebuilt here): no licensing service
// runs here, so whatever binder the bind gives, the service answers every check with a refusal
// (NOT_LICENSED, 1) for the nonce and package asked about, unsigned.
package com.android.vending.licensing;

import android.os.IBinder;
import android.os.RemoteException;

public interface ILicensingService {
	void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

	abstract class Stub {
		public static ILicensingService asInterface(IBinder obj) {
			return new ILicensingService() {
				@Override
				public void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
						throws RemoteException {
					listener.verifyLicense(1, "1|" + nonce + "|" + packageName, null);
				}
			};
		}
	}
}
