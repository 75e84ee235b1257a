/*
 * When a list row is tapped, marks that message as no longer new and starts the activity built by
 * UiUtils.buildOpenIntent for it from the list activity.
 */
package cn.jpush.android.ui;

import android.view.View;
import android.widget.AdapterView;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.util.UiUtils;

import java.util.List;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
	final ListViewActivity activity;

	final List<PushMessage> items;

	ListItemClickListener(final ListViewActivity activity, final List<PushMessage> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// position indexes this list directly, so it must be the same list, in the same order,
		// that the adapter shows.
		PushMessage message = items.get(position);
		message.isNew = false;

		activity.startActivity(UiUtils.buildOpenIntent(activity, message, false));
	}
}
