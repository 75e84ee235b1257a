/*
 * Static helpers for sizing views and for opening a message's page.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.ui.PushActivity;

public final class UiUtils {
	/** The extra of ui.PushActivity's intent that holds its message. */
	public static final String EXTRA_MESSAGE = "message";

	private UiUtils() {
	}

	public static int dipToPx(final Context context, final float dip) {
		// Adding 0.5 before truncation rounds to nearest for positive values: 3 dip at density 1.5
		// gives 4.5 + 0.5 = 5 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** An intent that opens the message in ui.PushActivity; newTask for callers that are not activities. */
	public static Intent buildOpenIntent(final Context context, final PushMessage message, final boolean newTask) {
		final Intent intent = new Intent(context, PushActivity.class);
		intent.putExtra(EXTRA_MESSAGE, message);
		// A context that is not an activity needs this flag to start one.
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
}
