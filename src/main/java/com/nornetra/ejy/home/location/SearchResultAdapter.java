/*
 * ListView adapter over PoiInfo rows, each showing a name, an address, a mark for one selected
 * index and an add button. Row views are reused through a ViewHolder kept in the view's tag. The
 * adapter is itself the add button's click listener and forwards the pressed view to the Callback,
 * which can read the row index from the button's tag.
 */
package com.nornetra.ejy.home.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.home.location.model.PoiInfo;

import java.util.ArrayList;

/**
 * 行程设置页的周边地点列表；行内“添加”按钮的tag为行号，交给Callback处理
 */
public class SearchResultAdapter extends BaseAdapter implements View.OnClickListener {

	public interface Callback {
		void click(View v);
	}

	private Context context;
	private Callback mCallback;
	private ArrayList<PoiInfo> mList;
	/**
	 * Defaults to 0, so the first row shows the mark before any selection is made.
	 * setSelectedPosition does not call notifyDataSetChanged, so the list is not redrawn by it.
	 */
	private int selectedPosition = 0;

	public SearchResultAdapter(Context context, Callback callback) {
		this.context = context;
		this.mCallback = callback;
	}

	public void setData(ArrayList<PoiInfo> list) {
		// The caller's list is kept by reference, not copied.
		mList = list;
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public PoiInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_result_adapter_item, null);
			// The holder's constructor stores itself as the view's tag, so the result needs no
			// variable; getTag below fetches it for new and reused views alike.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		PoiInfo item = getItem(position);
		holder.tvName.setText(item.formatname);
		holder.tvAddress.setText(item.startplace);
		// INVISIBLE rather than GONE keeps the mark's space, so a row has the same layout whether
		// or not it is selected.
		holder.imgSelected.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
		holder.btnAdd.setTag(position);
		holder.btnAdd.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (mCallback != null) {
			mCallback.click(v);
		}
	}

	class ViewHolder {
		View imgSelected;
		TextView tvName, tvAddress, btnAdd;

		public ViewHolder(View view) {
			imgSelected = view.findViewById(R.id.img_result_selected);
			tvName = (TextView) view.findViewById(R.id.tv_result_name);
			tvAddress = (TextView) view.findViewById(R.id.tv_result_address);
			btnAdd = (TextView) view.findViewById(R.id.btn_result_add);
			view.setTag(this);
		}
	}
}
