/*
 * Plain serializable record that moves between activities as an intent extra; its fields are read
 * and changed directly, with no accessors.
 */
package cn.jpush.android.data;

import java.io.Serializable;

public class PushMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String messageId;

	/** Links of the message's page open in another app. */
	public boolean openExternally;

	/** True until the message is opened from the list. */
	public boolean isNew = true;

	/** The page that ui.PushActivity shows. */
	public String url;
}
