/*
 * Splits a flat POIType list into banner pages of up to five items, each shown by a
 * POIBannerItemFragment whose arguments hold the page index and that page's items.
 */
package com.nornetra.ejy.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nornetra.ejy.data.POIType;
import com.nornetra.ejy.poi.POIBannerItemFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class POIBannerAdapter extends FragmentPagerAdapter {

	private HashMap<Integer, ArrayList<POIType>> mMap;

	/**
	 * Offset added to item ids; setList advances it by the old page count, so a new data set never
	 * reuses an old id and FragmentPagerAdapter builds fresh fragments.
	 */
	private long mBaseId;

	public POIBannerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setList(ArrayList<POIType> moreList) {
		mBaseId += getCount();
		if (moreList != null) {
			mMap = new HashMap<Integer, ArrayList<POIType>>();
			int size = moreList.size();
			ArrayList<POIType> list = new ArrayList<POIType>();
			for (int i = 0; i < size; i++) {
				// For 12 items this gives page 0 with items 0-4, page 1 with 5-9 and page 2 with
				// 10-11; a page is stored at each fifth item or at the last index.
				if (i % 5 == 0)
					list = new ArrayList<POIType>();
				list.add(moreList.get(i));
				if (i == size - 1 || (i + 1) % 5 == 0)
					mMap.put(i / 5, list);
			}
		} else if (mMap != null) {
			mMap.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMap == null ? 0 : mMap.size();
	}

	@Override
	public long getItemId(int position) {
		return mBaseId + position;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged drop every current page, so setList replaces
		// them all.
		return POSITION_NONE;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Fragment getItem(int position) {
		ArrayList<POIType> subList = mMap.get(position);
		POIBannerItemFragment fragment = new POIBannerItemFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putSerializable("list", subList);
		fragment.setArguments(args);
		return fragment;
	}

}
