/*
 * Binds a page to its message and context; reportAction adds the message's id to the page's code
 * and data and hands them to ServiceInterface.
 */
package cn.jpush.android.web.bridge;

import android.content.Context;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.service.ServiceInterface;

/** What the page's JavaScript reaches: the message that the page belongs to. */
public final class WebBridge {
	private final Context context;

	private final PushMessage message;

	public WebBridge(final Context context, final PushMessage message) {
		this.context = context;
		this.message = message;
	}

	public void reportAction(final int code, final String data) {
		ServiceInterface.reportAction(message.messageId, code, data, context);
	}
}
