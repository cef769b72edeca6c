/*
 * Shows the coupons usable for one order and returns the chosen coupon's id to the caller. The
 * order's releaseId, price, user id and current coupon come from intent extras in init, which must
 * run before getFormatCoupons sends them to the server. The reply replaces tlist, and a
 * preselection marks one coupon's checked field "1". Row clicks move the tick among coupons whose
 * flag is "0", the unuse row clears all ticks, and confirm returns the first ticked coupon_id
 * under "id". The img_unuse visibility doubles as the state of whether selection is allowed.
 */
package com.nornetra.ejy.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.nornetra.ejy.utils.VolleyListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter and every click handler read the tlist field and each Ticket's checked value, so
 * changing them and calling notifyDataSetChanged is how the screen updates.
 */
public class UseTicketActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout tip, unuse;
	private Button confirm;
	private ImageView back, img_unuse, img_use;
	private TextView title;
	private ListView listview;
	private MyAdapter adapter;
	private List<HashMap<String, String>> list;
	private String releaseId;
	private String tPrice;
	private String userId;
	private String coupon;
	private ArrayList<Ticket> tlist;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_ticket);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
		// Shown before the request starts; both callbacks dismiss it first.
		showLoading(false);
		getFormatCoupons();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	// 获取俱乐部模式优惠券列表
	private void getFormatCoupons() {
		ClubFormatInfoUtils.getInstance().getFormatCoupons(
				getApplicationContext(), releaseId, userId, tPrice,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismLoading();
						showShortToast("网络服务异常");
					}

					@Override
					public void onResponse(String response) {
						dismLoading();
						Log.e("ConfirmOrderActivity-getFormatCoupons",
								response);
						Gson gson = new Gson();
						// The reply is parsed with Gson into TicketBase; the adapter is refreshed
						// whatever resCode is.
						TicketBase ticketlist = gson.fromJson(response,
								TicketBase.class);
						if ("0".equals(ticketlist.resCode)) {
							// Reassigning the field is enough for the adapter, because MyAdapter
							// reads tlist on every call rather than keeping its own copy.
							tlist = ticketlist.resData.list;

							int count = 0;
							// With no coupon passed in, the first coupon with flag "0" is ticked:
							// flags 1,0,0 give checked 0,1,0. Otherwise only the coupon whose id
							// equals the passed coupon is ticked.
							if ("".equals(coupon)) {

								for (int i = 0; i < tlist.size(); i++) {
									Ticket t = tlist.get(i);
									t.checked = "0";
									if ("0".equals(t.flag)) {
										if (count == 0) {
											t.checked = "1";
										}
										count++;
									}
									// Removing and reinserting the same object at index i leaves
									// the list's size and order unchanged.
									tlist.remove(i);
									tlist.add(i, t);
								}

							} else {
								for (int i = 0; i < tlist.size(); i++) {
									Ticket t = tlist.get(i);
									t.checked = "0";
									if (coupon.equals(t.coupon_id)) {
										t.checked = "1";
									}

									tlist.remove(i);
									tlist.add(i, t);
								}
							}
						} else {
							// The server errCode is turned into display text by ErrCodeUtils.
							showShortToast(ErrCodeUtils
									.getRrrCodeMsg((ticketlist.errCode)));
						}
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void init() {
		back = (ImageView) findViewById(R.id.btn_left);
		img_unuse = (ImageView) findViewById(R.id.img_unuse);
		img_use = (ImageView) findViewById(R.id.img_use);
		title = (TextView) findViewById(R.id.tv_title);
		tip = (LinearLayout) findViewById(R.id.tip);
		unuse = (LinearLayout) findViewById(R.id.unuse);
		confirm = (Button) findViewById(R.id.confirm);

		title.setText("我的优惠券");
		listview = (ListView) findViewById(R.id.listview);

		// Starts empty so the adapter can count rows before the reply arrives.
		tlist = new ArrayList<Ticket>();
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		// These extras are sent unchanged as the coupon request's parameters.
		releaseId = getIntent().getStringExtra("releaseId");
		tPrice = getIntent().getStringExtra("tPrice");
		userId = getIntent().getStringExtra("userId");
		coupon = getIntent().getStringExtra("coupon");
		Log.e("coupon", coupon);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UseTicketActivity.this.finish();
			}
		});

		tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the coupon rules page in WebActivity with a fixed title and page address.
				Intent intent = new Intent(getApplicationContext(),
						WebActivity.class);
				intent.putExtra("title", "使用优惠券说明");
				intent.putExtra("webUrl",
						"http://203.0.113.10:8099/coupon/coupon.html");
				startActivity(intent);
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {

				Ticket ticket = tlist.get(position);

				// Clicks only change the tick while img_unuse is visible, and only on coupons with
				// flag "0"; the tapped coupon becomes the single ticked one.
				if (img_unuse.getVisibility() == View.VISIBLE) {
					if ("0".equals(ticket.flag)) {

						for (int i = 0; i < tlist.size(); i++) {

							Ticket t = tlist.get(i);

							if (i == position) {
								t.checked = "1";
							} else {
								t.checked = "0";
							}
							tlist.remove(i);
							tlist.add(i, t);
						}
						adapter.notifyDataSetChanged();
					}
				}

			}
		});

		unuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to the img_use state clears every tick, so confirm then returns an
				// empty id; switching back ticks nothing again.
				if (img_unuse.getVisibility() == View.VISIBLE) {
					img_unuse.setVisibility(View.GONE);
					img_use.setVisibility(View.VISIBLE);
					for (int i = 0; i < tlist.size(); i++) {
						Ticket t = tlist.get(i);
						t.checked = "0";
						tlist.remove(i);
						tlist.add(i, t);
					}
					adapter.notifyDataSetChanged();
				} else {
					img_unuse.setVisibility(View.VISIBLE);
					img_use.setVisibility(View.GONE);
				}
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first ticked coupon wins; with none ticked the caller receives an empty
				// string.
				String id = "";
				for (Ticket t : tlist) {
					if ("1".equals(t.checked)) {
						id = t.coupon_id;
						break;
					}
				}
				// The intent only carries the result extra; setResult hands it to whichever
				// activity started this one.
				Intent intent = new Intent(getApplicationContext(),
						ConfirmOrderActivity.class);
				intent.putExtra("id", id);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	/**
	 * Row count and items come straight from tlist.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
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
			// Visibility is set on both branches because a recycled row may still show the
			// previous coupon's mark.
			if ("1".equals(ticket.checked)) {
				holder.selected.setVisibility(View.VISIBLE);
			} else {
				holder.selected.setVisibility(View.GONE);
			}

			holder.price.setText(ticket.money + "");
			holder.ticket1.setText(ticket.coupon_name);

			// A using_limit of "0" shows the direct-use text, e.g. "100" shows a usable-over-100
			// text.
			if ("0".equals(ticket.using_limit)) {
				holder.ticket2.setText("直接使用");
			} else {
				holder.ticket2.setText("满" + ticket.using_limit + "元可用");
			}

			// An empty describe_one falls back to fixed default text.
			if ("".equals(ticket.describe_one)) {
				holder.ticket3.setText("APP下单使用，在线支付专享");
			} else {
				holder.ticket3.setText(ticket.describe_one);
			}

			holder.date.setText("有效期：" + ticket.validity_began + "至"
					+ ticket.validity_end);
			holder.label.setVisibility(View.GONE);

			// Coupons with flag "0", the only selectable ones, are drawn red and black; all others
			// gray.
			if ("0".equals(ticket.flag)) {
				holder.price.setTextColor(getResources().getColor(
						R.color.text_red));
				holder.price1.setTextColor(getResources().getColor(
						R.color.text_red));
				holder.price2.setTextColor(getResources().getColor(
						R.color.text_red));
				holder.ticket1.setTextColor(getResources().getColor(
						R.color.text_black));

			} else {

				holder.price.setTextColor(getResources().getColor(
						R.color.text_gray));
				holder.price1.setTextColor(getResources().getColor(
						R.color.text_gray));
				holder.price2.setTextColor(getResources().getColor(
						R.color.text_gray));
				holder.ticket1.setTextColor(getResources().getColor(
						R.color.text_gray));
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView price, price1, price2, ticket1, ticket2, ticket3, date;
		ImageView label, selected;
	}
}
