/*
 * Static-only wrapper whose single method delegates to the Android Base64 encoder.
 */
package com.nornetra.ejy.order;

/**
 * Base64 编码（无换行）
 */
public final class Base64 {

	private Base64() {
	}

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
