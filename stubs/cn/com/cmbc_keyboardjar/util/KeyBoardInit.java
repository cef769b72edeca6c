// Stand-in for the CMBC secure keyboard (KeyBoardInit): the bank page's own keyboard is not available here, so the WebView keeps the system keyboard.
package cn.com.cmbc_keyboardjar.util;

import android.app.Activity;
import android.webkit.WebView;

public class KeyBoardInit {

	private static KeyBoardInit instance;

	public static KeyBoardInit getInstance() {
		if (instance == null) {
			instance = new KeyBoardInit();
		}
		return instance;
	}

	public void initThirtyPartMethord(Activity activity, WebView webView) {
	}
}
