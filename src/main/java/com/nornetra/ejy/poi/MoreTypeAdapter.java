/*
 * Shows POI types as rows of an icon and a name. Tapping a row opens POISearchListActivity with
 * that type plus the search text and city read from the hosting GlobalSearchActivity.
 */
package com.nornetra.ejy.poi;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.data.POIType;
import com.nornetra.ejy.search.GlobalSearchActivity;
import com.nornetra.ejy.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 更多类型适配器
 */
public class MoreTypeAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<POIType> mList;

    /**
     * The context must be a GlobalSearchActivity, because the row click handler casts it to read
     * the search text and city.
     */
    public MoreTypeAdapter(FragmentActivity context) {
        this.context = context;
    }

    public void setList(ArrayList<POIType> list) {
        if (list != null) {
            // Keeps a shallow copy so later changes to the caller's list do not show until setList
            // is called again; a null list leaves the current data unchanged.
            mList = (ArrayList<POIType>) list.clone();
            notifyDataSetChanged();
        }
    }

    public void clearList() {
        if (mList != null) {
            mList.clear();
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        // Reports zero rows until setList has supplied data.
        return mList == null ? 0 : mList.size();
    }

    public POIType getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final POIType morePoiType = getItem(position);
        POIViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.more_list_item, null);
            // The holder constructor stores itself as the view's tag, so the tag read below works
            // for both new and recycled rows.
            holder = new POIViewHolder(convertView);
        }

        holder = (POIViewHolder) convertView.getTag();
        holder.more_text.setText(morePoiType.typeName);
        // The icon address is built by appending typeImg to a fixed image base path.
        ImageLoaderUtils.getInstance().loadIconImage(holder.img, "http://images.example:8099/poiType_img/" + morePoiType.typeImg);

        // The listener is set again on each bind so that a recycled row opens the type it now
        // shows.
        holder.iv_linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, POISearchListActivity.class);
                intent.putExtra("poiType", morePoiType);
                intent.putExtra("search", ((GlobalSearchActivity) context).getSearchText());
                intent.putExtra("city", ((GlobalSearchActivity) context).getCityName());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class POIViewHolder {
        public TextView more_text;
        public ImageView img;
        public LinearLayout iv_linear;

        public POIViewHolder(View convertView) {
            img = (ImageView) convertView.findViewById(R.id.more_image);
            more_text = (TextView) convertView.findViewById(R.id.more_text);
            iv_linear = (LinearLayout) convertView.findViewById(R.id.iv_linear);
            convertView.setTag(this);
        }
    }
}
