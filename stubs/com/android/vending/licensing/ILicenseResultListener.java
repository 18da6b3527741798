// Stand-in for Google Play's licensing result callback (not rebuilt here): the answer of a licence
// check, its signed data and the signature.
package com.android.vending.licensing;

import android.os.Binder;
import android.os.RemoteException;

public interface ILicenseResultListener {
	void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

	abstract class Stub extends Binder implements ILicenseResultListener {
	}
}
