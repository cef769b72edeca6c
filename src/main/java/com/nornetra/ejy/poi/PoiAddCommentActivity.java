/*
 * Lets the user give a POI a star rating of at least 1 and a text comment, then submit it. The
 * comment length is counted in GBK bytes, and submit stops taking clicks above 255. The Volley
 * callbacks post codes to the handler, so toasts and finishing happen there. On success the
 * activity returns result code 1018 to its caller.
 */
package com.nornetra.ejy.poi;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.utils.POIRequestUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiAddCommentActivity extends BaseActivity implements OnClickListener{

	private Button submit;
	private RatingBar levelBar;
	private TextView tvTitle, level, textLength;
	private EditText edit;
	private String poiId, content, createName;
	private int starLevel;
	
	/**
	 * Handler codes: 17 means saved, 34 means the server rejected the comment (errCode in obj, or
	 * no obj when the reply could not be parsed), and 0 means a network failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				showShortToast("评论成功！");
				// 1018 tells the calling screen that a comment was added.
				setResult(1018);
				finish();
				break;
			case 34:
				String errCode = (String) msg.obj;
				// obj is null when the reply was not valid JSON, because that path sends code 34
				// with no payload.
				showShortToast(POIRequestUtils.getRrrCodeMsg(errCode));
				break;
			case 0:
				showShortToast("网络异常！");
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);
		init();
	}

	@Override
	public void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		levelBar = (RatingBar) findViewById(R.id.rb_add_starLevel);
		level = (TextView) findViewById(R.id.tv_add_level);
		edit = (EditText) findViewById(R.id.edit);
		textLength = (TextView) findViewById(R.id.tv_textlength);
		submit = (Button) findViewById(R.id.submit);
		
		poiId = getIntent().getStringExtra("poiId");
		tvTitle.setText("评价");
		createName = SharedPreferencesUtil.getNickName(this);
		// Falls back to the account user name when no nickname is stored.
		if("".equals(createName))createName = SharedPreferencesUtil.getUserName(this);
		// Takes the starting star level from the rating bar's initial value in the layout.
		starLevel = (int) levelBar.getRating();
		
		findViewById(R.id.btn_left).setOnClickListener(this);
		submit.setOnClickListener(this);
		
		levelBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				starLevel = (int) rating;
				// Holds the minimum at 1 star. setRating(1) changes the bar, which fires this
				// listener again with 1, and that pass sets starLevel and the "1分" label.
				if (starLevel < 1) {
					levelBar.setRating(1);
				} else {
					levelBar.setRating(rating);
					level.setText(starLevel  +"分");
				}
			}
		});
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// GBK counts 2 bytes for each Chinese character and 1 for each ASCII
					// character. For example, 128 Chinese characters make 256 bytes and block
					// submitting.
					int length = edit.getText().toString().getBytes("GBK").length;
					textLength.setText("（" + length + "/255）");
					if(length > 255){
						// The button only stops taking clicks and stays enabled. It takes clicks
						// again once the text is back within 255 bytes.
						submit.setClickable(false);
						edit.setError("评论内容太长！");
					}else{
						submit.setClickable(true);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.submit:
			// The text is trimmed first, so a comment of only whitespace counts as empty.
			content = edit.getText().toString().trim();
			if("".equals(content)){
				this.showShortToast("您还未填写评论内容哦！");
				break;
			}
			addPoiComment();
			break;

		default:
			break;
		}
	}
	private void addPoiComment(){
		// The loading indicator is dismissed in both callbacks, after the result message is
		// queued.
		showLoading(false);
		POIRequestUtils.getInstance().addPoiComment(this, poiId, content, starLevel, createName, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(0));
				dismLoading();
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonobj = new JSONObject(json);
					// getString throws when resCode is missing, and that case is reported as code
					// 34 with no errCode.
					String resCode = jsonobj.getString("resCode");
					if("0".equals(resCode)){
						handler.sendMessage(handler.obtainMessage(17));
					}else{
						handler.sendMessage(handler.obtainMessage(34, jsonobj.optString("errCode")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(34));
				}
				dismLoading();
			}
		});
	}
}
