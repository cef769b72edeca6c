// Stand-in for AMap's OfflineMapManager (a device): downloads as progress callbacks to 100 %; states live per process.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapManager {
	static final int LOADING = 0, WAITING = 2, PAUSE = 3, SUCCESS = 4, NOT_LOADED = 6;
	/**
	 * A fixed list stands in for AMap's city catalogue, which covers far more places.
	 */
	private static final String[] CITIES = { "110000", "北京市", "310000", "上海市", "120000", "天津市", "500000", "重庆市",
			"340800", "安庆市", "340100", "合肥市", "341000", "黄山市", "340200", "芜湖市", "320100", "南京市", "320600", "南通市",
			"320500", "苏州市", "370100", "济南市", "370200", "青岛市", "371600", "滨州市", "371300", "临沂市", "610100", "西安市",
			"510100", "成都市", "540100", "拉萨市", "530100", "昆明市", "530700", "丽江市", "530800", "普洱市", "330100", "杭州市",
			"330200", "宁波市", "460100", "海口市", "460200", "三亚市", "440100", "广州市", "440300", "深圳市",
			"810000", "香港特别行政区", "820000", "澳门特别行政区", "000000", "全国概要图" };
	private static final List<OfflineMapCity> cities = new ArrayList<>();

	static {
		for (int i = 0; i < CITIES.length; i += 2)
			cities.add(new OfflineMapCity(CITIES[i], CITIES[i + 1]));
	}

	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String name);

		void onCheckUpdate(boolean hasNew, String name);

		void onRemove(boolean success, String name, String describe);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final OfflineMapDownloadListener listener;
	private final List<OfflineMapCity> queue = new ArrayList<>();
	private OfflineMapCity current;

	/**
	 * Adds 10 % every 300 ms in place of a real download, so a city reaches 100 after ten ticks,
	 * about three seconds.
	 */
	private final Runnable tick = new Runnable() {
		public void run() {
			OfflineMapCity c = current;
			c.setCompleteCode(Math.min(100, c.getcompleteCode() + 10));
			c.setState(c.getcompleteCode() == 100 ? SUCCESS : LOADING);
			listener.onDownload(c.getState(), c.getcompleteCode(), c.getCity());
			if (c.getState() == SUCCESS) {
				current = null;
				next();
			} else
				main.postDelayed(this, 300);
		}
	};

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
	}

	public ArrayList<OfflineMapCity> getOfflineMapCityList() {
		return new ArrayList<>(cities);
	}

	public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
		return withStates(SUCCESS, SUCCESS, SUCCESS);
	}

	public ArrayList<OfflineMapCity> getDownloadingCityList() {
		return withStates(LOADING, WAITING, PAUSE);
	}

	public void downloadByCityName(String name) throws AMapException {
		OfflineMapCity c = find(name);
		if (c == null)
			throw new AMapException("无效的参数 - IllegalArgumentException");
		if (c.getState() == SUCCESS || c == current || queue.contains(c))
			return;
		c.setState(WAITING);
		queue.add(c);
		if (current == null)
			next();
	}

	public void pause() {
		main.removeCallbacks(tick);
		if (current != null) {
			current.setState(PAUSE);
			listener.onDownload(PAUSE, current.getcompleteCode(), current.getCity());
			current = null;
		}
	}

	public void restart() {
		for (OfflineMapCity c : cities)
			if (c.getState() == PAUSE && !queue.contains(c)) {
				c.setState(WAITING);
				queue.add(c);
			}
		if (current == null)
			next();
	}

	public void stop() {
		main.removeCallbacks(tick);
		if (current != null)
			current.setState(PAUSE);
		current = null;
		for (OfflineMapCity c : queue)
			c.setState(PAUSE);
		queue.clear();
	}

	/**
	 * Only resets the state here; AMap also deletes the city's map data.
	 */
	public void remove(String name) {
		OfflineMapCity c = find(name);
		if (c == null) {
			listener.onRemove(false, name, "没有该城市");
			return;
		}
		if (c == current) {
			main.removeCallbacks(tick);
			current = null;
			next();
		}
		queue.remove(c);
		c.setState(NOT_LOADED);
		c.setCompleteCode(0);
		listener.onRemove(true, name, "");
	}

	private void next() {
		if (queue.isEmpty())
			return;
		current = queue.remove(0);
		current.setState(LOADING);
		main.postDelayed(tick, 300);
	}

	private static OfflineMapCity find(String name) {
		for (OfflineMapCity c : cities)
			if (c.getCity().equals(name))
				return c;
		return null;
	}

	private static ArrayList<OfflineMapCity> withStates(int a, int b, int c) {
		ArrayList<OfflineMapCity> list = new ArrayList<>();
		for (OfflineMapCity city : cities)
			if (city.getState() == a || city.getState() == b || city.getState() == c)
				list.add(city);
		return list;
	}
}
