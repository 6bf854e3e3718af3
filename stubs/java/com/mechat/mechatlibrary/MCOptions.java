/* Stand-in for the MeChat SDK's options: no-ops. */
package com.mechat.mechatlibrary;

import android.content.Context;

public class MCOptions {

	public MCOptions(Context context) {
	}

	public void setShowAgentJoinEvent(boolean show) {
	}

	public void setShowVoiceMessage(boolean show) {
	}
}
