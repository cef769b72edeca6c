/*
 * Backs the swipeable list of invited users. It keeps its own copy of the rows passed to setList,
 * renders each row with an avatar, name and creation date, and enables the swipe menu on every
 * row. The activity's handler calls setList with a fresh server list, or clearList when the server
 * returns none. getView reuses row views through a ViewHolder stored as the view tag.
 */
package com.nornetra.ejy.line;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.Invitation;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.widget.BaseSwipListAdapter;
import com.nornetra.ejy.widget.RoundImageView;

import java.util.ArrayList;

/**已邀请好友
 */
public class InvitedFormatAdapter extends BaseSwipListAdapter
{
    private Context                    context;
    /**
     * Null until the first setList; getCount treats null as empty.
     */
    private ArrayList<Invitation>       mList;
    
    public InvitedFormatAdapter(Context context)
    {
        this.context = context;
    }

    public void setList(ArrayList<Invitation> list)
    {
        // A null list is ignored with no refresh. Otherwise a shallow copy replaces the current
        // rows, so later changes to the caller's list do not reach the adapter.
        if (list != null)
        {
            mList = (ArrayList<Invitation>) list.clone();
            notifyDataSetChanged();
        }
    }
    
    public void clearList()
    {
        // Empties the rows in place, and notifies the list even when no rows were ever set.
        if (mList != null)
        {
            mList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Invitation getItem(int position)
    {
        // Valid only for positions below getCount after rows have been set.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Invitation item = getItem(position);
        // Only new views get a holder. The ViewHolder constructor stores itself as the tag, which
        // the next line reads back for both new and recycled views.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_invited_format, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        
        // A null or empty avatar URL falls back to the default head drawable; setting that
        // drawable explicitly replaces any image left on a recycled view.
        if (item.headPortrait != null && !"".equals(item.headPortrait))
        {
            ImageLoaderUtils.getInstance().loadHeadImage(holder.head, item.headPortrait);
        }
        else
        {
            holder.head.setImageResource(R.drawable.icon_user_head_bg);
        }
        holder.name.setText(item.name);
        // The field named state shows the invitation's creation date.
        holder.state.setText(item.createDate);

        return convertView;
    }

    @Override
    public boolean getSwipEnableByPosition(int position)
    {
        // Every row can be swiped to reveal the delete menu.
        return true;
    }

    //控件
    class ViewHolder
    {
        private RoundImageView head;  //头像
        private TextView       name;  //名字
        private TextView       state; //时间

        public ViewHolder(View convertView)
        {
            head = (RoundImageView) convertView.findViewById(R.id.img_head);
            name = (TextView) convertView.findViewById(R.id.tv_name);
            state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(this);
        }
    }
}
