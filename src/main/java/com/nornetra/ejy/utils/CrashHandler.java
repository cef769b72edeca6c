/*
 * Records uncaught exceptions. init installs the single instance as the process-wide default
 * handler and remembers the previous one. Each uncaught exception is then logged, its stack trace
 * is written to a timestamped file, and it is passed on to that previous handler. Crashes are
 * recorded only after init has run.
 */
package com.nornetra.ejy.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获：把崩溃信息写到应用文件目录的 crash 下，再交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// Holding the application context keeps the handler from pinning an Activity.
		mContext = context.getApplicationContext();
		// Without this guard a second init would store this instance as the previous handler, and
		// uncaughtException would then call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		saveCrashInfo(ex);
		// When no handler was set before init, logging and saving are all that happens here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		PrintWriter pw = null;
		try {
			File dir = new File(FileUtil.getFileRoot(mContext), "crash");
			dir.mkdirs();
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
			// Names have one-second resolution, so two crashes in the same second go to one file,
			// and the later one replaces the earlier.
			pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			ex.printStackTrace(pw);
		} catch (Exception e) {
			Log.e(TAG, "could not write the crash log", e);
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
