/*
 * Collects a feedback text, keeps a live character counter beside the input, and posts the trimmed
 * text with the stored user id through BaseRequestUtils.insertFeedback. onCreate sets the layout
 * and action bar before init looks up the views, so init relies on the inflated layout. A submit
 * shows a loading indicator that each response path dismisses first. A reply with resCode "0"
 * thanks the user and closes the screen, while any other reply shows the message mapped from
 * errCode.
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
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText edtFeedback;
	private TextView tvCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
	}

	@Override
	public void init() {
		edtFeedback = (EditText) findViewById(R.id.edt_feedback);
		tvCount = (TextView) findViewById(R.id.tv_feedback_count);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		edtFeedback.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the raw length with spaces included, even though submit trims,
				// so typing "ab " shows "3/200".
				tvCount.setText(s.length() + "/200");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_submit:
			submit();
			break;
		}
	}

	private void submit() {
		String content = edtFeedback.getText().toString().trim();
		// Trimming first means input made only of spaces is rejected here, before any loading
		// indicator is shown or request sent.
		if ("".equals(content)) {
			showShortToast("请输入反馈内容");
			return;
		}
		showLoading(false);
		BaseRequestUtils.getInstance().insertFeedback(this, SharedPreferencesUtil.getUserId(this), content,
				new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismLoading();
						showShortToast("网络服务异常");
					}

					@Override
					public void onResponse(String json) {
						dismLoading();
						try {
							JSONObject jsonObj = new JSONObject(json);
							if ("0".equals(jsonObj.optString("resCode"))) {
								showShortToast("感谢您的反馈！");
								finish();
							} else {
								showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonObj.optString("errCode")));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showShortToast("网络服务异常");
						}
					}
				});
	}
}
