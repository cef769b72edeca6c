/*
 * Shows the signed-in user's coupons in a list with four filter tabs. init reads the user id from
 * shared preferences, wires the tabs and loads the unfiltered list. Each tab click restyles the
 * tab strip and calls getMyCoupons with a state filter of "", "0", "1" or "2". The Volley callback
 * parses the JSON into TicketBase, replaces tlist and tells MyAdapter to redraw, then shows or
 * hides the empty-state layout from the resulting size. The adapter reads the tlist field on each
 * call, so replacing that reference and then notifying is enough for the list to show new data.
 */
package com.nornetra.ejy.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.base.WebActivity;
import com.nornetra.ejy.model.Ticket;
import com.nornetra.ejy.model.TicketBase;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的优惠券
 *
 */
public class MyTicketActivity extends BaseActivity implements View.OnClickListener {

	private ListView listview;
	private MyAdapter adapter;
	private List<HashMap<String, String>> list;
	private ImageView back;
	private TextView title;
	private TextView right;

	/**
	 * Tab parts numbered 1 to 4: each tab's FrameLayout is the click target, its TextView is
	 * recolored, and its line view is visible only while that tab is selected.
	 */
	private TextView txt1, txt2, txt3, txt4;
	private View line1, line2, line3, line4;
	private FrameLayout tab1, tab2, tab3, tab4;

	private LinearLayout empty_info;

	/**
	 * Coupons currently shown. A successful response replaces the whole reference, so code reading
	 * the coupons must go through this field rather than keep its own copy.
	 */
	private ArrayList<Ticket> tlist;
	
