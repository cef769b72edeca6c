/*
 * Caches the TextView with id tabName from the given row view, found once at construction so later
 * binding code can reuse it without searching.
 */
package com.nornetra.ejy.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nornetra.ejy.R;

class LittleViewHolder extends RecyclerView.ViewHolder {
    public TextView tabName;

    public LittleViewHolder(View convertView) {
        super(convertView);
        tabName = (TextView) convertView.findViewById(R.id.tabName);
    }
}
