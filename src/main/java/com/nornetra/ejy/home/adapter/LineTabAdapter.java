/*
 * Shows a row of navigation tabs in a RecyclerView, one tab per NavMenu, and turns a tap on a tab
 * into an activity launch chosen by the entry's navmenu_type. setList copies the caller's list and
 * refreshes the tabs. onBindViewHolder sets each tab's text and attaches a click handler that
 * looks the entry up again by position. Type "0" opens a web page, type "1" parses the URL's query
 * string into a map for the tourism line screen, and type "5" opens login or the technicians
 * screen depending on the stored user id. Every launch goes through the hosting activity with
 * request code 5555, so results come back to that activity.
 */
package com.nornetra.ejy.home.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornetra.ejy.R;
import com.nornetra.ejy.base.BaseApplication;
import com.nornetra.ejy.base.WebActivity;
import com.nornetra.ejy.home.service.TechniciansActivity;
import com.nornetra.ejy.line.TourismLineActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.model.NavMenu;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LineTabAdapter extends RecyclerView.Adapter<LineViewHolder> {
    /**
     * Private shallow copy of the last non-null list given to setList; while it is still null,
     * getItemCount reports zero rows.
     */
    private List<NavMenu> mList;
    /**
     * Inflates the tab views and starts every activity, so all results land in this activity's
     * onActivityResult.
     */
    private FragmentActivity mActivity;

    public LineTabAdapter(FragmentActivity activity) {
        this.mActivity = activity;
    }

    /**
     * The clone means later changes to the caller's ArrayList do not reach the tabs until setList
     * is called again; a null list empties the current copy instead of replacing it.
     */
    public void setList(ArrayList<NavMenu> list) {
        if (list != null) {
            mList = (ArrayList<NavMenu>) list.clone();
        } else {
            if (mList != null)
                mList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Precondition: a list has been set and position lies in 0..getItemCount()-1.
     */
    public NavMenu getItem(int position) {
        return mList.get(position);
    }

    @Override
    public LineViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Inflated with a null parent, so layout_ attributes on the tab layout's root are not
        // applied from the RecyclerView.
        View convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_line_tab_indicator, null);
        LineViewHolder holder = new LineViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(LineViewHolder holder, final int position) {
        holder.tabName.setText(getItem(position).navmenu_value);
        holder.tabName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The position captured at bind time is looked up again here, at click time,
                // against whatever list is current then.
                NavMenu item = getItem(position);
                Intent intent;
                String httpurl;
                // Types are compared with the constant first, so a null navmenu_type matches no
                // branch and the tap does nothing.
                if ("0".equals(item.navmenu_type)) {
                    intent = new Intent(mActivity, WebActivity.class);
                    intent.putExtra("title", item.navmenu_value);
                    intent.putExtra("webUrl", item.navmenu_url);
                    mActivity.startActivityForResult(intent, 5555);
                } else if ("1".equals(item.navmenu_type)) {
                    httpurl = item.navmenu_url;
                    String data = httpurl.substring(httpurl.indexOf("?") + 1);
                    // A URL ending in "?" leaves an empty query, and then nothing is launched.
                    if (!TextUtils.isEmpty(data)) {
                        HashMap<String, String> map = new HashMap<>();
                        // The split argument is a regex, so "&" is escaped; "a=1&&b=2" yields an
                        // empty piece, which lacks "=" and is dropped below.
                        String[] datas = data.split("\\&");
                        for (String parm : datas) {
                            if (parm != null && parm.contains("=")) {
                                // split stops at the first "=", so "b=" gives an empty value and
                                // maps to "". For "a=1&b=&c" the map becomes {a=1, b=}, and "c" is
                                // skipped for lacking "=".
                                String[] split = parm.split("\\=", 2);
                                if (split.length < 2) {
                                    map.put(split[0], "");
                                } else {
                                    map.put(split[0], split[1]);
                                }
                            }
                        }
                        //添加定位城市参数
                        if (map.get("startPlace") != null) {
                            // Only an existing startPlace key is overwritten with the located
                            // city; since every stored value is non-null, a present key always
                            // passes the check, and a URL without the key gets no startPlace
                            // entry.
                            map.put("startPlace", BaseApplication.cityName);
                        }
                        intent = new Intent(mActivity, TourismLineActivity.class);
                        intent.putExtra("title", item.navmenu_value);
                        intent.putExtra("urlpath", httpurl.split("\\?")[0]);
                        intent.putExtra("map", map);
                        mActivity.startActivityForResult(intent, 5555);
                    }
                } else if ("5".equals(item.navmenu_type)) {
                    // Only an empty stored user id counts as logged out; any other value,
                    // including null, takes the logged-in branch.
                    if ("".equals(SharedPreferencesUtil.getUserId(mActivity))) {
                        // 未登陆
                        intent = new Intent(mActivity, LoginActivity.class);
                        mActivity.startActivityForResult(intent, 5555);
                    } else {
                        // 已经登陆
                        intent = new Intent(mActivity, TechniciansActivity.class);
                        mActivity.startActivityForResult(intent, 5555);
                    }
                }
            }
        });
    }
}
