/*
 * Adds a content part to the message; Content must be Serializable too, or writing the message
 * into an intent extra would fail.
 */
package cn.jpush.android.data;

import java.io.Serializable;

public class NotificationMessage extends PushMessage {
	private static final long serialVersionUID = 1L;

	public Content content = new Content();

	public static class Content implements Serializable {
		private static final long serialVersionUID = 1L;

		/** The thumbnail file shown in the message list. */
		public String imagePath;
	}
}
