/*
 * Backs a list of offline-map cities: setList copies the given cities and refreshes, and getView
 * turns each city into a row with its name, a progress text or icon, and a status label chosen
 * from the city's state code. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.nornetra.ejy.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.nornetra.ejy.R;

import java.util.ArrayList;

/**
 * 离线地图数据列表。
 */
public class MKOfflineMapAdapter extends BaseAdapter {

    /**
     * Null until the first non-null setList, which getCount treats as an empty list.
     */
    private ArrayList<OfflineMapCity> mList;
    private Context context;
    private OfflineMapManager amapManager;

    public MKOfflineMapAdapter(Context context, OfflineMapManager amapManager) {
        this.context = context;
        this.amapManager = amapManager;
    }

    public void setList(ArrayList<OfflineMapCity> list) {
        if (list != null) {
            // Shallow copy: later adds or removes on the caller's list don't change the rows until
            // setList is called again. A null argument is ignored and triggers no refresh.
            mList = (ArrayList<OfflineMapCity>) list.clone();
            this.notifyDataSetChanged();
        }
    }

    public void clearList() {
        if (mList != null) {
            mList.clear();
        }
        // Refreshes even when no list was ever set, so the view redraws as empty.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public OfflineMapCity getItem(int position) {
        // No null check; this relies on getCount returning 0 while mList is null, so no position
        // is asked for then.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfflineMapCity offlineMapCity = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_item_offline_map, null);
            // the holder attaches itself to the view as its tag
            new ViewHolder(convertView);
        }
        // Works for new and recycled rows alike, because the ViewHolder constructor stores itself
        // with setTag.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.cityName.setText(offlineMapCity.getCity());

        // Every branch sets text, background and label because a recycled row still holds the
        // previous city's values; e.g. state 0 shows getcompleteCode plus "%" and clears any icon
        // with background 0, while states 1 and 4 blank the text and show the same icon.
        switch (offlineMapCity.getState()) {
            case 0:
                viewHolder.progress.setText(offlineMapCity.getcompleteCode() + "%");
                viewHolder.progress.setBackgroundResource(0);
                viewHolder.state.setText("[正在下载]");
                break;
            case 1:
            case 4:
                viewHolder.progress.setText("");
                viewHolder.progress.setBackgroundResource(R.drawable.map_icon2);
                viewHolder.state.setText("[已下载]");
                break;
            case 2:
                viewHolder.progress.setText(offlineMapCity.getcompleteCode() + "%");
                viewHolder.progress.setBackgroundResource(0);
                viewHolder.state.setText("[等待下载]");
                break;
            case 3:
                viewHolder.progress.setText(offlineMapCity.getcompleteCode() + "%");
                viewHolder.progress.setBackgroundResource(0);
                viewHolder.state.setText("[继续下载]");
                break;
            // Any state code not listed above, negatives included, lands here.
            default:
                viewHolder.progress.setText("");
                viewHolder.progress.setBackgroundResource(R.drawable.map_icon1);
                viewHolder.state.setText("[未下载]");
                break;
        }

        return convertView;
    }

    class ViewHolder {

        public TextView cityName;
        public TextView progress;
        public TextView state;

        public ViewHolder(View view) {
            this.cityName = (TextView) view.findViewById(R.id.tv_cityname);
            this.progress = (TextView) view.findViewById(R.id.tv_progress);
            this.state = (TextView) view.findViewById(R.id.tv_state);
            view.setTag(this);
        }

    }
}
