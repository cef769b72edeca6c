/*
 * Shows a row of tabs built from POICommonData entries and decides what a tap on each tab does.
 * setList replaces the data and clears the selection, and onBindViewHolder draws each tab and
 * wires its click. selectItem is the only path that moves the highlight and tells the registered
 * OnItemClickListener. Tabs of menu_type 0 or 1 switch the highlighted tab in place, types 2, 3
 * and 4 start another activity and leave the highlight unchanged, and any other type does nothing.
 */
package com.nornetra.ejy.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornetra.ejy.R;
import com.nornetra.ejy.base.WebActivity;
import com.nornetra.ejy.home.interfaces.OnItemClickListener;
import com.nornetra.ejy.home.model.POICommonData;
import com.nornetra.ejy.home.service.TechniciansActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.shop.ShopActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class POITabAdapter extends RecyclerView.Adapter<MyViewHolder> {

    private Activity mActivity;
    /**
     * Index of the highlighted tab; -1 means none, which is the state after construction and after
     * every setList call.
     */
    private int mPosition = -1;
    private OnItemClickListener mListener;

    private List<POICommonData> mList;

    public POITabAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setList(ArrayList<POICommonData> list) {
        mPosition = -1;
        if (list != null) {
            // A shallow copy, so adding or removing entries in the caller's list later does not
            // change what the adapter shows.
            mList = (ArrayList<POICommonData>) list.clone();
        } else if (mList != null) {
            // On null the current list is emptied in place; if no list was ever set, mList stays
            // null and getItemCount reports 0.
            mList.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public POICommonData getItem(int position) {
        return mList.get(position);
    }

    public void selectItem(int position) {
        // The listener is optional and is told before mPosition changes and before the redraw
        // happens.
        if (mListener != null) {
            mListener.onItemClick(position);
        }

        mPosition = position;
        // A full refresh rebinds every tab, so the previously highlighted one loses its selected
        // state and the new one gains it.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_tab_indicator, null);
        MyViewHolder holder = new MyViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tabName.setText(getItem(position).menu_name);
        if (position == mPosition) {
            holder.tabName.setSelected(true);
        } else {
            holder.tabName.setSelected(false);
        }
        holder.tabName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already highlighted does nothing, whatever its
                // menu_type.
                if (position != mPosition) {
                    POICommonData scenery = getItem(position);
                    switch (scenery.menu_type) {
                        case 2:// url
                            Intent to1 = new Intent(mActivity, WebActivity.class);
                            to1.putExtra("title", scenery.menu_name);
                            to1.putExtra("webUrl", scenery.menu_url);
                            // Types 2, 3 and 4 all use request code 5555, so the activity's result
                            // handler cannot tell these launches apart by code.
                            mActivity.startActivityForResult(to1, 5555);
                            break;
                        case 3: {
                            Intent to2;
                            // With no stored user id the tap leads to the login screen instead of
                            // the technicians screen; for example, an empty id string opens
                            // LoginActivity.
                            if (TextUtils.isEmpty(SharedPreferencesUtil.getUserId(mActivity))) {
                                to2 = new Intent(mActivity, LoginActivity.class);
                            } else {
                                to2 = new Intent(mActivity, TechniciansActivity.class);
                            }
                            mActivity.startActivityForResult(to2, 5555);
                        }
                        break;
                        case 4: {
                            final Intent intent = new Intent(mActivity, ShopActivity.class);
                            mActivity.startActivityForResult(intent, 5555);
                        }
                        break;
                        case 0:// 景区ID
                        case 1:// 活动专区ID
                            // 切换当前类目
                            selectItem(position);
                            break;
                    }
                }
            }
        });
    }
}
