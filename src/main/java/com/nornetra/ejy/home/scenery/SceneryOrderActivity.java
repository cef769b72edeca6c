/*
 * Lets the user pick a visit date, a ticket count and contact details for one scenic-spot item,
 * then posts the order and opens PaymentActivity with the returned order number. The intent extra
 * "tuniu" picks the mode: when true, getDyfooTicketById loads a price calendar and limits, and
 * handler message 1001 derives the default date and price from them; otherwise the intent's prices
 * and stop-buy time decide whether today is bookable, and other dates come from a KCalendar popup.
 * Every date path writes the shared startDate as yyyy-MM-dd, and count changes reprice tvTotal as
 * vipPrice times countNo while handler messages keep the tourist rows in peoples in step.
 */
package com.nornetra.ejy.home.scenery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.base.WebActivity;
import com.nornetra.ejy.home.model.POITicket;
import com.nornetra.ejy.home.model.PriceCalendar;
import com.nornetra.ejy.home.model.Tourist;
import com.nornetra.ejy.order.PaymentActivity;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.POIRequestUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.KCalendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预定选景界面
 */
public class SceneryOrderActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvName, tvNumber, tvTotal;

	private TextView btnToday, btnTomorrow, btnDate;

	private View dateView;

	private PopupWindow popWinDate;

	private TextView showDate;

	private KCalendar calendar;

	private EditText editName, editPhone, editIdCard, editMsg;

	private LinearLayout layoutPeople;

	private ListView listView;

	private String poiId;

	private String poiAddress;

	/**
	 * A value of 1 makes the ID number mandatory in addOrder; any other value leaves it optional,
	 * though a filled-in number is still format-checked.
	 */
	private short isIdCard;

	private String name, phone, idNumber;

	/**
	 * Selected visit date as yyyy-MM-dd. It stays empty while no bookable date has been chosen,
	 * and addOrder refuses to submit in that state.
	 */
	private String startDate;

	private String orderDesc;

	/**
	 * Sent to the server as the unit price. In isTuNiu mode it and vipPrice are both overwritten
	 * with the chosen calendar entry's price.
	 */
	private float price;

	private String itemDesc;

	private String poiItemId;

	/**
	 * Every displayed total and the posted totalPrice are computed from this value, not from
	 * price.
	 */
	private float vipPrice;

	/**
	 * Daily HH:mm cutoff for same-day booking; init sets it to 23:59 when the intent gives none.
	 */
	private String poi_stopBuyTime;

	private Date today;

	private Date tomorrow;

	/**
	 * Opened as the page URL of WebActivity by the info button; the ticket response replaces it
	 * with its notice.
	 */
	private String tips;

	/**
	 * "1", "4" or "5" hide the tourist rows; any other value shows one row per ticket. The default
	 * "1" keeps them hidden unless the ticket response sets another value.
	 */
	private String custInfoLimit = "1";

	/**
	 * Posted as drawtype only in isTuNiu mode; the other mode always posts 8.
	 */
	private int drawType = 8;

	private boolean isTuNiu = false;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");

	private SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");

	/**
	 * Ticket count, kept between limitNumLow and limitNumHigh by the minus and plus buttons.
	 */
	private int countNo = 1;

	/**
	 * Index into priceCalendar of the date last returned by DateChoiceActivity; it is passed back
	 * when that screen is opened again.
	 */
	private int selected = 0;

	private ArrayList<PriceCalendar> priceCalendar = new ArrayList<PriceCalendar>();

	/**
	 * priceCalendar entries keyed by departDate, so a date formatted with sdf looks up that day's
	 * entry directly.
	 */
	private Map<String, PriceCalendar> prices = new HashMap<String, PriceCalendar>();

	private int limitNumLow = 1;

	/**
	 * The ticket response can only lower this bound: a server limit of 10 gives 10, while 150
	 * keeps 99.
	 */
	private int limitNumHigh = 99;

	/**
	 * One Tourist per ticket while tourist rows are shown; list rows read from it and write edits
	 * back into it.
	 */
	private ArrayList<Tourist> peoples = new ArrayList<Tourist>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenery_order);
		init();
	}

	@Override
	protected void init() {
		setActionBarLayout(findViewById(R.id.actionBar));

		tvName = (TextView) findViewById(R.id.tvName);

		tvNumber = (TextView) findViewById(R.id.tvNumber);

		tvTotal = (TextView) findViewById(R.id.tvTotal);

		btnToday = (TextView) findViewById(R.id.btnToday);

		btnTomorrow = (TextView) findViewById(R.id.btnTomorrow);

		btnDate = (TextView) findViewById(R.id.btnDate);

		editName = (EditText) findViewById(R.id.editName);

		editPhone = (EditText) findViewById(R.id.editPhone);

		editIdCard = (EditText) findViewById(R.id.editIdCard);

		editMsg = (EditText) findViewById(R.id.editMsg);

		layoutPeople = (LinearLayout) findViewById(R.id.layoutPeople);

		listView = (ListView) findViewById(R.id.listView);

		Intent intent = getIntent();

		isTuNiu = intent.getBooleanExtra("tuniu", false);

		poiId = intent.getStringExtra("poiId");
		poiAddress = intent.getStringExtra("poiAddress");
		isIdCard = intent.getShortExtra("isIdCard", (short) 0);
		poiItemId = intent.getStringExtra("poiItemId");
		itemDesc = intent.getStringExtra("itemDesc");
		price = intent.getFloatExtra("price", 0);
		vipPrice = intent.getFloatExtra("vipPrice", 0);
		poi_stopBuyTime = intent.getStringExtra("poi_stopBuyTime");
		tips = intent.getStringExtra("tips");

		if (TextUtils.isEmpty(poi_stopBuyTime))
			poi_stopBuyTime = "23:59";

		name = SharedPreferencesUtil.getUserName(this);
		phone = SharedPreferencesUtil.getPhone(this);

		today = new Date();
		tomorrow = new Date();
		// Exactly 86,400,000 ms after now, so sdf yields the next calendar day's date.
		tomorrow.setTime(tomorrow.getTime() + (24 * 60 * 60 * 1000));

		tvName.setText(itemDesc);

		editName.setText(name);
		editPhone.setText(phone);

		// In isTuNiu mode the date buttons stay unset until the ticket response arrives and
		// handler message 1001 fills them.
		if (isTuNiu) {
			getDyfooTicketById();
		} else {
			try {
				tvTotal.setText(getString(R.string.price,
						String.format("%.2f", vipPrice * countNo)));

				// Both times are parsed from HH:mm only, so the comparison is by time of day: with
				// a cutoff of 17:00 and a current time of 18:30, stopTime is earlier and today is
				// disabled, leaving startDate empty.
				DateFormat df = new SimpleDateFormat("HH:mm");
				Date now = df.parse(df.format(new Date()));
				Date stopTime = sdf3.parse(poi_stopBuyTime);

				if (stopTime.compareTo(now) < 0) {
					btnToday.setText("今天\n不可订");
					btnToday.setEnabled(false);
				} else {
					startDate = sdf.format(today);
					btnToday.setText("今天\n" + sdf2.format(today));
					btnToday.setEnabled(true);
					btnToday.setSelected(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			btnTomorrow.setText("明天\n" + sdf2.format(tomorrow));
			// Falls back to tomorrow when today is past the cutoff or the parsing above threw.
			if (TextUtils.isEmpty(startDate)) {
				startDate = sdf.format(tomorrow);
				btnTomorrow.setSelected(true);
			}
		}

		if (isIdCard == 1) {
			editIdCard.setHint("请输入身份证号码（必填）");
		} else {
			editIdCard.setHint("请输入身份证号码");
		}

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnInfor).setOnClickListener(this);

		btnToday.setOnClickListener(this);
		btnTomorrow.setOnClickListener(this);
		btnDate.setOnClickListener(this);
		findViewById(R.id.btnDel).setOnClickListener(this);
		findViewById(R.id.btnAdd).setOnClickListener(this);
		findViewById(R.id.btnSubmit).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		case R.id.btnSubmit:
			addOrder();
			break;

		case R.id.btnInfor:
			if (tips != null) {
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("title", "预订须知");
				intent.putExtra("type", 1);
				intent.putExtra("webUrl", tips);
				this.startActivity(intent);
			}
			break;

		case R.id.btnToday:
			// today is refreshed on each click so the date follows the clock past midnight. In
			// isTuNiu mode, a day missing from prices breaks out early and leaves the current
			// selection and price unchanged.
			today = new Date();
			if (isTuNiu) {
				PriceCalendar selected = prices.get(sdf.format(today));
				if (selected == null) break;
				startDate = selected.departDate;
				price = selected.price;
				vipPrice = selected.price;
				tvTotal.setText(getString(R.string.price,
						String.format("%.2f", vipPrice * countNo)));
			} else {
				startDate = sdf.format(today);
				btnToday.setText("今天\n" + sdf2.format(today));
			}

			btnToday.setSelected(true);
			btnTomorrow.setSelected(false);
			btnDate.setSelected(false);
			break;

		case R.id.btnTomorrow:
			tomorrow = new Date();
			tomorrow.setTime(tomorrow.getTime() + (24 * 60 * 60 * 1000));
			if (isTuNiu) {
				PriceCalendar selected = prices.get(sdf.format(tomorrow));
				if (selected == null) break;
				startDate = selected.departDate;
				price = selected.price;
				vipPrice = selected.price;
				tvTotal.setText(getString(R.string.price,
						String.format("%.2f", vipPrice * countNo)));
			} else {
				startDate = sdf.format(tomorrow);
			}

			btnTomorrow.setText("明天\n" + sdf2.format(tomorrow));
			btnToday.setSelected(false);
			btnTomorrow.setSelected(true);
			btnDate.setSelected(false);
			break;

		case R.id.btnDate:
			if (isTuNiu) {
				Intent intent = new Intent(this, DateChoiceActivity.class);
				// isTuNiu mode chooses from the loaded price calendar in a separate screen; the
				// result comes back through onActivityResult with request code 1035.
				intent.putExtra("priceCalendar", priceCalendar);
				intent.putExtra("selected", selected);
				startActivityForResult(intent, 1035);
			} else {
				showPopWindowDate();
			}
			break;

		case R.id.btnDel:
			// Each change reprices the total, for example vipPrice 45.5 with countNo 3 shows
			// 136.50, and then adjusts the tourist rows.
			if (countNo > limitNumLow) {
				-- countNo;
				tvNumber.setText(String.valueOf(countNo));
				tvTotal.setText(getString(R.string.price,
						String.format("%.2f", vipPrice * countNo)));
				// Message 1004 drops the last tourist row, while 1003 in the plus branch appends
				// one.
				handler.sendEmptyMessage(1004);
			}
			break;

		case R.id.btnAdd:
			if (countNo < limitNumHigh) {
				++ countNo;
				tvNumber.setText(String.valueOf(countNo));
				tvTotal.setText(getString(R.string.price,
						String.format("%.2f", vipPrice * countNo)));
				handler.sendEmptyMessage(1003);
			}
			break;

		case R.id.bg_popup:
			if (popWinDate != null)
				popWinDate.dismiss();
			break;

		case R.id.popupwindow_calendar_last_month:
			if (calendar != null) {
				calendar.lastMonth();
			}
			break;

		case R.id.popupwindow_calendar_next_month:
			if (calendar != null) {
				calendar.nextMonth();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1035 && resultCode == RESULT_OK && data != null) {
			try {
				selected = data.getIntExtra("selected", 0);
				// The local shadows the field: this.selected is the index just returned, and the
				// local holds that calendar entry.
				PriceCalendar selected = priceCalendar.get(this.selected);
				startDate = selected.departDate;

				btnToday.setSelected(false);
				btnTomorrow.setSelected(false);
				btnDate.setSelected(true);

				btnDate.setText("选择\n" + sdf2.format(sdf.parse(startDate)));

				price = selected.price;
				vipPrice = selected.price;
				// Picking a new date resets the count to the minimum, and message 1002 rebuilds
				// the tourist rows to match it.
				countNo = limitNumLow;
				tvNumber.setText(String.valueOf(countNo));
				tvTotal.setText(getString(R.string.price,
						String.format("%.2f", vipPrice * countNo)));
				handler.sendEmptyMessage(1002);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("InflateParams")
	private void showPopWindowDate() {
		// The popup and its listeners are built once; later calls only show the same view again.
		if (popWinDate == null) {
			dateView = getLayoutInflater().inflate(
					R.layout.popupwindow_calendar, null);

			popWinDate = new PopupWindow(dateView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			showDate = (TextView) dateView
					.findViewById(R.id.popupwindow_calendar_month);

			calendar = (KCalendar) dateView.findViewById(R.id.popupwindow_calendar);
			showDate.setText(calendar.getCalendarYear() + "年"
					+ calendar.getCalendarMonth() + "月");

			// Opens the grid on startDate's month with that day highlighted; an unparsable
			// startDate falls back to the current date.
			if (!TextUtils.isEmpty(startDate)) {
				Date date = null;
				try {
					date = sdf.parse(startDate);
				} catch (ParseException e) {
					date = new Date();
					e.printStackTrace();
				}
				
				// Date.getYear counts from 1900 and getMonth from 0, hence both adjustments.
				int years = (date.getYear() + 1900);
				int month = (date.getMonth() + 1);

				showDate.setText(years + "年" + month + "月");
				calendar.showCalendar(years, month);
				calendar.setCalendarDayBgColor(startDate,
						R.drawable.calendar_date_focused);
			}

			List<String> list = new ArrayList<String>();
			list.add("2014-04-01");
			list.add("2014-04-02");
			calendar.addMarks(list, 0);
			dateView.findViewById(R.id.bg_popup).setOnClickListener(this);
			
			calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

				@Override
				@SuppressLint("SimpleDateFormat")
				public void onCalendarClick(int row, int col, String dateFormat) {

					// Takes the month between the two dashes of the clicked yyyy-MM-dd string.
					int month = Integer.parseInt(dateFormat.substring(
							dateFormat.indexOf("-") + 1,
							dateFormat.lastIndexOf("-")));

					// A click on a day from an adjacent month shifts the grid, with -11 and 11
					// covering the year wrap: a shown month of 1 and a clicked month of 12 give 1
					// - 12 = -11, so lastMonth. The checks below still run after the shift.
					if (calendar.getCalendarMonth() - month == 1
							|| calendar.getCalendarMonth() - month == -11) {
						calendar.lastMonth();
					} else if (month - calendar.getCalendarMonth() == 1
							|| month - calendar.getCalendarMonth() == -11) {
						calendar.nextMonth();
					} else {

						calendar.removeAllBgColor();
						calendar.setCalendarDayBgColor(dateFormat,
								R.drawable.calendar_date_focused);
					}
					
					if (TextUtils.isEmpty(dateFormat)) {
						showShortToast("请选择日期！");
					} else {
						try {
							DateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd");
							// Formatting and then parsing with yyyy-MM-dd truncates now to
							// midnight, so today itself passes the past-date check.
							Date now = df.parse(df.format(new Date()));
							Date minDate = sdf.parse(dateFormat);

							if (minDate.compareTo(now) < 0) {
								showShortToast("请选择未来的日期！");
								return;
							}

							// Despite its name, currentMonth holds whole days ahead: a date 181
							// days out exceeds 180 and is rejected.
							int currentMonth = (int) ((minDate.getTime() - now
									.getTime()) / (1000 * 60 * 60 * 24));
							
							if (currentMonth > 180) {
								showShortToast("选择日期不能超过半年");
								return;
							}
							
							// Once the cutoff has passed, today is disabled, but only a click on
							// today itself is rejected.
							DateFormat dfTime = new SimpleDateFormat("HH:mm");
							Date nowTime = dfTime.parse(dfTime.format(new Date()));
							
							Date stopTime = sdf3.parse(poi_stopBuyTime);
							if (stopTime.compareTo(nowTime) < 0) {
								btnToday.setText("今天\n不可订");
								btnToday.setEnabled(false);

								if (minDate.compareTo(now) == 0) {
									showShortToast("已经过了截止时间！");
									return;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						
						// Commits the clicked day as startDate; this runs even when the checks
						// above threw.
						try {
							startDate = dateFormat;
							btnToday.setSelected(false);
							btnTomorrow.setSelected(false);
							btnDate.setSelected(true);
							
							btnDate.setText("选择\n"
									+ sdf2.format(sdf.parse(startDate)));
						} catch (ParseException e) {
							e.printStackTrace();
						}

						
						popWinDate.dismiss();
					}
				}
			});

			calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

				@Override
				public void onCalendarDateChanged(int year, int month) {
					showDate.setText(year + "年" + month + "月");
				}
			});

			dateView.findViewById(R.id.popupwindow_calendar_last_month)
			.setOnClickListener(this);
			dateView.findViewById(R.id.popupwindow_calendar_next_month)
			.setOnClickListener(this);
		}

		// The background drawable, together with focus and outside-touch mode, lets touches
		// outside the popup dismiss it.
		popWinDate.setFocusable(true);
		popWinDate.setOutsideTouchable(true);
		popWinDate.setBackgroundDrawable(new BitmapDrawable());
		popWinDate.showAtLocation(dateView, Gravity.CENTER, 0, 0);
	}

	private void getDyfooTicketById() {
		Map<String, String> params = new HashMap<String, String>();

		final String url = "http://api.scenic.example/CarFormat_Server/poiInfo/getDyfooTicketById";

		params.put("poiItemId", poiItemId);

		// The hash is computed over params before it is added itself, so it covers only poiItemId.
		String hash = HttpUtils.getHash(params, "YOUR_HASH_KEY");

		params.put("hash", hash);

		String URL = HttpUtils.getURL(params, url);

		MyVolleyUtils.get(this, URL, new VolleyListener() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					
					String resCode = jsonObj.optString("resCode");

					if ("0".equals(resCode)) {
						POITicket info = GsonUtils.parseJSON(
								jsonObj.optJSONObject("resData").toString(),
								POITicket.class);

						limitNumLow = info.limitNumLow;
						limitNumHigh = info.limitNumHigh < limitNumHigh ? info.limitNumHigh : limitNumHigh;
						priceCalendar = info.priceCalendar;
						tips = info.notice;
						custInfoLimit = info.custInfoLimit;
						drawType = info.drawType;

						// Cleared before the refill so dates from an earlier response cannot stay
						// bookable.
						prices.clear();

						for (PriceCalendar item : priceCalendar) {
							prices.put(item.departDate, item);
						}
						
						// Widget updates are left to handler message 1001.
						handler.sendEmptyMessage(1001);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {

			}
		});
	}

	/**
	 * Description: 预订接口
	 * 
	 */
	private void addOrder() {
		// The loading state is shown first, so each failed check below must dismiss it before
		// leaving.
		showLoading(false);
		
		name = editName.getText().toString().trim();
		phone = editPhone.getText().toString().trim();
		idNumber = editIdCard.getText().toString().trim();
		orderDesc = editMsg.getText().toString().trim();

		if (TextUtils.isEmpty(startDate)) {
			showShortToast("请选择日期");
			dismLoading();
		} else if (TextUtils.isEmpty(name)) {
			showShortToast("请输入姓名");
			dismLoading();
		} else if (TextUtils.isEmpty(phone)) {
			showShortToast("请输入手机号码");
			dismLoading();
		} else if (!phone.matches("^1[3-9][0-9]\\d{8}$")) {
			showShortToast("手机号错误");
			dismLoading();
		} else if (isIdCard == 1 && TextUtils.isEmpty(idNumber)) {
			showShortToast("请填写身份证号码");
			dismLoading();
		} else if (!TextUtils.isEmpty(idNumber)
				&& !idNumber.matches("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")) {
			showShortToast("身份证号错误");
			dismLoading();
		} else {
			// Only these custInfoLimit values require a name and a valid ID for each tourist; the
			// first bad row stops the submit.
			if (isTuNiu
					&& ("2".equals(custInfoLimit) || "3".equals(custInfoLimit)
							|| "6".equals(custInfoLimit) || "7".equals(custInfoLimit))) {
				for (Tourist item : peoples) {
					if (TextUtils.isEmpty(item.name)
							|| TextUtils.isEmpty(item.psptId)) {
						showShortToast("请完善游客信息");
						dismLoading();
						return;
					} else if (!item.psptId
							.matches("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")) {
						showShortToast("身份证号错误");
						dismLoading();
						return;
					}
				}
			}

			final String url = "http://api.scenic.example/CarFormat_Server/poiOrder/addPoiOrder";

			Map<String, String> params = new HashMap<String, String>();

			// Outside isTuNiu mode, productId and touristList are sent empty and drawtype is fixed
			// at 8.
			if (isTuNiu) {
				params.put("productId", poiItemId);
				params.put("drawtype", String.valueOf(drawType));

				String touristList = GsonUtils.convertJSON(peoples);
				params.put("touristList", touristList);
			} else {
				params.put("productId", "");
				params.put("drawtype", "8");
				params.put("touristList", "");
			}

			params.put("poiType", "");
			params.put("poiName", "");
			// Single-day visit: the begin and end dates are both the selected date.
			params.put("beginDate", startDate);// 出游日期
			params.put("endDate", startDate);// 出游日期
			params.put("orderDesc", orderDesc);
			params.put("clubId", "");
			params.put("promoteId", "");
			params.put("userId", SharedPreferencesUtil.getUserId(this));
			params.put("name", name);// 姓名
			params.put("phone", phone);// 电话
			params.put("price", String.valueOf(price));
			params.put("poiId", poiId);

			// totalPrice uses vipPrice, while the price field above carries price, so in the
			// non-isTuNiu mode the two can differ.
			params.put("totalPrice",
					String.format("%.2f", vipPrice * countNo));// 价格
			params.put("countNo", String.valueOf(countNo));// 张数

			params.put("itemDesc", itemDesc);
			params.put("poiAddress", poiAddress);
			params.put("idNumber", idNumber);
			// The hash is computed after every other parameter is in place; any parameter added
			// after this line would not be covered by it.
			String hash = HttpUtils.getHash(params, "YOUR_HASH_KEY");

			params.put("hash", hash);

			MyVolleyUtils.post(this, url, params, new VolleyListener() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObj = new JSONObject(response);
						String resCode = jsonObj.optString("resCode");
						// On success resData is the order number; finishing this screen means
						// going back from payment skips the form.
						if ("0".equals(resCode)) {
							Intent intent = new Intent(SceneryOrderActivity.this,
									PaymentActivity.class);
							intent.putExtra("tPrice", String.format("%.2f", vipPrice * countNo));
							intent.putExtra("formatName", itemDesc);
							intent.putExtra("orderNO", jsonObj.optString("resData"));
							intent.putExtra("type", (short)2);
							startActivity(intent);
							finish();
						} else {
							String errCode = jsonObj.optString("errCode");
							// errCode 1006 gets its own message; every other code is mapped
							// through POIRequestUtils.
							if ("1006".equals(errCode)) {
								showShortToast("购买数量已经超出限制");
							} else {
								showShortToast(POIRequestUtils.getRrrCodeMsg(jsonObj
										.optString("errCode")));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showShortToast("网络服务异常");
					}
					dismLoading();
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					showShortToast("网络服务异常");
					dismLoading();
				}
			});
		}
	}

	/**
	 * Runs UI updates on the main thread: 1001 applies the ticket response, 1002 rebuilds the
	 * tourist rows, 1003 appends a row and 1004 removes the last row.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				try {
					// With an empty calendar, btnDate is disabled, no date is chosen, and the
					// total uses whatever vipPrice the intent supplied.
					if (priceCalendar.isEmpty()) {
						btnDate.setEnabled(false);
					} else {
						// The default date is the first available of today, then tomorrow, then
						// the first calendar entry, and price follows whichever is picked.
						PriceCalendar selected = prices.get(sdf.format(today));
						if (selected == null) {
							btnToday.setText("今天\n不可订");
							btnToday.setEnabled(false);
						} else {
							startDate = sdf.format(today);
							btnToday.setText("今天\n" + sdf2.format(today));
							btnToday.setEnabled(true);
							btnToday.setSelected(true);

							price = selected.price;
							vipPrice = selected.price;
						}

						selected = prices.get(sdf.format(tomorrow));
						if (selected == null) {
							btnTomorrow.setText("明天\n不可订");
							btnTomorrow.setEnabled(false);
						} else {
							btnTomorrow.setText("明天\n" + sdf2.format(tomorrow));
							btnTomorrow.setEnabled(true);
							if (TextUtils.isEmpty(startDate)) {
								startDate = sdf.format(tomorrow);
								btnTomorrow.setSelected(true);

								price = selected.price;
								vipPrice = selected.price;
							}
						}

						btnDate.setEnabled(true);

						if (TextUtils.isEmpty(startDate)) {
							PriceCalendar selectedDate = priceCalendar.get(0);
							startDate = selectedDate.departDate;
							btnDate.setSelected(true);
							btnDate.setText("选择\n"
									+ sdf2.format(sdf.parse(startDate)));

							price = selectedDate.price;
							vipPrice = selectedDate.price;
						}
					}

					// Both branches end by resetting the count to the server minimum and sending
					// 1002 to size the tourist rows.
					countNo = limitNumLow;

					tvNumber.setText(String.valueOf(countNo));
					tvTotal.setText(getString(R.string.price,
									String.format("%.2f", vipPrice * countNo)));
					this.sendEmptyMessage(1002);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 1002:
				// Rebuilding makes countNo fresh Tourist objects, so names and IDs typed earlier
				// are discarded.
				if ("1".equals(custInfoLimit) || "4".equals(custInfoLimit) || "5".equals(custInfoLimit)) {
					layoutPeople.setVisibility(View.GONE);
				} else {
					layoutPeople.setVisibility(View.VISIBLE);
					peoples.clear();
					for (int i = 0; i < countNo; i++) {
						peoples.add(new Tourist());
					}
					listView.setAdapter(new PeoPleAdapter());
				}
				break;

			case 1003:
				if ("1".equals(custInfoLimit) || "4".equals(custInfoLimit) || "5".equals(custInfoLimit)) {
					layoutPeople.setVisibility(View.GONE);
				} else {
					layoutPeople.setVisibility(View.VISIBLE);
					// Each add or remove replaces the adapter so the list redraws every row from
					// peoples.
					peoples.add(new Tourist());
					listView.setAdapter(new PeoPleAdapter());
				}
				break;

			case 1004:
				if ("1".equals(custInfoLimit) || "4".equals(custInfoLimit) || "5".equals(custInfoLimit)) {
					layoutPeople.setVisibility(View.GONE);
				} else {
					layoutPeople.setVisibility(View.VISIBLE);
					peoples.remove(peoples.size() - 1);
					listView.setAdapter(new PeoPleAdapter());
				}
				break;
			}
		}
	};

	/**
	 * Binds each entry of peoples to one row holding a name field and an ID field.
	 */
	class PeoPleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return peoples.size();
		}

		@Override
		public Tourist getItem(int position) {

			Tourist tourist = null;
			try {
				// An out-of-range position yields null instead of throwing.
				tourist = peoples == null ? null : peoples.get(position);
			} catch (IndexOutOfBoundsException e) {
				
			}
			return tourist;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Tourist item = getItem(position);

			// A newly inflated row gets its holder through the tag set inside the ViewHolder
			// constructor.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_of_people_ticket, null);
				new ViewHolder(convertView);
			}
			ViewHolder mHolder = (ViewHolder) convertView.getTag();
			// The position is updated before setText, so the watchers that setText fires write
			// into this row's Tourist rather than the one the recycled view showed before.
			mHolder.updatePosition(position);
			// Positions below 9 get a leading space so the labels line up: position 0 shows " 1",
			// and position 9 shows "10".
			mHolder.itemName.setText("出游人" + (position < 9 ? " " : "")
					+ (position + 1));
			mHolder.editName.setText(item.name);
			mHolder.editIdCard.setText(item.psptId);

			return convertView;
		}

	}

	/**
	 * Holds one row's widgets; its watchers copy every edit into the entry of peoples at
	 * mPosition.
	 */
	class ViewHolder {
		private int mPosition;
		TextView itemName;
		EditText editName;
		EditText editIdCard;

		ViewHolder(View view) {
			itemName = (TextView) view.findViewById(R.id.itemName);
			editName = (EditText) view.findViewById(R.id.editName);
			editIdCard = (EditText) view.findViewById(R.id.editIdCard);

			// Watchers are attached once per row view, so they follow mPosition instead of
			// capturing a fixed index.
			editName.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					peoples.get(mPosition).name = s.toString();
				}
			});

			editIdCard.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					peoples.get(mPosition).psptId = s.toString();
				}
			});

			view.setTag(this);
		}

		void updatePosition(int position) {
			mPosition = position;
		}
	}
}
