/*
 * Stand-in for the licence library (package com.android.vending.licensing), which no registry
 * serves. There is no licence server here: every check is refused (dontAllow), and no signed
 * response is ever handed out.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void SetNonce(int iNonce) {
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow();
	}

	public int getResCode() {
		return -1;
	}

	public String getSigData() {
		return "";
	}

	public int getSigDataLen() {
		return 0;
	}

	public byte[] getSignature() {
		return new byte[0];
	}

	public void onDestroy() {
	}
}
