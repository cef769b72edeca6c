/*
 * Serializable guide section that pairs an image with text; the image is fixed once built, while
 * setText lets the text be edited.
 */
package com.nornetra.ejy.data;

import java.io.Serializable;

/**
 * 攻略的一段：图片和文字
 */
public class TravelGuide implements Serializable {

	private static final long serialVersionUID = 1L;
	private String img;
	private String text;

	public TravelGuide(String img, String text) {
		this.img = img;
		this.text = text;
	}

	public String getImg() {
		return img;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
