/*
 * Builds a full-width bottom popup in code: a title, one row of four equal-width share entries and
 * a cancel entry. The caller's click listener receives every share entry and tells them apart by
 * view id, while cancel only dismisses. showAtLocation dims the activity window to half alpha, and
 * the dismiss listener restores full alpha, so the dim lasts as long as the popup.
 */
package com.nornetra.ejy.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornetra.ejy.R;

/**
 * Bottom popup for choosing where to share: WeChat friends, WeChat Moments, QQ friends, QQ zone
 * (ids weixinhaoyou, pengyouquan, qqhaoyou, qqkongjian, handled by the caller's listener), and
 * a cancel row. The activity is dimmed while it shows.
 */
public class SelectShareWindow extends PopupWindow {

	/**
	 * Parallel to NAMES: entry i gets IDS[i] and NAMES[i], so both arrays must keep the same
	 * length and order.
	 */
	private static final int[] IDS = { R.id.weixinhaoyou, R.id.pengyouquan, R.id.qqhaoyou,
			R.id.qqkongjian };
	private static final String[] NAMES = { "微信好友", "朋友圈", "QQ好友", "QQ空间" };

	private final Activity mActivity;

	public SelectShareWindow(final Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		mActivity = context;
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(context);
		title.setText("分享到");
		title.setGravity(Gravity.CENTER);
		title.setPadding(pad, pad, pad, pad);
		root.addView(title);
		LinearLayout items = new LinearLayout(context);
		for (int i = 0; i < IDS.length; i++) {
			TextView item = new TextView(context);
			item.setId(IDS[i]);
			item.setText(NAMES[i]);
			item.setGravity(Gravity.CENTER);
			item.setPadding(0, pad, 0, pad);
			item.setOnClickListener(itemsOnClick);
			// Zero width with weight 1 splits the row evenly among the four entries.
			items.addView(item, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(items);
		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setGravity(Gravity.CENTER);
		cancel.setPadding(pad, pad, pad, pad);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(cancel);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// With a background set, the focusable and outside-touchable window closes on a tap
		// outside or the back key. Closing that way still runs the dismiss listener.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.PopupWindowAnimation);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(context, 1f);
			}
		});
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Only this show path dims the activity.
		backgroundAlpha(mActivity, 0.5f);
	}

	/** Sets the activity window's alpha (1 = normal). */
	public void backgroundAlpha(Activity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		// Writing the attributes back is what applies the change; editing lp alone has no effect.
		context.getWindow().setAttributes(lp);
	}
}
