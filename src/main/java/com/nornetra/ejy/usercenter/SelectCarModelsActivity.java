/*
 * Lets the user pick a car brand from a server-loaded list, or type a custom car model.
 * getCarBrandList fills brands and posts message 17 so the handler hands the full list to the
 * adapter. Typing in the search box filters that list into sBrands, and the side bar scrolls to
 * the first brand for a letter. Tapping a brand opens SelectCarDetailsActivity, and a result of
 * 1018 closes this screen too. The custom-model dialog sends the text through updateUserInfo,
 * which stores it and finishes on success.
 */
package com.nornetra.ejy.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.dialog.BrandAdapter;
import com.nornetra.ejy.dialog.UpdateDialog;
import com.nornetra.ejy.dynamic.SelectCarDetailsActivity;
import com.nornetra.ejy.model.CarBrand;
import com.nornetra.ejy.model.GetCarBrandList;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.UserUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.SideBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCarModelsActivity extends BaseActivity implements
        View.OnClickListener {

	private TextView mTitle, tvShow;
	private ImageView btnDelete;
	private SideBar sideBar;
	private EditText edtSearch;
	private UpdateDialog mDialog;
	private ListView mListView;
	private BrandAdapter mAdapter;

	/**
	 * Full brand list from the last successful response; it stays null until then, so the search
	 * and lookup code both guard against null. sBrands is one reused buffer that is cleared and
	 * refilled on each non-empty search.
	 */
	private ArrayList<CarBrand> brands;
	private ArrayList<CarBrand> sBrands = new ArrayList<CarBrand>();
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// What 0 shows a network error toast from either request. What 17 pushes the freshly
		// loaded brands into the adapter.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showShortToast("网络服务异常！");
				break;
			case 17:
				mAdapter.setList(brands);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car_models);

		init();
	}

	@Override
	public void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		
		mTitle = (TextView) findViewById(R.id.tv_title);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		btnDelete = (ImageView) findViewById(R.id.btn_edt_delete);
		mListView = (ListView) findViewById(R.id.lv_car_brand);
		sideBar = (SideBar) findViewById(R.id.sideBar1);
		tvShow = (TextView) findViewById(R.id.tv_show_txt);

		mTitle.setText("车型选择");
		
		mAdapter = new BrandAdapter(this);
		mListView.setAdapter(mAdapter);
		
		// The request runs asynchronously, so the list stays empty until message 17 arrives.
		getCarBrandList();
		
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_other).setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				tvShow.setVisibility(View.VISIBLE);
				tvShow.setText(s);
				// A result of -1 (no match, or brands not loaded yet) leaves the list scroll
				// position unchanged.
				int position = searchPosition(s);
				if(position >= 0) {
					mListView.setSelection(position);
				} 
			}
			
			@Override
			public void onTouchCancel() {
				tvShow.setVisibility(View.GONE);
			}
		});
		
		
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every keystroke, so the filter and the delete button's visibility always
				// follow the current trimmed text.
				searchCar(s.toString().trim());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setSelected(true);
				// The adapter may be showing the filtered sBrands rather than brands, so the item
				// is read from the adapter and the position maps to the visible row.
				CarBrand item = mAdapter.getItem(position);
				Intent intent = new Intent(SelectCarModelsActivity.this,
						SelectCarDetailsActivity.class);
				intent.putExtra("bid", item.car_brand_id);
				intent.putExtra("brand", item.car_brand);
				// onActivityResult closes this screen when this request returns 1018.
				startActivityForResult(intent, 1016);
			}
		});
	}

	
	/**
	 * Returns the index of the first brand whose upper-cased pinyin starts with s. The letter from
	 * the side bar must be upper case to match.
	 */
	private int searchPosition(String s) {
		for(int i=0; brands != null && i < brands.size(); i++) {
			CarBrand brand = brands.get(i);
			if(brand.car_brand_py.toUpperCase().startsWith(s)) {
				return i;
			}
		}
		return -1;
	}
	
	protected void searchCar(String s) {
		// An empty query restores the full list and hides the clear button.
		if(s.equals("")) {
			btnDelete.setVisibility(View.INVISIBLE);
			mAdapter.setList(brands);
		} else {
			btnDelete.setVisibility(View.VISIBLE);
			
			sBrands.clear();
			int size = brands == null ? 0 : brands.size();
			for(int i = 0; i < size; i++) {
				CarBrand brand = brands.get(i);
				// A brand matches on a prefix of its name, a case-insensitive prefix of its
				// pinyin, or a prefix of its initials. For example, pinyin "BaoMa" matches "ba"
				// through the pinyin and "bm" through the initials "BM".
				if(brand.car_brand.startsWith(s) || brand.car_brand_py.toLowerCase().startsWith(s.toLowerCase())
						|| getFirstSpell(brand.car_brand_py).toLowerCase().startsWith(s.toLowerCase())) {
					sBrands.add(brand);
				}
			}
			
			mAdapter.setList(sBrands);
		}
	}
	
	/**
	 * Keeps only the upper-case ASCII letters A to Z, in order, so a capitalized pinyin such as
	 * "BaoMa" yields "BM". A pinyin written all in lower case yields an empty string.
	 */
	private String getFirstSpell(String pinyin) {
		String pinyinName = "";
	    char[] nameChar = pinyin.toCharArray();
	    for (int i = 0; i < nameChar.length; i++) {
	        if (nameChar[i] >= 0x41 && nameChar[i] <= 0x5A) {
	            pinyinName += nameChar[i];
	        }
	    }
	    return pinyinName;
	}

	//车品牌列表
	private void getCarBrandList() {
		showLoading(false);

		BaseRequestUtils.getInstance()
			.getCarBrandList(this, new VolleyListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(0));
				
				dismLoading();
			}
			
			@Override
			public void onResponse(String json) {
				Log.e("SelectCarModelsActivity", "getCarBrandList---" + json);
				
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resCode = jsonObj.optString("resCode");
					// Only resCode "0" counts as success. Any other code shows the message mapped
					// from errCode.
					if("0".equals(resCode)) {
						GetCarBrandList brandList = GsonUtils
								.parseJSON(json, GetCarBrandList.class);

						ArrayList<CarBrand> resData = brandList.resData;
						// Keeps a shallow copy of the parsed list, so later filtering never alters
						// resData itself.
						brands = (ArrayList<CarBrand>) resData.clone();

						// The adapter update goes through the handler rather than being called
						// directly here.
						handler.sendMessage(handler.obtainMessage(17));
					}else {
						String errCode = jsonObj.optString("errCode");
						showShortToast(BaseRequestUtils.getRrrCodeMsg(errCode));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Reached on success, on server error and after a JSONException, so the loading
				// indicator is dismissed in each of these cases.
				dismLoading();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_edt_delete:
			// Clearing the text fires the TextWatcher, which restores the full list and hides this
			// button.
			edtSearch.setText("");
			break;
		case R.id.btn_other:
			showDialog("");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1016 && resultCode == 1018) {
			//选中车型后关闭车品牌选择页面
			finish();
		}
	}

	private void showDialog(final String address) {
		// The dialog and its listener are built once and reused on later opens.
		if (mDialog == null) {
			mDialog = new UpdateDialog(this, R.style.mycall, "选择车型","输入您的车型", "确定", "取消",
					new UpdateDialog.MyDialogListener() {
						@Override
						public void ok(String text) {
							// Rejects empty input and anything over 20 characters, keeping the
							// dialog open in both cases.
							if ("".equals(text)) {
								showShortToast("车型不能为空！");
							} else if (text.length() > 20) {
								showShortToast("您输入的内容应在20字以内！");
							} else {
								mDialog.dismiss();
								updateUserInfo(text);
							}
						}

						@Override
						public void cancel() {
							mDialog.dismiss();
						}
					});
		}
		mDialog.show();
		// Sets the message after show(). It then selects everything after the first 【…】 segment.
		// For "【前缀】abc", replaceFirst leaves "abc", indexOf gives 4, and characters 4 to 7 are
		// selected. With the empty address used here the selection is 0 to 0.
		mDialog.tvMessage.setText(address);
		Spannable content = mDialog.tvMessage.getText();
		String txt_all = content.toString();
		String txt_selected = txt_all.replaceFirst("【(.*?)】", "");
		Selection.setSelection(content, txt_all.indexOf(txt_selected),
				txt_all.length());
	}
	
	private void updateUserInfo(final String carModel) {
		showLoading(false);

		// Sends only the user id and the car model; every other profile field is passed as an
		// empty string.
		UserUtils.getInstance()
		.updateUserInfo(this, SharedPreferencesUtil.getUserId(this), "", "", "", "", "", carModel, "", 
				new VolleyListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(0));
				
				dismLoading();
			}
			
			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resCode = jsonObj.optString("resCode");
					if("0".equals(resCode)){
						// The model is stored locally only after the server accepts it.
						SharedPreferencesUtil.setCarModel(SelectCarModelsActivity.this, carModel);
						
						showShortToast("车系选择成功！");
						
						finish();
					} else {
						// A failed update clears the stored car model and shows the errCode
						// message.
						SharedPreferencesUtil.setCarModel(SelectCarModelsActivity.this, "");
						showShortToast(BaseRequestUtils.getRrrCodeMsg(jsonObj.optString("errCode")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				dismLoading();
			}
		});

	}
	
}
