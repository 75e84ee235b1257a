/*
 * Builds a RelativeLayout with a 5 dip horizontal progress bar and a full-size WebView. The
 * WebView has JavaScript enabled, a WebChromeHandler for the JavaScript interface and an
 * InAppWebViewClient that decides how links open. showCloseButton adds an asset image in the
 * top-right corner. Touches on the WebView pass through ViewTouchListener to AutoHideHandler,
 * which shows that button and hides it again. The static bridge is replaced each time one of these
 * views is constructed, so it belongs to the last one built. After release the WebView is gone and
 * loadUrl does nothing.
 */
package cn.jpush.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.UiUtils;
import cn.jpush.android.web.bridge.JsBridgeInterface;
import cn.jpush.android.web.bridge.WebBridge;
import cn.jpush.android.web.bridge.WebChromeHandler;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public final class InAppWebView extends RelativeLayout {
	/**
	 * Filled once by the static block below. The constructor and showCloseButton read it by index.
	 */
	private static final String[] STRINGS;

	private final Context context;

	public static WebBridge bridge;

	private WebView webView;
	/**
	 * Package-private so AutoHideHandler can change its visibility. It is null until
	 * showCloseButton runs, and null again after release.
	 */
	ImageView closeButton;

	View.OnTouchListener touchListener = new ViewTouchListener(this);

	/**
	 * Built with the view and passed to AutoHideHandler as its owner. The touch listener and
	 * showCloseButton send it show messages, and it posts its own hide messages.
	 */
	AutoHideHandler handler = new AutoHideHandler(this);

	static {
		// Fills the five slots in the order 0, 1, 2, 3, 4. Each character of a source string is
		// XOR-ed with one of five key values chosen by its position modulo 5, and the result is
		// interned. The last step publishes the array as STRINGS and sets bridge to null.
		String[] table = new String[5];
		String encoded = "";
		int step = -1;
		String[] result = table;
		int slot = 0;
		outer: while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos;
			int decoded;
			if (length == 1) {
				pos = 0;
				decoded = 0;
			} else {
				pos = 0;
				decoded = 1;
			}
			while (true) {
				if (decoded == 0) {
					int keyIndex = pos;
					char[] buffer = chars;
					while (true) {
						char ch = buffer[pos];
						int key;
						switch (keyIndex % 5) {
						case 0:
							key = 69;
							break;
						case 1:
							key = 7;
							break;
						case 2:
							key = 27;
							break;
						case 3:
							key = 18;
							break;
						default:
							key = 116;
							break;
						}
						buffer[pos] = (char) (key ^ ch);
						pos = keyIndex + 1;
						if (length != 0) {
							break;
						}
						buffer = chars;
						keyIndex = pos;
						pos = length;
					}
					decoded = 1;
					continue;
				}
				if (length <= pos) {
					String value = new String(chars).intern();
					switch (step) {
					case 0:
						table[slot] = value;
						encoded = "";
						slot = 2;
						table = result;
						step = 1;
						continue outer;
					case 1:
						table[slot] = value;
						encoded = "";
						slot = 3;
						table = result;
						step = 2;
						continue outer;
					case 2:
						table[slot] = value;
						slot = 4;
						table = result;
						encoded = "";
						step = 3;
						continue outer;
					case 3:
						table[slot] = value;
						STRINGS = result;
						bridge = null;
						break outer;
					default:
						table[slot] = value;
						encoded = "";
						slot = 1;
						table = result;
						step = 0;
						continue outer;
					}
				}
				decoded = 0;
			}
		}
	}

	@SuppressWarnings("deprecation")
	public InAppWebView(final Context context, final PushMessage message) {
		super(context);
		this.context = context;

		// progress bar

		final ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		// These params are replaced by the ones passed to addView below.
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dipToPx(context, 5.0f)));

		// content WebView
		webView = new WebView(context);
		webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName(STRINGS[4]);
		settings.setSupportZoom(true);
		// Every page is fetched without using the WebView cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 注入 bridge object
		bridge = new WebBridge(context, message);

		// Clears any interface already registered under this name before the chrome handler is
		// installed.
		webView.removeJavascriptInterface(STRINGS[3]);

		// 激活 android 与 JS 交互接口
		WebChromeHandler chromeClient = new WebChromeHandler(STRINGS[2],
				JsBridgeInterface.class);

		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new InAppWebViewClient(message));
		webView.setOnTouchListener(touchListener);

		// add children

		addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dipToPx(context, 5.0f)));
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 释放资源
	 */
	public final void release() {
		// Children are removed first. The WebView is then destroyed and nulled, so later loadUrl
		// calls do nothing. Queued handler messages find closeButton null and do nothing.
		removeAllViews();

		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}

		if (closeButton != null) {
			closeButton = null;
		}
	}

	@SuppressWarnings("deprecation")
	public final void showCloseButton(final View.OnClickListener listener) {
		Context ctx = this.context;
		Logger.debug();
		// The field is set before the asset is read. If opening the asset fails, it still holds a
		// button that was never added, and the listener is attached to it anyway.
		closeButton = new ImageView(ctx);

		try {
			InputStream is = ctx.getResources().getAssets().open(STRINGS[1]);
			BitmapDrawable d = new BitmapDrawable(is);
			closeButton.setImageDrawable(d);
			// The button starts invisible. The show message sent below makes it visible and queues
			// the two-second hide.
			closeButton.setVisibility(View.INVISIBLE);
			is.close();

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(UiUtils.dipToPx(ctx, 40f),
					UiUtils.dipToPx(ctx, 40f));
			lp.addRule(ALIGN_PARENT_TOP, TRUE);
			lp.addRule(ALIGN_PARENT_RIGHT, TRUE);
			addView(closeButton, lp);

			handler.sendEmptyMessage(AutoHideHandler.SHOW_CLOSE_BUTTON);
		} catch (IOException ioe) {
			// the button is not added when its image cannot be read
		}
		if (closeButton != null) {
			closeButton.setOnClickListener(listener);
		}
	}

	/**
	 * Does nothing once release has run.
	 */
	public final void loadUrl(final String url) {
		if (webView != null) {
			Logger.debug();
			webView.loadUrl(url);
		}
	}
}
