/*
 * Each touch on the owner's WebView sends a show message, which makes the close button visible and
 * restarts its hide timer.
 */
package cn.jpush.android.ui;

import android.view.MotionEvent;
import android.view.View;

final class ViewTouchListener implements View.OnTouchListener {
	final InAppWebView owner;

	ViewTouchListener(final InAppWebView owner){
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		owner.handler.sendEmptyMessage(AutoHideHandler.SHOW_CLOSE_BUTTON);
		// Returning false leaves the event unconsumed, so the WebView still scrolls and handles
		// taps.
		return false;
	}
}
