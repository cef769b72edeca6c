/*
 * Shows the car models of the brand passed in the launching intent, lets the user confirm or edit
 * one in a dialog, and saves it to the user's profile. getCarModerList runs from init, and its
 * callback copies the response list into models and posts message 17, whose handler hands the list
 * to the adapter. Request failures and unparseable responses post message 0 for a toast. A
 * successful save also stores the model in shared preferences, sets result 1018 and closes the
 * activity.
 */
package com.nornetra.ejy.dynamic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.dialog.UpdateDialog;
import com.nornetra.ejy.model.CarModel;
import com.nornetra.ejy.model.GetCarModelList;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.UserUtils;
import com.nornetra.ejy.utils.VolleyListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择车型
 * @use getCarModerList
 * @update_use updateUserInfo
 */
public class SelectCarDetailsActivity extends BaseActivity {

	private ListView mListView;
	private String car_brand_id, car_brand;
	private ModelAdapter mAdapter;
	/**
	 * Written by the list-request callback and read by the handler on message 17.
	 */
	private ArrayList<CarModel> models;
	private UpdateDialog mDialog;
	
	/**
	 * Message codes: 0 shows a network error toast, 17 pushes models into the adapter, and any
	 * other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showShortToast("网络服务异常！");
				break;
			case 17:
				// setList clones models, so the adapter keeps its own copy of the list.
				mAdapter.setList(models);
				break;
				
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car_details);
		init();
	}

	@Override
	public void init() {
		
		setActionBarLayout(findViewById(R.id.actionBar));
		mListView = (ListView) findViewById(R.id.lv_car_model);
		
		Intent intent = getIntent();
		// "bid" is the brand id sent with the model request, and "brand" becomes the prefix of the
		// dialog text.
		car_brand_id = intent.getStringExtra("bid");
		car_brand = intent.getStringExtra("brand");
		mAdapter = new ModelAdapter(this);
		mListView.setAdapter(mAdapter);
		getCarModerList();
		
		// Tapping the background closes the activity without saving anything.
		findViewById(R.id.layout_bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setSelected(true);
				CarModel item = mAdapter.getItem(position);
				// The dialog is prefilled with brand and model joined by an underscore, e.g. brand
				// "B" and model "M1" give "B_M1".
				showDialog(car_brand + "_" + item.car_model);
			}
		});
	}
	
	private void showDialog(String address){
		// The dialog is built on the first tap and reused afterwards, so the listener below is
		// attached only once.
		if (mDialog == null) {
			mDialog = new UpdateDialog(this, R.style.mycall,"选择车型", "输入您的车型","确定", "取消", new UpdateDialog.MyDialogListener() {
				@Override
				public void ok( String msg) {
					// Empty input or input longer than 20 characters shows a toast and leaves the
					// dialog open; only valid input dismisses it and saves.
					if ("".equals(msg)) {
						showShortToast("车型不能为空！");
					} else {
						if(msg.length() > 20){
							showShortToast("您输入的内容应在20字以内！");
						}else{
							mDialog.dismiss();
							updateUserInfo( msg);
						}
					}
				}
				@Override
				public void cancel() {
					mDialog.dismiss();
				}
			});
		}
		mDialog.show();
		mDialog.tvMessage.setText(address);
		Spannable content = mDialog.tvMessage.getText();
		String  txt_all = content.toString();
		// Strips the first 【...】 segment; e.g. "【x】abc" leaves "abc", which starts at index 3, so
		// characters 3 to 6 are selected. Without brackets the whole text is selected from 0.
		String  txt_selected = txt_all.replaceFirst("【(.*?)】", "");
		Selection.setSelection(content,txt_all.indexOf(txt_selected), txt_all.length());
	}
	
	/**
	 * 保存用户选择的车型
	 * @param carModel 车型
	 */
	private void updateUserInfo(final String  carModel){
		// The loading indicator is dismissed in both callbacks below.
		showLoading(false);
		UserUtils.getInstance().updateUserInfo(this, SharedPreferencesUtil.getUserId(this),"", "", "", "", "", carModel,"",
				new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendMessage(handler.obtainMessage(0));
						dismLoading();
					}
					@Override
					public void onResponse(String json) {
						try {
							JSONObject jObj = new JSONObject(json);
							String resCode = jObj.optString("resCode");
							// A resCode of "0" marks success; any other value clears the stored
							// car model instead.
							if("0".equals(resCode)){
								SharedPreferencesUtil.setCarModel(SelectCarDetailsActivity.this, carModel);
								showShortToast("车系选择成功！");
								// Result code 1018 lets the launching activity tell that a model
								// was saved.
								SelectCarDetailsActivity.this.setResult(1018);
								SelectCarDetailsActivity.this.finish();
							}else{
								SharedPreferencesUtil.setCarModel(SelectCarDetailsActivity.this, "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(0));
						}
						// Runs on every path, including after finish on success or after a parse
						// error.
						dismLoading();
					}
				});
	}
	
	private void getCarModerList() {
		showLoading(false);
		BaseRequestUtils.getInstance().getCarModerList(this, car_brand_id, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(0));
				dismLoading();
			}
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(String json) {
				try {
					JSONObject jObj = new JSONObject(json);
					String resCode = jObj.optString("resCode");
					if("0".equals(resCode)){
						GetCarModelList moderList = GsonUtils.parseJSON(json, GetCarModelList.class);
						ArrayList<CarModel> resData = moderList.resData;
						// Copied here and handed to the adapter through message 17 rather than set
						// directly.
						models = (ArrayList<CarModel>) resData.clone();
						handler.sendMessage(handler.obtainMessage(17));
					}else{
						String errCode= jObj.optString("errCode");
						// A failure code is turned into a user message by getRrrCodeMsg and shown
						// as a toast; the list stays as it was.
						showShortToast(BaseRequestUtils.getRrrCodeMsg(errCode));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(0));
				}
				dismLoading();
			}
		});
	}
	
}
