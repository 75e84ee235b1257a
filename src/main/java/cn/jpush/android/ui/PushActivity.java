/*
 * Builds one InAppWebView for the message, adds its close button with a listener, then loads the
 * message's page; onDestroy releases the view before the activity goes.
 */
package cn.jpush.android.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.jpush.android.PushConstants;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.util.UiUtils;

/** Shows the page of the message in its intent. */
public class PushActivity extends Activity {
	private InAppWebView webView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushConstants.appContext = getApplicationContext();

		// The intent must carry a message under UiUtils.EXTRA_MESSAGE; without one, loading its
		// url fails.
		final PushMessage message = (PushMessage) getIntent().getSerializableExtra(UiUtils.EXTRA_MESSAGE);
		webView = new InAppWebView(this, message);
		setContentView(webView);
		webView.showCloseButton(new CloseClickListener(this));
		webView.loadUrl(message.url);
	}

	@Override
	protected void onDestroy() {
		webView.release();
		super.onDestroy();
	}
}
