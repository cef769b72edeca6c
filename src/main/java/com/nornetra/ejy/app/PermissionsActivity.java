/*
 * Requests the permissions passed in its intent and reports the outcome through setResult before
 * finishing. Each onResume checks again unless a denial has just been handled, so coming back from
 * the system settings page re-evaluates the permissions. After a denial, a dialog offers either
 * leaving with PERMISSIONS_DENIED or opening the app's details settings, and the next resume
 * repeats the check.
 */
package com.nornetra.ejy.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.nornetra.utils.PermissionsChecker;

/**
 * 权限申请页：申请启动时给出的权限，全部授予时返回 PERMISSIONS_GRANTED，
 * 用户拒绝后在提示框里选择退出时返回 PERMISSIONS_DENIED。
 */
public class PermissionsActivity extends Activity {

	public static final int PERMISSIONS_GRANTED = 0;
	public static final int PERMISSIONS_DENIED = 1;
	private static final int PERMISSION_REQUEST_CODE = 0;
	private static final String EXTRA_PERMISSIONS = "com.nornetra.ejy.permission.extra_permission";

	private PermissionsChecker mChecker;
	/** 从设置页回来时要重新检查；刚被拒绝、正在显示提示框时不检查 */
	private boolean isRequireCheck;

	/**
	 * Callers use this entry point so the permissions travel under EXTRA_PERMISSIONS. The result
	 * comes back to the caller's onActivityResult with the given request code.
	 */
	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mChecker = new PermissionsChecker(this);
		// Starts as true so the first onResume performs the check.
		isRequireCheck = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRequireCheck) {
			String[] permissions = getPermissions();
			// Below API 23 the runtime request is skipped and the result is reported as granted,
			// even when the checker says permissions are missing.
			if (mChecker.lacksPermissions(permissions) && Build.VERSION.SDK_INT >= 23) {
				requestPermissions(permissions, PERMISSION_REQUEST_CODE);
			} else {
				allPermissionsGranted();
			}
		} else {
			// After a denial, the resume that follows the system prompt skips one check and
			// re-arms the flag. The next resume, for example on return from settings, checks
			// again.
			isRequireCheck = true;
		}
	}

	private String[] getPermissions() {
		String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		// A missing extra becomes an empty array, so later code never sees null.
		return permissions == null ? new String[0] : permissions;
	}

	private void allPermissionsGranted() {
		setResult(PERMISSIONS_GRANTED);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A different request code is handled the same way as a denial.
		if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
			isRequireCheck = true;
			allPermissionsGranted();
		} else {
			isRequireCheck = false;
			showMissingPermissionDialog();
		}
	}

	private static boolean hasAllPermissionsGranted(int[] grantResults) {
		// An empty result array counts as not granted.
		if (grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	private void showMissingPermissionDialog() {
		new AlertDialog.Builder(this).setTitle("帮助")
				.setMessage("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。")
				.setCancelable(false)
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(PERMISSIONS_DENIED);
						finish();
					}
				}).setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						// The package URI opens this app's own details page. On return, onResume
						// runs the check again because the flag was re-armed.
						intent.setData(Uri.parse("package:" + getPackageName()));
						startActivity(intent);
					}
				}).show();
	}
}
