// Stand-in for JPush (JPushInterface): keeps the alias and tags the app sets; nothing is sent or received.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static String alias;
	private static Set<String> tags = Collections.emptySet();

	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		setAliasAndTags(context, null, tags, callback);
	}

	/** A null alias or null tags leave that part as it was. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, final TagAliasCallback callback) {
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		if (tags != null) {
			JPushInterface.tags = new LinkedHashSet<String>(tags);
		}
		if (callback != null) {
			final String a = alias;
			final Set<String> t = tags;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, a, t);
				}
			});
		}
	}

	/** The alias kept, or null. */
	public static String getAlias() {
		return alias;
	}

	/** The tags kept. */
	public static Set<String> getTags() {
		return Collections.unmodifiableSet(tags);
	}
}
