/*
 * Every level method calls log directly, so the caller always sits exactly two frames below the
 * top of a fresh stack trace; a new level method must keep that depth.
 */
package cn.jpush.android.util;

import android.util.Log;

/** Writes one line per call, naming the class, method and line of the caller. */
public final class Logger {
	private static final String TAG = "PushUI";

	private Logger() {
	}

	public static void verbose() {
		log(Log.VERBOSE);
	}

	public static void debug() {
		log(Log.DEBUG);
	}

	public static void info() {
		log(Log.INFO);
	}

	public static void warn() {
		log(Log.WARN);
	}

	private static void log(final int priority) {
		// 0 is log(), 1 the level method, 2 its caller
		final StackTraceElement caller = new Throwable().getStackTrace()[2];
		Log.println(priority, TAG, caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
	}
}
