/*
 * Gives FragmentActivity subclasses the same helper set as BaseActivity. Status-bar fitting,
 * dialog creation and dp conversion are delegated to BaseActivity's static methods, so both
 * hierarchies behave alike. The loading dialog is created on the first showLoading, reused
 * afterwards and dismissed in onDestroy.
 */
package com.nornetra.ejy.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.nornetra.ejy.utils.NotifiUtils;
import com.nornetra.uploading.LoadingDialog;

/**
 * 带 Fragment 的页面基类，与 BaseActivity 提供同样的工具。子类自己调用 init()。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	/** 加载框，第一次 showLoading 时创建 */
	protected LoadingDialog loading;

	protected abstract void init();

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy so a visible loading dialog is closed while the activity
		// still exists.
		dismLoading();
		super.onDestroy();
	}

	/**
	 * 状态栏透明，标题栏向下让出状态栏的高度
	 */
	public void setActionBarLayout(View... actionBars) {
		BaseActivity.fitStatusBar(this, actionBars);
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
		// The returned dialog is stored so later calls reuse it rather than building a new one.
		loading = BaseActivity.showLoading(this, loading, cancelable);
	}

	public void dismLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	public int dp2px(float dp) {
		return BaseActivity.dp2px(this, dp);
	}

	public int screenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int screenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
