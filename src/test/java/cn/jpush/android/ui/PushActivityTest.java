/*
 * Runs a local HTTP server at the report address and drives PushActivity through its close button,
 * an external link, a bridge call and an unmarked prompt. Reports arrive on the server's thread
 * and reach the test through a blocking queue, so each check waits for the POST rather than
 * assuming it already happened.
 */
package cn.jpush.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.UiUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {
	/**
	 * Filled by the server's handler thread and drained by nextReport on the test thread.
	 */
	private final BlockingQueue<String> reports = new LinkedBlockingQueue<String>();

	private HttpServer server;

	/** Listens where the manifest's meta-data sends the reports. */
	@Before
	public void listen() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// The address comes from the same meta-data key that ServiceInterface reads, so the two
		// cannot point at different places.
		final URI address = URI.create(context.getPackageManager()
				.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString(ServiceInterface.REPORT_URL_KEY));
		server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
		server.createContext(address.getPath(), new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				// Status 200 with length -1 sends no response body; ServiceInterface reads only
				// the status.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
	}

	@After
	public void stop() {
		// Stopping with no delay frees the port so the next test's server can bind it.
		server.stop(0);
	}

	private JSONObject nextReport() throws Exception {
		// The report travels on its own thread, so ten seconds allows for it before the test
		// fails.
		final String body = reports.poll(10, TimeUnit.SECONDS);
		assertNotNull("no report arrived", body);
		return new JSONObject(body);
	}

	private static PushActivity open(final String id, final boolean openExternally) {
		final PushMessage message = new PushMessage();
		message.messageId = id;
		message.openExternally = openExternally;
		message.url = "https://example.org/" + id;
		final Intent intent = UiUtils.buildOpenIntent(RuntimeEnvironment.getApplication(), message, true);
		return Robolectric.buildActivity(PushActivity.class, intent).setup().get();
	}

	private static InAppWebView page(final PushActivity activity) {
		return (InAppWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static WebView webView(final PushActivity activity) {
		final InAppWebView page = page(activity);
		// The WebView is found by type among the page's children rather than at a fixed index.
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof WebView) {
				return (WebView) page.getChildAt(i);
			}
		}
		throw new AssertionError("no WebView on the page");
	}

	private static void touch(final WebView web) {
		// A single ACTION_DOWN at (1, 1) counts as a touch; idling then runs the tasks it posted
		// to the main looper.
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void touchShowsTheCloseButtonForTwoSecondsAndItsClickFinishes() {
		final PushActivity activity = open("close", false);
		final ImageView closeButton = page(activity).closeButton;
		final WebView web = webView(activity);

		touch(web);
		assertEquals(View.VISIBLE, closeButton.getVisibility());
		// The button must still show at 1999 ms and be gone at exactly 2000 ms after the touch; a
		// second touch must show it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertEquals(View.VISIBLE, closeButton.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(View.INVISIBLE, closeButton.getVisibility());
		touch(web);
		assertEquals(View.VISIBLE, closeButton.getVisibility());

		closeButton.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void externalLinkStartsAnActivityAndIsReported() throws Exception {
		final PushActivity activity = open("external", true);
		final WebView web = webView(activity);

		// With openExternally set, the link is claimed, so the WebView does not load it, and an
		// activity opens it instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/link"));

		assertEquals(Uri.parse("https://example.org/link"), shadowOf(activity).getNextStartedActivity().getData());
		final JSONObject report = nextReport();
		assertEquals("external", report.getString("messageId"));
		// The report carries the message id and code 1016 without any call from the page.
		assertEquals(1016, report.getInt("code"));
	}

	/**
	 * Captures the result that confirm hands back, so a test can tell whether the prompt was
	 * answered at all.
	 */
	private static final class Answer implements JsResult.ResultReceiver {
		JsResult result;

		@Override
		public void onJsResultComplete(final JsResult result) {
			this.result = result;
		}
	}

	@Test
	public void pageCallsReportActionThroughTheInjectedObject() throws Exception {
		final WebView web = webView(open("bridge", false));
		final WebChromeClient chrome = shadowOf(web).getWebChromeClient();

		chrome.onProgressChanged(web, 100);
		final String script = shadowOf(web).getLastLoadedUrl();
		// The script must start with javascript:, assign the object on window, and define
		// reportAction as a marked prompt call.
		assertTrue(script, script.startsWith("javascript:") && script.contains("window[\"\"]=o")
				&& script.contains("o[\"reportAction\"]=function(){return prompt(\"bridge:\"+JSON.stringify("));

		final Answer answer = new Answer();
		final JsPromptResult result = new JsPromptResult(answer);
		// This is the exact text the injected function sends for reportAction(7, "tapped").
		assertTrue(chrome.onJsPrompt(web, "https://example.org/bridge",
				"bridge:{\"method\":\"reportAction\",\"args\":[7,\"tapped\"]}", "", result));
		assertEquals(result, answer.result);
		// reportAction is void, so the answer is an empty string.
		assertEquals("", result.getStringResult());

		final JSONObject report = nextReport();
		assertEquals("bridge", report.getString("messageId"));
		assertEquals(7, report.getInt("code"));
		assertEquals("tapped", report.getString("data"));
	}

	@Test
	public void pagesOwnPromptIsLeftToTheWebView() {
		final WebView web = webView(open("prompt", false));
		final Answer answer = new Answer();

		// A prompt without the mark must return false and never confirm, so the WebView shows its
		// own dialog.
		assertFalse(shadowOf(web).getWebChromeClient().onJsPrompt(web, "https://example.org/prompt",
				"Your name?", "", new JsPromptResult(answer)));
		assertNull(answer.result);
	}
}
