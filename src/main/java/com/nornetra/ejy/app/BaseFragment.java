/*
 * Fragment counterpart of BaseActivity with the same toast, loading and size helpers, all routed
 * through the host activity captured in onAttach. Status-bar fitting, dialog creation and dp
 * conversion reuse BaseActivity's static helpers, and the dialog is dismissed in onDestroy.
 * getRootFragment walks up nested fragments to the outermost one.
 */
package com.nornetra.ejy.app;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.nornetra.ejy.utils.NotifiUtils;
import com.nornetra.uploading.LoadingDialog;

/**
 * Fragment 基类。mActivity 和 mInflater 在 onAttach 时设好；子类在 onCreateView 里只在 mLayout 为空时
 * 填充布局并调用 init()，之后重建视图时交回同一个 mLayout。
 */
public abstract class BaseFragment extends Fragment {

	protected FragmentActivity mActivity;
	protected LayoutInflater mInflater;
	protected View mLayout;
	private LoadingDialog loading;

	protected abstract void init();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Every helper relies on mActivity, so none of them may run before the fragment is
		// attached.
		mActivity = getActivity();
		mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public void onDestroy() {
		// Dismissed before super.onDestroy so the dialog is closed before the fragment goes away.
		dismLoading();
		super.onDestroy();
	}

	/**
	 * 状态栏透明，标题栏向下让出状态栏的高度
	 */
	public void setActionBarLayout(View... actionBars) {
		BaseActivity.fitStatusBar(mActivity, actionBars);
	}

	/**
	 * 最外层的 Fragment（嵌套时用它 startActivityForResult 才能收到结果）
	 */
	public Fragment getRootFragment() {
		Fragment fragment = this;
		// Climbs parents until one has none; a top-level fragment returns itself.
		while (fragment.getParentFragment() != null) {
			fragment = fragment.getParentFragment();
		}
		return fragment;
	}

	public void showShortToast(String message) {
		NotifiUtils.showToast(mActivity, message, Toast.LENGTH_SHORT);
	}

	public void showLongToast(String message) {
		NotifiUtils.showToast(mActivity, message, Toast.LENGTH_LONG);
	}

	public void showLoading() {
		showLoading(false);
	}

	public void showLoading(boolean cancelable) {
		// Passing the stored field back makes the helper reuse the dialog instead of creating
		// another.
		loading = BaseActivity.showLoading(mActivity, loading, cancelable);
	}

	public void dismLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	public int dp2px(float dp) {
		return BaseActivity.dp2px(mActivity, dp);
	}

	public int screenWidth() {
		// Reads the host activity's resources, so it needs an attached fragment.
		return mActivity.getResources().getDisplayMetrics().widthPixels;
	}

	public int screenHeight() {
		return mActivity.getResources().getDisplayMetrics().heightPixels;
	}
}
