/*
 * Abstract base for plain activities that bundles status-bar fitting, toasts, one reusable loading
 * dialog and pixel helpers. Its static fitStatusBar, showLoading and dp2px are also used by
 * BaseFragment, BaseFragmentActivity and DrivingRouteOverlay, so a change here reaches all of
 * them. The loading dialog is created on the first showLoading, kept in a field for reuse, and
 * dismissed in onDestroy.
 */
package com.nornetra.ejy.app;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.nornetra.ejy.R;
import com.nornetra.ejy.utils.NotifiUtils;
import com.nornetra.uploading.LoadingDialog;

/**
 * 页面基类：沉浸式标题栏、提示、加载框和尺寸工具。子类在 onCreate 里 setContentView 后自己调用 init()。
 */
public abstract class BaseActivity extends Activity {

	/** 加载框，第一次 showLoading 时创建 */
	protected LoadingDialog loading;

	protected abstract void init();

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy closes a visible loading dialog while the activity
		// still exists.
		dismLoading();
		super.onDestroy();
	}

	/**
	 * 状态栏透明，标题栏向下让出状态栏的高度
	 */
	public void setActionBarLayout(View... actionBars) {
		fitStatusBar(this, actionBars);
	}

	public void showShortToast(String message) {
		NotifiUtils.showToast(this, message, Toast.LENGTH_SHORT);
	}

	public void showLongToast(String message) {
		NotifiUtils.showToast(this, message, Toast.LENGTH_LONG);
	}

	public void showLoading() {
		showLoading(false);
	}

	public void showLoading(boolean cancelable) {
		// The helper hands back the existing dialog when there is one, so storing the result keeps
		// a single dialog per activity.
		loading = showLoading(this, loading, cancelable);
	}

	public void dismLoading() {
		// Does nothing when no dialog has been created yet or it is already hidden.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	public int dp2px(float dp) {
		return dp2px(this, dp);
	}

	public int screenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int screenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public void setMargins(View v, int l, int t, int r, int b) {
		// Only views whose layout params carry margins are changed; for any other params the call
		// does nothing.
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
			v.requestLayout();
		}
	}

	/**
	 * 点击位置不在当前获得焦点的输入框内时返回 true（应隐藏软键盘）
	 */
	public boolean isShouldHideInput(View view, MotionEvent event) {
		if (view instanceof EditText) {
			int[] leftTop = {0, 0};
			view.getLocationInWindow(leftTop);
			// Edges count as outside because the comparisons are strict. For an input at (100,
			// 200) sized 300x80, a tap at (150, 250) returns false, while a tap at x = 100 returns
			// true. Any view that is not an EditText returns false.
			return !(event.getX() > leftTop[0] && event.getX() < leftTop[0] + view.getWidth()
					&& event.getY() > leftTop[1] && event.getY() < leftTop[1] + view.getHeight());
		}
		return false;
	}

	static void fitStatusBar(Activity activity, View... bars) {
		// Translucent status bars exist only from API 19, so older devices and a null activity
		// leave the layout untouched.
		if (Build.VERSION.SDK_INT < 19 || activity == null) {
			return;
		}
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// The system dimen is looked up by name. When it is absent the height is 0, and padding
		// and height stay as they were.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBar = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
		for (View bar : bars) {
			if (bar == null) {
				continue;
			}
			// Each call adds the status bar height again, so a bar must pass through here only
			// once.
			bar.setPadding(bar.getPaddingLeft(), bar.getPaddingTop() + statusBar, bar.getPaddingRight(),
					bar.getPaddingBottom());
			ViewGroup.LayoutParams lp = bar.getLayoutParams();
			// Only fixed heights grow. match_parent and wrap_content are negative constants, and 0
			// fails the check, so those bars get only the extra top padding.
			if (lp != null && lp.height > 0) {
				lp.height += statusBar;
				bar.setLayoutParams(lp);
			}
		}
	}

	static LoadingDialog showLoading(Activity activity, LoadingDialog loading, boolean cancelable) {
		if (loading == null) {
			// Created with the ProgressDialog style on the first call only. Later calls just
			// update the outside-touch setting and show the same dialog again.
			loading = new LoadingDialog(activity, R.style.ProgressDialog);
		}
		loading.setCanceledOnTouchOutside(cancelable);
		loading.show();
		return loading;
	}

	static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 +
		// 0.5 = 8 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
