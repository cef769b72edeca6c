package com.nornetra.ejy.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.poi.SelectCityActivity;

import org.junit.Test;

public class TourismLineFragmentTest extends LineTestSupport {

	@Test
	public void routesInMyCityWithBannersMenusAndTheCityPicker() {
		TourismLineFragment f = openLineTab();
		View v = f.getView();
		ListView list = (ListView) v.findViewById(R.id.listview);
		waitFor("the routes of 深圳", () -> rowWith(list, "深圳-桂林山水5日自驾") > 0);
		assertEquals(-1, rowWith(list, "广州-阳朔3日游"));
		assertEquals("深圳", ((TextView) v.findViewById(R.id.tvCity)).getText().toString());
		assertEquals(2, ((ViewPager) v.findViewById(R.id.viewpager_banner)).getAdapter().getCount());
		RecyclerView menus = (RecyclerView) v.findViewById(R.id.slidingTabs);
		waitFor("the menu tabs", () -> menus.getAdapter().getItemCount() == 3);

		v.findViewById(R.id.tvCity).performClick();
		SelectCityActivity picker = follow(SelectCityActivity.class);
		clickRow((ListView) picker.findViewById(R.id.listview), "广州");
		returnResult(f.getActivity(), picker);
		waitFor("the routes of 广州", () -> rowWith(list, "广州-阳朔3日游") > 0);
		assertEquals(-1, rowWith(list, "深圳-桂林山水5日自驾"));
		assertEquals("广州", ((TextView) v.findViewById(R.id.tvCity)).getText().toString());
	}
}
