/*
 * Shows the signed-in user's profile, lets the user edit the nickname and real name in a dialog,
 * and sends taps on the other rows to editing screens. getUserInfoById fetches the profile and
 * copies each field into SharedPreferencesUtil. It then posts a message to the handler, which
 * reads the values back from preferences to fill the views, so the preferences are the state
 * shared between the network callback and the UI. Child screens are opened with request codes
 * 1030, 1026 and 1025, and onActivityResult uses those codes to decide whether to refetch, refresh
 * only the avatar, or close. Result 1018 is set whenever the profile shown has changed.
 */
package com.nornetra.ejy.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.dialog.UpdateDialog;
import com.nornetra.ejy.home.mine.BindingPhoneActivity;
import com.nornetra.ejy.login.ChangePswActivity;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.UserUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.RoundImageView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：个人中心
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle;
	private RoundImageView mImgHead;
	private TextView mTvNickName;
	private TextView mTvUserName;
	private TextView mTvMemberLevel;
	private TextView mTvPhoneNumber;
	/**
	 * Icon that message 17 shows only while no phone number is stored.
	 */
	private ImageView btnPhone;
	private TextView mTvLicenseNumber;
	private TextView mTvModels;
	private TextView mTvMemberShipCard;
	/**
	 * Edit dialog for the nickname or real name, kept in a field so its listener callbacks can
	 * dismiss it.
	 */
	private UpdateDialog dialog;
	/**
	 * Id taken from the "userId" extra; it is sent with the fetch and update requests and
	 * forwarded to the membership-card and invite-code screens.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		init();
	}

	@Override
	public void init() {
		setActionBarLayout(findViewById(R.id.actionBar));

		tvTitle = (TextView) findViewById(R.id.tv_title);

		mImgHead = (RoundImageView) findViewById(R.id.img_round_head);
		mTvNickName = (TextView) findViewById(R.id.tv_nick_name);
		mTvUserName = (TextView) findViewById(R.id.tv_user_name);
		mTvMemberLevel = (TextView) findViewById(R.id.tv_member_level);
		mTvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
		btnPhone = (ImageView) findViewById(R.id.btnPhone);
		mTvLicenseNumber = (TextView) findViewById(R.id.tv_license_number);
		mTvModels = (TextView) findViewById(R.id.tv_models);
		mTvMemberShipCard = (TextView) findViewById(R.id.tv_membership_card);

		tvTitle.setText("用户信息");

		userId = getIntent().getStringExtra("userId");

		// Type "0" asks for a full refresh of every row once the profile arrives.
		getUserInfoById("0");

		findViewById(R.id.btn_left).setOnClickListener(this);

		findViewById(R.id.layout_user_head).setOnClickListener(this);
		findViewById(R.id.layout_nick_name).setOnClickListener(this);
		findViewById(R.id.layout_user_name).setOnClickListener(this);
		findViewById(R.id.layout_phone_number).setOnClickListener(this);
		findViewById(R.id.layout_license_number).setOnClickListener(this);
		findViewById(R.id.layout_models).setOnClickListener(this);
		findViewById(R.id.layout_change_psw).setOnClickListener(this);
		findViewById(R.id.layout_membership_card).setOnClickListener(this);
		findViewById(R.id.layout_invite_code).setOnClickListener(this);

	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfoById(final String type) {
		// The loading indicator stays up until the handler receives 17, 34 or 51; each handled
		// outcome below posts one of these.
		showLoading(false);
		UserUtils.getInstance().getUserInfoById(this, userId, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(51));
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resCode = jsonObj.optString("resCode");

					// Only resCode "0" counts as success; any other value, including a missing key
					// (optString then gives ""), goes to the error branch.
					if ("0".equals(resCode)) {

						JSONObject resData = jsonObj.optJSONObject("resData");
						String user_id = resData.optString("user_id");
						String phone = resData.optString("phone");
						String name = resData.optString("name");
						String nickname = resData.optString("nickname");
						String levelDesc = resData.optString("levelDesc");
						String memberShipCard = resData.optString("memberShipCard");
						String headPortrait = resData.optString("headPortrait");
						String sex = resData.optString("sex");

						String plateNumber = resData.optString("plateNumber");
						String idCard = resData.optString("idCard");

						String vehicleBrand = resData.optString("vehicleBrand");
						String carModel = resData.optString("carModel");
						String inviteCode = resData.optString("invite_code");

						// Each field is saved before the message is posted, so the handler can
						// rebuild the view from preferences alone.
						SharedPreferencesUtil.setUserId(PersonalCenterActivity.this, user_id);
						SharedPreferencesUtil.setUserSex(PersonalCenterActivity.this, sex);
						SharedPreferencesUtil.setMemberShipCard(PersonalCenterActivity.this, memberShipCard);
						SharedPreferencesUtil.setPhone(PersonalCenterActivity.this, phone);
						SharedPreferencesUtil.setUserName(PersonalCenterActivity.this, name);
						SharedPreferencesUtil.setNickName(PersonalCenterActivity.this, nickname);
						SharedPreferencesUtil.setlevelDesc(PersonalCenterActivity.this, levelDesc);
						SharedPreferencesUtil.setUserImg(PersonalCenterActivity.this, headPortrait);

						SharedPreferencesUtil.setPlateNumber(PersonalCenterActivity.this, plateNumber);
						SharedPreferencesUtil.setIdCard(PersonalCenterActivity.this, idCard);

						SharedPreferencesUtil.setVehicleBrand(PersonalCenterActivity.this, vehicleBrand);
						SharedPreferencesUtil.setCarModel(PersonalCenterActivity.this, carModel);
						SharedPreferencesUtil.setInviteCode(PersonalCenterActivity.this, inviteCode);
						// Type "1" (after a new avatar) only reloads the image through message 34;
						// any other type refreshes every row through 17.
						if ("1".equals(type)) {
							handler.sendMessage(handler.obtainMessage(34));
						} else {
							handler.sendMessage(handler.obtainMessage(17));
						}
					} else {
						String errCode = jsonObj.optString("errCode");
						showShortToast(UserUtils.getRrrCodeMsg(errCode));
						handler.sendMessage(handler.obtainMessage(51));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(51));
				}
			}
		});
	}

	/**
	 * Handler created on the activity's thread: message 17 fills all rows, 34 reloads only the
	 * avatar, and 51 only hides the loading indicator; 17 and 34 also set result 1018 for the
	 * caller.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				mTvUserName.setText(SharedPreferencesUtil.getUserName(PersonalCenterActivity.this));
				mTvMemberLevel.setText(SharedPreferencesUtil.getlevelDesc(PersonalCenterActivity.this));
				String phone = SharedPreferencesUtil.getPhone(PersonalCenterActivity.this);
				mTvPhoneNumber.setText(phone);
				// The phone button is visible only when no number is bound, matching the click
				// rule that opens binding only for an empty number.
				if (TextUtils.isEmpty(phone)) {
					btnPhone.setVisibility(View.VISIBLE);
				} else {
					btnPhone.setVisibility(View.INVISIBLE);
				}
				mTvNickName.setText(SharedPreferencesUtil.getNickName(PersonalCenterActivity.this));

				String userImg = SharedPreferencesUtil.getUserImg(PersonalCenterActivity.this);
				// An empty image path skips loading and leaves the round image as it was.
				if (!"".equals(userImg)) {
					ImageLoaderUtils.getInstance().loadHeadImage(mImgHead, userImg);
				}

				mTvLicenseNumber.setText(SharedPreferencesUtil.getPlateNumber(PersonalCenterActivity.this));
				mTvModels.setText(SharedPreferencesUtil.getCarModel(PersonalCenterActivity.this));
				mTvMemberShipCard.setText(SharedPreferencesUtil.getMemberShipCard(PersonalCenterActivity.this));
				setResult(1018);
				dismLoading();
				break;
			case 34:
				String imgHead = SharedPreferencesUtil.getUserImg(PersonalCenterActivity.this);
				if (!"".equals(imgHead)) {
					ImageLoaderUtils.getInstance().loadHeadImage(mImgHead, imgHead);
				}

				setResult(1018);
				dismLoading();
				break;
			case 51:
				dismLoading();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		// Request 1030 leads to an avatar-only refresh in onActivityResult, and only if this
		// screen returns 1018.
		case R.id.layout_user_head:
			Intent intent = new Intent(PersonalCenterActivity.this, HeadImageActivity.class);
			startActivityForResult(intent, 1030);
			break;
		case R.id.layout_nick_name:
			updateName(1, SharedPreferencesUtil.getNickName(this), "昵称");
			break;
		case R.id.layout_user_name:
			updateName(0, SharedPreferencesUtil.getUserName(this), "真实姓名");
			break;
		case R.id.layout_phone_number:
			// Only an empty phone number opens the binding screen; once a number is bound, this
			// row does nothing.
			if (TextUtils.isEmpty(mTvPhoneNumber.getText())) {
				intent = new Intent(PersonalCenterActivity.this, BindingPhoneActivity.class);
				startActivityForResult(intent, 1026);
			}
			break;
		case R.id.layout_license_number:
			// Plate editing is always offered and receives the current plate; request 1026
			// triggers a full refetch on return, whatever the result.
			intent = new Intent(this, ChangePMActivity.class);
			intent.putExtra("oldCheHao", SharedPreferencesUtil.getPlateNumber(this));
			startActivityForResult(intent, 1026);
			break;
		case R.id.layout_models:
			// A car model can be chosen only while none is shown.
			if (TextUtils.isEmpty(mTvModels.getText())) {
				intent = new Intent(PersonalCenterActivity.this, SelectCarModelsActivity.class);
				startActivityForResult(intent, 1026);
			}
			break;
		case R.id.layout_change_psw:
			// Request 1025 with result 1018 closes this screen too.
			startActivityForResult(new Intent(PersonalCenterActivity.this, ChangePswActivity.class), 1025);
			break;
		case R.id.layout_membership_card:
			String hyk = SharedPreferencesUtil.getMemberShipCard(this);
			// The membership-card screen opens only when the stored card equals this exact
			// all-zero string; any other value leaves the row without action.
			if ("0000000000000".equals(hyk)) {
				intent = new Intent(this, MembershipCardActivity.class);
				intent.putExtra("userId", userId);
				startActivityForResult(intent, 1026);
			}
			break;
		case R.id.layout_invite_code:
			intent = new Intent(this, InviteCodeActivity.class);
			intent.putExtra("userId", userId);
			// Started without a request code, so returning from it never refetches.
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the edit dialog for the real name (type 0) or the nickname (type 1), prefilled with
	 * oldname; name is the field label used in toasts. Nothing happens if no user id is stored.
	 */
	private void updateName(final int type, final String oldname, final String name) {
		if (!"".equals(SharedPreferencesUtil.getUserId(this))) {
			String txtMsg = "";
			if (type == 0) {
				txtMsg = "请填写真实姓名";
			} else {
				txtMsg = "修改昵称";
			}
					
			dialog = new UpdateDialog(this, R.style.mycall, txtMsg,
					"长度不能超过16位", "确定", "取消", new UpdateDialog.MyDialogListener() {
						
						@Override
						public void ok(String msg) {
							// Checks run in order: empty, then allowed characters (letters,
							// digits, underscore and CJK ideographs U+4E00 to U+9FA5), then
							// length.
							if ("".equals(msg)) {
								showShortToast(name + "不能为空！");
							} else if (msg.matches("^[a-zA-Z0-9\u4e00-\u9fa5_]+$")) {
								try {
									// Length is counted in GBK bytes, where each CJK ideograph
									// takes two bytes and ASCII one, so the limit is 8 ideographs
									// or 16 letters; "张三abc" is 2*2+3 = 7 bytes and passes. If GBK
									// is unavailable, the check is skipped and the name is
									// accepted.
									if (msg.getBytes("GBK").length > 16) {
										showShortToast(name + "字数太长！");
										return;
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								// The dialog closes only for valid input, so rejected text stays
								// editable.
								dialog.dismiss();
								updateUserInfo(type, msg);
							} else {
								showShortToast(name + "不能含有特殊字符！");
							}
						}
						
						@Override
						public void cancel() {
							dialog.dismiss();
						}
					});
			dialog.show();
			// Prefills the dialog with the current value so the user edits it rather than retyping
			// it.
			dialog.tvMessage.setText(oldname);
			
		}
	}

	/**
	 * Sends one changed field: type 0 puts the text in the real-name slot, otherwise it goes in
	 * the nickname slot; the other slot and every remaining argument stay empty strings.
	 */
	private void updateUserInfo(final int type, final String name) {
		String userName = "";
		String newNickName = "";
		if (type == 0) {
			userName = name;
		} else {
			newNickName = name;
		}

		UserUtils.getInstance().updateUserInfo(this, userId, "", "", "", userName, newNickName, "", "",
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showShortToast("网络服务异常！");
					}

					@Override
					public void onResponse(String json) {
						try {
							JSONObject jsonObj = new JSONObject(json);
							String resCode = jsonObj.optString("resCode");

							// On success the preference and the label are updated locally without
							// a refetch; only a nickname change sets result 1018.
							if ("0".equals(resCode)) {
								switch (type) {
								case 0:
									SharedPreferencesUtil.setUserName(PersonalCenterActivity.this, name);
									showShortToast("真实姓名修改成功！");
									mTvUserName.setText(name);
									break;
								case 1:
									SharedPreferencesUtil.setNickName(PersonalCenterActivity.this, name);
									showShortToast("昵称修改成功！");
									mTvNickName.setText(name);
									setResult(1018);
									break;
								}
							} else {
								showShortToast("修改失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1030 refetches only when the avatar screen reports 1018, and then refreshes just
		// the image; 1026 always does a full refetch; 1025 with 1018 closes this screen as well.
		if (requestCode == 1030 ) {
			if (resultCode == 1018) {
				getUserInfoById("1");
			}
		} else if (requestCode == 1026) {
			getUserInfoById("0");
		} else if (requestCode == 1025) {
			if (resultCode == 1018) {
				finish();
			}
		}
	}
}