	/**
	 * Read once in init and sent with every coupon request.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket);
		init();
	}

	@Override
	public void onClick(View v) {
		// Each case highlights its own tab label and underline, grays the other three, shows the
		// loading indicator and requests the matching state filter; tab1 sends an empty filter,
		// the same request init makes on start.
		switch (v.getId()) {
		
		case R.id.tab1:
			txt1.setTextColor(getResources().getColor(R.color.default_color));
			txt2.setTextColor(getResources().getColor(R.color.text_gray));
			txt3.setTextColor(getResources().getColor(R.color.text_gray));
			txt4.setTextColor(getResources().getColor(R.color.text_gray));
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
			showLoading(false);
			getMyCoupons("");
			break;

		case R.id.tab2:
			txt1.setTextColor(getResources().getColor(R.color.text_gray));
			txt2.setTextColor(getResources().getColor(R.color.default_color));
			txt3.setTextColor(getResources().getColor(R.color.text_gray));
			txt4.setTextColor(getResources().getColor(R.color.text_gray));
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
			showLoading(false);
			getMyCoupons("0");
			break;

		case R.id.tab3:
			txt1.setTextColor(getResources().getColor(R.color.text_gray));
			txt2.setTextColor(getResources().getColor(R.color.text_gray));
			txt3.setTextColor(getResources().getColor(R.color.default_color));
			txt4.setTextColor(getResources().getColor(R.color.text_gray));
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.VISIBLE);
			line4.setVisibility(View.GONE);
			showLoading(false);
			getMyCoupons("1");
			break;

		case R.id.tab4:
			txt1.setTextColor(getResources().getColor(R.color.text_gray));
			txt2.setTextColor(getResources().getColor(R.color.text_gray));
			txt3.setTextColor(getResources().getColor(R.color.text_gray));
			txt4.setTextColor(getResources().getColor(R.color.default_color));
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			line4.setVisibility(View.VISIBLE);
			showLoading(false);
			getMyCoupons("2");
			break;

		}
	}
	
	/**
	 * Requests the coupons for userId filtered by state and refreshes the list from the reply; the
	 * loading indicator shown by callers is dismissed on both the success and the error path.
	 */
	private void getMyCoupons(String state)
	{
		ClubFormatInfoUtils.getInstance().getMyCoupons(
				MyTicketActivity.this.getApplicationContext(), userId, state,
				new VolleyListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						// On network failure tlist and the adapter are left as they were; only the
						// loader is hidden and a toast is shown.
						dismLoading();
						showShortToast("网络服务异常");
					}
					
					@Override
					public void onResponse(String response) {
						dismLoading();
						// Clearing first means a non-zero resCode leaves the list empty rather
						// than still showing the previous tab's coupons.
						tlist.clear();
						Log.e("MyTicketActivity-getMyCoupons", response);
						Gson gson = new Gson();
						TicketBase ticketlist = gson.fromJson(response,
								TicketBase.class);
						// resCode "0" marks success, and resData.list becomes the new tlist
						// reference; for example, a reply with three tickets makes getCount return
						// 3 after the notify below.
						if("0".equals(ticketlist.resCode))
						{
							tlist = ticketlist.resData.list;
						}
						else
						{
							// Otherwise errCode is mapped to a message through ErrCodeUtils and
							// shown, and tlist stays the cleared list.
							showShortToast(ErrCodeUtils
									.getRrrCodeMsg(ticketlist.errCode));
						}
						adapter.notifyDataSetChanged();
						// The empty hint appears whenever nothing is left to display, including
						// after an error response.
						if(tlist.size() > 0)
						{
							empty_info.setVisibility(View.GONE);
						}
						else {
							empty_info.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	public void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		back = (ImageView) findViewById(R.id.btn_left);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText("我的优惠券");
		right = (TextView) findViewById(R.id.btn_right);
		right.setText("帮助");
		right.setVisibility(View.VISIBLE);
		listview = (ListView) findViewById(R.id.listview);

		tab1 = (FrameLayout) findViewById(R.id.tab1);
		tab2 = (FrameLayout) findViewById(R.id.tab2);
		tab3 = (FrameLayout) findViewById(R.id.tab3);
		tab4 = (FrameLayout) findViewById(R.id.tab4);
		txt1 = (TextView) findViewById(R.id.txt1);
		txt2 = (TextView) findViewById(R.id.txt2);
		txt3 = (TextView) findViewById(R.id.txt3);
		txt4 = (TextView) findViewById(R.id.txt4);

		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		line4 = findViewById(R.id.line4);

		empty_info = (LinearLayout) findViewById(R.id.empty_info);
		// userId must be set before the first getMyCoupons call below, because that request reads
		// it.
		userId = SharedPreferencesUtil.getUserId(this);
		// tlist and the adapter are created before the request, so getCount has a list to read
		// while the reply is pending.
		tlist = new ArrayList<Ticket>();
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		showLoading(false);
		getMyCoupons("");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The help action opens WebActivity with a title and a page address passed as extras.
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), WebActivity.class);
				intent.putExtra("title", "帮助");
				intent.putExtra("webUrl", "http://203.0.113.10:8099/coupon/coupon.html");
				startActivity(intent);
			}
		});
		
		// Tab clicks go to this activity's onClick, which dispatches by view id.
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab4.setOnClickListener(this);
	}

	/**
	 * Adapts tlist to rows of ticket_item, and each row's position also serves as its id.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tlist.size();
		}

		@Override
		public Ticket getItem(int position) {
			return tlist.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled: a new view is inflated and its child views are cached in a
			// ViewHolder tag only when convertView is null.
			ViewHolder holder = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.ticket_item, null);
				holder = new ViewHolder();
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.price1 = (TextView) convertView
						.findViewById(R.id.price1);
				holder.price2 = (TextView) convertView
						.findViewById(R.id.price2);

				holder.ticket1 = (TextView) convertView
						.findViewById(R.id.ticket1);
				holder.ticket2 = (TextView) convertView
						.findViewById(R.id.ticket2);
				holder.ticket3 = (TextView) convertView
						.findViewById(R.id.ticket3);

				holder.date = (TextView) convertView.findViewById(R.id.date);

				holder.label = (ImageView) convertView.findViewById(R.id.label);
				holder.selected = (ImageView) convertView
						.findViewById(R.id.selected);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Ticket ticket = getItem(position);
			// Concatenating with an empty string turns money into text whatever its numeric type.
			holder.price.setText(ticket.money+"");
			holder.ticket1.setText(ticket.coupon_name);
			// A using_limit of "0" shows a direct-use caption. Any other value is shown as a
			// minimum spend, so "100" gives 满100元可用.
			if("0".equals(ticket.using_limit))
			{
				holder.ticket2.setText("直接使用");
			}
			else
			{
				holder.ticket2.setText("满"+ticket.using_limit+"元可用");
			}
			// An empty describe_one falls back to a fixed caption; otherwise its own text is
			// shown.
			if("".equals(ticket.describe_one))
			{
				holder.ticket3.setText("APP下单使用，在线支付专享");
			}
			else
			{
				holder.ticket3.setText(ticket.describe_one);
			}
			
			holder.date.setText("有效期："+ticket.validity_began+"至"+ticket.validity_end);
			// state picks the corner label drawable and the text colors. "0" uses red prices and a
			// black name, "1" grays all of them, and "2" grays all but price2, which stays red.
			if("0".equals(ticket.state))
			{
				holder.label.setImageResource(R.drawable.ticket_label1);
				holder.price.setTextColor(getResources().getColor(R.color.text_red));
				holder.price1.setTextColor(getResources().getColor(R.color.text_red));
				holder.price2.setTextColor(getResources().getColor(R.color.text_red));
				holder.ticket1.setTextColor(getResources().getColor(R.color.text_black));
			}
			if("1".equals(ticket.state))
			{
				holder.label.setImageResource(R.drawable.ticket_label2);
				holder.price.setTextColor(getResources().getColor(R.color.text_gray));
				holder.price1.setTextColor(getResources().getColor(R.color.text_gray));
				holder.price2.setTextColor(getResources().getColor(R.color.text_gray));
				holder.ticket1.setTextColor(getResources().getColor(R.color.text_gray));
			}
			if("2".equals(ticket.state))
			{
				holder.label.setImageResource(R.drawable.ticket_label3);
				holder.price.setTextColor(getResources().getColor(R.color.text_gray));
				holder.price1.setTextColor(getResources().getColor(R.color.text_gray));
				holder.price2.setTextColor(getResources().getColor(R.color.text_red));
				holder.ticket1.setTextColor(getResources().getColor(R.color.text_gray));
			}
			return convertView;
		}

	}

	class ViewHolder {

		TextView price, ticket1, ticket2, ticket3, date,price1,price2;
		ImageView label, selected;

	}

}
