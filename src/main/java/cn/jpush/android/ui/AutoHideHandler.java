/*
 * Flashes an InAppWebView's close button on the owner's handler. A show message makes the button
 * visible and queues a hide two seconds later, so each new show restarts that timer.
 */
package cn.jpush.android.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

final class AutoHideHandler extends Handler {
	static final int SHOW_CLOSE_BUTTON = 0;
	private static final int HIDE_CLOSE_BUTTON = 4;

	/**
	 * The reference is weak so that queued delayed messages do not hold the view. Once it is
	 * cleared, every message is ignored.
	 */
	private final WeakReference<InAppWebView> ownerRef;

	AutoHideHandler(final InAppWebView owner){
		ownerRef = new WeakReference<InAppWebView>(owner);
	}

	@Override
	public void handleMessage(final Message msg) {
		final InAppWebView owner = ownerRef.get();
		if (owner == null) {
			return;
		}

		switch (msg.what) {
		case SHOW_CLOSE_BUTTON:
			if (owner.closeButton != null) {
				// Both pending messages are cleared first, so only the most recent show leaves a
				// hide queued.
				owner.handler.removeMessages(HIDE_CLOSE_BUTTON);
				owner.handler.removeMessages(SHOW_CLOSE_BUTTON);

				// show the button again and hide it after 2 seconds
				owner.closeButton.setVisibility(View.GONE);
				owner.closeButton.setVisibility(View.VISIBLE);
				owner.handler.sendEmptyMessageDelayed(HIDE_CLOSE_BUTTON, 2000);
			}
			break;
		case HIDE_CLOSE_BUTTON:
			if (owner.closeButton != null) {
				owner.closeButton.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}
}
