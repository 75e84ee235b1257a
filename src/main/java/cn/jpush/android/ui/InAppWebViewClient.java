/*
 * Decides in shouldOverrideUrlLoading how the WebView handles each navigation. When the message
 * sets openExternally, every URL goes to an outside activity. Otherwise, URLs with certain endings
 * go to a viewer Intent with a fixed MIME type. URLs with one prefix load in place. URLs with
 * another prefix are split into a target, a callback and a message, which are sent as Intent
 * extras. Handled URLs return true, and URLs of any other form return false so the WebView loads
 * them itself. The other overridden callbacks only defer to WebViewClient.
 */
package cn.jpush.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jpush.android.PushConstants;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.Logger;

/**
 * 针对 InAppWebView 的封装
 */
public final class InAppWebViewClient extends WebViewClient {
	/**
	 * A 22-entry table filled once by the static block. It is read only by index in
	 * shouldOverrideUrlLoading.
	 */
	private static final String[] STRINGS;

	private final PushMessage message;

	static {
		// Fills slots 0 to 21 one per pass. Each character of a source string is XOR-ed with one
		// of five key values chosen by position modulo 5, and the result is interned. The table is
		// published as STRINGS after slot 21 is set.
		String[] table = new String[22];
		int slot = 0;
		String encoded = "";
		int step = -1;
		outer: while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int decoded;
			if (length == 1) {
				decoded = 0;
			} else {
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
							key = 57;
							break;
						case 1:
							key = 111;
							break;
						case 2:
							key = 117;
							break;
						case 3:
							key = 21;
							break;
						default:
							key = 42;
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
						slot = 2;
						encoded = "";
						step = 1;
						continue outer;
					case 1:
						table[slot] = value;
						slot = 3;
						encoded = "";
						step = 2;
						continue outer;
					case 2:
						table[slot] = value;
						slot = 4;
						encoded = "";
						step = 3;
						continue outer;
					case 3:
						table[slot] = value;
						slot = 5;
						encoded = "";
						step = 4;
						continue outer;
					case 4:
						table[slot] = value;
						slot = 6;
						encoded = "";
						step = 5;
						continue outer;
					case 5:
						table[slot] = value;
						slot = 7;
						encoded = "";
						step = 6;
						continue outer;
					case 6:
						table[slot] = value;
						slot = 8;
						encoded = "";
						step = 7;
						continue outer;
					case 7:
						table[slot] = value;
						slot = 9;
						encoded = "";
						step = 8;
						continue outer;
					case 8:
						table[slot] = value;
						slot = 10;
						encoded = "";
						step = 9;
						continue outer;
					case 9:
						table[slot] = value;
						slot = 11;
						encoded = "";
						step = 10;
						continue outer;
					case 10:
						table[slot] = value;
						slot = 12;
						encoded = "";
						step = 11;
						continue outer;
					case 11:
						table[slot] = value;
						slot = 13;
						encoded = "";
						step = 12;
						continue outer;
					case 12:
						table[slot] = value;
						slot = 14;
						encoded = "";
						step = 13;
						continue outer;
					case 13:
						table[slot] = value;
						slot = 15;
						encoded = "";
						step = 14;
						continue outer;
					case 14:
						table[slot] = value;
						slot = 16;
						encoded = "";
						step = 15;
						continue outer;
					case 15:
						table[slot] = value;
						slot = 17;
						encoded = "";
						step = 16;
						continue outer;
					case 16:
						table[slot] = value;
						slot = 18;
						encoded = "";
						step = 17;
						continue outer;
					case 17:
						table[slot] = value;
						slot = 19;
						encoded = "";
						step = 18;
						continue outer;
					case 18:
						table[slot] = value;
						slot = 20;
						encoded = "";
						step = 19;
						continue outer;
					case 19:
						table[slot] = value;
						slot = 21;
						encoded = "";
						step = 20;
						continue outer;
					case 20:
						table[slot] = value;
						STRINGS = table;
						break outer;
					default:
						table[slot] = value;
						slot = 1;
						encoded = "";
						step = 0;
						continue outer;
					}
				}
				decoded = 0;
			}
		}
	}

	public InAppWebViewClient(final PushMessage message) {
		this.message = message;
	}

	/**
	 * These three overrides only call the superclass and add no behaviour.
	 */
	@Override
	public void onLoadResource(final WebView view, final String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, String url) {
		Context ctx = view.getContext();
		Logger.info();

		try {
			// The report text is built before any branch, so every path that reports action 1016
			// sends the same formatted text for this URL.
			String state = String.format(STRINGS[17], url);

			// This check comes before all URL tests. When openExternally is set, endings and
			// prefixes are never examined.
			if (message.openExternally) {
				ctx.startActivity(new Intent(STRINGS[6], Uri.parse(url)));
				ServiceInterface.reportAction(message.messageId, 1016, state, PushConstants.appContext);
				return true;
			}

			// Ending checks run before the prefix checks, so a URL matching both goes to a viewer
			// and is never loaded in place. These two viewer paths report no action.
			if (url.endsWith(STRINGS[5])) {
				final Intent intent = new Intent(STRINGS[6]);
				intent.setDataAndType(Uri.parse(url), STRINGS[12]);
				view.getContext().startActivity(intent);
			 return true;
			 }else if (url.endsWith(STRINGS[19]) || url.endsWith(STRINGS[18])) {
			 final Intent intent = new Intent(STRINGS[6]);
			 intent.setDataAndType(Uri.parse(url), STRINGS[15]);
			 view.getContext().startActivity(intent);
			 return true;
			 }else if (url.startsWith(STRINGS[9])) {
				// The URL is loaded in this same WebView and true is returned, so the WebView does
				// not also start its own load.
				view.loadUrl(url);
				ServiceInterface.reportAction(message.messageId, 1016, state, PushConstants.appContext);
				return true;
			}else if (url != null && url.startsWith(STRINGS[8])) {
				String callback = null;
				String msg = null;
				String[] client;

				if (url.lastIndexOf(STRINGS[4]) < 0 && !url.startsWith(STRINGS[8])) {
					if (url.indexOf("") > 0) {
						url += STRINGS[11];
					}else {
						url += STRINGS[16];
					}
				}

				int moduleEnd = url.indexOf("");
				String module = url.substring(0, moduleEnd);
				String args = url.substring(moduleEnd);

				Logger.verbose();
				Logger.verbose();

				Intent intent = null;
				if (module.startsWith(STRINGS[8])) {
					client = module.split("");
					// An Intent is built only when the module splits into exactly two parts. Any
					// other split starts nothing, but the action is still reported below.
					if (client != null && client.length == 2) {
						// The callback runs from 6 characters past the first marker up to the
						// second marker. The message starts 9 characters past the second marker
						// and runs to the end. For example, markers found at 10 and 30 give the
						// callback 16..29 and the message from 39. A missing marker makes
						// substring throw, and the catch below handles that.
						int callbackBegin = args.indexOf(STRINGS[10]) + 6;
						int callbackEnd = args.indexOf(STRINGS[20]);
						callback = args.substring(callbackBegin, callbackEnd);

						int msgBegin = callbackEnd + 9;
						msg = args.substring(msgBegin);

						// The second part of the split module becomes the only entry of the array
						// extra.
						String[] clients = {client[1]};
						intent = new Intent(STRINGS[2]);
						intent.setType(STRINGS[7]);
						intent.putExtra(STRINGS[21], clients);
						intent.putExtra(STRINGS[0], callback);
						intent.putExtra(STRINGS[14], msg);
					}
				}

				if (intent != null) {
					ctx.startActivity(intent);
				}
				ServiceInterface.reportAction(message.messageId, 1016, state, PushConstants.appContext);
				return true;
			}
		} catch (Exception e) {
			// Any failure, including an Intent with no activity to handle it, still returns true.
			// The WebView then does not load the URL, and no action is reported.
			Logger.warn();
			return true;
		}
		// URLs that match no branch are left for the WebView to load normally.
		return false;
	}
}
