/*
 * Grid adapter with a fixed 26 cells, one per capital letter, reusing the province grid item
 * layout with its description hidden.
 */
package com.nornetra.ejy.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetra.ejy.R;

/**
 * 车牌字母选择：A-Z
 */
public class LettersAdapter extends BaseAdapter {

    private Context mContext;

    public LettersAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return 26;
    }

    @Override
    public String getItem(int position) {
        // Each position is an offset from 'A', so 0 gives "A" and 25 gives "Z".
        return String.valueOf((char) ('A' + position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_of_province, null);
            // The description is hidden only when a cell is inflated; cells recycled within this
            // adapter stay GONE.
            convertView.findViewById(R.id.tvDesc).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tvName)).setText(getItem(position));
        return convertView;
    }
}
