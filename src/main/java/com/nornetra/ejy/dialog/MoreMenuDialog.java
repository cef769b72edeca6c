/*
 * Shows a bottom, full-screen menu of point-of-interest service types read from the local type3
 * table. When a type is tapped, it hands a search request to the caller's Handler. The constructor
 * inflates the layout and wires the cancel areas and grid clicks. onCreate then attaches the
 * adapter, installs the view in the window and loads the rows into moreList, which MenusAdapter
 * reads directly. A tap builds a parameter map from the tapped type and the shared
 * LocationUtils.myLocation, sends it as message 4 and closes the dialog.
 */
package com.nornetra.ejy.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.AppSQLite;
import com.nornetra.ejy.data.POIType;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.NotifiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MoreMenuDialog extends AlertDialog {

	private GridView gridView;
	private Context mContext;
	private MenusAdapter moreAdapter;
	private View localView;
	/**
	 * Receives the search request built on item click; the caller's handler decides what message 4
	 * does.
	 */
	private Handler mhandler;
	/**
	 * Backing list shared with MenusAdapter and filled by readMoreTypeFromSql.
	 */
	private ArrayList<POIType> moreList = new ArrayList<POIType>();

	public MoreMenuDialog(Context context, int theme, Handler handler) {
		super(context, theme);
		mContext = context;
		mhandler = handler;
		initView();

	}

	private void initView() {
		localView = getLayoutInflater().inflate(R.layout.menu_more_service, null);

		// All three shapes take the theme colour. The first is also set to alpha 0x88 (136 of
		// 255), so it draws about half transparent.
		GradientDrawable grad1 = (GradientDrawable) localView.findViewById(R.id.oval1).getBackground();
		GradientDrawable grad2 = (GradientDrawable) localView.findViewById(R.id.oval2).getBackground();
		GradientDrawable grad = (GradientDrawable) localView.findViewById(R.id.line).getBackground();
		int color = mContext.getResources().getColor(R.color.themeColor);
		grad1.setAlpha(0x88);
		grad1.setColor(color);
		grad2.setColor(color);
		grad.setColor(color);

		gridView = (GridView) localView.findViewById(R.id.gridview_more);
		// Both the cancel button and the more_cancelable area call cancel rather than dismiss, so
		// any cancel listener on the dialog is notified too.
		localView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoreMenuDialog.this.cancel();
			}
		});

		localView.findViewById(R.id.more_cancelable).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoreMenuDialog.this.cancel();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String type = moreAdapter.getItem(position).typeValue;
				if (LocationUtils.myLocation != null) {
					String city = LocationUtils.myLocation.getCity();
					// Drops a trailing 市 so the city is sent without it. A name ending in 市 loses
					// only that last character; other names pass unchanged.
					if (city.endsWith("市")) {
						city = city.substring(0, city.lastIndexOf("市"));
					}
					Message msg = new Message();
					msg.what = 4;
					Map<String, String> params = new HashMap<String, String>();
					params.put("city", city);
					params.put("type", type);
					// Longitude goes in xAxis and latitude in yAxis.
					params.put("xAxis", String.valueOf(LocationUtils.myLocation.getLongitude()));
					params.put("yAxis", String.valueOf(LocationUtils.myLocation.getLatitude()));
					msg.obj = params;
					mhandler.sendMessage(msg);
					dismiss();
				} else {
					NotifiUtils.showToast(mContext, "暂时无法获取服务信息", Toast.LENGTH_LONG);
				}
			}
		});

		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去除点击时的选中背景
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// 设置透明状态栏
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// The adapter must exist before readMoreTypeFromSql runs, because that method calls
		// notifyDataSetChanged on it.
		moreAdapter = new MenusAdapter();
		gridView.setAdapter(moreAdapter);

		Window localWindow = getWindow();
		localWindow.getAttributes();
		// Touches outside do not close the dialog; the two cancel views do.
		setCanceledOnTouchOutside(false);
		// Replaces the AlertDialog's default content with the view built in initView. The window
		// is pinned to the bottom and sized -1 by -1, which is MATCH_PARENT in both directions.
		localWindow.setContentView(localView);
		localWindow.setGravity(Gravity.BOTTOM);
		localWindow.setLayout(-1, -1);

		readMoreTypeFromSql();
		moreAdapter.notifyDataSetChanged();
	}

	private void readMoreTypeFromSql() {
		AppSQLite appSqlite = new AppSQLite(mContext);
		SQLiteDatabase mDB = appSqlite.getReadableDatabase();
		String table = "type3";
		// Rows come newest _id first, so the grid follows descending _id order.
		Cursor cursor = mDB.query(table, null, null, null, null, null, "_id DESC");
		// With an empty table the existing moreList is kept rather than cleared.
		if (cursor.getCount() > 0) {
			moreList.clear();
			for (boolean toFirst = cursor.moveToFirst(); toFirst; toFirst = cursor.moveToNext()) {
				String typeName = cursor.getString(cursor.getColumnIndex("typeName"));
				String isMap = cursor.getString(cursor.getColumnIndex("isMap"));
				String isDetail = cursor.getString(cursor.getColumnIndex("isDetail"));
				String typeImg = cursor.getString(cursor.getColumnIndex("typeImg"));
				String typeValue = cursor.getString(cursor.getColumnIndex("typeValue"));
				// Each row becomes a POIType with two fixed leading arguments. Its image address
				// is the stored typeImg file name appended to a fixed server path.
				moreList.add(new POIType("1", "", typeName, typeValue, isMap, isDetail, "http://files.example:8099/poiType_img/" + typeImg));
			}
		}
		cursor.close();
		mDB.close();
		moreAdapter.notifyDataSetChanged();
	}

	public class MenusAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return moreList.size();
		}

		@Override
		public POIType getItem(int position) {
			return moreList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			POIType item = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_of_poi_item, null);
				new POIViewHolder(convertView);
			}
			POIViewHolder holder = (POIViewHolder) convertView.getTag();
			// Only the first three cells load and show an icon. The rest hide the image, so a
			// recycled view never keeps an old icon visible.
			if (position < 3) {
				ImageLoaderUtils.getInstance().loadIconImage(holder.img, item.typeImg);
				holder.img.setVisibility(View.VISIBLE);
			} else {
				holder.img.setVisibility(View.GONE);
			}
			// Hides the right divider on every third cell (positions 2, 5, 8 and so on), the last
			// cell in each run of three.
			if ((position + 1) % 3 == 0) {
				holder.lineRight.setVisibility(View.INVISIBLE);
			} else {
				holder.lineRight.setVisibility(View.VISIBLE);
			}
			holder.name.setText(item.typeName);
			return convertView;
		}

		class POIViewHolder {
			ImageView img;
			TextView name;
			View lineRight;

			public POIViewHolder(View convertView) {
				super();
				img = (ImageView) convertView.findViewById(R.id.img);
				name = (TextView) convertView.findViewById(R.id.name);
				lineRight = convertView.findViewById(R.id.lineRight);
				convertView.setTag(this);
			}

		}

	}

}
