package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows the activity bulletin as a board over the game Activity: the background picture of a match
 * bulletin, or the title and text of a normal one, with "查看详情" (its link) and "关闭".
 */
public class BulletinDisplayManager {

	private static final BulletinDisplayManager INSTANCE = new BulletinDisplayManager();

	private View showing = null;

	public static BulletinDisplayManager getInstance() {
		return INSTANCE;
	}

	/** Fetches the bulletin of the logged-in user now and after each login; it shows within its daily cap. */
	public void attach(final Activity activity) {
		BulletinManager.watchLogin(activity, this, new Runnable() {
			@Override
			public void run() {
				BulletinInfoHelper.updateBulletinInfo(activity, true);
			}
		});
	}

	/**
	 * Any thread. With replace false a board already shown on activity stays and info is not shown;
	 * with replace (opened by the player) info takes its place.
	 */
	public void show(final Activity activity, final BulletinInfo info, final boolean replace) {
		BulletinManager.runOnUi(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				if (!replace && showing != null && showing.getParent() != null && showing.getContext() == activity) {
					return;
				}
				BulletinManager.removeOverlay(showing);
				showing = createBoard(activity, info);
				BulletinManager.addOverlay(activity, showing, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			}
		});
	}

	private View createBoard(final Activity activity, final BulletinInfo info) {
		final float density = activity.getResources().getDisplayMetrics().density;
		final FrameLayout root = new FrameLayout(activity);
		root.setBackgroundColor(0x99000000);
		root.setClickable(true);
		final LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		final int pad = (int) (12 * density);
		panel.setPadding(pad, pad, pad, pad);
		if (info.getFileInfo() != null) {
			final ImageView image = new ImageView(activity);
			image.setAdjustViewBounds(true);
			image.setImageBitmap(BitmapFactory.decodeFile(info.getFileInfo().path));
			panel.addView(image);
		} else {
			panel.addView(BulletinManager.text(activity, info.getTitle(), 18, Color.BLACK));
			panel.addView(BulletinManager.text(activity, info.getDescription(), 14, Color.DKGRAY));
		}
		final LinearLayout buttons = new LinearLayout(activity);
		buttons.setGravity(Gravity.RIGHT);
		if (info.isShowButton() && !TextUtils.isEmpty(info.getDirectUrl())) {
			buttons.addView(button(activity, root, "查看详情", info.getDirectUrl()));
		}
		buttons.addView(button(activity, root, "关闭", null));
		panel.addView(buttons);
		root.addView(panel, new FrameLayout.LayoutParams((int) (300 * density), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return root;
	}

	/** A button that closes the board, and opens url first when there is one. */
	private Button button(final Activity activity, final View board, final String label, final String url) {
		final Button b = new Button(activity);
		b.setText(label);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				BulletinManager.removeOverlay(board);
				if (url != null) {
					BulletinManager.openUrl(activity, url);
				}
			}
		});
		return b;
	}
}
