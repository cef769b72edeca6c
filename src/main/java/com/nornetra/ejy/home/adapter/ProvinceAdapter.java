/*
 * Feeds a grid with a fixed list of 31 Chinese provinces and regions, each built from a name and a
 * one-character short form. getView fills each cell's first TextView with calledName and its
 * second with fullName wrapped in full-width parentheses. Cells are reused through a ViewHolder
 * stored as the view's tag.
 */
package com.nornetra.ejy.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.Province;

import java.util.ArrayList;

public class ProvinceAdapter extends BaseAdapter {

    private ArrayList<Province> mList;
    private Context mContext;

    public ProvinceAdapter(Context context) {
        mContext = context;
        // The order of these calls is the order in which cells appear in the grid; nothing else in
        // the class adds or removes entries.
        mList = new ArrayList<Province>();
        mList.add(new Province("北京", "京"));
        mList.add(new Province("上海", "沪"));
        mList.add(new Province("广东", "粤"));
        mList.add(new Province("浙江", "浙"));
        mList.add(new Province("天津", "津"));
        mList.add(new Province("重庆", "渝"));
        mList.add(new Province("四川", "川"));
        mList.add(new Province("江苏", "苏"));
        mList.add(new Province("湖北", "鄂"));
        mList.add(new Province("安徽", "皖"));
        mList.add(new Province("湖南", "湘"));
        mList.add(new Province("福建", "闽"));
        mList.add(new Province("黑龙江", "黑"));
        mList.add(new Province("吉林", "吉"));
        mList.add(new Province("辽宁", "辽"));
        mList.add(new Province("山东", "鲁"));
        mList.add(new Province("河北", "冀"));
        mList.add(new Province("甘肃", "甘"));
        mList.add(new Province("陕西", "陕"));
        mList.add(new Province("宁夏", "宁"));
        mList.add(new Province("河南", "豫"));
        mList.add(new Province("山西", "晋"));
        mList.add(new Province("江西", "赣"));
        mList.add(new Province("海南", "琼"));
        mList.add(new Province("贵州", "贵"));
        mList.add(new Province("云南", "云"));
        mList.add(new Province("广西", "桂"));
        mList.add(new Province("青海", "青"));
        mList.add(new Province("新疆", "新"));
        mList.add(new Province("内蒙古", "蒙"));
        mList.add(new Province("西藏", "藏"));
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Province getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids because the list never changes after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Province item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_of_province, null);
            // The result is not kept because the constructor stores itself as the view's tag,
            // which the next line reads back for new and recycled cells alike.
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.tvName.setText(item.calledName);
        holder.tvDesc.setText("（" + item.fullName + "）");
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvDesc;

        public ViewHolder(View convertView) {
            tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            // Storing the holder on the view is what lets getView skip the findViewById lookups
            // when a cell is recycled.
            convertView.setTag(this);
        }
    }
}
