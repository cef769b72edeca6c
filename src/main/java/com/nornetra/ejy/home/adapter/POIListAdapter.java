/*
 * Lists points of interest as rows showing picture, name, paid label, rating, comment count, tags
 * and distance, each with a details button. setList copies the given list and redraws. getView
 * reuses rows through a ViewHolder stored in the view's tag and resets every field that can differ
 * between items. The isService flag, fixed at construction, hides the paid label in service mode.
 * The details button opens SceneryDetailsActivity for the row's formatid with request code 5555.
 */
package com.nornetra.ejy.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.home.model.POIInfo;
import com.nornetra.ejy.home.scenery.SceneryDetailsActivity;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class POIListAdapter extends BaseAdapter {
    private Activity mActivity;
    private ArrayList<POIInfo> mList;
    /**
     * Set once in the constructor; when true, the paid label stays hidden even for items whose
     * ispay is 1.
     */
    private boolean isService = false;
    public POIListAdapter(Activity activity, boolean isservice) {
        this.mActivity = activity;
        this.mList = null;
        this.isService = isservice;
    }

    /**
     * The list is cloned as a shallow copy, so changes to the caller's ArrayList itself are not
     * shown until the next setList; null clears all rows.
     */
    public void setList(ArrayList<POIInfo> list) {
        if (list != null) {
            this.mList = (ArrayList<POIInfo>) list.clone();
        } else {
            this.mList = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public POIInfo getItem(int position) {
        // Precondition: a list has been set and position lies in 0..getCount()-1.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final POIInfo item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_of_scenery, null);
            holder = new ViewHolder(convertView);
        }
        // ViewHolder's constructor tags the row with itself, so this fetch works for new and
        // recycled rows alike.
        holder = (ViewHolder) convertView.getTag();

        ImageLoaderUtils.getInstance().loadIconImage(holder.img, item.imgsmall);

        holder.tvName.setText(item.formatname);

        // The label shows only when ispay is 1 and the adapter is not in service mode. The other
        // three cases hide it but keep its space.
        if (item.ispay == 1) {
            if(!isService){
            	holder.tvLabel.setVisibility(View.VISIBLE);
            }else{
            	holder.tvLabel.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.tvLabel.setVisibility(View.INVISIBLE);
        }
        holder.commentStar.setRating(item.rate);
        holder.tvComment.setText(item.modelid + "条评论");

        // Commas become spaces, so "a,b" shows as "a b"; the else branch clears any text left over
        // from a recycled row.
        if (!TextUtils.isEmpty(item.poi_attributes)) {
            holder.tvLabels.setText(item.poi_attributes.replace(",", " "));
        }else{
        	holder.tvLabels.setText(null);
        }
        // lbs times 1000 is converted to long before HttpUtils formats it; a fractional product is
        // truncated, so 2.5 would give 2500.
        holder.tvDistance.setText(HttpUtils.getDistance((long)(item.lbs * 1000)));
        // A new listener is set on every bind, so a recycled row's button opens the item it now
        // shows, captured through the final local item.
        holder.btnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SceneryDetailsActivity.class);
                intent.putExtra("sceneryId", item.formatid);
                mActivity.startActivityForResult(intent, 5555);
            }
        });
        return convertView;
    }

    /**
     * Built only when a row is first inflated; it tags the row with itself so later getView calls
     * can fetch it from convertView.
     */
    class ViewHolder {
        LinearLayout btnDetails;
        ImageView img;
        TextView tvName;
        TextView tvLabel;
        RatingBar commentStar;
        TextView tvComment;
        TextView tvLabels;
        TextView tvDistance;

        public ViewHolder(View convertView) {
            btnDetails = (LinearLayout) convertView.findViewById(R.id.btnDetails);
            img = (ImageView) convertView.findViewById(R.id.img);
            tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
            commentStar = (RatingBar) convertView.findViewById(R.id.commentStar);
            tvComment = (TextView) convertView.findViewById(R.id.tvComment);
            tvLabels = (TextView) convertView.findViewById(R.id.tvLabels);
            tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
            convertView.setTag(this);
        }
    }
}
