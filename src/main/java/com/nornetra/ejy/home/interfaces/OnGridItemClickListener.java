/*
 * Declares the callback fired when a grid cell is tapped, with its item, section and position.
 */
package com.nornetra.ejy.home.interfaces;

import com.nornetra.ejy.home.model.POIAllItemData;

public interface OnGridItemClickListener {
	void onItemClick(POIAllItemData itemData, int section, int position);
}
