/* Stand-in for the WeChat SDK's PhoneUtil: only its MacInfo type is named (by ApNameDao). */
package com.tencent.mm.sdk.platformtools;

public class PhoneUtil {
	public static class MacInfo {
	}
}
