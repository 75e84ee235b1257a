/*
 * Relays each call to the static InAppWebView.bridge, so whatever message that field holds
 * receives the page's reports.
 */
package cn.jpush.android.web.bridge;

import cn.jpush.android.ui.InAppWebView;

/** The methods that the page may call; each public static method becomes a function of its object. */
public final class JsBridgeInterface {
	private JsBridgeInterface() {
	}

	public static void reportAction(final int code, final String data) {
		InAppWebView.bridge.reportAction(code, data);
	}
}
