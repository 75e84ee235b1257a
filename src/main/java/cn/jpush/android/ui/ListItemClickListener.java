package cn.jpush.android.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.util.UiUtils;

import java.util.List;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
	final ListViewActivity activity;

	final List items;

	ListItemClickListener(final ListViewActivity activity, final List items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		PushMessage msg = (PushMessage) items.get(position);
		msg.isNew = false;

		Intent it = UiUtils.buildOpenIntent(activity, msg, false);
		activity.startActivity(it);
	}
}
