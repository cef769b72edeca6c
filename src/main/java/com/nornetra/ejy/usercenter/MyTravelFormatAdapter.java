/*
 * Binds formations to rows of a swipeable list, holding its own shallow copy of the list it is
 * given. Each row's view type and whether it may swipe come from the item's creatorType and flag
 * strings. The activity's swipe menu code switches on that view type to label and handle the
 * action.
 */
package com.nornetra.ejy.usercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.MyFormat;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.widget.BaseSwipListAdapter;

import java.util.ArrayList;

/**
 * Class: MyTravelFormatAdapter
 * Description: 我的线路适配器
 */
public class MyTravelFormatAdapter extends BaseSwipListAdapter {

    private Context context;
    private ArrayList<MyFormat> mList;

    public MyTravelFormatAdapter(Context context) {
        this.context = context;
    }

    public void setList(ArrayList<MyFormat> list) {
        if (list != null) {
            // The clone means later changes to the caller's list don't show until setList is
            // called again; a null argument keeps the current rows.
            mList = (ArrayList<MyFormat>) list.clone();
            notifyDataSetChanged();
        }
    }

    public void clearList() {
        // Works before any setList, while mList is still null, and still notifies the list.
        if (mList != null) {
            mList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public MyFormat getItem(int position) {
        // Valid only below getCount; with no list set, getCount is 0, so no position reaches here.
        MyFormat item = mList.get(position);
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns, 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        MyFormat item = getItem(position);
        // Type 1 when creatorType is "1" or flag is anything other than "0", including null; type
        // 0 otherwise.
        if ("1".equals(item.creatorType) || !"0".equals(item.flag)) {
            return 1;
        } else {
            return 0;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyFormat item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_my_formation, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoaderUtils.getInstance().loadImage(holder.imgPic, item.imgSmall);

        holder.tvFormationName.setText(item.formatName);
        holder.tvStartTime.setText(item.startDate);
        holder.tvLeaderName.setText(item.leaderName);
        holder.tvFormationNumber.setText(item.userCount + "/" + item.upperLimit);
        // The edit button shows only when both creatorType and flag are "0"; INVISIBLE keeps its
        // space in the row layout.
        if ("0".equals(item.creatorType) && "0".equals(item.flag)) {
            holder.btnEdit.setVisibility(View.VISIBLE);
        } else {
            holder.btnEdit.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean getSwipEnableByPosition(int position) {
        MyFormat item = getItem(position);
        // Rows with creatorType "1" and flag "0" can't be swiped, so they never reach the order or
        // invitation branch of the activity's menu handler.
        if ("1".equals(item.creatorType) && "0".equals(item.flag)) {
            return false;
        }
        return true;
    }

    static class ViewHolder {
        protected ImageView imgPic;
        protected TextView tvFormationName;
        protected TextView tvStartTime;
        protected TextView tvLeaderName;
        protected TextView tvFormationNumber;
        protected TextView btnEdit;

        public ViewHolder(View view) {
            imgPic = (ImageView) view.findViewById(R.id.img_pic);
            tvFormationName = (TextView) view.findViewById(R.id.tv_formation_name);
            tvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
            tvLeaderName = (TextView) view.findViewById(R.id.tv_leader_name);
            tvFormationNumber = (TextView) view.findViewById(R.id.tv_formation_number);
            btnEdit = (TextView) view.findViewById(R.id.btn_edit);
            // Stores itself as the view's tag so getView can retrieve it when the row is recycled.
            view.setTag(this);
        }
    }

}
