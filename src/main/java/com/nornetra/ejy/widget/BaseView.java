/*
 * Base for a fragment-hosted screen part that inflates its layout once, caches it, and on first
 * creation runs the subclass hooks initUI, initData and initListener in that order. The fragment's
 * activity, captured at construction, backs the toast helpers and a lazily built loading dialog.
 * onDestroyView detaches the cached layout so a later onCreateView can attach it again.
 */
package com.nornetra.ejy.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nornetra.ejy.R;
import com.nornetra.ejy.utils.NotifiUtils;
import com.nornetra.uploading.LoadingDialog;

public abstract class BaseView {
	public Fragment mFragment;
	public int layoutId;
	public View mLayout;
	public LayoutInflater mInflater;
	private Activity mActivity;
	private LoadingDialog loading;

	public BaseView() {
	}

	public BaseView(Fragment fragement, int layoutId) {
		this.mActivity = fragement.getActivity();
		this.layoutId = layoutId;
		this.mFragment = fragement;

	}

	/**
	 * Only the activity is stored; layoutId stays 0 and mFragment stays null.
	 */
	public BaseView(Fragment fragement, String musicUrl, int musicIcon) {
		this.mActivity = fragement.getActivity();

	}

	public View onCreateView(LayoutInflater inflater) {

		mInflater = inflater;
		// Later calls return the cached view without inflating again or re-running the hooks.
		if (mLayout == null) {
			mLayout = inflater.inflate(layoutId, null);
			initUI();
			initData();
			initListener();
		}
		return mLayout;
	}

	public void showShortToast(final String mesage) {
		NotifiUtils.showToast(mActivity, mesage,
				Toast.LENGTH_SHORT);
	}

	public void showLongToast(final String mesage) {
		NotifiUtils
				.showToast(mActivity, mesage, Toast.LENGTH_LONG);
	}

	public void showToast(final String mesage, int time) {
		NotifiUtils.showToast(mActivity, mesage, time);
	}

	/**
	 * The dialog is created on first use and then reused; the cancelable flag is applied again on
	 * every call.
	 */
	public void showLoading(boolean canelable) {
		if (loading == null) {
			loading = new LoadingDialog(mActivity,
					R.style.ProgressDialog);
		}
		loading.setCanceledOnTouchOutside(canelable);
		loading.show();
	}

	public void dismLoading() {
		if (loading != null) {
			loading.dismiss();
		}
	}

	public LoadingDialog getLoadingDialog() {
		if (loading == null) {
			loading = new LoadingDialog(mActivity,
					R.style.ProgressDialog);
		}
		return loading;
	}

	public void onDestroyView() {

		dismLoading();

		if (mLayout != null) {
			// A view that still has a parent can't be added to another ViewGroup, so removing it
			// here lets the cached layout be returned again.
			ViewGroup parent = (ViewGroup) mLayout.getParent();
			if (parent != null) {
				try {
					parent.removeView(mLayout);
				} catch (Exception e) {

				}

			}
		}

	}

	public Activity getActivity() {
		return mActivity;
	}

	public abstract void initUI();

	public abstract void initData();

	public abstract void initListener();

}
