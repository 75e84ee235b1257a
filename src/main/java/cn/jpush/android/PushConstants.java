/*
 * A non-instantiable holder for one static field shared across the program.
 */
package cn.jpush.android;

import android.content.Context;

public final class PushConstants {
	/** The application context, set by ui.PushActivity; action reports go through it. */
	public static Context appContext;

	private PushConstants() {
	}
}
