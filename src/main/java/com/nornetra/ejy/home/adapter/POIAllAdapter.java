/*
 * Lists groups of points of interest, with each row holding a coloured group header above a grid
 * of that group's items. The map's keys act as row positions. Each row passes its list to its own
 * POIItemAdapter, which fills the nested grid. The first item of each list supplies the group's
 * name and colour, and taps in any grid are forwarded to one shared OnGridItemClickListener.
 */
package com.nornetra.ejy.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.home.interfaces.OnGridItemClickListener;
import com.nornetra.ejy.home.model.POIAllItemData;
import com.nornetra.ejy.widget.AdaptiveGridView;

import java.util.ArrayList;
import java.util.Map;

public class POIAllAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Keyed by row position: getItem fetches the key equal to the position, so the keys must run
     * from 0 to size-1 with no gaps, and each list must hold at least one item.
     */
    private Map<Integer, ArrayList<POIAllItemData>> mMap;
    private OnGridItemClickListener mListener;

	public POIAllAdapter(Context context, Map<Integer, ArrayList<POIAllItemData>> map) {
        this.mContext = context;
        this.mMap = map;
	}
	/**
	 * Can be set before or after rows are built, because grid clicks read this field at tap time;
	 * while it is null, taps are ignored.
	 */
	public void setOnGridItemClickListener(OnGridItemClickListener listener){
		this.mListener = listener;
	}
    @Override
    public int getCount() {
        return mMap == null ? 0 : mMap.size();
    }

    @Override
    public ArrayList<POIAllItemData> getItem(int position) {
        return mMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ArrayList<POIAllItemData> items = getItem(position);
        // The header's name and colour come from the first item of the group's list.
        POIAllItemData group=items.get(0);
        SceneryAllViewHolder holder;
        if(convertView == null){
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_of_poi_all, null);
        	holder = new SceneryAllViewHolder(convertView);
        }
        // The holder constructor stores itself as the view's tag, so this fetch works for both
        // freshly inflated and recycled rows.
        holder = (SceneryAllViewHolder) convertView.getTag();
        //设置颜色
    	int color = Color.parseColor(group.parent_color);
    	// These casts require the line and both ovals to have GradientDrawable backgrounds; all
    	// three get the same colour.
    	GradientDrawable grad = (GradientDrawable) holder.line.getBackground();
    	GradientDrawable grad1 = (GradientDrawable) holder.oval1.getBackground();
    	GradientDrawable grad2 = (GradientDrawable) holder.oval2.getBackground();
    	grad1.setColor(color);
    	grad2.setColor(color);
    	holder.tvGroup.setText(group.parent_name);
    	
    	grad.setColor(color);
    	// Hands the group's list to this row's own grid adapter, which copies it and redraws the
    	// grid.
    	holder.adapter.setList(items);
        return convertView;
    }

    class SceneryAllViewHolder{
    	View oval1;
    	View oval2;
    	View line;
        TextView tvGroup;
        GridView gridView;
        POIItemAdapter adapter;
        public SceneryAllViewHolder(View convertView){
        	adapter = new POIItemAdapter(mContext);
        	oval1 = convertView.findViewById(R.id.oval1);
        	oval2 = convertView.findViewById(R.id.oval2);
        	line = convertView.findViewById(R.id.line);
        	tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
            gridView = (AdaptiveGridView) convertView.findViewById(R.id.gridview);
            gridView.setAdapter(adapter);
            // Sets oval1's background alpha to 136 of 255, about 53% opacity, once per holder
            // rather than on every bind.
            oval1.getBackground().setAlpha(136);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(mListener!=null){
						// The listener gets the tapped grid item, a fixed 0, and the position
						// within that group's grid, not the outer row position.
						mListener.onItemClick(adapter.getItem(position),0,position);
					}
				}
			});
            convertView.setTag(this);
        }
    }
}
