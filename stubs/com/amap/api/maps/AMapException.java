// Stand-in for AMap's map AMapException (thrown by the offline map manager).
package com.amap.api.maps;

public class AMapException extends Exception {
	public AMapException(String message) {
		super(message);
	}
}
