// Stand-in for MagicWindow's MLink: routes an app link to the activity registered for its key.
// registerWithAnnotation reads @MLinkRouter(keys) and @MLinkDefaultRouter on the activities the manifest declares.
// router(context, uri): the link names its key by its host or one of its path segments, e.g.
// ejiayou://ejiayou?command=1234 or http://share.example/ejiayou?formatid=5; the first registered key found
// wins, else the @MLinkDefaultRouter activity opens. Each query value is handed on as a String extra.
package com.zxinsight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.zxinsight.mlink.annotation.MLinkDefaultRouter;
import com.zxinsight.mlink.annotation.MLinkRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MLink {

	private static MLink instance;

	private final Map<String, Class<?>> routes = new HashMap<String, Class<?>>();
	private Class<?> defaultRoute;

	public static MLink getInstance(Context context) {
		if (instance == null) {
			instance = new MLink();
		}
		return instance;
	}

	public void registerWithAnnotation(Context context) {
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		if (info.activities == null) {
			return;
		}
		for (ActivityInfo activity : info.activities) {
			Class<?> cls;
			try {
				cls = Class.forName(activity.name, false, context.getClassLoader());
			} catch (ClassNotFoundException e) {
				continue;
			}
			MLinkRouter router = cls.getAnnotation(MLinkRouter.class);
			if (router != null) {
				for (String key : router.keys()) {
					routes.put(key, cls);
				}
			}
			if (cls.isAnnotationPresent(MLinkDefaultRouter.class)) {
				defaultRoute = cls;
			}
		}
	}

	public void router(Context context, Uri uri) {
		List<String> names = new ArrayList<String>();
		names.add(uri.getHost());
		names.addAll(uri.getPathSegments());
		Class<?> target = defaultRoute;
		for (String name : names) {
			if (name != null && routes.containsKey(name)) {
				target = routes.get(name);
				break;
			}
		}
		if (target == null) {
			Log.w("MLink", "no activity registered for " + uri);
			return;
		}
		Intent intent = new Intent(context, target);
		if (uri.isHierarchical()) {
			for (String name : uri.getQueryParameterNames()) {
				intent.putExtra(name, uri.getQueryParameter(name));
			}
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
