/*
 * Feeds the label grid in the search header. setList keeps its own copy of the given labels and
 * refreshes the view. getCount limits the grid to eight tiles, and getView fills each cell, new or
 * recycled, with the label's name and icon.
 */
package com.nornetra.ejy.home.scenery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.home.scenery.model.SceneryLabel;
import com.nornetra.ejy.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class SceneryTypeAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SceneryLabel> mList;


    public SceneryTypeAdapter(Context context) {
        this.context = context;
    }

    public void setList(ArrayList<SceneryLabel> list) {
        if (list != null) {
            // A shallow clone, so clearing or refilling the caller's list does not change the grid
            // until setList is called again.
            this.mList = (ArrayList<SceneryLabel>) list.clone();
        } else {
            this.mList = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives 0 tiles and more than eight labels are capped at eight; twelve labels
        // show the first eight.
        return mList == null ? 0 : mList.size() > 8 ? 8 : mList.size();
    }

    @Override
    public SceneryLabel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SceneryLabel item = getItem(position);
        if (null == convertView) {
            // The ViewHolder constructor stores itself as the view's tag, so a recycled view finds
            // its holder through getTag below.
            convertView = LayoutInflater.from(context).inflate(R.layout.more_list_item, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.more_text.setText(item.label_name);

        ImageLoaderUtils.getInstance().loadIconImage(holder.img, item.label_img);
        return convertView;
    }


    class ViewHolder {

        private ImageView img;
        private TextView more_text;

        public ViewHolder(View convertView) {
            img = (ImageView) convertView.findViewById(R.id.more_image);
            more_text = (TextView) convertView.findViewById(R.id.more_text);
            convertView.setTag(this);
        }
    }

}
