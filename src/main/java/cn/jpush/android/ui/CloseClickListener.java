/*
 * Finishes the given PushActivity when the view it is attached to is clicked.
 */
package cn.jpush.android.ui;

import android.view.View;

import cn.jpush.android.util.Logger;

final class CloseClickListener implements View.OnClickListener {
	final PushActivity activity;

	CloseClickListener(final PushActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Logger.debug();
		activity.finish();
	}
}
