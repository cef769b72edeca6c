/*
 * Lets the user join a team by typing a friend's passphrase and sending it, with the user id, to
 * ClubFormatInfoUtils.addFormatByToken. A TextWatcher keeps the trimmed text in token and submit
 * checks it. On success the screen returns result 1018 and closes.
 */
package com.nornetra.ejy.usercenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.VolleyListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：输入口令加入组队界面
 */
public class PswJoinActivity extends BaseActivity implements View.OnClickListener {

	private EditText edtPsw;
	/**
	 * Trimmed input; it is null until the user first edits the field, so submit tests for both
	 * null and empty.
	 */
	private String token;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psw_join);

		setActionBarLayout(findViewById(R.id.actionBar));

		init();
	}

	@Override
	public void init() {
		edtPsw = (EditText) findViewById(R.id.edt_psw);
		// Forwarded unchanged with the passphrase; it is not checked here.
		userId = getIntent().getStringExtra("userId");

		((TextView) findViewById(R.id.tv_title)).setText("输入口令");
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		edtPsw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Because of trimming, input made only of spaces counts as empty.
				token = s.toString().trim();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			submit();
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}

	/**
	 * 提交加入组队
	 */
	private void submit() {
		if (token == null || "".equals(token)) {
			showShortToast("请输入好友口令");
		} else {
			ClubFormatInfoUtils.getInstance().addFormatByToken(this, token, userId, new VolleyListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					showShortToast("网络服务异常");
				}

				@Override
				public void onResponse(String json) {
					try {
						JSONObject jsonObj = new JSONObject(json);
						String resCode = jsonObj.optString("resCode");
						// Only resCode "0" is success; other codes are turned into a message by
						// ErrCodeUtils and the screen stays open for another try.
						if ("0".equals(resCode)) {
							showShortToast("加入编队成功");
							setResult(1018);
							finish();
						} else {
							String errCode = jsonObj.optString("errCode");
							showShortToast(ErrCodeUtils.getRrrCodeMsg(errCode));
						}
					} catch (JSONException e) {
						// A response that is not JSON is only logged, with no toast, so the user
						// sees no feedback.
						e.printStackTrace();
					}
				}
			});
		}

	}
}
