/*
 * Declares the callback fired when a list item is tapped, with its position.
 */
package com.nornetra.ejy.home.interfaces;

public interface OnItemClickListener {
	void onItemClick(int position);
}
