/*
 * Collects the scope's static methods once, builds the injection script from them, injects it
 * whenever a page finishes loading, and sends marked prompts back to those methods by name.
 * Arguments arrive as a JSON array and are converted per parameter type; the method's return
 * value, or an empty string, becomes the prompt's answer.
 */
package cn.jpush.android.web.bridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.util.Logger;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives the page an object, on window under the given name, with one function for each public static
 * method of the scope. The functions call prompt() with a marked JSON call, which this client answers.
 */
public final class WebChromeHandler extends WebChromeClient {
	/** Starts the prompt message of each call that the injected object makes. */
	static final String CALL_MARK = "bridge:";

	/** The public static methods of the scope, by name. */
	private final Map<String, Method> methods = new HashMap<String, Method>();

	private final String script;

	public WebChromeHandler(final String name, final Class<?> scope) {
		for (Method method : scope.getMethods()) {
			if (Modifier.isStatic(method.getModifiers())) {
				// Two static methods with the same name keep only one entry, so overloads cannot
				// be told apart.
				methods.put(method.getName(), method);
			}
		}

		final StringBuilder js = new StringBuilder("javascript:(function(){var o={};");
		for (String methodName : methods.keySet()) {
			final String quoted = JSONObject.quote(methodName);
			js.append("o[").append(quoted).append("]=function(){return prompt(")
					.append(JSONObject.quote(CALL_MARK)).append("+JSON.stringify({method:").append(quoted)
					.append(",args:Array.prototype.slice.call(arguments)}));};");
		}
		script = js.append("window[").append(JSONObject.quote(name)).append("]=o;})()").toString();
	}

	@Override
	public void onProgressChanged(final WebView view, final int newProgress) {
		super.onProgressChanged(view, newProgress);
		// Each new page starts without the object, so it is injected again whenever loading
		// reaches 100.
		if (newProgress == 100) {
			view.loadUrl(script);
		}
	}

	@Override
	public boolean onJsPrompt(final WebView view, final String url, final String message, final String defaultValue,
			final JsPromptResult result) {
		// Unmarked prompts get the default handling, which leaves the page's own dialog to the
		// WebView.
		if (message == null || !message.startsWith(CALL_MARK)) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		String answer = "";
		try {
			// Example: bridge:{"method":"reportAction","args":[7,"tapped"]} drops the mark, finds
			// reportAction, converts 7 and "tapped" for its int and String parameters, and answers
			// an empty string since it returns void.
			final JSONObject call = new JSONObject(message.substring(CALL_MARK.length()));
			final Method method = methods.get(call.getString("method"));
			if (method != null) {
				final JSONArray args = call.getJSONArray("args");
				final Class<?>[] types = method.getParameterTypes();
				final Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					values[i] = convert(args, i, types[i]);
				}
				// A null target works because only static methods were collected.
				final Object returned = method.invoke(null, values);
				answer = returned == null ? "" : String.valueOf(returned);
			}
		} catch (Exception e) {
			Logger.warn();
		}
		// A marked prompt is always confirmed and claimed, even after a failure or an unknown
		// name, so the page never sees a dialog for it.
		result.confirm(answer);
		return true;
	}

	private static Object convert(final JSONArray args, final int index, final Class<?> type) throws JSONException {
		if (type == int.class) {
			return args.getInt(index);
		} else if (type == String.class) {
			return args.isNull(index) ? null : args.getString(index);
		}
		return args.get(index);
	}
}
