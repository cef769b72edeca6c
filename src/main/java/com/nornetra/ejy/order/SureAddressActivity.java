/*
 * Lets the user pick one delivery address from the server's list and hand it back to the calling
 * screen. Loading is a chain: init requests a token, its success posts message 17, the handler
 * clears mlist and calls getAddressList, and parsed rows fill mlist before message 18 refreshes
 * the list. The adapter and the activity share mlist and each row's chooseflag. Ticking a row's
 * checkbox keeps at most one flag at "1" and sends that address id to updateDefault. The manage
 * button returns the ticked address. A child screen finishing with result code 822 restarts the
 * token-then-list chain.
 */
package com.nornetra.ejy.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.model.Area_Address_add;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.ShopAreaUtils;
import com.nornetra.ejy.utils.VolleyListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 确认地址
 *
 */

public class SureAddressActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private TextView mTitle;
	private ListView mListView;
	private RelativeLayout btn_add;
	private MyAdapter adapter;
	private List<Area_Address_add> mlist;
	private String deliveryAddressId;
	private String name;
	private String phone;
	private String detailAddress;
	private String flag;
	private String token = "";
	private Button btn_manage = null;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper, and
	 * every network callback routes its UI work through these message codes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showShortToast("网络服务异常！");
				dismLoading();
				break;
			case 18:
				dismLoading();
				adapter.notifyDataSetChanged();
				break;
			// Message 17 comes only after a token was obtained; clearing first means a reload
			// replaces the rows instead of appending a second copy.
			case 17:
				mlist.clear();
				getAddressList();
				break;
			case 68:
				dismLoading();
				break;
			case 822:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_buy_sure_order);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
	}

	/**
	 * Must run before any network reply arrives, because the handler and the parse step use
	 * adapter and mlist, which are created here.
	 */
	public void init() {
		mTitle = (TextView) findViewById(R.id.tv_title);
		mListView = (ListView) findViewById(R.id.listview);
		btn_add = (RelativeLayout) findViewById(R.id.btn_add);
		btn_manage = (Button) findViewById(R.id.btn_manage);
		mlist = new ArrayList<Area_Address_add>();
		adapter = new MyAdapter(SureAddressActivity.this, mlist);
		mListView.setAdapter(adapter);
		mTitle.setText("确认地址");
		getAgent_token();
		btn_add.setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		btn_manage.setOnClickListener(this);
	}

	/**
	 * 获取用户地址
	 */

	protected void getAddressList() {
		// The loading indicator is dismissed by message 0, 18 or 68, one of which each path below
		// posts.
		showLoading(false);
		ShopAreaUtils.getInstance().getAddressList(SureAddressActivity.this,
				token, SharedPreferencesUtil.getUserId(this),
				new VolleyListener() {
					public void onErrorResponse(VolleyError error) {
						handler.sendMessage(handler.obtainMessage(0));
					}

					public void onResponse(String response) {
						try {
							List<Area_Address_add> list_add = parseAddressData(response);
							if (list_add != null) {
								mlist.addAll(list_add);
							}
							handler.sendMessage(handler.obtainMessage(18));
						} catch (JSONException e) {
							handler.sendMessage(handler.obtainMessage(68));
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Reads resData only when resCode parses to 0; any other code yields no rows. Each row's bean
	 * is appended straight to mlist and the returned list stays empty, so the rows reach the
	 * screen through mlist itself.
	 */
	private List<Area_Address_add> parseAddressData(String data)
			throws JSONException {
		List<Area_Address_add> list = new ArrayList<Area_Address_add>();
		JSONObject jsonObject = new JSONObject(data);
		String resCode = jsonObject.getString("resCode");
		if (Integer.parseInt(resCode) == 0) {
			JSONArray array = jsonObject.getJSONArray("resData");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);

				// These fields are overwritten per row, so after the loop they hold the values of
				// the last row.
				deliveryAddressId = object.getString("deliveryAddressId");
				name = object.getString("name");
				phone = object.getString("phone");
				detailAddress = object.getString("detailAddress");
				flag = object.getString("flag");
                // ss is "1" only when the server flag is exactly "1": flags "1", "0", "2" give
                // "1", "0", "0".
                String ss = "0";
				if(flag.equals("1")) {  //默认地址就是1
					ss="1";
				}
				Area_Address_add bean = new Area_Address_add(phone, "", flag,
						deliveryAddressId,
						name, detailAddress,ss);
				mlist.add(bean);
			}
		}
		return list;
	}

	/**
	 * 获取token
	 */

	private void getAgent_token() {
		// On success the token is stored in the field before message 17 is sent, so getAddressList
		// and updateDefault read the new value.
		ShopAreaUtils.getInstance().getToken(SureAddressActivity.this,
				new VolleyListener() {
					public void onErrorResponse(VolleyError error) {
						handler.sendMessage(handler.obtainMessage(68));
					}

					public void onResponse(String response) {
						try {
							JSONObject jsonObj = new JSONObject(response);
							String resCode = jsonObj.optString("resCode");

							// A non-zero resCode posts nothing, so the list is not loaded and the
							// loading indicator stays as it is.
							if ("0".equals(resCode)) {
								token = jsonObj.optString("resData");
								handler.sendMessage(handler.obtainMessage(17,
										token));
							}
						} catch (JSONException e) {
							handler.sendMessage(handler.obtainMessage(68));
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_add:
			Intent intent = new Intent(SureAddressActivity.this,
					Add_AddressActivity.class);
			// Request code 822 matches the result code onActivityResult reloads on.
			startActivityForResult(intent, 822);
			SureAddressActivity.this.overridePendingTransition(
					android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		case R.id.btn_manage:
			Address_adds = new ArrayList<Area_Address_add>();
			Address_adds.clear();
			// Collects every row whose chooseflag is "1"; the checkbox handler keeps this at zero
			// or one entry.
			for (int i = 0; i < mlist.size(); i++) {
				if ("1".equals(mlist.get(i).chooseflag)) {
					Address_adds.add(mlist.get(i));
				}
			}
			// With no ticked row the size is 0, so the toast is shown and the screen stays open.
			if (Address_adds.size() == 1) {
				Intent intent2 = new Intent();
				// The cast selects the Serializable overload of putExtra for the ArrayList.
				intent2.putExtra("addresslist",
						(Serializable) Address_adds);
				// The chosen address goes back to the caller under the "addresslist" key with
				// result code 1075.
				setResult(1075, intent2);
				SureAddressActivity.this.overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				finish();
			} else {
				showShortToast("您只能选择一个默认地址！");
			}

			break;
		default:
			break;
		}
	}

	// 更新默认地址
	private void updateDefault(String agent_token, String userId,
			String deliveryAddressId) {
		// Replies are reported as message 22 on success and 1092 otherwise, with the server's
		// errCode attached as obj when one is present.
		ShopAreaUtils.getInstance().updateDefaultDeliveryAddress(
				SureAddressActivity.this, agent_token, userId,
				deliveryAddressId, new VolleyListener() {
					public void onErrorResponse(VolleyError error) {
						handler.sendMessage(handler.obtainMessage(1092));
					}

					public void onResponse(String response) {
						try {
							JSONObject jsonObj = new JSONObject(response);
							String resCode = jsonObj.getString("resCode");
							if ("0".equals(resCode)) {
								handler.sendMessage(handler.obtainMessage(22));
							} else {
								String str = jsonObj.getString("errCode");
								handler.sendMessage(handler.obtainMessage(1092,
										str));
							}
						} catch (JSONException e) {
							handler.sendMessage(handler.obtainMessage(1092));
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Builds the row's view lookups once and stores itself as the tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		CheckBox checkbox;
		TextView name;
		TextView buy_address;
		TextView phone;

		public ViewHolder(View convertView) {
			checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			name = (TextView) convertView.findViewById(R.id.name);
			buy_address = (TextView) convertView.findViewById(R.id.buy_address);
			phone = (TextView) convertView.findViewById(R.id.phone);
			convertView.setTag(this);
		}
	}

	/**
	 * Holds the same list object as mlist, so rows the activity adds or clears show after
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {
		private List<Area_Address_add> mList;
		private Context mContext;

		public MyAdapter(Context context, List<Area_Address_add> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.area_buy_address_item, null);
				// the holder stores itself as the view's tag
				new ViewHolder(convertView);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			final Area_Address_add item = mList.get(position);
			holder.name.setText(item.name);
			holder.buy_address.setText(item.detailAddress);
			holder.phone.setText(item.phone);
			// The checkbox state is set on every bind because recycled views keep the previous
			// row's tick.
			if ("1".equals(item.chooseflag)) {
				holder.checkbox.setChecked(true);
			} else {
				holder.checkbox.setChecked(false);
			}
			// A new listener is set on each bind, so position always refers to the row currently
			// shown in this view.
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Area_Address_add bean = mList.get(position);
					// Clicking a ticked row clears it, leaving no choice; clicking another row
					// first resets every flag, e.g. rows flagged 0,1,0 become 0,0,1 after clicking
					// the third.
					if ("1".equals(bean.chooseflag)) {
						bean.chooseflag = "0";
						holder.checkbox.setChecked(false);
					} else {
						for (Area_Address_add tb : mList) {
							tb.chooseflag = "0";
						}
						bean.chooseflag = "1";
						holder.checkbox.setChecked(true);
					}
					// Called whether the row was ticked or unticked, always with this row's
					// address id.
					updateDefault(
							token,
							SharedPreferencesUtil.getUserId(SureAddressActivity.this),
							mList.get(position).deliveryAddressId);
					adapter.notifyDataSetChanged();
					handler.sendMessage(handler.obtainMessage(822));
				}
			});

			return convertView;
		}
	}

	List<Area_Address_add> Address_adds = null;

	/**
	 * Only result code 822 triggers a reload; the request code is not checked.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 822) {
			getAgent_token();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * listVive条目点击时触发
	 */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(SureAddressActivity.this,
				AddressDetailActivity.class);
		// Position indexes mlist directly, since the list view has no header rows.
		intent.putExtra("deliveryAddressId",
				mlist.get(position).deliveryAddressId);
		startActivityForResult(intent, 822);
	}

}
