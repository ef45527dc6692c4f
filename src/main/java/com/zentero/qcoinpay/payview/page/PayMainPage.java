/*
 * Builds the wallet pay screen in code as a FrameLayout stack: the main content (title, close
 * button, wallet view and a not-supported message), any sub-pages pushed over it, and a loading
 * cover. setOrder feeds the server's order into the panel and stores the user id in PayState for
 * the sub-pages. selectPayType then decides whether the wallet view or the not-supported message
 * shows, and which mode the wallet view uses. The wallet view collects a six-digit pay password
 * from its own keypad and hands every click to the PayPageListener.
 */
package com.zentero.qcoinpay.payview.page;

import android.content.Context;
import android.content.res.Configuration;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.json.models.CreateOrderInfo;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.listener.PayPageListener;
import com.zentero.qcoinpay.state.PayState;

import java.util.ArrayList;
import java.util.List;

/** The pay screen: the order, its pay-type panel, the sub-pages over it and the loading cover. */
public class PayMainPage {

	/**
	 * Keypad labels in row-major order for four rows of three, read as row*3+col. The last row
	 * therefore holds the delete key, 0 and the done key (indexes 9, 10 and 11).
	 */
	private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "删除", "0", "完成"};

	private final QcoinActivity activity;
	private final PayPageListener listener;
	private final FrameLayout root;
	private final LinearLayout loading;
	private final TextView errorView;
	private final List<View> subPages = new ArrayList<View>();
	public final PayTypePanel payTypePanel;

	public PayMainPage(QcoinActivity activity, CreateOrderInfo orderInfo, PayPageListener listener) {
		this.activity = activity;
		this.listener = listener;
		root = new FrameLayout(activity);
		LinearLayout content = page(activity, "钱包支付");
		// Inserted at index 1, right after the title view that page() adds at index 0.
		content.addView(button(activity, "关闭", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayMainPage.this.listener.showExitPop();
			}
		}), 1);
		// Must run after activity is assigned, because QcoinView's constructor builds its views
		// with activity.
		payTypePanel = new PayTypePanel();
		content.addView(payTypePanel.qcoinView.view);
		errorView = text(activity, "暂不支持该支付方式", 16);
		errorView.setVisibility(View.GONE);
		content.addView(errorView);
		root.addView(content);
		loading = new LinearLayout(activity);
		loading.setGravity(Gravity.CENTER);
		// Semi-transparent black. The cover is clickable, so touches on it do not reach the views
		// beneath while it shows.
		loading.setBackgroundColor(0x88000000);
		loading.addView(new ProgressBar(activity));
		loading.setClickable(true);
		loading.setVisibility(View.GONE);
		root.addView(loading);
	}

	public ViewGroup getRootView() {
		return root;
	}

	public void showLoading() {
		loading.setVisibility(View.VISIBLE);
		// Sub-pages added after the cover would otherwise sit above it; bringing it to the front
		// keeps it on top of everything.
		loading.bringToFront();
	}

	public void hideLoading() {
		loading.setVisibility(View.GONE);
	}

	public boolean isLoading() {
		return loading.getVisibility() == View.VISIBLE;
	}

	public void setOrder(OrderModel order) {
		// Stored for ResetPwdPayPage, which reads PayState.userId on submit, so setOrder must run
		// before that page submits.
		PayState.userId = order.get("userId");
		// Pay types are comma-separated; null or empty gives no types. For "A,B" hasOtherPayTypes
		// is true; for "MOBILE_QCOIN" alone it is false.
		payTypePanel.types = TextUtils.isEmpty(order.payTypes) ? new String[0] : order.payTypes.split(",");
		payTypePanel.qcoinView.updateOrder(order);
	}

	/**
	 * Sub-pages form a stack: each new one is drawn over the earlier ones, and closeSubPage
	 * removes the one shown most recently.
	 */
	public void showSubPage(View page) {
		root.addView(page);
		subPages.add(page);
	}

	public void closeSubPage() {
		// Does nothing when no sub-page is open.
		if (!subPages.isEmpty()) {
			root.removeView(subPages.remove(subPages.size() - 1));
		}
	}

	public boolean isErrorPageShown() {
		return errorView.getVisibility() == View.VISIBLE;
	}

	/** Shows the current pay type again, as new. */
	public void reload() {
		payTypePanel.selectPayType(payTypePanel.currentPayType);
	}

	/**
	 * True once PayCmd has seen a successful pay answer; the flag lives in the static PayState,
	 * not in this page.
	 */
	public boolean isPayFinished() {
		return "Y".equals(PayState.paySucceed);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		root.requestLayout();
	}

	static LinearLayout page(Context context, String title) {
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setBackgroundColor(0xFFF4F4F4);
		page.setPadding(32, 32, 32, 32);
		// Clickable so a page stacked in the FrameLayout takes touches itself instead of passing
		// them to the page below.
		page.setClickable(true);
		page.addView(text(context, title, 20));
		return page;
	}

	static TextView text(Context context, String text, int sp) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(sp);
		view.setTextColor(0xFF333333);
		view.setPadding(0, 12, 0, 12);
		return view;
	}

	static Button button(Context context, String text, View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	static EditText input(Context context, String hint, boolean digits) {
		EditText input = new EditText(context);
		input.setHint(hint);
		input.setSingleLine();
		// With digits set, the field gets a numeric password keyboard with hidden characters;
		// otherwise it keeps the default text input.
		if (digits) {
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		}
		return input;
	}

	/** The order's pay types; this library pays by wallet coin (MOBILE_QCOIN). */
	public class PayTypePanel {
		public String currentPayType;
		public final QcoinView qcoinView = new QcoinView();
		private String[] types = new String[0];

		public void selectPayType(String payType) {
			currentPayType = payType;
			// Any pay type other than MOBILE_QCOIN, null included, shows the not-supported message
			// and hides the wallet view.
			boolean wallet = "MOBILE_QCOIN".equals(payType);
			errorView.setVisibility(wallet ? View.GONE : View.VISIBLE);
			qcoinView.view.setVisibility(wallet ? View.VISIBLE : View.GONE);
			if (wallet) {
				// Mode 4 applies when the order has at most one pay type, and it hides the hint to
				// go back and choose another way; mode 0 applies otherwise.
				qcoinView.setMode(hasOtherPayTypes() ? 0 : 4);
			}
		}

		public boolean hasOtherPayTypes() {
			return types.length > 1;
		}
	}

	/**
	 * The wallet-coin view: amount and balance, the pay password with its keypad, or the way to set
	 * one first. Mode 4: the wallet is the order's only pay type.
	 */
	public class QcoinView {
		final LinearLayout view;
		private final TextView info;
		private final TextView passwordView;
		private final LinearLayout payForm;
		private final LinearLayout keypad;
		private final Button buy;
		private final Button setPwd;
		private final TextView mobilePwd;
		private final TextView otherTypes;
		/**
		 * Typed digits are held only here; passwordView shows one dot per digit, never the digits
		 * themselves.
		 */
		private final StringBuilder password = new StringBuilder();
		private OrderModel order;
		private int mode;

		QcoinView() {
			view = new LinearLayout(activity);
			view.setOrientation(LinearLayout.VERTICAL);
			info = text(activity, "", 16);
			view.addView(info);
			payForm = new LinearLayout(activity);
			payForm.setOrientation(LinearLayout.VERTICAL);
			passwordView = text(activity, "", 20);
			passwordView.setHint("请输入支付密码");
			passwordView.setBackgroundColor(0xFFFFFFFF);
			// Tapping the password field opens the in-page keypad; no system keyboard is used for
			// this field.
			passwordView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					keypad.setVisibility(View.VISIBLE);
				}
			});
			payForm.addView(passwordView);
			keypad = new LinearLayout(activity);
			keypad.setOrientation(LinearLayout.VERTICAL);
			keypad.setVisibility(View.GONE);
			// Builds 4 rows of 3 equal-width buttons from KEYS, and each click handler captures
			// its own label.
			for (int row = 0; row < 4; row++) {
				LinearLayout line = new LinearLayout(activity);
				for (int col = 0; col < 3; col++) {
					final String key = KEYS[row * 3 + col];
					line.addView(button(activity, key, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pressKey(key);
						}
					}), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				}
				keypad.addView(line);
			}
			payForm.addView(keypad);
			buy = button(activity, "确认支付", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the keypad, then hands the typed password, the order's user data and
					// the window's full-screen state to the listener. updateOrder must have
					// supplied an order first.
					hideKeyboard();
					listener.clickBuy(buy, "MOBILE_QCOIN", order.get("userId"), password.toString(),
							order.get("userName"), isFullScreen());
				}
			});
			payForm.addView(buy);
			payForm.addView(link("忘记密码？", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The link disables itself against repeated taps and is passed to the listener
					// with the reset mode, the bound phone and the amount.
					v.setEnabled(false);
					listener.showNewWindow("MOBILE_QCOIN_RESET", "MOBILE_QCOIN_RESET", "Y",
							order.userBindPhone, order.get("amount"), v);
				}
			}));
			view.addView(payForm);
			setPwd = button(activity, "设置支付密码", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled against repeated taps; refresh enables the button again.
					v.setEnabled(false);
					listener.showNewWindow("MOBILE_QCOIN", "MOBILE_QCOIN", v);
				}
			});
			view.addView(setPwd);
			mobilePwd = link("设置手机支付密码", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.clickSetMobilePwd(order.get("appId"), order.get("appKey"), order.get("userId"), isFullScreen());
				}
			});
			view.addView(mobilePwd);
			otherTypes = text(activity, "如需使用其他支付方式，请返回游戏重新选择", 12);
			view.addView(otherTypes);
		}

		private TextView link(String text, View.OnClickListener listener) {
			TextView link = text(activity, text, 14);
			link.setTextColor(0xFF1E7BE0);
			link.setOnClickListener(listener);
			return link;
		}

		private boolean isFullScreen() {
			// Reads FLAG_FULLSCREEN from the activity window's attributes at click time.
			return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		}

		/**
		 * The done key closes the keypad. Delete removes the last digit and does nothing when the
		 * password is empty. Any other key appends only while fewer than six digits are held, so a
		 * seventh key press is ignored. The field then shows one dot per digit: with "123",
		 * substring(0, 3) gives three dots, and the length never exceeds the six dots available.
		 */
		private void pressKey(String key) {
			if ("完成".equals(key)) {
				hideKeyboard();
			} else if ("删除".equals(key)) {
				if (password.length() > 0) {
					password.deleteCharAt(password.length() - 1);
				}
			} else if (password.length() < 6) {
				password.append(key);
			}
			passwordView.setText("●●●●●●".substring(0, password.length()));
		}

		public void updateOrder(OrderModel order) {
			this.order = order;
			// Redraws with the current mode, which stays 0 until setMode is called.
			refresh(mode);
		}

		public void setMode(int mode) {
			this.mode = mode;
			refresh(mode);
		}

		/** Shows the order's state again, with the password cleared. */
		public void refresh(int state) {
			// There is nothing to show before updateOrder supplies an order; a setMode call before
			// then only stores the mode.
			if (order == null) {
				return;
			}
			info.setText("订单金额：" + order.get("amount") + "元\n钱包余额：" + order.get("balance") + "元");
			// A stored security-question id means a pay password exists, so the password form
			// shows; otherwise only the set-password button shows.
			boolean hasPwd = !TextUtils.isEmpty(order.get("questionId"));
			payForm.setVisibility(hasPwd ? View.VISIBLE : View.GONE);
			setPwd.setVisibility(hasPwd ? View.GONE : View.VISIBLE);
			// Re-enables the button that its own click disabled.
			setPwd.setEnabled(true);
			// The mobile-password link is hidden when mobilePwdFlag is "Y".
			mobilePwd.setVisibility("Y".equals(order.get("mobilePwdFlag")) ? View.GONE : View.VISIBLE);
			// The hint about other pay types depends on the mode field and shows unless the mode
			// is 4.
			otherTypes.setVisibility(mode == 4 ? View.GONE : View.VISIBLE);
			// Every refresh, including the one that reload triggers through selectPayType, drops
			// typed digits and closes the keypad.
			password.setLength(0);
			passwordView.setText("");
			hideKeyboard();
		}

		public void setPayEnabled(boolean enabled) {
			buy.setEnabled(enabled);
		}

		public boolean isKeyboardShown() {
			return keypad.getVisibility() == View.VISIBLE;
		}

		public void hideKeyboard() {
			keypad.setVisibility(View.GONE);
		}

		public void relayout() {
			view.requestLayout();
		}
	}
}
