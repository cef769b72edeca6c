/*
 * Fills the grid inside one POIAllAdapter row with a group's items. Each cell shows a name in the
 * item's own colour and, for the first three cells only, an icon. setList takes a copy of the list
 * and redraws. Cell decoration depends only on position, laid out as if each row held three cells.
 */
package com.nornetra.ejy.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.home.model.POIAllItemData;
import com.nornetra.ejy.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class POIItemAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Shallow copy of the last list set; null means the grid has no cells.
     */
    private ArrayList<POIAllItemData> mList;

	public POIItemAdapter(Context context) {
        this.mContext = context;
        this.mList = null;
	}
    /**
     * Cloning means later edits to the caller's ArrayList are not seen until setList runs again; a
     * null list clears the grid.
     */
    public void setList(ArrayList<POIAllItemData> list) {
        if (list != null) {
        	this.mList = (ArrayList<POIAllItemData>) list.clone();
        } else {
        	this.mList = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public POIAllItemData getItem(int position) {
        // Precondition: a list has been set and position lies in 0..getCount()-1.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        POIAllItemData item = getItem(position);
        SceneryItemViewHolder holder;
        if(convertView == null){
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_of_poi_item, null);
        	holder = new SceneryItemViewHolder(convertView);
        }
        // The holder constructor tags the view with itself, so this works for both new and
        // recycled cells.
        holder = (SceneryItemViewHolder) convertView.getTag();
        // Only positions 0, 1 and 2 show an icon; the else branch hides it so that a recycled cell
        // does not keep an earlier image.
        if(position<3){
        	holder.img.setVisibility(View.VISIBLE);
        	ImageLoaderUtils.getInstance().loadIconImage(holder.img, item.menu_img);
        }else{
        	holder.img.setVisibility(View.GONE);
        }
        // Every third cell (positions 2, 5, 8 and so on) hides its right divider but keeps its
        // space. All other cells show it, so recycled cells are reset either way.
        if((position+1)%3==0){
        	holder.lineRight.setVisibility(View.INVISIBLE);
        }else{
        	holder.lineRight.setVisibility(View.VISIBLE);
        }
       
        // menu_color must be a colour string parseColor accepts, such as "#FF6600"; otherwise it
        // throws IllegalArgumentException.
        int color = Color.parseColor(item.menu_color);
        holder.name.setTextColor(color);
        holder.name.setText(item.menu_name);
        
        
        return convertView;
    }

    class SceneryItemViewHolder{
    	ImageView img;
        TextView name;
        View lineRight;
        public SceneryItemViewHolder(View convertView){
        	img = (ImageView) convertView.findViewById(R.id.img);
            name = (TextView) convertView.findViewById(R.id.name);
            lineRight = convertView.findViewById(R.id.lineRight);
            convertView.setTag(this);
        }
    }
}
