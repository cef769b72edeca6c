/*
 * Serializable drop-down menu entry of type, value, image and URL strings, built empty or through
 * the four-argument constructor.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;

/**
 * 下拉菜单
 *
 */
public class NavMenu implements Serializable {

	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 201606231610L;
	public String navmenu_type;
	public String navmenu_value;
	public String navmenu_img;
	public String navmenu_url;

	public NavMenu() {
	}

	public NavMenu(String navmenu_type, String navmenu_value, String navmenu_img, String navmenu_url) {
		this.navmenu_type = navmenu_type;
		this.navmenu_value = navmenu_value;
		this.navmenu_img = navmenu_img;
		this.navmenu_url = navmenu_url;
	}

}
