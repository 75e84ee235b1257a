/*
 * Sends one JSON report per call to the address named in the application's meta-data, using a new
 * thread each time so the caller never waits on the network.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import cn.jpush.android.util.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class ServiceInterface {
	/** The application meta-data that holds the report server's address. */
	public static final String REPORT_URL_KEY = "report_url";

	private ServiceInterface() {
	}

	/** Posts one report to the report server, off the calling thread; a failed report is dropped. */
	public static void reportAction(final String messageId, final int code, final String data, final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The address is read again on every call; missing meta-data or a bad address
					// throws here, and the report ends in the warning below.
					final String address = context.getPackageManager()
							.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
							.metaData.getString(REPORT_URL_KEY);
					// Example: messageId bridge, code 7 and data tapped give
					// {"messageId":"bridge","code":7,"data":"tapped"}; a null value leaves its key
					// out.
					final byte[] body = new JSONObject().put("messageId", messageId).put("code", code)
							.put("data", data).toString().getBytes(StandardCharsets.UTF_8);

					final HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					try {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/json");
						final OutputStream out = connection.getOutputStream();
						out.write(body);
						out.close();
						// Reading the response code makes the request complete; the code itself is
						// not checked.
						connection.getResponseCode();
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					Logger.warn();
				}
			}
		}).start();
	}
}
