// Stand-in for the yuntongxun voice SDK's ECVoIPSetupManager: audio routing of the voice device (the loudspeaker switch goes to AudioManager).
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.media.AudioManager;

public class ECVoIPSetupManager {

	ECVoIPSetupManager() {
	}

	public void enableLoudSpeaker(boolean enable) {
		Context context = ECDevice.getContext();
		if (context != null) {
			((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(enable);
		}
	}
}
