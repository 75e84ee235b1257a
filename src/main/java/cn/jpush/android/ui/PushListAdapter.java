/*
 * Shows push messages in a list whose rows are built entirely in code. A new row is a nine-patch
 * framed card: a 45 dip thumbnail with a title and a message line beside it, over a footer of
 * three identical icons and a label. The thumbnail and the two text views are kept in the frame's
 * tag as a View array. Every call, whether the row is new or recycled, fills those three views
 * from the current item. The thumbnail is decoded from the item's image path, so each item must be
 * a NotificationMessage or the cast fails.
 */
package cn.jpush.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.data.NotificationMessage;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.UiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 针对 Push message List 的封装
 *
 */
public class PushListAdapter extends ArrayAdapter<PushMessage> {
	/**
	 * Filled once by the static block. Index 2 is opened as the frame background asset, index 0 as
	 * the footer icon asset, and index 1 is the text of the exception thrown when the background
	 * cannot be decoded.
	 */
	private static final String[] STRINGS;

	/**
	 * Used in getView to build views, convert dip sizes and open assets.
	 */
	private Context context = null;

	static {
		// Fills slots 0, 1 and 2 in turn. Each character of a source string is XOR-ed with one of
		// five key values chosen by position modulo 5, and the result is interned. The array is
		// published as STRINGS after slot 2.
		String[] table = new String[3];
		String encoded = "";
		int step = -1;
		String[] result = table;
		int slot = 0;
		outer: while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos;
			int decoded;
			if (length == 1) {
				pos = 0;
				decoded = 0;
			} else {
				pos = 0;
				decoded = 1;
			}
			while (true) {
				if (decoded == 0) {
					int keyIndex = pos;
					char[] buffer = chars;
					while (true) {
						char ch = buffer[pos];
						int key;
						switch (keyIndex % 5) {
						case 0:
							key = 105;
							break;
						case 1:
							key = 77;
							break;
						case 2:
							key = 4;
							break;
						case 3:
							key = 116;
							break;
						default:
							key = 11;
							break;
						}
						buffer[pos] = (char) (key ^ ch);
						pos = keyIndex + 1;
						if (length != 0) {
							break;
						}
						buffer = chars;
						keyIndex = pos;
						pos = length;
					}
					decoded = 1;
					continue;
				}
				if (length <= pos) {
					String value = new String(chars).intern();
					switch (step) {
					case 0:
						table[slot] = value;
						slot = 2;
						table = result;
						encoded = "";
						step = 1;
						continue outer;
					case 1:
						table[slot] = value;
						STRINGS = result;
						break outer;
					default:
						table[slot] = value;
						encoded = "";
						slot = 1;
						table = result;
						step = 0;
						continue outer;
					}
				}
				decoded = 0;
			}
		}
	}

	public PushListAdapter(Context context, int tvResId, List<PushMessage> list) {
		// tvResId is not used. getView builds every row itself, so the resource id passed to
		// ArrayAdapter is never inflated there.
		super(context, Integer.MIN_VALUE, list);
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PushMessage item = getItem(position);
		// Only a fresh row builds the layout. A recycled row already carries its views in its tag.
		if (convertView == null) {
			int padding = UiUtils.dipToPx(context, 5f);
			FrameLayout frame = new FrameLayout(context);
			convertView = frame;

			LinearLayout main = new LinearLayout(context);
			main.setPadding(padding, padding, padding, padding);
			main.setOrientation(LinearLayout.VERTICAL);

			try {
				InputStream is = context.getResources().getAssets().open(STRINGS[2]);
				Bitmap bmp = BitmapFactory.decodeStream(is);
				// A failed decode throws a RuntimeException. The IOException handler below does
				// not catch it, so it leaves getView.
				if (bmp == null) throw new RuntimeException(STRINGS[1]);
				NinePatch np = new NinePatch(bmp, bmp.getNinePatchChunk(), null);
				NinePatchDrawable npd = new NinePatchDrawable(context.getResources(), np);
				frame.setBackgroundDrawable(npd);
				is.close();
			} catch (IOException ioe) {
				// the frame stays without background
			}

			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout notif = new LinearLayout(context);
			notif.setOrientation(LinearLayout.HORIZONTAL);
			main.addView(notif, ll);

			ImageView thumb = new ImageView(context);
			thumb.setBackgroundColor(Color.GREEN);
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

			int thumbSize = UiUtils.dipToPx(context, 45f);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbSize, thumbSize);
			notif.addView(thumb, lp);

			LinearLayout text = new LinearLayout(context);
			text.setOrientation(LinearLayout.VERTICAL);

			TextView title = new TextView(context);
			title.setTextSize(22);
			title.setSingleLine();
			title.setEllipsize(TextUtils.TruncateAt.END);
			text.addView(title);

			TextView message = new TextView(context);
			message.setSingleLine();
			message.setEllipsize(TextUtils.TruncateAt.END);
			text.addView(message);

			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.leftMargin = UiUtils.dipToPx(context, 5f);
			lp.rightMargin = UiUtils.dipToPx(context, 5f);
			notif.addView(text, lp);

			RelativeLayout footer = new RelativeLayout(context);

			int iconWidth = UiUtils.dipToPx(context, 18f);

			LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
			LinearLayout linearIcons = new LinearLayout(context);
			linearIcons.setOrientation(LinearLayout.HORIZONTAL);
			// Each of the three icons opens and decodes the same asset on its own. A failed open
			// is logged, and an empty ImageView is still added, so the footer always has three
			// slots.
			for (int i = 0; i < 3; i++) {
				ImageView icon = new ImageView(context);
				try {
					InputStream is = context.getAssets().open(STRINGS[0]);
					Bitmap bmp = BitmapFactory.decodeStream(is);
					icon.setImageBitmap(bmp);
					is.close();
				} catch (IOException e) {
					Logger.warn();
				}
				linearIcons.addView(icon, iconLayoutParams);
			}

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			footer.addView(linearIcons, rlp);

			TextView label = new TextView(context);

			rlp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			footer.addView(label, rlp);

			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = UiUtils.dipToPx(context, 5f);
			main.addView(footer, lp);

			// The same 2 dip margin is copied to all four sides of the card inside the frame.
			int margin = UiUtils.dipToPx(context, 2f);

			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			flp.gravity = Gravity.CENTER;
			flp.topMargin = margin;
			flp.leftMargin = flp.topMargin;
			flp.bottomMargin = flp.topMargin;
			flp.rightMargin = flp.topMargin;
			frame.addView(main, flp);
			// The order here is what the lookup below relies on: 0 is the thumbnail, 1 the title
			// and 2 the message text.
			frame.setTag(new View[] { thumb, title, message });
		}
		// a recycled row shows this item, not the one it was made for
		View[] views = (View[]) convertView.getTag();
		// decodeFile returns null for a path it cannot decode, which clears the thumbnail, so a
		// recycled row does not keep the previous item's image.
		Bitmap thumbnail = BitmapFactory.decodeFile(((NotificationMessage) item).content.imagePath);
		((ImageView) views[0]).setImageBitmap(thumbnail);
		((TextView) views[1]).setText(item.messageId);
		((TextView) views[2]).setText(item.messageId);
		return convertView;
	}
}
