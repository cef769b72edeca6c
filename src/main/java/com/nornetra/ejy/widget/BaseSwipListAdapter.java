package com.nornetra.ejy.widget;

import android.widget.BaseAdapter;

/**
 * Swip List Adapter
 * Custom adapter should extend this adapter.
 *
 */
public abstract class BaseSwipListAdapter extends BaseAdapter{
    /**
     * is enabled by item position.
     * 条目项是否还可以滑
     * @param position
     * @return
     */
    public boolean getSwipEnableByPosition(int position){
        // Every row can be swiped unless a subclass overrides this for a position.
        return true;
    }
}
