/*
 * Starts the list activity on messages whose ids are also their row text and page path, then
 * checks the rows, view recycling, and that a click marks only the clicked message as read and
 * opens its page.
 */
package cn.jpush.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import cn.jpush.android.data.NotificationMessage;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.util.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ListViewActivityTest {
	private ListViewActivity activity;

	/**
	 * Each message's url is example.org plus its id, which the click test checks against the page
	 * finally loaded.
	 */
	private ListView start(final String... ids) {
		final ArrayList<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		for (String id : ids) {
			final NotificationMessage message = new NotificationMessage();
			message.messageId = id;
			message.url = "https://example.org/" + id;
			messages.add(message);
		}
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListViewActivity.class)
				.putExtra(ListViewActivity.EXTRA_MESSAGES, messages);
		activity = Robolectric.buildActivity(ListViewActivity.class, intent).setup().get();
		// The ListView is the only child of the content frame, since the activity sets it as its
		// whole content view.
		return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static int viewsWithText(final View row, final String text) {
		final ArrayList<View> found = new ArrayList<View>();
		row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.size();
	}

	@Test
	public void showsOneRowPerMessage() {
		final ListView list = start("first", "second");

		assertEquals(2, list.getAdapter().getCount());
		// Each row shows its message's id in two views.
		assertEquals(2, viewsWithText(list.getAdapter().getView(0, null, list), "first"));
		assertEquals(2, viewsWithText(list.getAdapter().getView(1, null, list), "second"));
		// a row scrolled off the screen comes back for another item
		final View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		// Reusing the row of position 0 for position 1 must replace both texts, leaving nothing
		// from the old item.
		assertEquals(2, viewsWithText(recycled, "second"));
		assertEquals(0, viewsWithText(recycled, "first"));
	}

	@Test
	public void rowClickOpensTheMessage() {
		final ListView list = start("first", "second");
		final PushMessage clicked = (PushMessage) list.getItemAtPosition(1);

		// Position 1 with id 1 clicks the second row.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

		assertFalse(clicked.isNew);
		assertTrue(((PushMessage) list.getItemAtPosition(0)).isNew);
		final Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(PushActivity.class.getName(), open.getComponent().getClassName());
		// The intent must carry the very message object that was clicked, under the extra
		// PushActivity reads.
		assertSame(clicked, open.getSerializableExtra(UiUtils.EXTRA_MESSAGE));

		// Feeding that intent to PushActivity closes the loop: the second message's url is what
		// the WebView loads.
		final PushActivity page = Robolectric.buildActivity(PushActivity.class, open).setup().get();
		final WebView web = PushActivityTest.webView(page);
		assertEquals("https://example.org/second", shadowOf(web).getLastLoadedUrl());
	}
}
