/* Stand-in for the UMeng update SDK's config: no-op. */
package com.umeng.update;

public class UpdateConfig {

	public static void setDebug(boolean debug) {
	}
}
