/* Stand-in for the UMeng social SDK's config: keeps the chosen share platforms. */
package com.umeng.socialize.bean;

public class SocializeConfig {
	private static final SocializeConfig INSTANCE = new SocializeConfig();
	private SHARE_MEDIA[] platforms = { SHARE_MEDIA.WEIXIN };

	public static SocializeConfig getSocializeConfig() {
		return INSTANCE;
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
		if (platforms.length > 0) {
			this.platforms = platforms;
		}
	}

	public SHARE_MEDIA[] getPlatforms() {
		return platforms;
	}

	public void cleanListeners() {
	}
}
