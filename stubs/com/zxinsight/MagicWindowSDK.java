// Stand-in for MagicWindow's SDK entry (MagicWindowSDK): no campaign content is fetched, so starting it does nothing.
package com.zxinsight;

public class MagicWindowSDK {

	public static void initSDK(MWConfiguration config) {
	}
}
