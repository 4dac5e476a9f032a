/*
 * Stand-in for the licence library (package com.android.vending.licensing), which no registry
 * serves: the obfuscator handed to ServerManagedPolicy. It keeps nothing.
 */
package com.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
