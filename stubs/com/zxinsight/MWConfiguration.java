// Stand-in for MagicWindow's MWConfiguration: the SDK settings the app gives (none of them changes what the stand-in does).
package com.zxinsight;

import android.content.Context;

public class MWConfiguration {

	public MWConfiguration(Context context) {
	}

	public MWConfiguration setSharePlatform(int sharePlatform) {
		return this;
	}
}
