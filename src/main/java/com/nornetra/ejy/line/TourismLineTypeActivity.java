/*
 * Shows the theme-tour categories from the "types" extra in a grid whose cells are treated as rows
 * of three. A tap on a category opens TourismLineActivity with a search map of fixed fields, the
 * city from the "city" extra and the category key. The adapter reads the activity's types field
 * directly, and each cell's ViewHolder is stored as the view's tag.
 */
package com.nornetra.ejy.line;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.data.FormatType;
import com.nornetra.ejy.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TourismLineTypeActivity extends BaseActivity{
	
	private GridView mGridView;
	private FormatTypeLineAdapter mAdapter;
	/**
	 * Comes from the intent and may be null; getCount then reports 0.
	 */
	private ArrayList<FormatType> types;
	private String cityName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridview);
		init();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		TextView  mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("主题游");
		
		// These casts require the three views' backgrounds to be GradientDrawables, otherwise they
		// throw ClassCastException; oval1 is drawn at alpha 0x88, about half opacity.
		GradientDrawable grad = (GradientDrawable) findViewById(R.id.line).getBackground();
		GradientDrawable grad1 = (GradientDrawable) findViewById(R.id.oval1).getBackground();
		GradientDrawable grad2= (GradientDrawable) findViewById(R.id.oval2).getBackground();
		int color = getResources().getColor(R.color.themeColor);
		grad1.setAlpha(0x88);
		grad1.setColor(color);
		grad2.setColor(color);
		grad.setColor(color);
		mAdapter = new FormatTypeLineAdapter();
		mGridView=(GridView) findViewById(R.id.gridView);
		mGridView.setAdapter(mAdapter);
		Intent intent = getIntent();
		cityName = intent.getStringExtra("city");
		types =(ArrayList<FormatType>) intent.getSerializableExtra("types");
		// The adapter is attached before types is read, so this refresh makes the grid pick up the
		// list.
		mAdapter.notifyDataSetChanged();
		
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FormatType item = mAdapter.getItem(position);
				HashMap<String,String> map=new HashMap<String, String>();
				// Empty strings leave the other filters open; only the type "1", the start city
				// and labelId vary.
				map.put("formatName", "");
				map.put("formatType", "1");
				map.put("startPlace", cityName);
				map.put("endPlace", "");
				map.put("startDate", "");
				map.put("labelId", item.key);
				Intent intent = new Intent(TourismLineTypeActivity.this,TourismLineActivity.class);
				intent.putExtra("title",item.value);
				intent.putExtra("urlpath", "");
				intent.putExtra("map", map);
				startActivity(intent);
			}
		});
		
	}
	
	
	
	class FormatTypeLineAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return types==null?0:types.size();
		}

		@Override
		public FormatType getItem(int position) {
			// Has no null check; the grid only asks for positions below getCount, which is 0 when
			// types is null.
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			FormatType item = getItem(position);
			if(convertView==null){
				convertView= getLayoutInflater().inflate(R.layout.grid_item_of_poi_item,null);
				// The constructor stores itself as the view's tag, so getTag below works for new
				// and recycled views alike.
				new ViewHolder(convertView);
			}
			ViewHolder holder =(ViewHolder) convertView.getTag();
			// Only the first three categories show an icon; both branches set visibility because
			// recycled views keep their last state.
			if(position<3){
				holder.img.setVisibility(View.VISIBLE);
				ImageLoaderUtils
				.getInstance()
				.loadIconImage(
						holder.img,
						item.img);
			}else{
				holder.img.setVisibility(View.GONE);
			}
			
			// Hides the right divider on the last cell of each row of three: positions 2, 5 and 8
			// give (p+1)%3 == 0.
			if((position+1)%3==0){
				holder.lineRight.setVisibility(View.INVISIBLE);
			}else{
				holder.lineRight.setVisibility(View.VISIBLE);
			}
			holder.name.setText(item.value);
			return convertView;
		}
		
	}
	
	class ViewHolder{
		ImageView  img;
		TextView name;
		View lineRight;
		public ViewHolder(View convertView) {
			img=(ImageView) convertView.findViewById(R.id.img);
			name=(TextView) convertView.findViewById(R.id.name);
			lineRight=convertView.findViewById(R.id.lineRight);
			convertView.setTag(this);
		}
		
	}
}
