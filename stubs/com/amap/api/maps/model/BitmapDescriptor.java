// Stand-in for AMap's BitmapDescriptor: keeps the icon's size; nothing is drawn.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	private final int width, height;

	BitmapDescriptor(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
