/*
 * A variant of the tab row that highlights the chosen tab by making its text bold as well as
 * selected, and adds a menu_type of -1 that opens a tourism line screen. For that type the tab's
 * URL is split into a base path and a map of query parameters, and any startPlace value is
 * replaced by the current city name held in BaseApplication. Selection works as in the other tab
 * adapter: setList clears it, and only types 0 and 1 move it through selectItem, which also
 * informs the listener.
 */
package com.nornetra.ejy.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornetra.ejy.R;
import com.nornetra.ejy.base.BaseApplication;
import com.nornetra.ejy.base.WebActivity;
import com.nornetra.ejy.home.interfaces.OnItemClickListener;
import com.nornetra.ejy.home.model.POICommonItemData;
import com.nornetra.ejy.home.service.TechniciansActivity;
import com.nornetra.ejy.line.TourismLineActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.shop.ShopActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class POITabAdapter2 extends RecyclerView.Adapter<LittleViewHolder> {

    private Activity mActivity;
    private int mPosition = -1;
    private OnItemClickListener mListener;

    private List<POICommonItemData> mList;

    public POITabAdapter2(Activity activity) {
        mActivity = activity;
    }

    public void setList(ArrayList<POICommonItemData> list) {
        mPosition = -1;
        if (list != null) {
            mList = (ArrayList<POICommonItemData>) list.clone();
        } else if (mList != null) {
            mList.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public POICommonItemData getItem(int position) {
        return mList.get(position);
    }

    public void selectItem(int position) {
        if (mListener != null) {
            mListener.onItemClick(position);
        }

        mPosition = position;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public LittleViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_tab_indicator_2, null);
        LittleViewHolder holder = new LittleViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(LittleViewHolder holder, final int position) {
        holder.tabName.setText(getItem(position).menu_name);
        // Every tab starts selected and the else branch undoes it, so only the tab at mPosition
        // ends up both selected and bold.
        holder.tabName.setSelected(true);
        TextPaint tp = holder.tabName.getPaint();
        if (position == mPosition) {
            // The bold flag is set in both branches because a recycled holder keeps the paint
            // state of the tab it last showed.
            tp.setFakeBoldText(true);
        } else {
            holder.tabName.setSelected(false);
            tp.setFakeBoldText(false);
        }
        holder.tabName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != mPosition) {
                    POICommonItemData scenery = getItem(position);
                    switch (scenery.menu_type) {
                        case 2:// url
                            Intent to1 = new Intent(mActivity, WebActivity.class);
                            to1.putExtra("title", scenery.menu_name);
                            to1.putExtra("webUrl", scenery.menu_url);
                            mActivity.startActivityForResult(to1, 5555);
                            break;
                        case 3: {
                            Intent to2;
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
                        // Like types 2 to 4, this type launches a screen and leaves the
                        // highlighted tab unchanged.
                        case -1: {
                            String httpurl = scenery.menu_url;
                            //找到？后面的字符串，进行分割
                            String data = httpurl.substring(httpurl.indexOf("?"
                                    ) + 1);
                            if (data != null && !"".equals(data)) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                String[] datas = data.split("\\&");
                                // Pieces without "=" are skipped, and when a key repeats, the
                                // later value wins.
                                for (String parm : datas) {
                                    if (parm != null && parm.contains("=")) {
                                        String[] split = parm.split("\\=", 2);
                                        // Split at the first "=" only, so "startPlace=" is stored
                                        // with "" and "a=b=c" keeps "b=c".
                                        if (split.length < 2) {
                                            map.put(split[0], "");
                                        } else {
                                            map.put(split[0], split[1]);
                                        }
                                    }
                                }

                                // Only an existing startPlace key is overwritten, whatever its
                                // value was; the key is never added when it is absent.
                                if (map.get("startPlace") != null) {
                                    map.put("startPlace", BaseApplication.cityName);
                                }

                                Intent intent = new Intent(mActivity, TourismLineActivity.class);
                                intent.putExtra("title", scenery.menu_name);
                                // Everything before the first "?"; when the URL has none, this is
                                // the full URL.
                                intent.putExtra("urlpath", httpurl.split("\\?")[0]);
                                // HashMap is Serializable, so the whole map travels as a single
                                // extra.
                                intent.putExtra("map", map);
                                mActivity.startActivityForResult(intent, 5555);
                            }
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
