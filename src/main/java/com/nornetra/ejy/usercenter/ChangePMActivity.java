/*
 * Lets the user edit a vehicle plate made of three parts: a province character and a letter picked
 * from grid dialogs, plus a five-character tail typed into a text field. onCreate splits any
 * "oldCheHao" intent extra into those three views. onClick either opens a picker, closes the
 * screen, or joins the parts, checks them against the plate pattern and sends the result as the
 * plate field of a user-info update. A success code in the response closes the activity; any other
 * outcome shows a toast.
 */
package com.nornetra.ejy.usercenter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.home.adapter.LettersAdapter;
import com.nornetra.ejy.home.adapter.ProvinceAdapter;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.UserUtils;
import com.nornetra.ejy.utils.VolleyListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePMActivity extends BaseActivity implements View.OnClickListener{

	private EditText new_carcard = null;
	private Button btn_submit = null;
	private TextView txt_head = null;
	/**
	 * The joined plate must match this: one CJK ideograph (U+4E00 to U+9FA5), one uppercase
	 * letter, then five uppercase letters, digits or underscores, seven characters in all; a
	 * lowercase tail or a missing letter fails.
	 */
	private String carNumber = "^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$";
	private ImageView btn_back = null;
	private TextView card_new = null;
	private TextView card_a = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_platem);
		setActionBarLayout(findViewById(R.id.actionBar));
		
		new_carcard = (EditText) findViewById(R.id.new_carcard);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		card_new = (TextView) findViewById(R.id.card_new);
		card_a = (TextView) findViewById(R.id.card_a);
		txt_head = (TextView) findViewById(R.id.txt_head);
		
		// A missing or empty extra means a new plate is being added, so the heading changes and
		// only the default province character is shown.
		String cheHao = getIntent().getStringExtra("oldCheHao");
		if(cheHao == null || cheHao.equals(""))
		{
			txt_head.setText("添加车牌号");
			card_new.setText("苏");
		}else if(cheHao.length() < 7)
		{
			// A value shorter than seven characters cannot be split, so the text field stays empty
			// and only the default province character is set.
			card_new.setText("苏");
		}else
		{
			// The split counts from the end: for a seven-character value of province, "B" and
			// "12345", the last five characters "12345" fill the field, index length-7 gives the
			// province and length-6 the letter; a longer value keeps only its last seven
			// characters.
			new_carcard.setText(cheHao.substring(cheHao.length() - 5, cheHao.length()));
			String cardNew = cheHao.substring(cheHao.length() - 7, cheHao.length() - 6 );
			String cardA = cheHao.substring(cheHao.length() - 6, cheHao.length() - 5);
			if(cardNew == null || cardA == null)
			{
				 card_new.setText("苏");
			}else
			{
				card_new.setText(cardNew);
				card_a.setText(cardA);
			}
		}
		btn_submit.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		card_new.setOnClickListener(this);
		card_a.setOnClickListener(this);
	}



	private Dialog dialog1;
	private Dialog dialog2;
	private ProvinceAdapter adapter1;
	private LettersAdapter adapter2;
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_submit:
			// Only the typed tail is trimmed and checked for emptiness; the province and letter
			// are read from the picker views as displayed, so an unchosen letter gives a
			// six-character string that the pattern rejects.
			String new_pm = new_carcard.getText().toString().trim();
			String provincename = card_new.getText().toString();
			String zimu = card_a.getText().toString();
			
			if(new_pm.equals("")){
				showShortToast("新车牌号不能为空!");
			}else{
				String carnum_new=provincename +zimu + new_pm;
				if(!carnum_new.matches(carNumber)){
					showShortToast("请输入正确的车牌号!");
				}else{
					
					// Every profile field except the plate is sent as an empty string, and the
					// user id comes from shared preferences.
					UserUtils.getInstance().updateUserInfo(this, SharedPreferencesUtil.getUserId(this), "", "", carnum_new, "", "", "", "", new VolleyListener()
					{

						@Override
						public void onErrorResponse(VolleyError arg0) {
							showShortToast("修改车牌号失败!");
						}

						@Override
						public void onResponse(String jsonobject) {
							try {
								JSONObject jsonobj = new JSONObject(jsonobject);
								String resCode = jsonobj.optString("resCode");
								// Only resCode "0" counts as success; any other code is turned
								// into a message by looking up errCode.
								if("0".equals(resCode))
								{
									showShortToast("修改车牌号成功!");
									finish();
								}else
								{
									String errCode = jsonobj.optString("errCode");
									showShortToast(UserUtils.getRrrCodeMsg(errCode));
								}
								
							} catch (JSONException e) {
								// A body that is not valid JSON gets the same failure toast as a
								// network error.
								e.printStackTrace();
								showShortToast("修改车牌号失败!");
							}
						}
					});
				}
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.card_new:
			// The dialog and its adapter are built on the first tap and reused afterwards, so
			// later taps only show the existing dialog again.
			if (null == dialog1) {
				dialog1 = new Dialog(this, R.style.mydialog);
				dialog1.setContentView(R.layout.activity_chebelong);
				adapter1 = new ProvinceAdapter(this);
				GridView gridview = (GridView) dialog1.findViewById(R.id.gridview);

				gridview.setAdapter(adapter1);
				dialog1.findViewById(R.id.btnBack).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (null != dialog1) {
									dialog1.dismiss();
								}
							}
						});

				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0,
							View view, int position, long id) {
						if (null != dialog1) {
							dialog1.dismiss();
						}
						// The picked province's calledName replaces the province view's text, and
						// the next submit joins it into the plate.
						card_new.setText(adapter1.getItem(position).calledName);
					}
				});
			}
			dialog1.show();
			break;
		case R.id.card_a:
			if (null == dialog2) {
				dialog2 = new Dialog(this, R.style.mydialog);
				dialog2.setContentView(R.layout.activity_chebelong);
				GridView gridview = (GridView) dialog2.findViewById(R.id.gridview);
				adapter2 = new LettersAdapter(this);
				gridview.setAdapter(adapter2);
				dialog2.findViewById(R.id.btnBack).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (null != dialog2) {
									dialog2.dismiss();
								}
							}
						});
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0,
							View view, int position, long id) {
						if (null != dialog2) {
							dialog2.dismiss();
						}
						// The picked letter replaces the letter view's text; the dialog is
						// dismissed before this, so the view updates after it closes.
						card_a.setText(adapter2.getItem(position));
					}

				});
			}
			dialog2.show();
			break;
		default:
			break;
		}
	}
	/**
	 * Left empty because onCreate does all setup itself.
	 */
	@Override
	public void init() {
		
	}
}
