/*
 * Lets the user pick extra service items, set two counts for each, and hand the result back to the
 * activity that started it. init takes releaseId and the current item list from the intent extras,
 * and fetches the items from the server only when that list is empty. Row buttons change num1
 * directly, the choose button opens a wheel dialog that sets num2, and tapping a row toggles
 * checked. The confirm action puts mlist into a result intent with RESULT_OK and finishes. Every
 * handler edits the shared mlist, which the adapter reads on each call.
 */
package com.nornetra.ejy.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.model.OtherService;
import com.nornetra.ejy.model.OtherServiceBase;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 附加服务选项
 *
 */
public class OtherServiceActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView listview;
	private ArrayList<OtherService> mlist;
	private MyAdapter adapter;
	private ImageView back;
	private TextView title;
	private TextView right;

	/**
	 * A single dialog is created in init and reused for every count picker, and each showDig call
	 * replaces its content view.
	 */
	private Dialog dig;
	private String releaseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_service);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
	
	/**
	 * Shows a bottom wheel dialog to pick the count (1-99) for a service item.
	 */
	public void showDig(final TextView txt, final OtherService ser, final int pos) {
		// The wheel index is zero-based while counts start at 1, so the text "3" selects index 2;
		// the text must parse as an integer.
		int selection = Integer.parseInt(txt.getText().toString())-1;
		View v = getLayoutInflater().inflate(R.layout.dialog_wheel_choose,
				null);
		final com.nornetra.ejy.widget.WheelView wheel = (com.nornetra.ejy.widget.WheelView) v
				.findViewById(R.id.wheel);
		// The items are the strings "1" through "99", so index i stands for count i+1.
		String [] content = new String[99];
		for(int p=0;p<99;p++)
		{
			content[p] = ""+(p+1);
		}

		wheel.setOffset(1);
		wheel.setSeletion(selection);
		wheel.setItems(Arrays.asList(content));
		int i = wheel.getSeletedIndex()+1;
		
		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dig.dismiss();
			}
		});

		TextView confirm = (TextView) v.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm writes the picked count back to both the row's num2 text and the item;
				// for example, index 4 gives "5" and num2 = 5. Replacing the entry at pos keeps
				// the item in the same list position.
				dig.dismiss();
				txt.setText(""+(wheel.getSeletedIndex()+1));
				ser.num2 = Integer.parseInt(txt.getText().toString());
				mlist.remove(pos);
				mlist.add(pos, ser);
			}
		});

		v.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.push_bottom_in));
		// The window is adjusted after show(), so the transparent background, full width and
		// bottom gravity apply to the created window.
		dig.show();
		dig.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dig.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dig.getWindow().setGravity(Gravity.BOTTOM);
		dig.getWindow().setContentView(v);
	}
	
	/**
	 * Loads the service items for releaseId and resets both counts of each item to 1 before
	 * redrawing.
	 */
	private void getItem()
	{
		ClubFormatInfoUtils.getInstance().getItemList(getApplicationContext(),
				releaseId, new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismLoading();
						showShortToast("网络服务异常");
					}

					@Override
					public void onResponse(String response) {
						dismLoading();
						Log.e("OtherServiceActivity-getItem", response);
						Gson gson = new Gson();
						OtherServiceBase other = gson.fromJson(response,
								OtherServiceBase.class);
						if ("0".equals(other.resCode)) {
							// A successful reply replaces mlist, discarding the list that came in
							// through the intent.
							mlist = other.resData;
							// Each item is removed and reinserted at the same index, so list order
							// and size stay unchanged.
							for(int i=0;i<mlist.size();i++)
							{
								OtherService otr = mlist.get(i);
								otr.num1 = 1;
								otr.num2 = 1;
								mlist.remove(i);
								mlist.add(i, otr);
							}
							adapter.notifyDataSetChanged();
						} else {
							showShortToast(ErrCodeUtils.getRrrCodeMsg(other.errCode));
						}
					}
				});
		
	}

	@Override
	public void init() {
		back = (ImageView) findViewById(R.id.btn_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.tv_title);
		right = (TextView) findViewById(R.id.btn_right);
		title.setText("附加服务选项");
		right.setText("确认");
		right.setVisibility(View.VISIBLE);
		listview = (ListView) findViewById(R.id.listview);
		dig = new Dialog(this);
		
		// The caller must pass releaseId and a parcelable list under "mlist"; an empty list
		// triggers a server load.
		Bundle bundle = getIntent().getExtras();
		releaseId = bundle.getString("releaseId");
		mlist = bundle.getParcelableArrayList("mlist");
		adapter = new MyAdapter();
		listview.setAdapter(adapter);

		if (mlist.isEmpty()) {
			showLoading(false);
			getItem();
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row flips checked on that item and redraws, which swaps the selected
				// and unselected icons in getView.
				OtherService ser = mlist.get(position);
				if(ser.checked)
				{
					ser.checked = false;
					mlist.remove(position);
					mlist.add(position, ser);
				}
				else {
					ser.checked = true;
					mlist.remove(position);
					mlist.add(position, ser);
				}
				adapter.notifyDataSetChanged();
			}
		});

		// Confirm returns the edited list under "mlist" through setResult, so the counts and
		// checks chosen here reach the caller.
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						PayInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("mlist", mlist);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public OtherService getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Listeners are reattached on every bind, so a recycled row's buttons act on the item
			// now at this position rather than the one it showed before.
			final int pos = position;
			ViewHolder holder = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.other_service_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.num1 = (TextView) convertView.findViewById(R.id.num1);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.num2 = (TextView) convertView.findViewById(R.id.num2);
				holder.add = (LinearLayout) convertView.findViewById(R.id.add);
				holder.minus = (LinearLayout) convertView
						.findViewById(R.id.minus);
				holder.selected = (ImageView) convertView
						.findViewById(R.id.selected);
				holder.unselected = (ImageView) convertView
						.findViewById(R.id.unselected);
				holder.choose = (LinearLayout) convertView.findViewById(R.id.choose);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder holder1 = holder;
			final OtherService ser = getItem(position);
			holder.title.setText(ser.item_name);
			holder.price.setText(ser.price+"元/天");
			holder.desc.setText(ser.unit);
			holder.num1.setText("" + ser.num1);
			holder.num2.setText("" + ser.num2);
			if(ser.checked)
			{
				holder.selected.setVisibility(View.VISIBLE);
				holder.unselected.setVisibility(View.GONE);
			}
			else
			{
				holder.unselected.setVisibility(View.VISIBLE);
				holder.selected.setVisibility(View.GONE);
			}
			// add raises num1 with no upper bound and updates the row text in place without a full
			// redraw.
			holder.add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ser.num1 ++;
					mlist.remove(pos);
					mlist.add(pos, ser);
					holder1.num1.setText("" + ser.num1);
				}
			});
			holder.minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// minus stops at 1, so num1 never drops below the value getItem resets it to.
					if(ser.num1 > 1)
					{
						ser.num1 --;
						mlist.remove(pos);
						mlist.add(pos, ser);
						holder1.num1.setText("" + ser.num1);
					}
				}
			});
			// choose opens the wheel picker for num2 and passes this row's text view, so the
			// dialog can update the text directly.
			holder.choose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDig(holder1.num2, ser, pos);
				}
			});

			return convertView;
		}

	}

	class ViewHolder {
		TextView title, price, desc, num1, num2;
		LinearLayout add, minus,choose;
		ImageView selected, unselected;
	}

}
