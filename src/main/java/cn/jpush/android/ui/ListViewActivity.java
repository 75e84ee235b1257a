/*
 * Turns the message list in its intent into a ListView whose adapter and click listener hold the
 * same list, so a change the listener makes to a message shows in the rows.
 */
package cn.jpush.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import cn.jpush.android.data.PushMessage;

import java.util.ArrayList;

/** Lists the messages (NotificationMessages) in its intent; a click opens one. */
public class ListViewActivity extends Activity {
	public static final String EXTRA_MESSAGES = "messages";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be an ArrayList of messages; the cast is unchecked.
		final ArrayList<PushMessage> messages = (ArrayList<PushMessage>) getIntent().getSerializableExtra(EXTRA_MESSAGES);

		final ListView list = new ListView(this);
		list.setAdapter(new PushListAdapter(this, 0, messages));
		list.setOnItemClickListener(new ListItemClickListener(this, messages));
		setContentView(list);
	}
}
