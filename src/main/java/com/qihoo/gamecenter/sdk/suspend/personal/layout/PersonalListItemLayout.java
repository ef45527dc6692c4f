/*
 * Builds one welfare row in code. The views carry ResIds ids so the list's adapter can find them,
 * and the row's sizes follow the orientation.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.suspend.resource.ResIds;

/** One welfare row: picture, title over description, status mark, claim button. */
public class PersonalListItemLayout extends LinearLayout {

	public PersonalListItemLayout(Context context, boolean landscape) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// landscape screens are lower: lower rows
		int height = SdkUtils.dipToPixels(context, landscape ? 56 : 72);
		int pad = SdkUtils.dipToPixels(context, 8);
		setPadding(pad, 0, pad, 0);
		// A minimum only, so larger text can still make the row taller.
		setMinimumHeight(height);
		// The icon is square, the row height less one padding: 72 less 8 gives about 64 dp in
		// portrait.
		addView(image(context, ResIds.PERSONAL_ITEM_ICON), new LayoutParams(height - pad, height - pad));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(pad, 0, pad, 0);
		TextView title = new TextView(context);
		title.setId(ResIds.PERSONAL_ITEM_TITLE);
		title.setTextSize(16);
		texts.addView(title);
		TextView desc = new TextView(context);
		desc.setId(ResIds.PERSONAL_ITEM_DESC);
		desc.setTextSize(12);
		texts.addView(desc);
		// Width 0 with weight 1 gives the texts the width the fixed-size views leave.
		addView(texts, new LayoutParams(0, -2, 1));
		// The status image is half the row height: 36 dp in portrait, 28 dp in landscape.
		addView(image(context, ResIds.PERSONAL_ITEM_STATUS), new LayoutParams(height / 2, height / 2));
		Button button = new Button(context);
		button.setId(ResIds.PERSONAL_ITEM_BUTTON);
		button.setText("领取");
		addView(button);
	}

	private static ImageView image(Context context, int id) {
		ImageView view = new ImageView(context);
		view.setId(id);
		return view;
	}
}
