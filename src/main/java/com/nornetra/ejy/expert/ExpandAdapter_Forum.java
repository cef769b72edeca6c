/*
 * Expandable list adapter whose groups and children are ExpertBrand entries. A group row shows the
 * brand's modelname, with an image shown or hidden by hasbk. A child row shows the name, the name
 * with a "车系" suffix, cardcount, and an icon loaded from SERVER_PIC_PATH joined with modelimg.
 * Children are looked up in the TreeMap by group position, so its keys must be the group indices.
 * Both row kinds reuse views through holders kept as view tags.
 */
package com.nornetra.ejy.expert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.ExpertBrand;
import com.nornetra.ejy.utils.ImageLoaderUtils;

import java.util.List;
import java.util.TreeMap;

public class ExpandAdapter_Forum extends BaseExpandableListAdapter {

	List<ExpertBrand> groupList ;
	/**
	 * Keyed by group position; a missing key means that group has no children.
	 */
	TreeMap<Integer, List<ExpertBrand>> chlidtreeMap;
	
	Context context;
	
	/**
	 * Child icon URLs are this base, a slash and modelimg, e.g. modelimg "a.png" gives this path
	 * followed by "/a.png".
	 */
	private String  SERVER_PIC_PATH="http://files.example:8099/forum_html/img";
	
	public ExpandAdapter_Forum(Context context, List<ExpertBrand> groupList,TreeMap<Integer, List<ExpertBrand>> chlidtreeMap) {
		this.groupList = groupList;
		this.chlidtreeMap = chlidtreeMap;
		this.context = context;
	}
	
	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The int position is boxed to an Integer key, and a missing entry counts as zero
		// children.
		return chlidtreeMap.get(groupPosition)==null?0:chlidtreeMap.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the position itself, not the ExpertBrand at that position.
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Only valid for groups that have an entry in the map; a group with none reports zero
		// children, so the list never asks for its children.
		return chlidtreeMap.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// False because the ids are plain positions, which change whenever the data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupholder;
		if (convertView == null) {
			groupholder = new GroupHolder();
			convertView = View.inflate(context, R.layout.group_item, null);
			groupholder.text_server = (TextView) convertView.findViewById(R.id.first);
			groupholder.img =(ImageView) convertView.findViewById(R.id.img);
			groupholder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(groupholder);
		} else {
			groupholder = (GroupHolder) convertView.getTag();
		}
		ExpertBrand brand = groupList.get(groupPosition);
		groupholder.text_server.setText(brand.modelname);
		// This text view is hidden on every group row.
		groupholder.text.setVisibility(View.GONE);
		
		// Any hasbk other than "0" or "1" leaves the image visibility as it was, which on a
		// recycled row is the previous group's setting.
		if("0".equals(brand.hasbk)){
			groupholder.img.setVisibility(View.GONE);
		}else if("1".equals(brand.hasbk)){
			groupholder.img.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder child;
		if (convertView == null) {
			child = new ChildHolder();
			convertView = View.inflate(context, R.layout.child_item, null);
			child.iv_brand = (ImageView) convertView.findViewById(R.id.image);
			child.tv_child_title = (TextView) convertView.findViewById(R.id.text1);
			child.model=(TextView) convertView.findViewById(R.id.model);
			child.textView2=(TextView) convertView.findViewById(R.id.textView2);//车系 
			convertView.setTag(child);
		} else {
			child = (ChildHolder) convertView.getTag();
		}
		// The same map lookup as getChild, so the same precondition holds.
		ExpertBrand brand = chlidtreeMap.get(groupPosition).get(childPosition);
		child.tv_child_title.setText(brand.modelname);
		child.textView2.setText(brand.modelname+"车系");//车系 
		child.model.setText(brand.cardcount);
		// The image loader fetches the icon from the joined URL into the row's image view.
		ImageLoaderUtils.getInstance().loadIconImage(child.iv_brand, SERVER_PIC_PATH+"/"+brand.modelimg);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	class ChildHolder {
		//显示类别的图片
		ImageView iv_brand;
		//显示类别的名称
		TextView tv_child_title;
		TextView model;
		//车系
		TextView  textView2;
		
	}
	class GroupHolder {
		TextView tv_price;
		TextView text_server;
		ImageView img;
		TextView text;
		
	}
}
