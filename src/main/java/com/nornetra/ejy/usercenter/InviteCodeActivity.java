/*
 * Lets the current user see or bind an inviter (upper) through an invite code. On start,
 * getMyUpper asks the server for the user's existing upper, and the handler shows either the bound
 * panel (what 17) or the entry panel (what 34). Submitting a code runs getUpperByCode, which
 * stores the inviter's details and upperId in fields and posts what 51 to show a confirmation
 * dialog. That dialog's OK button calls bindUpperUser, whose success posts 17 so the bound panel
 * is filled from those same fields. Network errors post what 0, and every request hides the
 * loading indicator when it ends.
 */
package com.nornetra.ejy.usercenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.dialog.MoreAlertDialog;
import com.nornetra.ejy.model.UpperData;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.UserUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定邀请码
 */
public class InviteCodeActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTitle;

	private LinearLayout bgBound;

	private LinearLayout unBound;

	private EditText medtInviteCode;

	private RoundImageView mHead;

	private TextView mtvInviteCode;

	private TextView mtvSuperior;

	private String userId;// 用户id

	/**
	 * Holds the trimmed text typed in the entry box, but a server reply overwrites it with the
	 * code the server returned.
	 */
	private String inviteCode;// 邀请码
	/**
	 * Set only by getUpperByCode and sent by bindUpperUser, so the confirm button relies on a
	 * successful lookup having run first.
	 */
	private String upperId;// 上级id

	private String headPortrait;// 用户头像
	private String phone;// 电话号码
	private String nickname;

	/**
	 * Created once by showDialog and reused afterwards; its cancel and OK buttons route back to
	 * onClick.
	 */
	private AlertDialog dialog;
	private View viewMessege;// 确认绑定邀请码view
	private RoundImageView head;//上级人头像
	private TextView tvSuperior;//上级人名字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_code);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 网络服务异常

				showShortToast("网络服务异常！");
				break;
			case 17: // 已绑定上级
				ImageLoaderUtils.getInstance().loadHeadImage(mHead,
						headPortrait);
				// The phone number is preferred, and the nickname is shown only when the phone is
				// null or empty.
				if (!TextUtils.isEmpty(phone)) {
					mtvSuperior.setText(phone);
				} else {
					mtvSuperior.setText(nickname);
				}
				mtvInviteCode.setText(inviteCode);
				unBound.setVisibility(View.GONE);
				bgBound.setVisibility(View.VISIBLE);

				break;
			case 51: // 显示确认绑定对话框
				showDialog();
				break;
			case 34: // 还未绑定
				unBound.setVisibility(View.VISIBLE);
				bgBound.setVisibility(View.GONE);

				break;
			}
		}
	};

	@Override
	public void init() {
		mTitle = (TextView) findViewById(R.id.tv_title);

		bgBound = (LinearLayout) findViewById(R.id.layout_bg_bound);
		mHead = (RoundImageView) bgBound.findViewById(R.id.img_round_head);
		mtvSuperior = (TextView) bgBound.findViewById(R.id.tv_superior);
		mtvInviteCode = (TextView) bgBound.findViewById(R.id.tv_invite_code);

		unBound = (LinearLayout) findViewById(R.id.layout_bg_unbound);
		medtInviteCode = (EditText) unBound.findViewById(R.id.edt_invite_code);

		mTitle.setText("绑定邀请码");

		// userId must be read before getMyUpper runs, because both getMyUpper and bindUpperUser
		// send it.
		userId = SharedPreferencesUtil.getUserId(this);
		getMyUpper();

		findViewById(R.id.btn_left).setOnClickListener(this);
		mHead.setOnClickListener(this);
		unBound.findViewById(R.id.btn_submit).setOnClickListener(this);

		medtInviteCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed on every edit, so "  abc123 " is stored as "abc123" and passes the
				// six-character check in canSubmitNext.
				inviteCode = s.toString().trim();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit: // 提交
			if (canSubmitNext()) {
				getUpperByCode();
			}
			break;

		case R.id.btn_left:// 返回
			finish();
			break;

		case R.id.btn_cancel: // 取消
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;

		case R.id.btn_ok:// 确定
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			bindUpperUser();
			break;

		case R.id.img_round_head: // 邀请码不存在时，点击重新获取一次邀请码
			if (inviteCode == null || "".equals(inviteCode)) {
				getMyUpper();
			}
			break;
		}

	}

	/**
	 * Checks only presence and minimum length of the trimmed code: null or empty shows the
	 * enter-code toast, "12345" (5 chars) shows the too-short toast, and "123456" returns true;
	 * there is no upper limit or character check.
	 */
	private boolean canSubmitNext() {

		boolean flag = false;

		if (inviteCode == null || "".equals(inviteCode)) {
			showShortToast("请输入邀请码！");
		} else if (inviteCode.length() < 6) {
			showShortToast("邀请码不能低于6位！");
		} else {
			flag = true;
		}

		return flag;
	}

	private void showDialog() {
		// Views are inflated and the buttons wired only on first use; later calls just refresh the
		// avatar and the name.
		if (dialog == null) {
			dialog = new MoreAlertDialog(this, R.style.dialog);
			viewMessege = getLayoutInflater().inflate(
					R.layout.dialog_invitecode_messege, null);
			viewMessege.findViewById(R.id.btn_cancel).setOnClickListener(this);
			viewMessege.findViewById(R.id.btn_ok).setOnClickListener(this);
			head = (RoundImageView) viewMessege.findViewById(R.id.img_head);
			tvSuperior = (TextView) viewMessege.findViewById(R.id.tv_superior);
		}

		ImageLoaderUtils.getInstance().loadHeadImage(head, headPortrait);
		if (!TextUtils.isEmpty(phone)) {
			tvSuperior.setText(phone);
		} else {
			tvSuperior.setText(nickname);
		}

		Window window = dialog.getWindow();
		window.getAttributes();
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
		window.setContentView(viewMessege);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * 获取我的上级（邀请码）
	 */
	private void getMyUpper() {
		showLoading(false);
		UserUtils.getInstance().getMyUpper(this, userId, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(0));

				dismLoading();
			}

			@Override
			public void onResponse(String response) {

				try {
					JSONObject jsonObj = new JSONObject(response);

					String resCode = jsonObj.optString("resCode");

					// resCode "0" means success, and an empty resData then means no upper is bound
					// yet (what 34); any other resCode shows the message mapped from errCode and
					// leaves both panels unchanged.
					if ("0".equals(resCode)) {
						String resData = jsonObj.optString("resData");
						if (resData != null && !"".equals(resData)) {
							UpperData upperData = GsonUtils.parseJSON(resData,
									UpperData.class);
							
							inviteCode = upperData.invite_code;
							headPortrait = upperData.headPortrait;
							phone = upperData.phone;
							nickname = upperData.nickname ;

							handler.sendMessage(handler
									.obtainMessage(17));
						} else {
							handler.sendMessage(handler
									.obtainMessage(34));
						}

					} else {
						String errCode = jsonObj.optString("errCode");
						String msg = UserUtils.getRrrCodeMsg(errCode);

						showShortToast(msg);
					}
				} catch (JSONException e) {
					// A malformed body is only logged, and the loading indicator is still
					// dismissed below.
					e.printStackTrace();
				}

				dismLoading();
			}
		});
	}

	/**
	 * 根据邀请码获取用户信息
	 */
	private void getUpperByCode() {
		showLoading(false);
		UserUtils.getInstance().getUpperByCode(this, inviteCode,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendMessage(handler
								.obtainMessage(0));

						dismLoading();
					}

					@Override
					public void onResponse(String response) {

						try {
							JSONObject jsonObj = new JSONObject(response);

							String resCode = jsonObj.optString("resCode");

							if ("0".equals(resCode)) {

								String resData = jsonObj.optString("resData");
								// A successful reply with empty resData posts no message, so no
								// dialog appears and only the loading indicator is dismissed.
								if (resData != null && !"".equals(resData)) {
									UpperData upperData = GsonUtils.parseJSON(
											resData, UpperData.class);
									
									// Overwrites the typed code and any earlier inviter data, so
									// the confirm dialog and the later bound panel show this
									// inviter.
									inviteCode = upperData.invite_code;
									headPortrait = upperData.headPortrait;
									phone = upperData.phone;
									upperId = upperData.user_id;
									nickname = upperData.nickname;

									handler.sendMessage(handler
											.obtainMessage(51));
								}

							} else {
								String errCode = jsonObj.optString("errCode");
								String msg = UserUtils.getRrrCodeMsg(errCode);

								showShortToast(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						dismLoading();
					}
				});
	}

	/**
	 * 绑定上级用户
	 */
	private void bindUpperUser() {
		showLoading(false);
		UserUtils.getInstance().bindUpperUser(this, userId, upperId,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendMessage(handler
								.obtainMessage(0));

						dismLoading();
					}

					@Override
					public void onResponse(String response) {

						try {
							JSONObject jsonObj = new JSONObject(response);

							String resCode = jsonObj.optString("resCode");

							// On success the bound panel is shown using the fields filled by the
							// preceding getUpperByCode call.
							if ("0".equals(resCode)) {

								showShortToast("绑定成功！");
								handler.sendMessage(handler
										.obtainMessage(17));
							} else {
								String errCode = jsonObj.optString("errCode");
								String msg = UserUtils.getRrrCodeMsg(errCode);

								showShortToast(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						dismLoading();
					}
				});
	}

}
