/*
 * Shows a grid of POIType entries, taken from the fragment's "list" argument and bound through a
 * MoreTypeAdapter.
 */
package com.nornetra.ejy.poi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragment;
import com.nornetra.ejy.data.POIType;

import java.util.ArrayList;

public class POIBannerItemFragment extends BaseFragment {
	
	private GridView mGridView;
	private MoreTypeAdapter mAdapter;
	private ArrayList<POIType> mList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and init run only on the first call; later calls return the kept layout, so
		// the adapter is built once per fragment instance.
		if (mLayout == null) {
			mLayout = inflater.inflate(R.layout.fragment_poi_banner_item, container, false);
			init();
		}
		return mLayout;
	}

	@Override
	public void init() {
		mGridView = (GridView) mLayout.findViewById(R.id.gridview);
		Bundle args = getArguments();
		mList = (ArrayList<POIType>) args.getSerializable("list");
		// 绑定 Adapter
		mAdapter = new MoreTypeAdapter(getActivity());
		mGridView.setAdapter(mAdapter);
		mAdapter.setList(mList);
	}
	
}
