/*
 * Shows a confirmation summary for an order whose details arrive as intent extras, applies a
 * coupon, and submits the order. onCreate calls init, which reads the extras and adds one row per
 * priced line to the item list, then getFormatCoupons fetches coupons and applies the first with
 * flag "0" as a discount row at the end of that list. Tapping the coupon row opens a chooser, and
 * onActivityResult replaces or removes that discount row. Confirm sends the order with the
 * displayed total and, on success, opens payment. A non-empty coupon means the last row of the
 * item list is the discount row, and delLastItem relies on this.
 */
package com.nornetra.ejy.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.model.OtherService;
import com.nornetra.ejy.model.Ticket;
import com.nornetra.ejy.model.TicketBase;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener{
	
	private String releaseId;       //发布类型ID
	private String formatId;
	private String formatName;      //名称
	private String clubId;          //俱乐部ID
	private String userId;          //下单的用户ID
	
	/**
	 * Coupons from getFormatCoupons; stays null unless that response has resCode "0", yet
	 * onActivityResult iterates it when a non-empty id comes back.
	 */
	private ArrayList<Ticket> tlist;
	private ArrayList<OtherService> mlist;
	
	private TextView title, format, desc;
	private ImageView back;
	private TextView totalPrice;
	private LinearLayout item;
	private String leaderId;     //领队ID
	private String adultPrice;         //成员成年价格
	private String childPrice;         //成员儿童价格
	private String adult;             //成年数量
	private String child;             //儿童数量
	/**
	 * Undiscounted total from the intent; every discount is subtracted from this value rather than
	 * from the displayed total, so switching coupons never stacks discounts.
	 */
	private String tPrice;            //总价格
	private String userName;         //用户姓名
	private String userTel;            //用户电话
	private String userIdcard;        //用户身份证
	private String userDesc;         //用户备注
	private String services;         //用户选择的其他服务
	/**
	 * Empty means no coupon applied; starting as "" keeps the equals checks in onActivityResult
	 * and the order request free of null.
	 */
	private String coupon = "";            //用户使用的优惠券
	
	private Button confirm;
	private LinearLayout linear_ticket, ticketitem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		View linear = findViewById(R.id.actionBar);
        setActionBarLayout(linear);
        init();
        // The loading indicator shown here is dismissed by either callback of getFormatCoupons.
        showLoading(false);
        getFormatCoupons();
		
	}
	
	private void addItem(String str1, String str2, String str3){
		View v = getLayoutInflater().inflate(R.layout.ordered_item, null);
    	TextView txt1 = (TextView)v.findViewById(R.id.txt1);
    	TextView txt2 = (TextView)v.findViewById(R.id.txt2);
    	TextView txt3 = (TextView)v.findViewById(R.id.txt3);
    	txt1.setText(str1);
    	txt2.setText(str2);
    	txt3.setText(str3);
    	item.addView(v);
	}
	
	/**
	 * Removes the last row; callers invoke it only while a coupon is applied, when that row is the
	 * discount row.
	 */
	private void delLastItem(){
		int last = item.getChildCount();
		if(last > 0){
			item.removeViewAt(last-1);
		}
	}
	
	private void createOrder(){
		// Only the part of each price before the first "/" is sent, so "100/人" becomes "100"; the
		// total sent is the displayed text, which includes any discount.
		ClubFormatInfoUtils.getInstance().createOrder(ConfirmOrderActivity.this, releaseId, formatId,
				formatName, clubId, userId, leaderId, adultPrice.split("\\/")[0], childPrice.split("\\/")[0],
				adult, child, totalPrice.getText().toString(), userName, userTel, userIdcard, userDesc,
				services, coupon, new VolleyListener() {
					
					private String orderNO;

					@Override
					public void onErrorResponse(VolleyError error) {
						dismLoading();
						showShortToast("网络服务异常");
					}
					
					@Override
					public void onResponse(String response) {
						dismLoading();
						try {
							JSONObject obj = new JSONObject(response);
							String resCode = obj.optString("resCode");
							// Read before resCode is checked; the Runnable below passes it to
							// payment only on success.
							orderNO = obj.optString("resData");
							if("0".equals(resCode)){
								ConfirmOrderActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(ConfirmOrderActivity.this, PaymentActivity.class);
										intent.putExtra("tPrice", totalPrice.getText().toString());
										intent.putExtra("formatName", formatName);
										intent.putExtra("orderNO", orderNO);
										intent.putExtra("type", (short)0);
										// Result code 18 is set before finish so the screen that
										// started this one learns the order was created.
										setResult(18);
										startActivity(intent);
										finish();
									}
								});
								
							}else{
								showShortToast(ErrCodeUtils.getRrrCodeMsg(
										obj.optString("errCode")));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.linear_ticket:
			Intent intent = new Intent(this, UseTicketActivity.class);
			intent.putExtra("releaseId", releaseId);
			intent.putExtra("tPrice", tPrice);
			intent.putExtra("userId", userId);
			intent.putExtra("coupon", coupon);
			// Request code 0x11 is matched in onActivityResult; the chooser receives the
			// undiscounted total and the currently applied coupon id.
			startActivityForResult(intent, 0x11);
			break;
		case R.id.confirm:
			showLoading(false);
			createOrder();
			break;

		default:
			break;
		}
	}

	@Override
	public void init() {
		Bundle bundle = getIntent().getExtras();   //获取参数列表
		// The service list is expected in the extras, since init iterates it without a null check.
		mlist = bundle.getParcelableArrayList("mlist");    //获取其他服务
		releaseId = getIntent().getStringExtra("releaseId");
		formatId = getIntent().getStringExtra("formatId");
		formatName = getIntent().getStringExtra("formatName");
		clubId = getIntent().getStringExtra("clubId");
		userId = getIntent().getStringExtra("userId");
		leaderId = getIntent().getStringExtra("leaderId");
		adultPrice = getIntent().getStringExtra("adultPrice");
		childPrice = getIntent().getStringExtra("childPrice");
		adult = getIntent().getStringExtra("adult");
		child = getIntent().getStringExtra("child");
		tPrice = getIntent().getStringExtra("tPrice");
		userName = getIntent().getStringExtra("userName");
		userTel = getIntent().getStringExtra("userTel");
		userIdcard = getIntent().getStringExtra("userIdcard");
		userDesc = getIntent().getStringExtra("userDesc");
		services = getIntent().getStringExtra("services");
		
		back = (ImageView) findViewById(R.id.btn_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ConfirmOrderActivity.this.finish();
			}
		});
		title = (TextView) findViewById(R.id.tv_title);
		title.setText("确认订单");
		format = (TextView) findViewById(R.id.format);
		totalPrice = (TextView) findViewById(R.id.totalPrice);
		desc = (TextView) findViewById(R.id.desc);
		item = (LinearLayout) findViewById(R.id.item);
		linear_ticket = (LinearLayout) findViewById(R.id.linear_ticket);
		ticketitem = (LinearLayout) findViewById(R.id.ticketitem);
		confirm = (Button) findViewById(R.id.confirm);
		format.setText(formatName);
		totalPrice.setText(tPrice);
		
		// The row price is price × count, e.g. adultPrice "12.5" and adult "3" give
		// 12.5*1000*3/1000 = 37.5, shown as "37.50".
		String aprice = get2Double(Double.parseDouble(adultPrice)*1000*Integer.parseInt(adult)/1000);
		addItem("成人", "x " + adult, "¥ " + aprice);
		// The adult row is always added; the child row only when the child count is above zero.
		if(Integer.parseInt(child) > 0){
			String cprice = get2Double(Double.parseDouble(childPrice)*1000*Integer.parseInt(child)/1000);
			addItem("儿童", "x " + child, "¥ " + cprice);
		}
		for(OtherService ser : mlist){
			if(ser.checked){
				// Price × num1 × num2, e.g. price "20", num1 2, num2 3 give "120.00"; the label
				// shows num2 days, then num1 and the unit.
				String p = get2Double(Double.parseDouble(ser.price)*1000*ser.num1*ser.num2/1000);
        		addItem(ser.item_name, ser.num2 + "天/" + ser.num1 + ser.unit, "¥ " + p);
			}
		}
		confirm.setOnClickListener(this);
		linear_ticket.setOnClickListener(this);
	}
	
	private String get2Double(double a){
		// "#0.00" keeps at least one integer digit and exactly two decimals, so 0.5 becomes
		// "0.50".
		DecimalFormat df = new DecimalFormat("#0.00");
		return df.format(a);
	}
	
	private void getFormatCoupons(){
		ClubFormatInfoUtils.getInstance().getFormatCoupons(ConfirmOrderActivity.this,
				releaseId, userId, tPrice, new VolleyListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				dismLoading();
				showShortToast("网络服务异常");
			}
			
			@Override
			public void onResponse(String response) {
				dismLoading();
				Gson gson = new Gson();
				TicketBase ticketlist = gson.fromJson(response, TicketBase.class);
				// tlist is set only on success; on failure an error toast is shown and the loop
				// below sees whatever tlist already holds.
				if ("0".equals(ticketlist.resCode)) {
					tlist = ticketlist.resData.list;
				} else {
					showShortToast(ErrCodeUtils.getRrrCodeMsg(ticketlist.errCode));
				}
				if(tlist != null && !tlist.isEmpty()){
					for(Ticket t : tlist){
						// Only the first coupon with flag "0" is applied automatically; the break
						// stops after it, keeping a single discount row.
						if("0".equals(t.flag)){
							linear_ticket.setVisibility(LinearLayout.VISIBLE);
							addItem("优惠券抵扣", "", "-¥ " + t.money);
							// using_limit "0" shows a plain reduction; any other value shows it as
							// a spending threshold before the reduction.
							if("0".equals(t.using_limit)){
								desc.setText("立减" + t.money+"元");
							}else{
								desc.setText("满" + t.using_limit + "减" + t.money + "元");
							}
							coupon = t.coupon_id;
							// E.g. tPrice "100" and money "15" give (100000 - 15000)/1000 = 85,
							// shown as "85.00".
							String temp = get2Double((Double.parseDouble(tPrice)*1000 -
									Double.parseDouble(t.money)*1000)/1000);
							totalPrice.setText(temp);
							break;
						}
					}
				}
			}
		});
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
		switch (requestCode){
		case 0x11:
			if(resultCode == RESULT_OK && data != null){
				String id = data.getStringExtra("id");
				// An empty id means the chooser cleared the coupon: the discount row and
				// discounted total are undone only if a coupon was applied.
				if("".equals(id)){
					ticketitem.setVisibility(LinearLayout.INVISIBLE);   //设置优惠券不显示
					if(!"".equals(coupon)){
						coupon = "";
						delLastItem();
						totalPrice.setText(tPrice);
					}
				}else{
					ticketitem.setVisibility(LinearLayout.VISIBLE);
					// Returning the coupon already applied changes nothing, so the method returns
					// early.
					if(!coupon.equals(id)){
						Ticket t = null;
						// Finds the returned id among the fetched coupons; if none matches, the
						// current coupon and rows stay as they are.
						for(Ticket t1 : tlist){
							if(id.equals(t1.coupon_id)){
								t = t1;
								break;
							}
						}
						if(t != null){
							// The previous discount row is removed first, so the list never holds
							// two discount rows.
							if(!"".equals(coupon)){
								delLastItem();
							}
							addItem("优惠券抵扣", "", "-¥ " + t.money);
							if("0".equals(t.using_limit)){
								desc.setText("立减" + t.money+"元");
							}else{
								desc.setText("满" + t.using_limit + "减" + t.money + "元");
							}
							coupon = t.coupon_id;
							// Subtracts from the original tPrice, e.g. switching from a 15 to a 20
							// coupon on 100 shows "80.00", not "65.00".
							String temp = get2Double((Double.parseDouble(tPrice)*1000 -
									Double.parseDouble(t.money)*1000)/1000);
							totalPrice.setText(temp);
						}
						
					}else{
						return;
					}
				}
			}else{
				// A cancelled chooser or a missing result Intent leaves the coupon, rows and total
				// unchanged.
				return;
			}
			break;
			
		default:
			break;
		}
	}
}
