/*
 * Runs the host's whole path under Robolectric and prints what it sees: each row's texts, the page
 * loaded for the first message, and the intent that a followed link starts.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.data.NotificationMessage;
import cn.jpush.android.ui.ListViewActivity;
import cn.jpush.android.ui.PushActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The host's part: lists two messages, opens the first, follows one link on its page. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	/**
	 * Page urls follow the message id, so the printed output shows which message each step used.
	 */
	private static NotificationMessage message(final String id, final boolean openExternally) {
		final NotificationMessage message = new NotificationMessage();
		message.messageId = id;
		message.openExternally = openExternally;
		message.url = "https://example.org/" + id;
		return message;
	}

	/**
	 * Walks the view tree depth first, printing every TextView's text and descending into groups.
	 */
	private static void printTexts(final View view) {
		if (view instanceof TextView) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	@Test
	public void run() throws Exception {
		final ArrayList<NotificationMessage> messages = new ArrayList<NotificationMessage>();
		messages.add(message("welcome", true));
		messages.add(message("offer", false));
		// The list goes in as an ArrayList extra, the form that ListViewActivity casts it back to.
		final Intent start = new Intent(RuntimeEnvironment.getApplication(), ListViewActivity.class)
				.putExtra(ListViewActivity.EXTRA_MESSAGES, messages);
		final ListViewActivity list = Robolectric.buildActivity(ListViewActivity.class, start).setup().get();

		final ListView listView = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < listView.getCount(); i++) {
			System.out.println("row " + i + ":");
			printTexts(listView.getAdapter().getView(i, null, listView));
		}

		// A null view is enough for performItemClick; position 0 opens welcome, the message with
		// openExternally set.
		listView.performItemClick(null, 0, 0);
		final Intent open = shadowOf(list).getNextStartedActivity();
		final PushActivity page = Robolectric.buildActivity(PushActivity.class, open).setup().get();
		final ViewGroup content = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// Index 1 assumes the WebView is the second child of the page view.
		final WebView web = (WebView) content.getChildAt(1);
		System.out.println("page loaded: " + shadowOf(web).getLastLoadedUrl());

		// Since welcome opens externally, this link starts an activity, whose intent is printed
		// next.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/welcome/more");
		System.out.println("link opened with: " + shadowOf(page).getNextStartedActivity().toUri(0));
		// the report is posted off the main thread
		Thread.sleep(1000);
	}
}
