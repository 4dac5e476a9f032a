/*
 * Stand-in for the licence library (package com.android.vending.licensing), which no registry
 * serves: the policy handed to LicenseChecker. The stand-in checker refuses whatever it holds.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
