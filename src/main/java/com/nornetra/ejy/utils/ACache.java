/*
 * Persists strings and Serializable objects by key through Java serialization, one file per key,
 * with optional expiry. get hands out one shared instance per cache directory. Every put overload
 * goes through write and both getters go through read, and those two are synchronized on the
 * instance, so within one process reads and writes do not interleave. Each file begins with the
 * key itself, which read compares so that two keys whose hash codes collide on one file name
 * cannot return each other's values.
 */
package com.nornetra.ejy.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件缓存：每个 key 一个文件，放在应用缓存目录的 ACache 下。
 * 每个文件先存到期时间（毫秒，0 为永不过期），再存值；取值时已过期的文件被删除并返回 null。
 */
public class ACache {

	/**
	 * Keyed by absolute directory path, so repeated get calls with any context of the app return
	 * the same instance and share its lock.
	 */
	private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static synchronized ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		ACache cache = INSTANCES.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			INSTANCES.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	public void put(String key, String value) {
		// Deadline 0 marks an entry that never expires.
		write(key, value, 0);
	}

	public void put(String key, Serializable value) {
		write(key, value, 0);
	}

	/**
	 * @param saveTime 保存的时间，单位：秒
	 */
	public void put(String key, Serializable value, int saveTime) {
		// The long multiply keeps large spans from overflowing: 3600 seconds adds 3,600,000 ms,
		// while int arithmetic would wrap negative for spans beyond about 24.8 days.
		write(key, value, System.currentTimeMillis() + saveTime * 1000L);
	}

	public String getAsString(String key) {
		Object value = read(key);
		return value instanceof String ? (String) value : null;
	}

	public Object getAsObject(String key) {
		return read(key);
	}

	private File file(String key) {
		// Different keys can share a hash code and so a file name; the key stored inside the file
		// tells them apart.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	private synchronized void write(String key, Serializable value, long deadline) {
		ObjectOutputStream out = null;
		try {
			// Recreated on every write because the directory may have been removed since the
			// constructor ran.
			cacheDir.mkdirs();
			out = new ObjectOutputStream(new FileOutputStream(file(key)));
			out.writeUTF(key);
			out.writeLong(deadline);
			out.writeObject(value);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write removes the partial file so a later read does not meet a truncated
			// entry.
			file(key).delete();
		} finally {
			close(out);
		}
	}

	private synchronized Object read(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		FileInputStream fin = null;
		boolean remove = false;
		try {
			fin = new FileInputStream(f);
			in = new ObjectInputStream(fin);
			if (!key.equals(in.readUTF())) {
				// The file belongs to another key with the same hash code, so it is left in place
				// and that key's value survives.
				return null;
			}
			long deadline = in.readLong();
			// Expired entries are deleted in finally, after both streams are closed.
			if (deadline != 0 && System.currentTimeMillis() > deadline) {
				remove = true;
				return null;
			}
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			remove = true;
			return null;
		} finally {
			close(in);
			close(fin);
			if (remove) {
				f.delete();
			}
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
